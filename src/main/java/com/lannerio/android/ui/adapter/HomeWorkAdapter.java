/*
 * Shows homework entries as list rows with a title, an attendance count and a cover image scaled
 * to the content width. appendHomeWorks keeps datas newest first by updated_at through
 * TimeComparator, and getHomeworkByUpdated binary-searches that order to find the entry whose
 * attendance RefreshHomeworkAttendTask copies in. appendHomeWorks, addIssue and setDatas change
 * the list without redrawing, while clear and a successful attendance refresh call
 * notifyDataSetChanged.
 */
package com.lannerio.android.ui.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.jz.Homework;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HomeWorkAdapter extends BaseAdapter{
	
	/**
	 * Public and replaceable through setDatas; addIssue and setDatas do not sort, so they can
	 * leave the list out of the descending order the lookup depends on.
	 */
	public List<Homework> datas;
	private Activity mContext;
	private TimeComparator mTimeComparator;
	private ImageLoader mImageLoader;
	private LayoutInflater mLayoutInflater;
	private static class ViewHolder {  
		TextView mHomeworkTitle;
		TextView mHomeworkAttend;
		ImageView mHomeworkInset;
    }  
	public HomeWorkAdapter(Activity  context,ImageLoader imageLoader) {
		datas = new ArrayList<Homework>();
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mTimeComparator = new TimeComparator();
		mImageLoader = imageLoader;
	}
	/**
	 * 添加一组作业信息
	 * @param mHomeworks
	 */
	public void appendHomeWorks(List<Homework> mHomeworks) {
		// Null or empty input changes nothing; entries already present by contains (equals) are
		// dropped before the sort.
		if (mHomeworks != null && mHomeworks.size() > 0) {
			for (Homework mhomeworks : mHomeworks) {
				if (!datas.contains(mhomeworks)) {
					datas.add(mhomeworks);
				}
			}
			Collections.sort(datas, mTimeComparator);
		}
	}

	/**
	 * 添加一条作业信息
	 * 
	 * @param mHomework
	 */
	public void addIssue(Homework mHomework) {
		// Appends at the end with no duplicate check and no sort.
		datas.add(mHomework);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	public void setDatas(List<Homework> mdatas){
		datas = mdatas;
	}
	
	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final Homework mShareIssue = datas.get(position);
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mLayoutInflater.inflate(R.layout.jz_listitem_homework, null);
			holder = new ViewHolder();
			holder.mHomeworkTitle = (TextView) convertView
					.findViewById(R.id.jz_homework_title);
			
			holder.mHomeworkAttend = (TextView) convertView
					.findViewById(R.id.jz_homework_attend);
			
			holder.mHomeworkInset = (ImageView)convertView
					.findViewById(R.id.jz_homework_inset);
			
			convertView.setTag(holder);
		}
		holder.mHomeworkTitle.setText(mShareIssue.title);
		holder.mHomeworkAttend.setText(mContext.getString(R.string.jz_homework_attendences,mShareIssue.attendences));
		//设置作品图片的高宽
		int mScreenWidth = AppContext.mScreenWidth - (int)mContext.getResources().getDimension(R.dimen.jz_content_margin_left) *2;
		// The cover width is the screen width minus the left content margin on both sides, e.g.
		// 1080 - 2 × 32 = 1016 pixels, passed with image_h and image_w to setImageViewSize.
		ImageUtils.setImageViewSize(holder.mHomeworkInset, mShareIssue.getImage_h(), mShareIssue.getImage_w(), mScreenWidth);
		mImageLoader.get(mShareIssue.cover_url, holder.mHomeworkInset);
		return convertView;
	}

	/**
	 * Returns a boxed Long that is never null.
	 */
	public Long getSmallerHomeworkId() {
		long maxId = 0;
		int size = datas.size();
		if (size > 0) {
			for (int j = 0; j < size; j++) {
				// Entries without an id are skipped; while maxId is 0 every other entry is checked.
				// The inner test keeps only ids above 0. Ids 30, 12 and 25 give 12, and 0 means no
				// positive id was found.
				if (datas.get(j).getCp_esr_homework_id() != null
						&& (maxId > datas.get(j).getCp_esr_homework_id()
						|| maxId == 0)) {
					if (datas.get(j).getCp_esr_homework_id() > 0) {
						maxId = datas.get(j).getCp_esr_homework_id();
					}
				}
			}
		}
		return maxId;
	}

	/**
	 * 获取当前数据列表
	 * @return
	 */
	public List<Homework> getCurrentDatas() {
		return datas;
	}

	/**
	 * 清空数据
	 */
	public void clear() {
		datas.clear();
		notifyDataSetChanged();
	}

	/** homework按updateAt字段从大到小排序 */
	public class TimeComparator implements Comparator<Homework> {

		@Override
		public int compare(Homework homework0, Homework homework1) {
			// Entries with updated_at come before entries without it; two missing values or a null
			// homework compare as equal.
			int ret = 0;
			if (homework0 != null && homework1 != null) {
				if (homework0.getUpdated_at() != null && homework1.getUpdated_at() != null) {
					if (homework0.getUpdated_at() > homework1.getUpdated_at()) {
						ret = -1;
					} else if (homework0.getUpdated_at() < homework1.getUpdated_at()) {
						ret = 1;
					}
				} else if (homework0.getUpdated_at() != null) {
					ret = -1;
				} else if (homework1.getUpdated_at() != null) {
					ret = 1;
				}
			}
			return ret;
		}
	}

	//更新单条数据
	public void refreshHomeworkAttend(Homework homework) {
		// Each call starts a new AsyncTask; execute must be called on the UI thread.
		new RefreshHomeworkAttendTask(homework).execute();
	}

	/**
	 * Binary search over a list sorted with the largest updated_at first, so a middle value below
	 * the target moves the search left. For 50, 40, 30, 20, 10 and target 20: middle index 2 holds
	 * 30, so the search goes right; index 3 holds 20 and is returned.
	 */
	private Homework getHomeworkByUpdated(int updated_at) {
		synchronized (datas) {
			int beginIndex = 0;
			int endIndex = datas.size() - 1;
			int middleIndex;
			while (beginIndex <= endIndex) {

				middleIndex = (beginIndex + endIndex) / 2;
				Homework midHomework = datas.get(middleIndex);

				if (midHomework.updated_at < updated_at) {
					endIndex = middleIndex - 1;
				} else if (midHomework.updated_at > updated_at) {
					beginIndex = middleIndex + 1;
				} else {
					return datas.get(middleIndex);
				}
			}
		}
		return null;
	}
	class RefreshHomeworkAttendTask extends AsyncTask<Void, Void, Boolean>{
		private Homework homework ;
		 public RefreshHomeworkAttendTask(Homework homework) {
			 this.homework = homework;
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			// The lookup, the in-place update and the redraw all happen in onPostExecute, on the
			// UI thread, where the list is also changed.
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Homework mMemoryHomework = getHomeworkByUpdated(homework.updated_at);
			// If no entry has that updated_at, nothing is changed and no redraw is requested.
			if (mMemoryHomework != null) {
				mMemoryHomework.setAttendences(homework.attendences);
				notifyDataSetChanged();
			}
		}
	}
}
