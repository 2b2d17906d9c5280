/*
 * A horizontal scroll view that moves with finger drags itself and, on release, snaps to the
 * nearest multiple of the child width. onTouchEvent passes every event except moves to the
 * HorizontalScrollView handling, then actionOnTouchEvent scrolls by each move delta and hands up
 * or cancel to upAction. The first child, captured in onFinishInflate, is the LinearLayout that
 * receives pages. setMediaListL and setMediaList fill it either with icon images or with
 * AutoSplitGraidView pages of 4 or 9 cells, each page sized to the child width and height.
 */
package com.lannerio.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannerio.android.R;
import com.lannerio.android.db.common.Media;

import java.util.List;

public class CustomGallery extends HorizontalScrollView {

	/**
	 * Page width in pixels, used both for page layout params and for snapping; getScrollX is
	 * divided by it, so setChildWidth must not be given zero.
	 */
	private int childWwidth = 450;
	private int childHeight = 450;
	/**
	 * Kept at half of childWwidth by setChildWidth; the snap rounds up to the next page once the
	 * in-page offset reaches it.
	 */
	private int halfChildWidth = 225;
	private LinearLayout inner;// 存储子View的ViewGroup

	private List<Media> mAllMedias;

	public CustomGallery(Context context) {
		super(context);
	}

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setChildWidth(int width) {
		this.childWwidth = width;
		this.halfChildWidth = childWwidth / 2;
	}

	public void setChildHeight(int height) {
		this.childHeight = height;
	}

	/**
	 * x is the latest touch position and startX the position at ACTION_DOWN; their difference
	 * decides in upAction whether a snap runs.
	 */
	private float x;
	int distanceX = 0;
	float startX = 0;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Move events are withheld from the base class so that only the manual smoothScrollBy in
		// actionOnTouchEvent drives dragging; down, up and cancel still reach it.
		if (ev != null && ev.getAction() != MotionEvent.ACTION_MOVE) {
			super.onTouchEvent(ev);
		}
		if (ev == null) {
			return super.onTouchEvent(ev);
		}
		actionOnTouchEvent(ev);
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The first child declared in XML must be a LinearLayout or the cast fails; with no
		// children inner stays null and the fill methods would throw on addView.
		if (getChildCount() > 0)
			inner = (LinearLayout) getChildAt(0);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	private void actionOnTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			x = ev.getX();
			startX = ev.getX();
			break;

		case MotionEvent.ACTION_MOVE:
			float preX = x;
			float nowX = ev.getX();
			// Positive when the finger moved left, e.g. from 300 to 260 gives 40, which scrolls
			// the content 40 px further along.
			distanceX = (int) (preX - nowX);
			smoothScrollBy(distanceX, 0);
			x = nowX;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			upAction();
			break;
		default:
			break;
		}
	}

	private void upAction() {
		Log.d("Custom", "summary length =   " + (startX - x));
		int currentScrollX = 0;

		// Remainder of the scroll within the current page, e.g. scrollX 1000 with width 450 gives
		// 100.
		int offsetWidth = getScrollX() % childWwidth;

		Log.d("Custom", "offsetWidth = " + offsetWidth);
		Log.d("Custom", " Current ScrollX = " + getScrollX());
		// Both branches round to the nearest page the same way; when the finger ended exactly
		// where it went down, as in a tap, neither runs and no snap happens.
		if (x - startX < 0) {
			// 左滑
			Log.d("Custom", " left  offsetWidth-childWwidth = "
					+ (offsetWidth - childWwidth));
			// Page index is the floor of scrollX over the width, e.g. 1000/450 gives 2; offset 100
			// is under 225, so it snaps to 900, while scrollX 1200 gives offset 300 and snaps to
			// 3×450=1350.
			int modcount = getScrollX() / childWwidth;
			if (offsetWidth >= halfChildWidth) {
				modcount += 1;
				smoothScrollTo(childWwidth * modcount, 0);
			} else {
				smoothScrollTo(childWwidth * modcount, 0);
			}
			int offset = inner != null ? inner.getMeasuredWidth() - getWidth() : 0;
			currentScrollX = getScrollX();
		} else if (x - startX > 0) {
			// 右滑
			Log.d("Custom", " right  childWwidth-offsetWidth = "
					+ (childWwidth - offsetWidth));
			int modcount = getScrollX() / childWwidth;
			if (offsetWidth >= halfChildWidth) {
				modcount += 1;
				smoothScrollTo(childWwidth * modcount, 0);
			} else {
				smoothScrollTo(childWwidth * modcount, 0);
			}
			if (getScrollX() == 0) {
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Up to three medias always give three placeholder images; four to nine are split into pages
	 * of four cells, more into pages of nine. Null or empty input adds nothing.
	 */
	private void setMediaList(List<Media> allmedias) {
		this.mAllMedias = allmedias;
		if (mAllMedias != null && mAllMedias.size() > 0) {
			int mediacount = mAllMedias.size();
			if (mediacount <= 3) {
				for (int i = 0; i < 3; i++) {
					ImageView imageview = new ImageView(getContext());
					imageview
							.setBackgroundResource(R.drawable.customer_service_icon);
					inner.addView(imageview);
				}
			} else if (mediacount > 3 && mediacount <= 9) {
				addAutoSplitView(mediacount, 4);
			} else {
				addAutoSplitView(mediacount, 9);
			}
		}
	}

	public void setMediaListL() {

		// With the count fixed at 17 only the last branch runs: pages of nine, giving two pages.
		int mediacount = 17;
		if (mediacount <= 3) {
			for (int i = 0; i < 3; i++) {
				ImageView imageview = new ImageView(getContext());
				imageview
						.setBackgroundResource(R.drawable.customer_service_icon);
				imageview.setLayoutParams(new LinearLayout.LayoutParams(childWwidth,
						childHeight));
				inner.addView(imageview);
			}
		} else if (mediacount > 3 && mediacount <= 9) {
			addAutoSplitView(mediacount, 4);
		} else {
			addAutoSplitView(mediacount, 9);
		}
	}

	/**
	 * 根据数量和每页大小算出需要的容器数量
	 */
	public int getContainerCount(int count, int pagesize) {
		// Ceiling division, e.g. 17 items with page size 9 gives 1+1=2, while 18 gives exactly 2;
		// pagesize must be nonzero.
		if (count % pagesize == 0) {
			return count / pagesize;
		}
		return count / pagesize + 1;
	}

	/**
	 * 适用于分割GridView
	 */
	private void addAutoSplitView(int mediacount, int pagesize) {
		int pagecount = getContainerCount(mediacount, pagesize);
		// Page i takes items i×pagesize onward up to the last item, so only the final page can be
		// short, e.g. 17 items in pages of nine give 9 images, then 8.
		for (int i = 0; i < pagecount; i++) {
			AutoSplitGraidView splitview = new AutoSplitGraidView(getContext());
			splitview.setGraidCount(pagesize);

			splitview.setLayoutParams(new LinearLayout.LayoutParams(childWwidth, childHeight));
			for (int j = 0; j < pagesize; j++) {
				int curindex = i * pagesize + j;
				if (curindex < mediacount) {
					ImageView imageview = new ImageView(getContext());
					imageview
							.setBackgroundResource(R.drawable.customer_service_icon);
					splitview.addView(imageview);
				}
			}
			inner.addView(splitview);
		}
	}
}
