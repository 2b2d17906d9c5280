/*
 * Shows local photos in rows, each with a checkbox that mirrors the photo's isSelected flag and a
 * square-sized thumbnail. Photos are loaded through the shared image fetcher held by AppContext,
 * with a placeholder shown until loading finishes. Data is either appended with addDatas or
 * replaced by reference with setDatas; neither one refreshes the list itself. Rows reuse their
 * views through ViewHolder.
 */
package com.lannerio.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.bean.LocalPhotoBean;
import com.lannerio.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalPhotosAdapter extends BaseAdapter {

	private List<LocalPhotoBean> mPhotos;

	private Context mContext;

	private LayoutInflater mInflater;

	public LocalPhotosAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(this.mContext);
		this.mPhotos = new ArrayList<LocalPhotoBean>();

	}

	/**
	 * Appends to the current list without notifying, so the caller must trigger the refresh.
	 */
	public void addDatas(List<LocalPhotoBean> newDatas) {

		this.mPhotos.addAll(newDatas);

	}

	public void setDatas(List<LocalPhotoBean> mPhotos) {
		this.mPhotos = mPhotos;
	}

	@Override
	public int getCount() {
		return this.mPhotos.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mPhotos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LocalPhotoBean mLocalPhoto = mPhotos.get(position);
		ViewHolder viewHolder = null;

		if (null == view) {
			view = mInflater.inflate(R.layout.listitem_local_photo, null);

			viewHolder = new ViewHolder();
			viewHolder.mCheckBox = (CheckBox) view
					.findViewById(R.id.cb_selecter);
			viewHolder.mPhoto = (ImageView) view
					.findViewById(R.id.iv_local_photo);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Set on every bind, so a recycled checkbox never keeps the previous photo's state.
		viewHolder.mCheckBox.setChecked(mLocalPhoto.isSelected);
		// Sizes the thumbnail to a third of the screen width, e.g. 1080 pixels gives 360, matching
		// three photos per row.
		UIUtils.setImageViewSize(viewHolder.mPhoto, AppContext.mScreenWidth / 3);
		AppContext.getInstance().mImageFetcher.loadImage(
				mLocalPhoto.photoPath, viewHolder.mPhoto,
				R.drawable.localphoto_defult);
		return view;
	}

	static class ViewHolder {
		public ImageView mPhoto;
		public CheckBox mCheckBox;
	}
}
