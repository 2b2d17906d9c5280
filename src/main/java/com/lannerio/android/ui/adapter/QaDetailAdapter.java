/*
 * Backs a question-thread list in which row 0 shows the question header (avatar, title, asker,
 * age/gender line, time) and each later row shows one answer with a report button. Items live in
 * the public `datas` list. `insertProblem` puts one item at the front, while `appendQas` merges
 * new items and re-sorts the whole list by `updated_at`, newest first. `getView` reuses rows
 * through a `ViewHolder` tag and switches layout sections by position alone, so row 0 shows
 * whichever item sits first after the last change. No method here calls `notifyDataSetChanged`, so
 * callers must do so after changing the list.
 */
package com.lannerio.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.db.jz.Qa;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.StringUtils;
import com.lannerio.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QaDetailAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	
	/**
	 * Public and read directly by `getCount` and `getView`, so anything that mutates it from
	 * outside changes what the rows show.
	 */
	public List<Qa> datas = new ArrayList<Qa>();
	
	private ImageLoader mImageLoader;
	
	private Context context;
	
	/**
	 * Supplied through `setOnClickListener` and attached to every answer row's report button;
	 * until it is set, those buttons get a null listener.
	 */
	private View.OnClickListener onClickListener;
	
	private TimeComparator mTimeComparator ;
	
	public QaDetailAdapter(Context context, ImageLoader imageLoader){
		mImageLoader = imageLoader;
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mTimeComparator = new TimeComparator();
	}
	
	/**
	 * Equality follows `Qa.equals`: an equal item already present is removed and the given
	 * instance goes to index 0, e.g. [a, b, q] becomes [q, a, b]. A null argument is ignored.
	 */
	public void insertProblem(Qa question){
		if(question!=null){
			if(datas.contains(question)){
				datas.remove(question);
				datas.add(0,question);
			}else{
				datas.add(0,question);
			}
		}
	}
	
	@Override
	public int getCount() {
		return datas.size();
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
		// A recycled row already carries its `ViewHolder` as its tag, so the `findViewById`
		// lookups run only when a row is first inflated.
		if(convertView != null){
			holder = (ViewHolder) convertView.getTag();
		}else{
			convertView = mInflater.inflate(R.layout.jz_listitem_qa_detail, null);
			holder = new ViewHolder();
			holder.mReportBtn = (Button) convertView.findViewById(R.id.jz_bt_report);
			holder.mQaTitleLayout = convertView.findViewById(R.id.jz_fl_qa_title);
			holder.mQaAnswerLayout = convertView.findViewById(R.id.jz_fl_qa_asker);
			holder.mQaExtraInfoLayout =  convertView.findViewById(R.id.jz_fl_extra_info);
			holder.mQaOptionLayout = convertView.findViewById(R.id.jz_fl_option);
			
			holder.mQaTitle = (TextView) convertView.findViewById(R.id.jz_tv_qa_title);
			holder.mQaAnswerName = (TextView) convertView.findViewById(R.id.jz_tv_answer_name);
			holder.mQaAnswerKidInfo = (TextView) convertView.findViewById(R.id.jz_tv_answer_kidinfo);
			holder.mQaAnswerTime = (TextView) convertView.findViewById(R.id.jz_tv_answer_time);
			holder.mQaContent = (TextView)convertView.findViewById(R.id.jz_tv_qa_content);
			holder.mAskerName = (TextView)convertView.findViewById(R.id.jz_tv_poster);
			holder.mQaCounter = (TextView)convertView.findViewById(R.id.jz_tv_counter);
			holder.mQaTime = (TextView)convertView.findViewById(R.id.jz_tv_qaask_time);
			holder.mQaAvatar = (ImageView) convertView.findViewById(R.id.jz_iv_qa_avatar);
			holder.mQaAnswerAvatar = (ImageView)convertView.findViewById(R.id.jz_iv_answer_avatar);
			convertView.setTag(holder);
		}
		// 第一条问题标题
		if(position ==0 ){
			holder.mQaTitleLayout.setVisibility(View.VISIBLE);
			holder.mQaAnswerLayout.setVisibility(View.GONE);
			holder.mQaExtraInfoLayout.setVisibility(View.GONE);
			
			// Row 0 loads the avatar into the header image, while answer rows use
			// `mQaAnswerAvatar`, because each row type shows a different section.
			mImageLoader.get(mQa.avatar_url, holder.mQaAvatar);

			holder.mQaTitle.setText(mQa.getTitle());
			holder.mAskerName.setText(StringUtils.getRequestString(mQa.getPost_by(), 10));
			// `getAge` cuts substrings out of `birth`, so it is only called when `birth` is
			// non-empty; otherwise the age/gender line is hidden, which also clears any leftover
			// text from a recycled row.
			if(!TextUtils.isEmpty(mQa.birth)){
				//设置年龄和性别
				holder.mQaCounter.setVisibility(View.VISIBLE);
				// Age is measured at the question's `updated_at` time, not the current time.
				holder.mQaCounter.setText(context.getString(R.string.qa_age_gender,getAge(mQa.birth, mQa.getUpdated_at().intValue()),UIUtils.getGender(mQa.gender,context)));
			}else{
				holder.mQaCounter.setVisibility(View.GONE);
			}
			setQaTime(holder.mQaTime, mQa);
		}else{
			holder.mQaTitleLayout.setVisibility(View.GONE);
			holder.mQaAnswerLayout.setVisibility(View.VISIBLE);
			holder.mQaExtraInfoLayout.setVisibility(View.GONE);
			
			mImageLoader.get(mQa.avatar_url, holder.mQaAnswerAvatar);
			
			holder.mQaAnswerName.setText(mQa.getPost_by());
			// The tag carries the answer's post id, so the one shared listener can tell which
			// answer's report button was tapped.
			holder.mReportBtn.setTag(mQa.getQa_post_id()); //答案post_id
			holder.mReportBtn.setOnClickListener(onClickListener);
			
			setQaTime(holder.mQaAnswerTime, mQa);
			
		}
		
		//设置题目内容
		holder.mQaContent.setText(mQa.getText());
		
		return convertView;
	}

	private void setQaTime(TextView time, Qa mQa) {
		// `updated_at` is in seconds and `DateFormat` wants milliseconds. The `1000L` makes the
		// product a long, because in int arithmetic a timestamp such as 1,500,000,000 times 1000
		// would overflow.
		long publish_time = mQa.getUpdated_at().intValue()*1000L;
		time.setText(DateFormat.format(context.getString(R.string.jz_qa_ask_time), publish_time));
	}

	/**
	 * Holds the views found once per inflated row so that rebinding a recycled row skips the
	 * lookups.
	 */
	static class ViewHolder{
		View mQaTitleLayout;
		View mQaAnswerLayout;
		View mQaExtraInfoLayout;
		View mQaOptionLayout;
		
		Button mReportBtn;
		ImageView mQaAvatar;
		ImageView mQaAnswerAvatar;
		/**
		 * 问题标题
		 */
		TextView mQaTitle;
		/**
		 * 答题者姓名
		 */
		TextView mQaAnswerName;
		TextView mQaAnswerKidInfo;
		TextView mQaAnswerTime;
		TextView mQaContent;
		/**
		 * 发问者姓名
		 */
		TextView mAskerName;
		TextView mQaCounter;
		TextView mQaTime;
	}
	
	public void setOnClickListener(View.OnClickListener onClickListener){
		this.onClickListener = onClickListener;
	}
	
	/**
	 * Items already present (per `equals`) are skipped, so the existing instance stays unchanged.
	 * The full list is then re-sorted, and a null or empty argument leaves it untouched.
	 */
	public void appendQas(List<Qa> additions) {
		if (additions != null && additions.size() > 0) {
			for (Qa qa : additions) {
				if (!datas.contains(qa)) {
					datas.add(qa);
				}
			}
			//按时间从新排序发帖  
			Collections.sort(datas, mTimeComparator);
		}
	}
	
	/**
	 * Sorts by `updated_at` descending: 200 against 100 returns -1, so 200 comes first. A null
	 * item or null timestamp on either side returns 0, which treats it as equal to anything.
	 */
	public class TimeComparator implements Comparator<Qa> {

		@Override
		public int compare(Qa qa1, Qa qa2) {
			int flag = 0;

			if (qa1 != null && qa2 != null 
					&& qa1.getUpdated_at() != null && qa2.getUpdated_at() != null) {
				if (qa1.getUpdated_at().intValue() < qa2.getUpdated_at().intValue() ) {
					flag = 1;
				} else if (qa1.getUpdated_at().intValue() > qa2.getUpdated_at().intValue() ) {
					flag = -1;
				}
			}
			return flag;
		}
	}
	
	/**
	 * 根据出生日期和更新时间计算年龄
	 * @param birth
	 * @param update
	 */
	public String getAge(String birth,int update) {
		long publish_time = update*1000L;
		String currentTime = DateFormat.format(context.getString(R.string.jz_issue_publish_time), publish_time).toString();

		String mNowYear = currentTime.substring(0,4);
		String mAgeYear = birth.substring(0,4);
		int mAge = Integer.parseInt(mNowYear) - Integer.parseInt(mAgeYear);
		String mAgeString = "";
		if(mAge==0){
			String nowMouth = currentTime.substring(5, currentTime.indexOf("月"));
			String ageMouth = birth.substring(5, currentTime.indexOf("月"));
			int monthAge = Integer.parseInt(nowMouth) - Integer.parseInt(ageMouth);
			mAgeString = context.getString(R.string.mouth, monthAge);
		}else{
			mAgeString =context.getString(R.string.zhousui, mAge);
		}
		
		return mAgeString;
	}
}
