/*
 * Shows schools by name, town and street. The constructor and `setDatas` keep the caller's list
 * reference instead of copying it, so every add and clear also acts on that list. `addDatas`
 * creates the list if it is null and appends only items not already present per `equals`, while
 * `addSchool` appends without that check. None of these methods calls `notifyDataSetChanged`.
 */
package com.lannerio.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.db.account.School;

import java.util.ArrayList;
import java.util.List;

/***
 * 学校搜索列表适配器
 */
public class SchoolListAdapter extends BaseAdapter {
	/**
	 * Shared with whoever passed it in. `getCount` and `getView` read it without a null check, so
	 * it must be set before the list is displayed.
	 */
	private List<School> schools;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	
	public SchoolListAdapter(List<School> schools,Context context){
		this.mContext = context;
		this.schools = schools;
		mLayoutInflater = LayoutInflater.from(context);
	};
	/**
	 * Unlike `addDatas`, there is no duplicate check, so adding an equal school twice shows it
	 * twice.
	 */
	public void addSchool(School school){
		schools.add(school);
	};
	
	public void setDatas(List<School> datas){
		this.schools = datas;
	};
	
	
	/**
	 * A null or empty `datas` only ensures the list exists; duplicates are detected with
	 * `contains`, that is, with `School.equals`.
	 */
	public void addDatas(List<School> datas){
		if(this.schools == null){
			this.schools = new ArrayList<School>();
		}
		if(datas!=null && datas.size()>0){
			for(School school : datas){
				if(!this.schools.contains(school)){
					this.schools.add(school);
				}
			}
		}
	};
	
	@Override
	public int getCount() {
		return schools.size();
	}

	@Override
	public Object getItem(int position) {
		return schools.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its `ViewHolder` as its tag, so lookups run only on first
		// inflation.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mLayoutInflater.inflate(R.layout.listitem_searchschool_list, null);
			holder = new ViewHolder();
			holder.mClassName = (TextView) convertView.findViewById(R.id.tv_school_name);
			holder.mSchoolTown = (TextView) convertView.findViewById(R.id.tv_school_town);
			holder.mSchoolStreet = (TextView) convertView.findViewById(R.id.tv_school_street);
			convertView.setTag(holder);
		}

		holder.mClassName.setText(schools.get(position).getName());
		holder.mSchoolTown.setText(schools.get(position).town);
		holder.mSchoolStreet.setText(schools.get(position).street);
		return convertView;
	}
	
	private class ViewHolder {
		public TextView mClassName;
		public TextView mSchoolTown;
		public TextView mSchoolStreet;
		
	}
	
	/**
	 * Empties the list in place, so the caller's original list is cleared as well.
	 */
	public void clearDatas() {
		if (schools != null) {
			schools.clear();
		}
	}
}
