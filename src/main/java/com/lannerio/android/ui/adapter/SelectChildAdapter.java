/*
 * Lists relationships, each showing the kid's avatar and name, the initiator's role and name, and
 * a checkbox. Tick state is stored on each Relationship's `isChecked`, and a separate list keeps
 * the ticked ones. Each tick change sends message 1 to the handler when at least one item is
 * ticked and message 0 when none is. `loadDataAndRefresh` appends data and redraws, and
 * `getSelectedRelationship` hands out the live selection list.
 */
package com.lannerio.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.bean.Relationship;
import com.lannerio.android.ui.widget.RoundedImageView;
import com.lannerio.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SelectChildAdapter extends BaseAdapter {
    ImageLoader mImageLoder       = null;
    LayoutInflater mLayoutInflater = null;
    Handler         mMsgHandler    = null;
    
    /**
     * Filled only by the checkbox listener, so items that arrive with `isChecked` already true are
     * not included until their box is toggled.
     */
    List<Relationship> mAllSelectedRealatonships = new ArrayList<Relationship>();
    public List<Relationship> mAllRelations = new ArrayList<Relationship>();
    
    public SelectChildAdapter(Activity activity, Handler handler) {
        mImageLoder = new ImageLoader(activity, -1);
        mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMsgHandler = handler;
    }
    
    @Override
    public int getCount() {
        return mAllRelations != null ? mAllRelations.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mAllRelations != null ? mAllRelations.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder = null;
        if (convertView != null) {
            viewholder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mLayoutInflater.inflate(R.layout.listitem_selectchild_layout, null);
            viewholder = new ViewHolder();
            viewholder.avatar = (RoundedImageView)convertView.findViewById(R.id.riv_kid_icon);
            viewholder.childNameView = (TextView)convertView.findViewById(R.id.tv_kid_name);
            viewholder.initiatorRoleView = (TextView)convertView.findViewById(R.id.tv_initiator_role);
            viewholder.initiatorNameView = (TextView)convertView.findViewById(R.id.tv_initiator_name);
            viewholder.isCheckedView = (CheckBox)convertView.findViewById(R.id.cb_ischecked);
            // Attached once per inflated row. The listener finds its item through the checkbox
            // tag, so one shared listener serves every row, including recycled ones.
            viewholder.isCheckedView.setOnCheckedChangeListener(mListener);
            convertView.setTag(viewholder);
        }
        initView(mAllRelations.get(position), viewholder);
        return convertView;
    }
    
    private void initView(Relationship relationship, ViewHolder viewholder) {
    	if(relationship != null && viewholder != null){
    		mImageLoder.get(relationship.kid_avatar, viewholder.avatar);
    		viewholder.childNameView.setText(relationship.kid_name);
    		viewholder.initiatorRoleView.setText(relationship.initiator_role);
    		viewholder.initiatorNameView.setText(relationship.initiator_name);
    		// The tag must be set before `setChecked`: on a recycled row `setChecked` can fire the
    		// listener, which reads the tag. Set first, the callback writes the item's own state
    		// back to itself. In the reverse order, it would flip the previous row's relationship
    		// and selection list.
    		viewholder.isCheckedView.setTag(relationship);
    		viewholder.isCheckedView.setChecked(relationship.isChecked);
    	}
    }
    
    /**
     * Updates the ticked item's `isChecked`, adds it to the selection only if absent so re-ticking
     * causes no duplicate, and removes it when unticked, where removing an absent item does
     * nothing.
     */
    CompoundButton.OnCheckedChangeListener mListener = new CompoundButton.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        	Relationship relationship =(Relationship) buttonView.getTag();
        	if(relationship != null){
        		relationship.isChecked = isChecked;
        		if(isChecked){
        			if(!mAllSelectedRealatonships.contains(relationship)) mAllSelectedRealatonships.add(relationship);
        		}else{
        			mAllSelectedRealatonships.remove(relationship);
        		}
        		// The handler gets 1 when the selection is non-empty and 0 when it is empty, after
        		// every change.
        		if(mAllSelectedRealatonships.size()>0){
        			mMsgHandler.sendEmptyMessage(1);
        		}else{
        			mMsgHandler.sendEmptyMessage(0);
        		}
        	}
        }
    };
    
    class ViewHolder {
    	RoundedImageView avatar;
    	TextView childNameView;
		TextView initiatorRoleView;
		TextView initiatorNameView;
		CheckBox isCheckedView;
    }
    
    /**
     * Appends rather than replaces, so calling it twice with the same list shows each item twice.
     */
    public void loadDataAndRefresh(List<Relationship> allrelationships){
    	mAllRelations.addAll(allrelationships);
    	notifyDataSetChanged();
    }
    
    /**
     * Returns the live list, so it keeps changing as boxes are ticked and callers' edits change
     * the adapter's selection.
     */
    public List<Relationship> getSelectedRelationship(){
    	return mAllSelectedRealatonships;
    }
}
