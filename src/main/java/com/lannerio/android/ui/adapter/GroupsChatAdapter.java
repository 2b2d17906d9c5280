/*
 * Binds group chat messages to ListView rows whose single layout holds both an incoming (left) and
 * an outgoing (right) bubble, showing one side per row by comparing the sender id with the
 * logged-in user's id. Messages live in mAllMessages; every append re-sorts it with
 * MessageComparator by g_chat_id and then local_id, while the status, removal and review methods
 * find entries by chat id before calling notifyDataSetChanged. getView reuses rows through
 * ViewHolder, whose initView runs once per inflated row before initDisplay rebinds it to a
 * message. Avatar, resend, failed-upload and filter taps go to the optional
 * ChatGroupClickListener, and image taps open ChatImageBrowerActivity.
 */
package com.lannerio.android.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.account.Account;
import com.lannerio.android.db.common.GroupsChat;
import com.lannerio.android.ui.ChatImageBrowerActivity;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupsChatAdapter extends BaseAdapter {
	private Context mContext;
	private Account mCurrentAccount;
	private LayoutInflater mLayoutInflater;
	private MessageComparator mMessageComparator;
	private ImageLoader mImageLoader;

	/**
	 * The list is already wrapped by Collections.synchronizedList, yet getCount, getItem and the
	 * append methods also lock the adapter itself; being public, it can be changed from outside,
	 * and rows only update after notifyDataSetChanged.
	 */
	public List<GroupsChat> mAllMessages = Collections
			.synchronizedList(new ArrayList<GroupsChat>());
	public int maxImageMessageWidth = 200;// 聊天中显示图片的最大宽度
	/**
	 * Fallback tip shown under a filtered incoming message whose own getAlert() is empty; replaced
	 * through setAlert.
	 */
	public String alert = "";// 过滤信息的提示语
	/**
	 * May stay null; the avatar, resend and filter handlers skip the call when it is null.
	 */
	public ChatGroupClickListener listener;

	/**
	 * Callbacks fired from row views: resend of a failed send, retry of a failed image upload, an
	 * avatar tap with the avatar's screen x and y, and a tap on the filtered-message button.
	 */
	public interface ChatGroupClickListener {
		void onFailedBtnclick(GroupsChat bean);

		void onFileFailedBtnclick(GroupsChat bean);

		void onAavatarClick(GroupsChat bean, float x, float y);

		void onFilterBtnclick(GroupsChat bean);
	}

	/**
	 * The logged-in account is read once here, so outgoing rows show that account's avatar_url for
	 * the adapter's whole life.
	 */
	public GroupsChatAdapter(Context mContext, ImageLoader imageLoader) {
		this.mContext = mContext;
		mImageLoader = imageLoader;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mMessageComparator = new MessageComparator();
		// 获取当前账号信息
		mCurrentAccount = AppContext.getInstance()
				.mAccountManager.getAccountDbUtils()
				.getCurrentLoginAccount();
		// 图片显示最大宽度
		AppContext.getInstance();
		// Half the screen width minus 60dp: if dip2px turns 60 into 180 on a 1080-pixel-wide
		// screen, images are capped at 540 - 180 = 360 pixels wide.
		maxImageMessageWidth = AppContext.mScreenWidth / 2
				- UIUtils.dip2px(mContext, 60);
	}

	
	public void setAlert(String alert){
		this.alert = alert;
	}
	
	@Override
	public synchronized int getCount() {
		return mAllMessages != null ? mAllMessages.size() : 0;
	}

	@Override
	public synchronized GroupsChat getItem(int position) {
		// An empty list gives null instead of throwing; an out-of-range position on a non-empty
		// list still throws from List.get.
		return mAllMessages != null && mAllMessages.size() > 0 ? mAllMessages
				.get(position) : null;
	}

	@Override
	public synchronized long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Unlike getItem, this reads the list directly, so the position must be in range.
		GroupsChat mGroupsChat = mAllMessages.get(position);
		ViewHolder viewholder;
		// Every row inflates the same two-sided layout, so a recycled view may have shown either
		// side before; initDisplay sets the visibility of each panel on every bind.
		if (convertView == null) {
			viewholder = new ViewHolder();
			// 转换view
			convertView = mLayoutInflater.inflate(
					R.layout.layout_session_item_text, null);
			viewholder.initView(convertView);

			// 设置viewholder
			convertView.setTag(viewholder);

		} else {
			// 用缓存的进行初始化
			viewholder = (ViewHolder) convertView.getTag();
		}
		
		//初始化显示
		viewholder.initDisplay(mGroupsChat);
		return convertView;
	}

	/**
	 * Caches one row's views; the spinner and resend icon sit inside rightTextPanel while the
	 * progress text and image retry icon sit inside rightImagePanel, so hiding a panel hides them
	 * too.
	 */
	class ViewHolder {

		ProgressBar mInSendingBar;

		TextView sessionTimeView;
		View leftTextPanel;
		View rightTextPanel;
		TextView leftText;
		TextView rightText;
		View leftAvatarPanel;
		View rightAvatarPanel;
		View leftInbox;

		ImageView leftAvatarView;
		ImageView rightAvatarView;
		ImageView leftImage;
		ImageView rightImage;
		ImageView leftChatStatus;

		TextView leftUserNameView;
		TextView rightUserNameView;

		TextView messageDenyTipsView;

		private View rightImagePanel;// 文件图片的Panel面板
		private TextView fileSendProgressValueView;
		private ImageView uploadStaus;
		private ImageView fileSendStatusView;

		/**
		 * Several lookups search inside a panel found earlier in this method, so panels are
		 * resolved before their children.
		 */
		public void initView(View convertView) {
			// 时间
			sessionTimeView = (TextView) convertView
					.findViewById(R.id.session_datatime);
			// 左边头像Panel
			leftAvatarPanel = convertView
					.findViewById(R.id.session_avatar_panel);
			// 右边头像Panel
			rightAvatarPanel = convertView
					.findViewById(R.id.session_avatar_self_panel);
			// 左边文本Panel
			leftTextPanel = convertView.findViewById(R.id.session_left_text);
			// 右边文本Panel
			rightTextPanel = convertView.findViewById(R.id.session_right_text);
			// 左边文本
			leftText = (TextView) leftTextPanel
					.findViewById(R.id.session_item_text_left_context);
			// 右边文本
			rightText = (TextView) rightTextPanel
					.findViewById(R.id.session_item_text_right_context);
			leftInbox = leftTextPanel
					.findViewById(R.id.session_item_text_left_context_panel);
			// 左边的头像View
			leftAvatarView = (ImageView) leftAvatarPanel
					.findViewById(R.id.session_avatar);
			// 右边的头像View
			rightAvatarView = (ImageView) rightAvatarPanel
					.findViewById(R.id.session_self_avatar);
			// 左边的昵称
			leftUserNameView = (TextView) convertView
					.findViewById(R.id.session_item_text_left_buddy_name);
			// 右边的昵称
			rightUserNameView = (TextView) convertView
					.findViewById(R.id.session_item_text_right_buddy_name);

			// 发送状态
			uploadStaus = (ImageView) rightTextPanel
					.findViewById(R.id.iv_status);
			mInSendingBar = (ProgressBar) rightTextPanel
					.findViewById(R.id.pb_status);

			// 聊天拒绝文本信息
			messageDenyTipsView = (TextView) convertView
					.findViewById(R.id.session_deny_tips);

			// 左边图片的View
			leftImage = (ImageView) leftTextPanel
					.findViewById(R.id.iv_left_image_message);
			// 左边图片的拒绝check按钮
			leftChatStatus = (ImageView) leftTextPanel
					.findViewById(R.id.iv_left_status);
			rightImagePanel = convertView.findViewById(R.id.session_right_image);
			rightImage = (ImageView) rightImagePanel
					.findViewById(R.id.session_item_iamge_right_context);
			fileSendProgressValueView = (TextView) rightImagePanel
					.findViewById(R.id.upload_progress);
			fileSendStatusView = (ImageView) rightImagePanel
					.findViewById(R.id.iv_image_status);
		}

		@SuppressLint("NewApi")
		public void initDisplay(GroupsChat groupschat) {
			
			// A null message leaves the row showing its previous content. created_at is in
			// seconds; multiplying by the long literal 1000l gives milliseconds in long
			// arithmetic, so 1,700,000,000 becomes 1,700,000,000,000 without int overflow.
			if (groupschat!=null) {
				// 聊天时间
				sessionTimeView.setText(DateFormat.format("yyyy-MM-dd kk:mm",
						groupschat.getCreated_at() * 1000l));
				// 对比发送者id
				if (groupschat.getSender_id() == AppContext.getInstance()
						.mAccountManager.getUUid()) {
					// 当前群名的发言者是自己
					// 隐藏左边的的消息内容
					leftUserNameView.setVisibility(View.GONE);
					// Outgoing branch: the recycled row may last have shown an incoming message,
					// so the left side and the deny tip are hidden before the right side is
					// filled.
					leftAvatarPanel.setVisibility(View.GONE);
					leftTextPanel.setVisibility(View.GONE);
					// 显示右边的消息内容
					rightAvatarPanel.setVisibility(View.VISIBLE);
					rightTextPanel.setVisibility(View.VISIBLE);
					rightUserNameView.setVisibility(View.VISIBLE);
					rightUserNameView.setText(groupschat.getSender());
					messageDenyTipsView.setVisibility(View.GONE);
					// 加载头像图片
					mImageLoader.get(mCurrentAccount.getAvatar_url(),
							rightAvatarView);
					// The message is stored under the R.id.image_chat key and read back at click
					// time, so the tap reports the message currently bound; getLocationOnScreen
					// gives the avatar's top-left in screen pixels.
					rightAvatarView.setTag(R.id.image_chat, groupschat);
					rightAvatarView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							GroupsChat mGroupsChat = (GroupsChat) v
									.getTag(R.id.image_chat);

							if(listener!=null){
								int[] location = new int[2];
								v.getLocationOnScreen(location);
								listener.onAavatarClick(mGroupsChat,location[0],location[1]);
							}
						}
					});

					//设置重新发送的点击事件
					uploadStaus.setTag(groupschat);
					// The resend icon carries the message as its plain tag and passes it to
					// onFailedBtnclick.
					uploadStaus.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							GroupsChat mGroupsChat = (GroupsChat) v
									.getTag();
							if(listener!=null){
								listener.onFailedBtnclick(mGroupsChat);
							}
					} });
					
					// Status 0 hides every send indicator, 1 shows the spinner and progress text,
					// and 2 or any other value shows the resend icon; the progress text lives in
					// rightImagePanel, so it is visible only for image messages.
					if (groupschat.getStatus() == 0) {
						uploadStaus.setVisibility(View.GONE);
						mInSendingBar.setVisibility(View.GONE);
						fileSendProgressValueView.setVisibility(View.GONE);
					} else if (groupschat.getStatus() == 1) {
						uploadStaus.setVisibility(View.GONE);
						mInSendingBar.setVisibility(View.VISIBLE);
						fileSendProgressValueView.setVisibility(View.VISIBLE);
					} else if (groupschat.getStatus() == 2) {
						uploadStaus.setVisibility(View.VISIBLE);
						mInSendingBar.setVisibility(View.GONE);
						fileSendProgressValueView.setVisibility(View.GONE);
					} else {
						uploadStaus.setVisibility(View.VISIBLE);
						mInSendingBar.setVisibility(View.GONE);
						fileSendProgressValueView.setVisibility(View.GONE);
					}

					// Type 1 is an image: the text panel gives way to the image panel, sized from
					// the image's height and width with maxImageMessageWidth as the cap.
					if (groupschat.getType() == 1) {
						rightTextPanel.setVisibility(View.GONE);
						rightImagePanel.setVisibility(View.VISIBLE);
						// 显示图片
						// 设置高宽
						UIUtils.setImageViewSize(rightImage,
								groupschat.image.getHeight(),
								groupschat.image.getWidth(), maxImageMessageWidth);
						// 显示图片缩略图
						if (!TextUtils.isEmpty(groupschat.image
								.getLocal_thumb_path())
								&& new File(groupschat.image
										.getLocal_thumb_path()).exists()) {
							// Taken only when the local thumbnail path is non-empty and the file
							// exists; it loads through AppContext's mImageFetcher with a
							// placeholder, otherwise the remote thumb_url is fetched.
							AppContext.getInstance().mImageFetcher.loadImage(groupschat.image.getLocal_thumb_path(), rightImage,R.drawable.localphoto_defult);
						} else {
							mImageLoader.get(groupschat.image.getThumb_url(),
									rightImage);
						}

						// 处理发送图片状态
						if (groupschat.getStatus() == 2) {
							// Only status 2 shows the retry icon on the image, which hands the
							// message to onFileFailedBtnclick.
							fileSendStatusView.setVisibility(View.VISIBLE);
							fileSendStatusView.setTag(groupschat);
							fileSendStatusView.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									GroupsChat gChat = (GroupsChat) v.getTag();
									listener.onFileFailedBtnclick(gChat);
								}
							});
						} else {
							fileSendStatusView.setVisibility(View.GONE);
						}
						// Tapping the image opens the full-size browser for the message stored
						// under R.id.image_chat.
						rightImage.setTag(R.id.image_chat, groupschat);
						rightImage.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								GroupsChat mGroupsChat = (GroupsChat) v
										.getTag(R.id.image_chat);
								// 预览右边的图片
								startChatImageBrowerActivity(mGroupsChat);
							}
						});
					} else {
						// Text messages hide the image panel, which this row may still show from
						// an earlier image message.
						rightText.setText(groupschat.getText());
						rightTextPanel.setVisibility(View.VISIBLE);
						rightImagePanel.setVisibility(View.GONE);
					}

				} else {
					// Incoming branch: the left side shows the sender's own avatar_url and name,
					// and every right-side panel is hidden.
					leftAvatarPanel.setVisibility(View.VISIBLE);
					leftTextPanel.setVisibility(View.VISIBLE);
					rightAvatarPanel.setVisibility(View.GONE);
					rightTextPanel.setVisibility(View.GONE);
					rightImagePanel.setVisibility(View.GONE);
					rightUserNameView.setVisibility(View.GONE);
					leftUserNameView.setVisibility(View.VISIBLE);
					leftUserNameView.setText(groupschat.getSender());
					// 加载头像图片
					mImageLoader.get(groupschat.getAvatar_url(), leftAvatarView);
					leftAvatarView.setTag(R.id.image_chat, groupschat);
					leftAvatarView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							GroupsChat mGroupsChat = (GroupsChat) v
									.getTag(R.id.image_chat);
							
							if(listener!=null){
								int[] location = new int[2];
								v.getLocationOnScreen(location);
								listener.onAavatarClick(mGroupsChat,location[0],location[1]);
							}
						}
					});
					
					//判断是否触发过滤词
					if (groupschat.getFiltered()) {
						// A filtered message gets the filtered bubble background, a button
						// reporting it to onFilterBtnclick and the deny tip, which prefers the
						// message's own alert and falls back to the adapter's alert.
						leftInbox.setBackgroundResource(R.drawable.bg_filteredbox);
						// 显示过滤词按钮
						leftChatStatus.setVisibility(View.VISIBLE);
						leftChatStatus.setTag(groupschat);
						leftChatStatus.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								GroupsChat bean = (GroupsChat) v.getTag();
								if (listener != null) {
									listener.onFilterBtnclick(bean);
								}
							}
						});

						// 显示过滤词提示语
						messageDenyTipsView.setVisibility(View.VISIBLE);
						messageDenyTipsView.setText(TextUtils.isEmpty(groupschat.getAlert()) ? alert : groupschat.getAlert());
					} else {
						// Restores the normal bubble and hides the button and tip, undoing an
						// earlier filtered binding of this recycled row.
						leftInbox.setBackgroundResource(R.drawable.bg_inbox);
						leftChatStatus.setVisibility(View.GONE);
						messageDenyTipsView.setVisibility(View.GONE);
					}

					// Incoming images always load from the remote thumb_url; there is no
					// local-file check on this side.
					if (groupschat.getType() == 1) {
						leftText.setVisibility(View.GONE);
						leftImage.setVisibility(View.VISIBLE);
						// 设置图片的高宽
						UIUtils.setImageViewSize(leftImage,
								groupschat.image.getHeight(),
								groupschat.image.getWidth(),
								maxImageMessageWidth);
						// 显示图片缩略图
						mImageLoader.get(groupschat.image.getThumb_url(),
								leftImage);

						leftImage.setTag(R.id.image_chat, groupschat);
						leftImage.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								GroupsChat mGroupsChat = (GroupsChat) v
										.getTag(R.id.image_chat);
								// 预览左边的图片
								startChatImageBrowerActivity(mGroupsChat);
							}
						});
					} else {
						leftText.setText((groupschat.getText()));
						leftText.setVisibility(View.VISIBLE);
						leftImage.setVisibility(View.GONE);
					}

				}
			}
		}

	}

	/**
	 * Reads the message from the plain tag, not the R.id.image_chat key used by initDisplay, so
	 * the view must be tagged with setTag(message).
	 */
	public void initImageClickListener(ImageView imageView) {
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				GroupsChat mGroupsChat = (GroupsChat) v.getTag();
				startChatImageBrowerActivity(mGroupsChat);
			}
		});
	}

	/**
	 * The putExtra overload taking an object needs GroupsChat to be Serializable or Parcelable;
	 * the message travels under the "groupschat" key.
	 */
	public void startChatImageBrowerActivity(GroupsChat mGroupsChat) {
		Intent intent = new Intent(mContext, ChatImageBrowerActivity.class);
		intent.putExtra("groupschat", mGroupsChat);
		mContext.startActivity(intent);
	}

	/**
	 * 添加一组群聊信息
	 * 
	 * @param messages
	 */
	public synchronized void appendMessageTop(List<GroupsChat> messages) {
		if (messages != null) {
			// The batch is prepended without a duplicate check, unlike the bottom variants; the
			// following sort sets the final order.
			mAllMessages.addAll(0, messages);
		}
		Collections.sort(mAllMessages, mMessageComparator);
		notifyDataSetChanged();
	}

	/***
	 * 添加一组群聊信息
	 *         必须从小到大传入
	 */
	public synchronized void appendMessageBottom(List<GroupsChat> messages) {
		if (messages != null) {
			// Messages already present by contains (equals) are skipped; new ones go before the
			// current last element, or to index 0 on an empty list, which reverses the batch, e.g.
			// chat ids 5, 6, 7 become 7, 6, 5 until the sort restores 5, 6, 7.
			if (mAllMessages.size() > 0) {
				for (int i = 0; i < messages.size(); i++) {
					GroupsChat mMessage = messages.get(i);
					if (!mAllMessages.contains(mMessage)) {
						mAllMessages.add(mAllMessages.size() - 1,
								messages.get(i));
					}
				}
			} else {
				for (int i = 0; i < messages.size(); i++) {
					GroupsChat mMessage = messages.get(i);
					if (!mAllMessages.contains(mMessage)) {
						mAllMessages.add(0, mMessage);
					}
				}
			}
		}
		Collections.sort(mAllMessages, mMessageComparator);
		notifyDataSetChanged();
	}

	/**
	 * 添加一条群聊信息
	 * 
	 * @param groupschat
	 */
	public synchronized void appendMessageBottom(GroupsChat groupschat) {
		// Skips null and messages already in the list; the insert position is provisional because
		// the sort reorders everything.
		if (groupschat != null && !mAllMessages.contains(groupschat)) {
			if (mAllMessages.size() > 0) {
				mAllMessages.add(mAllMessages.size() - 1, groupschat);
			} else {
				mAllMessages.add(0, groupschat);
			}
		}
		// The list is sorted and redrawn even when nothing was added.
		Collections.sort(mAllMessages, mMessageComparator);
		notifyDataSetChanged();
	}

	/**
	 * Orders ascending by g_chat_id, then by local_id: (10, 3) before (10, 5) before (11, 1). A
	 * null message, a null chat id, or equal chat ids with a missing local id compare as 0, and
	 * since Collections.sort is stable such pairs keep their current order.
	 */
	public class MessageComparator implements Comparator<GroupsChat> {

		@Override
		public int compare(GroupsChat object1, GroupsChat object2) {
			if (object1 != null && object2 != null) {
				if (object1.getG_chat_id() != null
						&& object2.getG_chat_id() != null) {
					if (object1.getG_chat_id() > object2.getG_chat_id()) {
						return 1;
					} else if (object1.getG_chat_id() < object2.getG_chat_id()) {
						return -1;
					} else if (object1.getLocal_id() != null
							&& object2.getLocal_id() != null) {

						if (object1.getLocal_id() > object2.getLocal_id()) {
							return 1;
						} else if (object1.getLocal_id() < object2.getLocal_id()) {
							return -1;
						} else {
							return 0;
						}
					}
				}
			}
			return 0;
		}
	}

	public void initMessageStatus() {
	}

	/***
	 * 获取最小g_cahtid
	 * 
	 * @return (>0)
	 */
	public synchronized int getMinChatId() {
		// 0 means nothing found yet, so the first positive id is taken at once and later ones only
		// if smaller; non-positive ids are ignored. Ids 0, 45 and 12 give 12, and an empty list or
		// no positive id returns 0.
		int minId = 0;
		int size = mAllMessages.size();
		if (size > 0) {
			for (int j = 0; j < size; j++) {
				if ((minId > mAllMessages.get(j).getG_chat_id() || minId == 0)
						&& mAllMessages.get(j).getG_chat_id() > 0) {
					minId = mAllMessages.get(j).getG_chat_id();
				}
			}
		}
		return minId;
	}

	/**
	 * 获取当前显示在最下面的一条聊天数据
	 * 
	 * @return
	 */
	public GroupsChat getBottomGroupChat() {
		// The last element holds the highest g_chat_id and local_id in comparator order.
		return mAllMessages != null && mAllMessages.size() > 0 ? mAllMessages
				.get(mAllMessages.size() - 1) : null;
	}

	/***
	 * 刷新聊天状态
	 */
	public void refreshGroupsChatStatus(GroupsChat reGroupchat) {
		if (reGroupchat != null) {
			int size = mAllMessages.size();
			// Scans from the end, where the highest ids sort, and stops at the first entry
			// matching both g_chat_id and local_id; only its status is copied, and the redraw
			// happens even when nothing matched.
			for (int i = size - 1; i > -1; i--) {
				GroupsChat gc = mAllMessages.get(i);
				if (gc.getG_chat_id().intValue() == reGroupchat.getG_chat_id().intValue()
						&& gc.getLocal_id().intValue() == reGroupchat.getLocal_id().intValue()) {
					gc.setStatus(reGroupchat.getStatus());
					break;
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * 删除聊天记录
	 * @param delChat
	 */
	public void removeGroupsChatAndRefresh(GroupsChat delChat) {
		if (delChat != null) {
			// remove() matches by equals, so the list's own element with the same chat and local
			// ids replaces delChat; with no id match, the passed object itself is removed if
			// present.
			for (GroupsChat gc : mAllMessages) {
				if (delChat.getG_chat_id().intValue() == gc.getG_chat_id().intValue()
						&& delChat.getLocal_id().intValue() == gc.getLocal_id().intValue()) {
					delChat = gc;
					break;
				}
			}
			mAllMessages.remove(delChat);
			notifyDataSetChanged();
		}
	}
	
	/***
	 * 刷新过滤了的按片的状态
	 * @param g_chat_id
	 */
	public void resetGroupsChatByReviewResult(int g_chat_id){
		// -1 means no review result; every entry with this chat id loses its filtered flag, so its
		// row drops the filtered background, button and tip on the next draw.
		if(g_chat_id != -1){
			for (GroupsChat bean : mAllMessages) {
				if (bean.getG_chat_id() == g_chat_id) {
					bean.setFiltered(false);
				}
			}
			notifyDataSetChanged();
		}
	}
}
