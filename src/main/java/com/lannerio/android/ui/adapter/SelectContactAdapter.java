/*
 * Shows phone contacts, each with a checkbox, name, number and a marker for already-sent contacts.
 * `addDatas` appends and then sorts the whole list by each contact's `initial` in ascending
 * `String.compareTo` order. The checkbox only displays `isSelected`; this adapter sets no listener
 * and never writes that field, so selection must be changed elsewhere on the same objects returned
 * by `getDatas`.
 */
package com.lannerio.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.bean.ContactBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectContactAdapter extends BaseAdapter{
	
	private ArrayList<ContactBean> mContacts;
	private LayoutInflater mInflater;
	private Context mContext;
	private ContactComparator mComparator;
	
	public SelectContactAdapter(Context context){
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		mContacts = new ArrayList<ContactBean>();
	}
	 
	/**
	 * `Collections.sort` is stable, so contacts with the same initial keep their order of arrival.
	 * The comparison is case-sensitive, e.g. "Z" sorts before "a". A null `initial` throws during
	 * the sort.
	 */
	public void addDatas(List<ContactBean> datas){
		mContacts.addAll(datas);
		mComparator = new ContactComparator(); 
		Collections.sort(mContacts, mComparator);
	}
	
	/**
	 * Returns the internal list itself, so the caller's changes to items or order show up at the
	 * next redraw.
	 */
	public ArrayList<ContactBean> getDatas(){
		return mContacts;
	}
	
	@Override
	public int getCount() {
		return mContacts.size();
	}

	@Override
	public Object getItem(int position) {
		return mContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactBean mContact = mContacts.get(position);
		ViewHolder holder  = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.listitem_select_contact,null);
			holder = new ViewHolder();
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.cb_selecter);
			holder.mAvatar = (ImageView) convertView.findViewById(R.id.iv_local_photo);
			holder.mDisplayName = (TextView) convertView.findViewById(R.id.tv_contact_name);
			holder.mPhoneNumber = (TextView) convertView.findViewById(R.id.tv_contact_phone);
			holder.mHasSendedTag = (TextView) convertView.findViewById(R.id.tv_hassend_tag);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Both the checkbox and the sent marker are set on every bind, because a recycled row
		// still holds the previous contact's state.
		holder.mCheckBox.setChecked(mContact.isSelected);
		
		holder.mDisplayName.setText(mContact.desplayName);
		holder.mPhoneNumber.setText(mContact.phoneNumber);
		if(mContact.hasSended){
			holder.mHasSendedTag.setVisibility(View.VISIBLE);
		}else{
			holder.mHasSendedTag.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	static class ViewHolder{
		public CheckBox mCheckBox;
		public ImageView mAvatar;
		public TextView mDisplayName;
		public TextView mPhoneNumber;
		public TextView mHasSendedTag;
	}
	
	public class ContactComparator implements Comparator<ContactBean>{
		@Override
		public int compare(ContactBean contact1, ContactBean contact2) {
			// Sorts by `initial`, e.g. "B" against "A" returns a positive number, so "A" comes
			// first.
			return contact1.initial.compareTo(contact2.initial);
		}
	}

}
