/*
 * Stand-in for Umeng's feedback SDK (a hosted feedback service, not served here).
 * It has no feedback screen of its own; starting it only records that feedback was asked for.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {

	private final Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public void startFeedbackActivity() {
		Log.i("FeedbackAgent", "feedback requested by " + mContext.getClass().getName());
	}
}
