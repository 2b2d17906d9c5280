/*
 * Stores School rows in the account session's SchoolDao. insertSchool is an upsert keyed on school
 * id, kid id and class name through querySchool: a match is updated in place, otherwise a row is
 * inserted. The bulk methods loop over the single-item calls. Lookups by class go two ways:
 * querySchool matches on class_name, while querySchooolByClassIdAndKidId matches on class_id.
 */
package com.lannerio.android.db.account;

import com.lannerio.android.manager.DBManager;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class SchoolDbUtils {

	private SchoolDao mSchoolDao;

	public SchoolDbUtils(DBManager DbManager) {
		if (DbManager != null) {
			mSchoolDao = DbManager.getAccountDaoSession().getSchoolDao();
		}
	}

	public void insertSchool(School school) {
		if (school != null) {

			// The lookup uses school id, kid id and class name, so the same school under another
			// class name becomes a new row.
			School mLocalSchool = querySchool(school);
			if (mLocalSchool == null) {
				mSchoolDao.insert(school);
			} else {
				// Reusing the stored key makes the update replace the existing row.
				school.setId(mLocalSchool.getId());
				mSchoolDao.update(school);
			}
		}
	}

	/**
	 * Ignores kid and class, so with several kids in one school the first matching row comes back,
	 * in no set order.
	 */
	public School querySchoolBySchoolId(long schoolId) {
		QueryBuilder<School> qb = mSchoolDao.queryBuilder().where(
				SchoolDao.Properties.School_id.eq(schoolId));
		List<School> allschools = qb.list();
		if (allschools != null && allschools.size() > 0) {
			return allschools.get(0);
		}
		return null;
	}

	public School querySchool(School mSchool) {
		QueryBuilder<School> qb = mSchoolDao.queryBuilder().where(
				SchoolDao.Properties.School_id.eq(mSchool.school_id),
				SchoolDao.Properties.Kid_id.eq(mSchool.kid_id),
				SchoolDao.Properties.Class_name.eq(mSchool.getClass_name()));
		List<School> allschools = qb.list();
		if (allschools != null && allschools.size() > 0) {
			return allschools.get(0);
		}
		return null;
	}

	/**
	 * A null child gives null rather than an empty list.
	 */
	public List<School> queryAllSchoolByKidId(Children child) {
		if (child != null) {
			QueryBuilder<School> qb = mSchoolDao.queryBuilder().where(
					SchoolDao.Properties.Kid_id.eq(child.getKid_id()));

			return qb.list();
		}
		return null;
	}

	public void bulkInsertSchool(List<School> schools) {
		if (schools != null && schools.size() > 0) {
			for (School school : schools) {
				insertSchool(school);
			}
		}
	}

	public void deleateSchool(School school) {
		mSchoolDao.delete(school);
	}

	public void bulkDeleateSchool(List<School> schools) {
		if (schools != null && schools.size() > 0) {
			for (School school : schools) {
				deleateSchool(school);
			}
		}
	}

	/**
	 * Returns the first row for the class and kid pair, or null when there is none.
	 */
	public School querySchooolByClassIdAndKidId(long classesId, long kidID) {
		QueryBuilder<School> qb = mSchoolDao.queryBuilder().where(
				SchoolDao.Properties.Class_id.eq(classesId),
				SchoolDao.Properties.Kid_id.eq(kidID));

		List<School> allschools = qb.list();
		if (allschools != null && allschools.size() > 0) {
			return allschools.get(0);
		}

		return null;
	}

}
