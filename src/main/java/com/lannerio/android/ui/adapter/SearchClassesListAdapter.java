package com.lannerio.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.bean.Classes;

import java.util.List;

/***
 * 学校的班级列表适配器
 */
public class SearchClassesListAdapter extends BaseAdapter {
	private List<Classes> classes;
	private LayoutInflater mLayoutInflater;

	/**
	 * Holds the caller's list, not a copy.
	 */
	public SearchClassesListAdapter(List<Classes> classes, Context context) {
		this.classes = classes;
		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list; the caller must call notifyDataSetChanged.
	 */
	public void setDatas(List<Classes> datas) {
		this.classes = datas;
	}

	@Override
	public int getCount() {
		return classes == null ? 0 : classes.size();
	}

	@Override
	public Object getItem(int position) {
		return classes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mLayoutInflater.inflate(R.layout.listitem_searchclasses_list, null);
			holder = new ViewHolder();
			holder.mClassName = (TextView) convertView.findViewById(R.id.tv_class_name);
			convertView.setTag(holder);
		}
		holder.mClassName.setText(classes.get(position).getName());
		return convertView;
	}

	private class ViewHolder {
		public TextView mClassName;
	}
}
