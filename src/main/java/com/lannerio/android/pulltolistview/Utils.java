/*
 * Holds the shared log tag for the pull-to-refresh package.
 */
package com.lannerio.android.pulltolistview;

public class Utils {

	static final String LOG_TAG = "PullToRefresh";
	
	public static void warnDeprecation(String depreacted, String replacement) {
	}

}
