/*
 * Drives a tips area of four views: a progress bar with a plain text line for loading, and a
 * cartoon picture with its own text for the other states. init binds the views and must run before
 * showTips, which otherwise dereferences null fields. showTips sets visibility and text from a
 * state number and adds a toast for the network and server error states.
 */
package com.lannerio.android.manager;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.utils.ToastUtils;

public class AppTipsManager {
	private TextView default_tips;
	private ProgressBar progress;
	private TextView cartoon_tips;
	private ImageView cartoon_people;
	private Context mContext;
	public AppTipsManager(Context context) {
		mContext = context;
	}

	public void init(View view) {
		progress = (ProgressBar) view.findViewById(R.id.pb_progress);
		default_tips = (TextView) view.findViewById(R.id.tv_tips);
		cartoon_tips = (TextView) view.findViewById(R.id.tv_tips_cartoon);
		cartoon_people = (ImageView) view.findViewById(R.id.iv_cartoon_people);
	}

	/**
	 * 仅在样式为空或default_simple时初始化
	 * @param view
	 * @param style
	 */
	public void init(View view, String style) {
		// The empty-string test is null-safe and style == null is checked before style.equals, so
		// a null style binds the views without throwing; any other style leaves them unbound.
		if("".equals(style) ||
		   style == null ||
		   style.equals("default_simple")) {
			init(view);
		}
	}

	/**
	 * 根据状态显示加载、无数据、网络错误或服务器错误提示
	 * @param network_state
	 * @param tipinfo
	 * @param isShow
	 */
	public void showTips(int network_state, int tipinfo, boolean isShow) {
		// tipinfo goes to setText(int), so it must be a string resource id. In the error states
		// isShow true hides the cartoon too, leaving the area empty.
		switch (network_state) {
		case 1:
			progress.setVisibility(View.VISIBLE);
			default_tips.setVisibility(View.VISIBLE);
			cartoon_tips.setVisibility(View.GONE);
			cartoon_people.setVisibility(View.GONE);

			default_tips.setText(tipinfo);
			break;
		case 3:
			progress.setVisibility(View.GONE);
			default_tips.setVisibility(View.GONE);
			if(!isShow){
				cartoon_tips.setVisibility(View.VISIBLE);
				cartoon_people.setVisibility(View.VISIBLE);
			}else{
				cartoon_tips.setVisibility(View.GONE);
				cartoon_people.setVisibility(View.GONE);
			}
			// Unlike states 2 and 5, the text is set even while the cartoon is hidden.
			cartoon_tips.setText(tipinfo);

			break;
		case 4:
			progress.setVisibility(View.GONE);
			default_tips.setVisibility(View.GONE);
			cartoon_tips.setVisibility(View.GONE);
			cartoon_people.setVisibility(View.GONE);
			break;
		case 2:
			ToastUtils.showShortToast(mContext, R.string.tips_network_error);
			progress.setVisibility(View.GONE);
			default_tips.setVisibility(View.GONE);
			if(!isShow){
				cartoon_tips.setVisibility(View.VISIBLE);
				cartoon_people.setVisibility(View.VISIBLE);
				cartoon_tips.setText(tipinfo);
			}else{
				cartoon_tips.setVisibility(View.GONE);
				cartoon_people.setVisibility(View.GONE);
			}
			break;
		case 5:
			ToastUtils.showShortToast(mContext, R.string.tips_server_error);
			progress.setVisibility(View.GONE);
			default_tips.setVisibility(View.GONE);
			if(!isShow){
				cartoon_tips.setVisibility(View.VISIBLE);
				cartoon_people.setVisibility(View.VISIBLE);
				cartoon_tips.setText(tipinfo);
			}else{
				cartoon_tips.setVisibility(View.GONE);
				cartoon_people.setVisibility(View.GONE);
			}
			break;

		// Unknown states leave every view as it was.
		default:
			break;
		}
	}
}
