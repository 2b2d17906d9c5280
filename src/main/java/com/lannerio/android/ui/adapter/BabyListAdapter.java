/*
 * Feeds a list view with one row per child name, followed by one extra row that shows an add-kids
 * prompt. getCount, getItem, getView and setClassNameBackground all treat index kids.size() as
 * that extra row. The background picker gives the rows rounded corners so they read as one grouped
 * block. addKid and setDatas change the list the adapter reads but do not call
 * notifyDataSetChanged, so the caller must refresh the view.
 */
package com.lannerio.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.db.account.Children;

import java.util.List;

public class BabyListAdapter extends BaseAdapter {
    private Context mContext;

    private LayoutInflater mLayoutInflater;

    /**
     * Held by reference from the caller. It must be non-null, and it must be modifiable for addKid
     * to work.
     */
    private List<Children> kids;

    private class ViewHolder {
        public View mClassesContainer;

        public TextView mClassName;
    }

    public BabyListAdapter(List<Children> kids, Context context) {
        mContext = context;
        this.kids = kids;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void addKid(Children mChildren){
        kids.add(mChildren);
    }

    @Override
    public int getCount() {
        // one extra row at the end for "add kid"
        return kids.size() + 1;
    }

    public void setDatas(List<Children> kids){
        this.kids = kids;
    }

    @Override
    public Object getItem(int position) {
        // The trailing add-kids row has no child behind it, so its position yields null.
        return position < kids.size() ? kids.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mLayoutInflater.inflate(R.layout.listitem_babylist_layout, null);
            holder = new ViewHolder();
            holder.mClassesContainer = convertView.findViewById(R.id.classes_container);
            holder.mClassName = (TextView) convertView.findViewById(R.id.tv_class_name);
            convertView.setTag(holder);
        }
        // Set on every call, not only when the row is inflated, because a recycled row may still
        // carry the background of another position.
        setClassNameBackground(holder.mClassesContainer, position);

        // Index kids.size() is the extra prompt row, since getCount reports one more row than
        // there are kids.
        if (position == kids.size()) {
            holder.mClassName.setText(R.string.tips_add_kids);
        } else {
            holder.mClassName.setText(kids.get(position).getName());
        }

        return convertView;
    }

    private void setClassNameBackground(View mContainer, int position) {

        // With no kids, the prompt row is the only row and gets the single-row shape. With two
        // kids, rows 0, 1 and 2 get top, middle and bottom.
        if(kids.size() == 0){
            mContainer.setBackgroundResource(R.drawable.roundcorner_single_selector);
        }else if (position == 0) {
            mContainer.setBackgroundResource(R.drawable.roundcorner_top_selector);
        } else if (position == kids.size()) {
            mContainer.setBackgroundResource(R.drawable.roundcorner_bottom_selector);
        } else {
            mContainer.setBackgroundResource(R.drawable.roundcorner_middle_selector);
        }

    }
}
