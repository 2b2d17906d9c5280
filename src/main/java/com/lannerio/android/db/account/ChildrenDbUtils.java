/*
 * Children table helper that also reads and writes each child's schools and parents through
 * SchoolDbUtils and ParentDbUtils. Queries fill the schools and accounts lists of every child they
 * return. Saves upsert the child by kid_id, then stamp its kid_id on its schools and parents and
 * bulk-save them. The deleateDeny methods compare the stored schools or parents with the child's
 * current lists and delete the stored entries that are no longer listed.
 */
package com.lannerio.android.db.account;

import com.lannerio.android.manager.DBManager;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class ChildrenDbUtils {
	
	private ChildrenDao mChildrenDao;
	private SchoolDbUtils mSchoolDbUtil;
	private ParentDbUtils mParentDbUtil;
	
    public ChildrenDbUtils(DBManager dbManager){
    	// A null manager leaves all three fields null, so later calls throw NullPointerException.
    	if (dbManager != null) {
			mChildrenDao = dbManager.getAccountDaoSession().getChildrenDao();
			/*构建ChildrenDbUtil时一起新建schoolDbUtil,ParentDbUtil的实例，用于查出孩子的学校和家长*/
			mSchoolDbUtil = new SchoolDbUtils(dbManager);
			mParentDbUtil = new ParentDbUtils(dbManager);
		}
    }
    /**
     * 查询此账号的所有children
     */
	public List<Children> queryAllChildrenByUserId(long user_id){
		// Each returned child triggers two further lookups, one for parents and one for schools,
		// on top of this query.
		QueryBuilder<Children> qb = mChildrenDao.queryBuilder().where(ChildrenDao.Properties.User_id.eq(user_id));
		List<Children> childrens = qb.list();
		/**为每个孩子查出家长和学校*/
		if (childrens != null) {
			for (Children mChildren : childrens) {
				mChildren.accounts = mParentDbUtil.queryAllParentByKidId(mChildren);
				mChildren.schools = mSchoolDbUtil.queryAllSchoolByKidId(mChildren);
			}
		}
		return childrens;
	}
	
	/**
	 * 根据kid_id 找到其Child
	 */
	public Children queryChildById(long child_id){
		QueryBuilder<Children> qb = mChildrenDao.queryBuilder().where(ChildrenDao.Properties.Kid_id.eq(child_id));
		List<Children> result = qb.list();
		// Only the first row for a kid_id is used, and both related lists are filled before it is
		// returned.
		if (result != null && result.size() > 0) {
			Children child = result.get(0);
			child.schools = mSchoolDbUtil.queryAllSchoolByKidId(child);
			child.accounts = mParentDbUtil.queryAllParentByKidId(child);
			return result.get(0);
		}
		return null;
	}
	
	/**
	 * 插入 Children 数据
	 */
	public void insertChildren(Children child){
		if (child != null) {
			/**根据kid_id 查询出mLocalChildren，存在则更新，反之则插入一条新的*/
			Children mLocalChildren = queryChildById(child.getKid_id());
			if (mLocalChildren == null) {
				mChildrenDao.insert(child);
			}else {
				// Keeps the stored already_tip so that saving new data does not clear a tip
				// already recorded; every other column comes from the incoming child.
				child.setAlready_tip(mLocalChildren.getAlready_tip());
				mChildrenDao.update(child);
			}
			/**给学校和家长补上kid_id后再保存*/
			child.resetKidIdToSchool();
			child.resetKidIdToParent();
			mSchoolDbUtil.bulkInsertSchool(child.schools);
			mParentDbUtil.bulkInsertParent(child.accounts);
		}
	}
	/**多个数据插入
	 * @param children*/
	public void bulkInsert(List<Children> children){
		// Null or empty input does nothing; otherwise children are upserted one at a time, so a
		// failure midway leaves the earlier ones saved.
		if(children != null && children.size() > 0) 
			for (Children child : children) {
				insertChildren(child);
			}
	}

	/**
	 * 查询无班级的宝宝
	 * @param user_id 家长id
	 * @return
     */
	public Children queryNoClassChild(int user_id){
		List<Children> result = queryAllChildrenByUserId(user_id);
		if (result != null && result.size() > 0) {
			for (Children children : result) {
				// Returns the first child with no schools whose already_tip is false; a null
				// already_tip throws when it is unboxed for the comparison.
				if ((children.schools == null || children.schools.size() == 0) && children.already_tip == false) {
					return children;
				}
			}
		}
		return null;
	}

	/**
	 * 剔除被拒绝的家长，根据家长id判断
	 * @param child
     * @return 剔除的家长，没有则为null
     */
	public List<Parent> deleateDenyParentByChild(Children child){
		// Starts from the stored parents and removes each one that child.accounts also holds,
		// using List equality through Parent.equals; what remains is deleted. Example: stored A,
		// B, C and current A, C leave B, which is deleted and returned.
		List<Parent> mLocalParents = mParentDbUtil.queryAllParentByKidId(child);
		if (child.accounts != null && child.accounts.size() > 0) {
			for (Parent parent : child.accounts) {
				if (mLocalParents.contains(parent)) {
					mLocalParents.remove(parent);
				}
			}
		}

		// Returns null rather than an empty list when nothing is left to delete.
		List<Parent> deletes = null;
		if (mLocalParents != null && mLocalParents.size() > 0) {
			mParentDbUtil.bulkDeleateParent(mLocalParents);
			deletes = mLocalParents;
		}
		return deletes;
	}

	/**
	 * Applies the same stored-minus-current difference to schools, using School equality, and
	 * returns the deleted schools or null.
	 */
	public List<School> deleateDenySchoolByChild(Children child){
		List<School> mLocalSchools = mSchoolDbUtil.queryAllSchoolByKidId(child);
		if (child.schools != null && child.schools.size() > 0) {
			for (School school : child.schools) {
				if (mLocalSchools.contains(school)) {
					mLocalSchools.remove(school);
				}
			}
		}

		List<School> deletes = null;
		if (mLocalSchools != null && mLocalSchools.size() > 0) {
			mSchoolDbUtil.bulkDeleateSchool(mLocalSchools);
			deletes = mLocalSchools;
		}
		return deletes;
	}

	/**
	 * 更新Children
	 */
	public void updateChild(Children children){
		// Updates only the child row; unlike insertChildren, it neither keeps the stored
		// already_tip nor saves schools and parents.
		mChildrenDao.update(children);
	}

}
