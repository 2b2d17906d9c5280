/*
 * Lists a user's parent entries, each row showing role, name with mobile, and a status text for
 * unconfirmed entries, over a background that depends on the row's place in the list. The adapter
 * holds the caller's list itself, so addParent and setDatas change what is shown only after
 * someone calls notifyDataSetChanged.
 */
package com.lannerio.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.db.account.Parent;

import java.util.ArrayList;
import java.util.List;

public class ParentListAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with its argument; a null list there makes getCount
     * throw.
     */
    private List<Parent> parents = new ArrayList<Parent>();

    private LayoutInflater mLayoutInflater;
    
    private Context mContext;

    /**
     * Keeps the given list, not a copy, so later changes the caller makes show up on the next
     * refresh.
     */
    public ParentListAdapter(List<Parent> parents, Context context) {
        mContext = context;
        this.parents = parents;
        mLayoutInflater = LayoutInflater.from(context);
    }
    
    public void addParent(Parent mChildren) {
        parents.add(mChildren);
    }
    
    @Override
    public int getCount() {
        return parents.size();
    }

    @Override
    public Object getItem(int position) {
        return parents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public void setDatas(List<Parent> parents) {
        this.parents = parents;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Parent mParent;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mLayoutInflater.inflate(R.layout.listitem_parent_list, null);
            holder = new ViewHolder();
            holder.mClassesContainer = convertView.findViewById(R.id.classes_container);
            holder.mRole = (TextView) convertView.findViewById(R.id.tv_role);
            holder.mRoleInfo = (TextView) convertView.findViewById(R.id.tv_role_info);
            holder.mRoleStatus = (TextView) convertView.findViewById(R.id.tv_role_status);
            convertView.setTag(holder);
        }  
        setClassNameBackground(holder.mClassesContainer, position);
        mParent = parents.get(position);
        holder.mRole.setText(mParent.getRole());
        // Name and mobile are joined with no separator between them.
        holder.mRoleInfo.setText(mParent.getName() + mParent.getMobile());
        // Unconfirmed entries get a fixed status text; all others get an empty one so a recycled
        // row drops the old status.
        if(mParent.getUnconfirm()){
            holder.mRoleStatus.setText("审核中");
        }else{
            holder.mRoleStatus.setText("");
        }
        return convertView;
    }

    /**
     * Picks a grouped-list background: a lone row gets the single style, otherwise the first, last
     * and middle rows each get their own, e.g. with three rows positions 0, 1 and 2 get first,
     * normal and last.
     */
    private void setClassNameBackground(View mContainer, int position) {
        if (parents.size() == 1) {
            mContainer.setBackgroundResource(R.drawable.setting_single_normal);
        } else if (position == 0) {
            mContainer.setBackgroundResource(R.drawable.setting_first_normal);
        } else if (position == parents.size() - 1){
            mContainer.setBackgroundResource(R.drawable.setting_last_normal);
        } else {
            mContainer.setBackgroundResource(R.drawable.setting_normal);
        }
    }

    private class ViewHolder {

        public View mClassesContainer;
        public TextView mRole;
        public TextView mRoleInfo;
        public TextView mRoleStatus;
    }

}
