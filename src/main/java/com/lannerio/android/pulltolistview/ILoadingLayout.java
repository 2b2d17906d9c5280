/*
 * Contract for a pull-to-refresh loading indicator: an implementer accepts the last-updated, pull,
 * release and refreshing labels, a loading drawable, and a typeface for its text.
 */
package com.lannerio.android.pulltolistview;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
    void setLastUpdatedLabel(CharSequence label);

    void setLoadingDrawable(Drawable drawable);

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
    
	void setTextTypeface(Typeface tf);
}
