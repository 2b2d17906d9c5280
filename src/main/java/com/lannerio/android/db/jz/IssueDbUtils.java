/*
 * Stores and reads issues together with their articles, using the session's IssueDao for issue
 * rows and ArticleDbUtils for each issue's article list held in data. Reads fill in the articles
 * afterwards through resetIssueDatas. Writes remove an issue's stored articles before saving the
 * new list.
 */
package com.lannerio.android.db.jz;

import com.lannerio.android.AppContext;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class IssueDbUtils {

    private IssueDao mIssueDao;
    private ArticleDbUtils mArticleDbUtils;
    private final static int PAGESIZE = 10;

    public IssueDbUtils() {
        // The app-wide database manager must already have its session when this object is built,
        // since both fields are fetched here.
        mIssueDao = AppContext.getInstance().mDbManager.getJzDaoSession().getIssueDao();
        mArticleDbUtils = new ArticleDbUtils();
    }
    
    public void insertIssue(Issue issue) {
        if (issue != null) {
            // Old articles for this issue are removed first, so the bulk insert below leaves only
            // the current list.
            mArticleDbUtils.bulkDeleteArticleByIssueId(issue.cp_issue_id);
            
            issue.resetIssueId();
            // insertOrReplace overwrites an existing row with the same cp_issue_id rather than
            // failing.
            mIssueDao.insertOrReplace(issue);
            mArticleDbUtils.batchInertArticle(issue.data);
        }

    }
    
    public Issue queryIssueById(long id) {
        List<Issue> issues = mIssueDao.queryBuilder().where(IssueDao.Properties.Cp_issue_id.eq(id)).list();
        resetIssueDatas(issues);
        
        // An empty result gives null.
        return (issues != null && issues.size() > 0) ? issues.get(0) : null;
    }
    
    public List<Issue> queryFirstPageIssues() {
        QueryBuilder<Issue> mQueryBuilder =  mIssueDao.queryBuilder().orderDesc(IssueDao.Properties.Updated_at).limit(PAGESIZE);
        List<Issue> issues = mQueryBuilder.list();
        resetIssueDatas(issues);
        
        return issues;
    }
    
    public List<Issue> queryNextPageIssuesByIssue(Issue issue) {
        // The next page holds up to PAGESIZE issues updated strictly before the given issue,
        // newest first; the given issue is also excluded by its id.
        QueryBuilder<Issue> mQueryBuilder =  mIssueDao.queryBuilder().orderDesc(IssueDao.Properties.Updated_at)
                .where(IssueDao.Properties.Updated_at.lt(issue.getUpdated_at()), IssueDao.Properties.Cp_issue_id.notEq(issue.cp_issue_id))
                .limit(PAGESIZE);
        List<Issue> issues = mQueryBuilder.list();
        resetIssueDatas(issues);
        
        return issues;
    }

    public List<Issue> queryNextPageIssuesById(long issueId) {
        QueryBuilder<Issue> mQueryBuilder =  mIssueDao.queryBuilder().orderDesc(IssueDao.Properties.Updated_at)
                .where(IssueDao.Properties.Cp_issue_id.lt(issueId), IssueDao.Properties.Cp_issue_id.notEq(issueId))
                .limit(PAGESIZE);
        List<Issue> issues = mQueryBuilder.list();
        resetIssueDatas(issues);
        
        return issues;
    }

    public void batchInsertIssue(List<Issue> issues) {
        if (issues != null) {
            for (Issue issue : issues) {
                insertIssue(issue);
                
            }
        }
    }

    public void deleteIssue(Issue mIssue) {
        mIssueDao.delete(mIssue);
        mArticleDbUtils.batchDelete(mIssue.data);
    }

    /**
     * Picks the issue with the highest cp_issue_id; unlike the other queries it does not load the
     * articles into data.
     */
    public Issue queLastIssue() {
        List<Issue> issues = mIssueDao.queryBuilder().orderDesc(IssueDao.Properties.Cp_issue_id).limit(1).list();
        return (issues != null && issues.size() > 0) ? issues.get(0) : null;
    }

    
    public void resetIssueDatas(List<Issue> issues) {
        if (issues != null && issues.size() > 0) {
            for (Issue issue : issues) {
                // Runs one article query per issue, so a page of 10 issues costs 10 extra queries.
                issue.data = mArticleDbUtils.queryArticleByIssueId(issue.cp_issue_id);
            }
        }
    }
}
