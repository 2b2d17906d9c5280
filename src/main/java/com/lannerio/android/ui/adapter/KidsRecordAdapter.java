/*
 * Shows a list of kids, one row per kid with the name and an avatar loaded through the supplied
 * ImageLoader. The list starts empty and grows through addDatas, which neither refreshes the view
 * nor checks for duplicates. Rows reuse their views through the Holder tag.
 */
package com.lannerio.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.db.common.Kid;
import com.lannerio.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class KidsRecordAdapter extends BaseAdapter {
	public List<Kid> kids;
	public LayoutInflater mLayoutInflater;
	public Context mContext;
	public  ImageLoader mImageLoader;

	/**
	 * A position of -1 appends the whole batch. Any other position inserts each kid at that same
	 * index, so the batch ends up reversed: adding a, b at 0 puts b before a.
	 */
	public void addDatas(List<Kid> kid, int position) {

		if(position == -1)
		   kids.addAll(kid);
		else{
	for (Kid e : kid) {

			kids.add(position, e);
		}
		}
	}

	public KidsRecordAdapter(Context context, ImageLoader imageLoader) {
		// With a null context the inflater stays null, and getView can only inflate once it has
		// one.
		if (context != null) {
			mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		this.mContext = context;
		this.mImageLoader = imageLoader;
		kids = new ArrayList<Kid>();

	}

	@Override
	public int getCount() {
		return kids.size();
	}

	@Override
	public Kid getItem(int position) {
		return kids.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		Holder holder = null;
		Kid kid = kids.get(position);
		if (view != null) {
			holder = (Holder) view.getTag();
		} else {
			holder = new Holder();
			view = mLayoutInflater.inflate(R.layout.listitem_kids_record, null);
			holder.kid_name = (TextView) view.findViewById(R.id.tv_kid_name);
			holder.avatar = (ImageView) view.findViewById(R.id.iv_list_kid_avatar);
			view.setTag(holder);
		}
		holder.kid_name.setText(kid.getName());
		
		// Sets the avatar on every bind, recycled rows included, so a reused row gets the new
		// kid's image.
		mImageLoader.get(kid.getAvatar(), holder.avatar);
		return view;
	}

	static class Holder {
		private TextView kid_name;
		private ImageView avatar;
	}
}
