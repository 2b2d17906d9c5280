/*
 * Base class for fragments that build their whole view in onCreate. It registers a receiver with
 * the app-wide DataBroadcast when the subclass asks for one, creates an ImageLoader, and inflates
 * the subclass layout once. It then calls findViewById, initData and initTitle in that order, so
 * subclasses can rely on their views existing when initData runs. onCreateView hands back the same
 * root view each time, and resume and pause are reported to MobclickAgent with the hosting
 * activity.
 */
package com.lannerio.android.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannerio.android.AppContext;
import com.lannerio.android.broadcast.DataBroadcast;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.ThreadPoolManager;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment implements DataBroadcast.DataBroadcasterListener {

    private BroadcastReceiver receiver;
    private static final String TAG = "BaseFragment";

    protected Activity mCurrentActivity;

    protected ThreadPoolManager mThreadPooManager;

    // 图片的异步加载
    ImageLoader mImageLoader;

    LayoutInflater mLayoutInflater;

    private View mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate=====================================");
        super.onCreate(savedInstanceState);
        // The receiver is taken from the broadcast with this fragment as listener.
        // setBroadcastFilter lets the subclass add its actions before registration.
        if (registerReceiver()) {
            this.receiver = getDataBroadcase().getReceiver(this);
            IntentFilter filter = new IntentFilter();
            setBroadcastFilter(filter);
            getDataBroadcase().registerReceiver(this.receiver, filter);
        }

        // The activity is already attached when onCreate runs, so getActivity gives the host used
        // by the loader, the inflater and the analytics calls.
        mCurrentActivity = getActivity();

        mImageLoader = new ImageLoader(mCurrentActivity, -1);
        mLayoutInflater = mCurrentActivity.getLayoutInflater();

        LogUtils.d(TAG, "onCreateView=====================================");
        int layoutId = getLayoutId();
        // A layout id of 0 skips inflation, so findViewById then receives a null root.
        if (layoutId != 0) {
            mRootView = mLayoutInflater.inflate(layoutId, null);
        }
        findViewById(mRootView);

        initData(savedInstanceState);

        initTitle();
    }

    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy=====================================");
        super.onDestroy();
        // registerReceiver is asked again here, so it must return the same value as in onCreate
        // for the receiver to be unregistered.
        if (registerReceiver()) {
            getDataBroadcase().unregisterReceiver(this.receiver);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreation and may still sit in an earlier parent.
        // Clearing that parent lets the view be attached again without an already-has-a-parent
        // error.
        if (mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeAllViews();
        }

        container.removeAllViews();

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.d(TAG, "onDestroyView=====================================");
    }

    @Override
    public void onResume() {
        LogUtils.d(TAG, "onResume=====================================");
        super.onResume();
        MobclickAgent.onResume(mCurrentActivity);
    }

    @Override
    public void onPause() {
        LogUtils.d(TAG, "onPause=====================================");
        super.onPause();
        MobclickAgent.onPause(mCurrentActivity);
    }

    @Override
    public void onStart() {
        LogUtils.d(TAG, "onStart=====================================");
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.d(TAG, "onStop =====================================");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The activity reference is dropped once the fragment leaves its host.
        mCurrentActivity = null;
        LogUtils.d(TAG, "onDetach =====================================");
    }

    protected abstract void initTitle();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void findViewById(View viewContainer);

    protected abstract int getLayoutId();

    /**
     * Decides both registration in onCreate and unregistration in onDestroy.
     */
    protected abstract boolean registerReceiver();

    protected abstract void setBroadcastFilter(IntentFilter paramIntentFilter);

    private DataBroadcast getDataBroadcase() {
        return AppContext.getInstance().getBroadcast();
    }

    /**
     * Empty by default; subclasses that register a receiver override this to handle the events.
     */
    @Override
    public void onReceive(String paramString, int paramInt, Bundle paramBundle) {
    }

}
