/*
 * Lists chat groups with an avatar, a title, a preview of one chat message and an unread badge.
 * Rows live in groups and are filled through addDatas, addGroup and replaceData. Each getView
 * reads the preview from the database through the GroupsChatDbUtils passed to setDbUtils, so
 * setDbUtils must be called before the list is drawn. Unread counts are stored on each Groups
 * object: refreshGroupUnreadCount adds newly arrived message counts, and
 * refreshGroupUnreadByGroupsId resets one group to zero. Only replaceData and removeGroups call
 * notifyDataSetChanged.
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
import com.lannerio.android.db.common.GroupDbUtils;
import com.lannerio.android.db.common.Groups;
import com.lannerio.android.db.common.GroupsChat;
import com.lannerio.android.db.common.GroupsChatDbUtils;
import com.lannerio.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupChatSessionAdapter extends BaseAdapter {

    public Context mContext;
    public LayoutInflater mLayoutInflater;
    public ImageLoader mImageLoader;
    public GroupsChatDbUtils mGroupsChatDbUtils;

    private GroupDbUtils mGroupDbUtils;

    public List<Groups> groups;

    /**
     * An index of -1 appends and skips groups already present. Any other index inserts every item
     * at that same index with no duplicate check, so later items land ahead of earlier ones: datas
     * [X, Y] at index 0 gives Y, X, then the old rows.
     */
    public synchronized void addDatas(List<Groups> datas,int index){
        if(datas != null && datas.size() > 0){
            if(index == -1){
                for (Groups gp : datas){
                    if(!groups.contains(gp)){
                        groups.add(gp);
                    }
                }
            }else{
                for (Groups gp : datas){
                    groups.add(index, gp);
                }
            }
        }
    }

    public void addGroup(Groups gp){
        if(!groups.contains(gp)){
            groups.add(gp);
        }
    }

    public synchronized void clearDatas(){
        groups.clear();
    }


    public GroupChatSessionAdapter(Context context, ImageLoader mImageLoader) {
        if (context != null) {
            mLayoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        mContext = context;
        this.mImageLoader = mImageLoader;
        groups = new ArrayList<Groups>();
    }

    public void setDbUtils(GroupsChatDbUtils mGroupsChatDbUtils,GroupDbUtils mGroupDbUtils){
        this.mGroupsChatDbUtils = mGroupsChatDbUtils;
        this.mGroupDbUtils = mGroupDbUtils;
    }

    @Override
    public synchronized int getCount() {
        return groups.size();
    }

    @Override
    public synchronized Groups getItem(int position) {
        return groups.get(position);
    }

    @Override
    public synchronized long getItemId(int position) {
        // The id is the group's own id rather than its position.
        return groups.get(position).getG_cgroup_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Groups group = groups.get(position);
        Holder holder = null;
        if (convertView != null) {
            holder = (Holder) convertView.getTag();
        } else {
            holder = new Holder();
            convertView = mLayoutInflater.inflate(R.layout.listitem_chat_group, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_group_icon);
            holder.sumary = (TextView) convertView.findViewById(R.id.tv_content_preview);
            holder.group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
            holder.unread = (TextView) convertView.findViewById(R.id.tv_unread_count);
            convertView.setTag(holder);
        }

        // Looks up a chat record by the group id. A null result leaves the preview empty.
        GroupsChat mChat = mGroupsChatDbUtils.queryMaxGroupsChat(group.getG_cgroup_id().intValue());
        if(mChat != null){
            // type 1 is a picture message
            if(mChat.getType().equals(1)){
                // Picture messages show a fixed placeholder instead of their text.
                holder.sumary.setText("[图片]");
            }else{
                holder.sumary.setText(mChat.getText());
            }

        }else{
            holder.sumary.setText("");
        }

        holder.group_name.setText(group.getTitle());

        // A count of zero hides the badge; any other count is shown as plain text.
        if(group.getLocal_unread().intValue() == 0){
            holder.unread.setVisibility(View.GONE);
        }else{
            holder.unread.setVisibility(View.VISIBLE);
            holder.unread.setText(""+group.getLocal_unread());
        }

        mImageLoader.get(group.getAvatar(), holder.avatar);
        return convertView;
    }

    public synchronized void replaceData(List<Groups> datas){
        // Clearing first means the list holds only the new datas afterwards; null or empty input
        // leaves the list empty.
        clearDatas();
        if(null != datas && datas.size() > 0){
            this.groups.addAll(datas);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Deletes the group from the database through the passed mDbUtils first, then drops it from
     * memory by id. It notifies even if no loaded group had that id.
     */
    public synchronized void removeGroups(long mGroupsId,GroupDbUtils mDbUtils){
        //数据库中删除
        mDbUtils.removeGroupById(mGroupsId);
        //页面上删除
        Groups mGroup = getGroupsById(mGroupsId);
        if(mGroup != null){
            groups.remove(mGroup);
        }
        this.notifyDataSetChanged();
    }

    private Groups getGroupsById(long mGroupsId){
        Groups mGroup = null;

        for (Groups group : groups){
            if(group.getG_cgroup_id().longValue() == mGroupsId){
                mGroup = group;
                break;
            }
        }
        return mGroup;
    }

    /**
     * For each group id in the map, adds the size of its message list to the matching group's
     * local_unread. A group with 2 unread and 3 new messages ends at 5. Ids with no loaded group
     * are ignored.
     */
    public void refreshGroupUnreadCount(Map<Integer,ArrayList<GroupsChat>> datas){
        if(datas != null && datas.size() > 0){
            Set<Integer> keys = datas.keySet();
            for (Integer id : keys){
                //获取对应班级的未读数量
                for (Groups group : groups){
                    if(group.getG_cgroup_id().intValue() == id){
                        int unreadnum = group.getLocal_unread();
                        group.setLocal_unread(unreadnum + datas.get(id).size());
                    }
                }
            }
        }
    }

    public void refreshGroupUnreadByGroupsId(int cg_id){
        // An id of -1 leaves every count unchanged.
        if(cg_id != -1){
            if(groups != null && groups.size() > 0){
                for (Groups group : groups){
                    if(group.getG_cgroup_id().intValue() == cg_id){
                        group.setLocal_unread(0);
                    }
                }
            }
        }
    }

    static class Holder {
        private ImageView avatar;
        private TextView sumary;
        private TextView group_name;
        private TextView unread;
    }
}
