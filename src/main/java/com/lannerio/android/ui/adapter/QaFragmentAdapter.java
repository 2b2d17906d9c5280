/*
 * Feeds a question list in which each row shows avatar, title, poster, answer count and update
 * time. `appendQas` merges incoming items, with a new instance replacing an equal old one, then
 * re-sorts by post id descending for the "type_newest" list type and by `updated_at` descending
 * for any other type. `getSmallerQaPostId` scans the list for the smallest positive post id. Only
 * `clear` calls `notifyDataSetChanged`, so after other changes the caller must refresh.
 */
package com.lannerio.android.ui.adapter;

import android.app.Activity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.db.jz.Qa;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QaFragmentAdapter extends BaseAdapter{
	
	private Activity mContext;
	public List<Qa> datas = new ArrayList<Qa>();
	private ImageLoader mImageLoader;
	/**
	 * Fixed at construction and read only by `appendQas` to pick the sort order.
	 */
	private String type;
	private LayoutInflater mLayoutInflater;
	private TimeComparator mTimeComparator;
	private QaPostIdComparator mQaPostIdComparator;
	
	public QaFragmentAdapter(ImageLoader imageLoader,Activity context,String type){
		
		this.mContext = context;
		this.mImageLoader = imageLoader;
		mLayoutInflater = LayoutInflater.from(mContext);
		this.type = type;
		mTimeComparator = new TimeComparator();
		mQaPostIdComparator = new QaPostIdComparator();
	}
	
	public void appendQas(List<Qa> additions) {
		if (additions != null && additions.size() > 0) {
			for (Qa qa : additions) {
				if (!datas.contains(qa)) {
					datas.add(qa);
				}else{
					datas.remove(qa);
					datas.add(qa);
				}
			}
			//按列表类型重新排序发帖  
			if ("type_my".equalsIgnoreCase(type)) {
				Collections.sort(datas, mTimeComparator);
			} else if ("type_newest".equalsIgnoreCase(type)) {
				Collections.sort(datas, mQaPostIdComparator);
			} else {
				Collections.sort(datas, mTimeComparator);
			}
		}
	}

	@Override
	public int getCount() {
		return datas.size();
	}
	
	/**
	 * Keeps the caller's list itself, so later appends, sorts and `clear` act on that same list
	 * object.
	 */
	public void setDatas(List<Qa> datas) {
		this.datas = datas;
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
		ViewHolder holder = null;
		Qa mQa = datas.get(position);
		if(convertView != null){
			holder = (ViewHolder) convertView.getTag();
		}else{
			convertView = mLayoutInflater.inflate(R.layout.jz_listitem_qa, null);
			holder = new ViewHolder();
			holder.mAvatar = (ImageView) convertView.findViewById(R.id.jz_iv_qa_avatar);
			holder.mTitle = (TextView)convertView.findViewById(R.id.jz_tv_qa_title);
			holder.mQaPoster = (TextView)convertView.findViewById(R.id.jz_tv_poster);
			holder.mQacounter = (TextView)convertView.findViewById(R.id.jz_tv_counter);
			holder.mQaTime = (TextView)convertView.findViewById(R.id.jz_tv_qaask_time);
			convertView.setTag(holder);
		}
		
		mImageLoader.get(mQa.avatar_url, holder.mAvatar);
		
		
		// The answer count is the part of `counter` after the first '/', e.g. "3/12" gives "12".
		// Without a '/', `indexOf` returns -1, so start becomes 0 and the whole string is used.
		setQaConter(holder.mQacounter,mQa.counter);
		holder.mQaPoster.setText(StringUtils.getRequestString(mQa.post_by, 10));
		
		holder.mTitle.setText(mQa.title);
		//节点时间设置
		setQaaskTime(holder, mQa);  
		
		return convertView;
	}

	//时间设置  
	private void setQaaskTime(ViewHolder holder, Qa mQa) {
		// Seconds are converted to milliseconds as a long so that large timestamps do not overflow
		// int arithmetic.
		long publish_time = mQa.getUpdated_at().intValue()*1000L;
		holder.mQaTime.setText(DateFormat.format(mContext.getString(R.string.jz_qa_ask_time), publish_time));
	}

	private void setQaConter(TextView count, String cuter) {
		int start = cuter.indexOf("/")+1;
		int end = cuter.length();
		String answerCount = cuter.substring(start, end);

		count.setText(mContext.getString(R.string.qa_answer_number,answerCount));
	}

	private static class ViewHolder{
		ImageView mAvatar;
		TextView mTitle;
		TextView mQaPoster;
		TextView mQacounter;
		TextView mQaTime;
	}
	
	/**
	 * Zero means "nothing found yet". An item is taken when its id is non-null, positive, and
	 * either smaller than the current value or the current value is still 0. For example, ids [30,
	 * 0, 12, 25] give 30, then 12, and 12 is returned. An empty list or one with no positive ids
	 * returns 0.
	 */
	public Long getSmallerQaPostId() {
		Long qa_post_id = (long) 0;
		int length = datas.size();
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				if (datas.get(i).getQa_post_id() != null && (qa_post_id > datas.get(i).getQa_post_id().intValue()
						|| qa_post_id == 0)) {
					if (datas.get(i).getQa_post_id().intValue() > 0) {
						qa_post_id = datas.get(i).getQa_post_id();
					}
				}
			}
		}
		return qa_post_id;
	}
	
	/**
	 * Newest `updated_at` first. Null items or null timestamps compare as equal (0) to any item.
	 */
	public class TimeComparator implements Comparator<Qa> {
		@Override
		public int compare(Qa qa1, Qa qa2) {
			int flag = 0;

			if (qa1 != null && qa2 != null 
					&& qa1.getUpdated_at() != null && qa2.getUpdated_at() != null) {
				if (qa1.getUpdated_at().intValue() > qa2.getUpdated_at().intValue()) {
					flag = -1;
				} else if (qa1.getUpdated_at().intValue() < qa2.getUpdated_at().intValue() ) {
					flag = 1;
				}
			}
			return flag;
		}
	}
	
	/**
	 * Highest post id first, comparing `intValue()` of each id. A null item or null id returns 0.
	 */
	public class QaPostIdComparator implements Comparator<Qa> {
		@Override
		public int compare(Qa qa1, Qa qa2) {
			int flag = 0;

			if (qa1 != null && qa2 != null 
					&& qa1.getQa_post_id() != null && qa2.getQa_post_id() != null) {
				if (qa1.getQa_post_id().intValue() > qa2.getQa_post_id().intValue()) {
					flag = -1;
				} else if (qa1.getQa_post_id().intValue() < qa2.getQa_post_id().intValue() ) {
					flag = 1;
				}
			}
			return flag;
		}
	}
	
	public void clear(){
		datas.clear();
		this.notifyDataSetChanged();
	}
}
