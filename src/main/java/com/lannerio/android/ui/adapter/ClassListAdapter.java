/*
 * Shows one row per school membership, with the school name, the class name and a
 * pending-confirmation label, using rounded backgrounds so the rows read as one grouped block. The
 * list is held by reference, and addSchool and setDatas change it without calling
 * notifyDataSetChanged. getNewJoinSchool compares a freshly loaded list with the current one to
 * find the first membership not yet shown.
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
import com.lannerio.android.db.account.School;

import java.util.ArrayList;
import java.util.List;

public class ClassListAdapter extends BaseAdapter {
    private Context mContext;

    private LayoutInflater mLayoutInflater;

    private List<School> schools;

    private class ViewHolder {
        public View mClassesContainer;

        public TextView mClassName;

        public TextView mSchoolName;

        public TextView mAplayStatus;

        public ImageView mArrow;
    }

    public ClassListAdapter(List<School> schools, Context context) {
        mContext = context;
        this.schools = schools;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void addSchool(School mSchool){
        schools.add(mSchool);
    }

    public void setDatas(List<School> schools){
        this.schools = schools;
    }

    /**
     * Returns the first element of datas that schools does not contain, as judged by
     * School.equals. For example, schools [A, B] and datas [A, C, D] give C. It returns null when
     * datas is null or empty, or when every element is already present. When schools is null, the
     * first element of datas is returned.
     */
    public School getNewJoinSchool(List<School> datas){
        School returnValue = null;

        if(datas != null && datas.size() > 0){
            if(schools != null){
                for (int i = 0; i < datas.size(); i++){
                    if(!schools.contains(datas.get(i))){
                        returnValue = datas.get(i);
                        break;
                    }
                }
            }else{
                returnValue = datas.get(0);
            }

        }

        return returnValue;
    }

    @Override
    public int getCount() {
        return schools.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end yields null rather than throwing.
        return position < schools.size() ? schools.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        School school = schools.get(position);
        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mLayoutInflater.inflate(R.layout.listitem_school_list, null);
            holder = new ViewHolder();
            holder.mClassesContainer = convertView.findViewById(R.id.classes_container);
            holder.mClassName = (TextView) convertView.findViewById(R.id.tv_class_name);
            // Forced visible once, at inflation; later calls only set its text.
            holder.mClassName.setVisibility(View.VISIBLE);
            holder.mSchoolName = (TextView) convertView.findViewById(R.id.tv_school_name);
            holder.mArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
            holder.mAplayStatus = (TextView) convertView.findViewById(R.id.tv_aplay_status);
            convertView.setTag(holder);
        }

        setClassNameBackground(holder.mClassesContainer,position);

        holder.mSchoolName.setText(school.getName());
            holder.mClassName.setText(school.getClass_name());
        // The arrow is hidden on every row.
        holder.mArrow.setVisibility(View.GONE);

        // The label is cleared for confirmed schools, so a recycled row does not keep a previous
        // row's pending label.
        if(schools.get(position).getUnconfirm()){
            holder.mAplayStatus.setText(R.string.status_in_confirming);
        }else{
            holder.mAplayStatus.setText("");
        }
        return convertView;
    }

    private void setClassNameBackground(View mContainer,int position){

        // A single school gets the single-row shape; otherwise the first row is top, the last is
        // bottom and the rest are middle. Three schools give top, middle, bottom.
        if(schools.size() == 1){
            mContainer.setBackgroundResource(R.drawable.roundcorner_single_selector);
        }else if(position == 0){
            mContainer.setBackgroundResource(R.drawable.roundcorner_top_selector);
        }else if(position == schools.size() - 1){
            mContainer.setBackgroundResource(R.drawable.roundcorner_bottom_selector);
        }else{
            mContainer.setBackgroundResource(R.drawable.roundcorner_middle_selector);
        }

    }
}
