/*
 * Displays camera entries under school and class section headers, each with a description, a power
 * or online status, a thumbnail and, on the last row only, the newest update time across all
 * cameras. Entries come in through addDatas, addCameraInfo and updateCameraInfoByDeviceId, and
 * leave through removeCameraInfo and clean. Every mutating method except addDatas is synchronized
 * on the adapter. A header is drawn only when a row's school or class differs from the row before
 * it, so the list has to stay sorted by school and then class with CameraInfoCompaator. Removing
 * the last camera sends a "camera_empty" broadcast through the application context.
 */
package com.lannerio.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.bean.CameraInfo;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraListAdapter extends BaseAdapter {

    public Context mContext;

    public ImageLoader mImageLoader;

    public LayoutInflater mLayoutInflater;

    public List<CameraInfo> mCameraList;

    private static final int[] COLORS = new int[]{
            R.color.item_option_bg,
            R.color.green_light,
            R.color.orange_light,
            R.color.red_light
    };


    /**
     * Appends as given. Unlike addCameraInfo, it does no duplicate check, no re-sort and no
     * notifyDataSetChanged.
     */
    public void addDatas(List<CameraInfo> datas){
        this.mCameraList.addAll(datas);
    }

    public CameraListAdapter(Context context, ImageLoader mImageLoader) {
        if (context != null) {
            mLayoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        mContext = context;
        this.mImageLoader = mImageLoader;
        mCameraList = new ArrayList<CameraInfo>();
        Collections.sort(mCameraList,new CameraInfoCompaator());
    }

    @Override
    public int getCount() {
        return mCameraList.size();
    }

    @Override
    public CameraInfo getItem(int position) {
        return mCameraList.get(position);
    }

    public synchronized void clean(){
        mCameraList.clear();
    }


    public synchronized void addCameraInfo(CameraInfo info){
        // Entries that CameraInfo.equals reports as already present are ignored.
        if(!mCameraList.contains(info)){
            mCameraList.add(info);
            notifyDataSetChanged();

            // Re-sorting keeps cameras of the same school and class next to each other, which the
            // header logic in getView depends on.
            Collections.sort(mCameraList,new CameraInfoCompaator());
        }

    }

    public synchronized void updateCameraInfoByDeviceId(CameraInfo cameraInfo){
        // Every entry whose device_id matches, ignoring case, gets the device switch, audio switch
        // and online flag copied over; all other fields stay as they were.
        for (CameraInfo mCameraInfo : mCameraList){
            if(mCameraInfo.device_id.equalsIgnoreCase(cameraInfo.device_id)){
                mCameraInfo.device_sw = cameraInfo.device_sw;
                mCameraInfo.audio_sw = cameraInfo.audio_sw;
                mCameraInfo.is_online = cameraInfo.is_online;
            }
        }
        // Notifies even when no entry matched.
        notifyDataSetChanged();
    }

    public synchronized void removeCameraInfo(CameraInfo cameraInfo){
        if(mCameraList != null && mCameraList.size() > 0){
            for (CameraInfo currentCamera : mCameraList){
                if(currentCamera.equals(cameraInfo)){
                    // Breaking right after the removal means the for-each iterator is never
                    // advanced over the changed list. Only the first equal entry is removed.
                    mCameraList.remove(currentCamera);
                    break;
                }
            }
            notifyDataSetChanged();

            // This sits inside the non-empty guard, so the broadcast fires only when this removal
            // emptied the list.
            if(mCameraList.size() == 0){
                AppContext.getInstance().getBroadcast().sendBroadcast("camera_empty", 1048581);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CameraInfo cameraInfo = mCameraList.get(position);
        Holder holder = null;
        if (convertView != null) {
            holder = (Holder) convertView.getTag();
        } else {
            holder = new Holder();
            convertView = mLayoutInflater.inflate(R.layout.listitem_camerainfo, null);
            holder.cameradescr = (TextView) convertView.findViewById(R.id.tv_cameradescr);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_camerathumb);
            holder.sectionheader = (TextView) convertView.findViewById(R.id.section_header);
            holder.camerastatus = (TextView) convertView.findViewById(R.id.tv_camera_status);
            holder.lastupdatetime = (TextView) convertView.findViewById(R.id.lastupdate_time);
            convertView.setTag(holder);
        }

        // A header appears on row 0, wherever school_id changes, and wherever class_id changes
        // within the same school. For example, rows with (school 1, class 0), (1, 5), (1, 5), (2,
        // 3) show the school name on row 0, the class name on row 1, no header on row 2, and the
        // class name on row 3.
        if(position > 0){
            // Hidden first because a recycled row may still show a header from its earlier
            // position.
            holder.sectionheader.setVisibility(View.GONE);
            int beforeposition = position - 1;
            CameraInfo beforecameraInfo = mCameraList.get(beforeposition);
            if(beforecameraInfo.school_id == cameraInfo.school_id){
                if(beforecameraInfo.class_id != cameraInfo.class_id){
                    holder.sectionheader.setVisibility(View.VISIBLE);
                    holder.sectionheader.setText(cameraInfo.class_name);
                }
            }else{
                holder.sectionheader.setVisibility(View.VISIBLE);
                // A class_id of 0 takes the school name as the header text; any other class_id
                // takes the class name.
                if(cameraInfo.class_id == 0){
                    holder.sectionheader.setText(cameraInfo.school_name);
                }else{
                    holder.sectionheader.setText(cameraInfo.class_name);
                }
            }
        }else{
            holder.sectionheader.setVisibility(View.VISIBLE);
            if(cameraInfo.class_id == 0){
                holder.sectionheader.setText(cameraInfo.school_name);
            }else{
                holder.sectionheader.setText(cameraInfo.class_name);
            }
        }

        holder.cameradescr.setText(cameraInfo.desc);

        // A device_sw of 0 reads as powered off. A value of 1 reads as online or offline according
        // to is_online. Any other value leaves whatever status text the recycled row already had.
        if(cameraInfo.device_sw == 0){
            holder.camerastatus.setText(mContext.getString(R.string.camera_status_poweroff));
        }else if(cameraInfo.device_sw == 1){
            if(cameraInfo.is_online){
                holder.camerastatus.setText(mContext.getString(R.string.camera_status_online));
            }else{
                holder.camerastatus.setText(mContext.getString(R.string.camera_status_offline));
            }
        }

        // Only the final row shows the footer with the latest update time.
        if(position == this.getCount() - 1){
            holder.lastupdatetime.setVisibility(View.VISIBLE);
            holder.lastupdatetime.setText(getLastUpdateTime());
        }else{
            holder.lastupdatetime.setVisibility(View.GONE);
        }

        UIUtils.setImageViewSize(holder.thumbnail,144,255, AppContext.mScreenWidth - UIUtils.dip2px(mContext,32.0F));

        mImageLoader.get(cameraInfo.thumbnail_url, holder.thumbnail);

        return convertView;
    }

    /**
     * Scans every entry for the largest last_update and formats it as a relative time. It returns
     * an empty string when the list is empty or no value is above zero.
     */
    public String getLastUpdateTime(){
        long lastesttime = 0;
        if(mCameraList != null && mCameraList.size() > 0){
            for (CameraInfo cameraInfo : mCameraList){
                if(cameraInfo.last_update > lastesttime){
                    lastesttime = cameraInfo.last_update;
                }
            }
        }
        return lastesttime > 0 ? mContext.getString(R.string.camera_lastupdate_time,UIUtils.getTimeAgo(lastesttime,mContext)):"";
    }

    public static class Holder {
        public TextView cameradescr;
        public ImageView thumbnail;
        public TextView sectionheader;
        public TextView camerastatus;
        public TextView lastupdatetime;
    }

    /**
     * 按照学校和班级来排序
     */
    class CameraInfoCompaator implements Comparator<CameraInfo>{

        @Override
        public int compare(CameraInfo lhs, CameraInfo rhs) {
            int returning = 0;

            if(lhs == null || rhs == null){
                returning = 0;
            }else{
                if(lhs.school_id < rhs.school_id){
                    returning = -1;
                }else if(lhs.school_id > rhs.school_id){
                    returning = 1;
                }else{
                    if(lhs.class_id < rhs.class_id){
                        returning = -1;
                    }else if(lhs.class_id > rhs.class_id){
                        returning = 1;
                    }else{
                        returning = 0;
                    }
                }

            }

            return returning;
        }
    }
}
