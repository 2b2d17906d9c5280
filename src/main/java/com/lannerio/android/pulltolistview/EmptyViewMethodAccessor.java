/*
 * Contract for views that take an empty view through both a public setter and an internal setter.
 */
package com.lannerio.android.pulltolistview;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);
}
