/*
 * An ImageView that draws a centered play icon over its content while mIsVideo is set and, when
 * built as local, a delete icon in the top-right corner whose area swallows touches. dispatchDraw
 * computes the delete icon's padded size on each draw and stores it in fields that
 * dispatchTouchEvent uses for hit testing, so that area is zero-sized until the view has been
 * drawn once. An up event inside the area calls the DeleteInterface callback with this view.
 */
package com.lannerio.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lannerio.android.R;

public class CustomImageView extends ImageView {

    private Drawable mPlayDrawable;

    /**
     * Public and true by default, so the play icon is drawn unless a caller clears it.
     */
    public boolean mIsVideo = true;

    private View.OnClickListener mOnClickListener;

    public AlbumViewPager.ValueContainer mValueContainer;

    private Drawable mDeleteDrawable;

    /**
     * Only the two-argument constructor can set this; the delete drawable is loaded only when it
     * is true.
     */
    private boolean mIsLocal = false;

    /**
     * Written in dispatchDraw and read in dispatchTouchEvent; both are zero before the first draw.
     */
    int mDeleteDrawableWidth = 0;
    int mDeleteDrawableHeight = 0;

    DeleteInterface mDeleteInterface;

    public CustomImageView(Context context) {
        super(context);
        mPlayDrawable = getResources().getDrawable(R.drawable.video_play);
    }

    public CustomImageView(Context context,boolean isLocal) {
        this(context);
        this.mIsLocal = isLocal;
        if (mIsLocal) {
            mDeleteDrawable = getResources().getDrawable(R.drawable.delete_icon);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (mIsVideo) {
            int height = this.getHeight();
            int width = this.getWidth();
            int drawablewidth = mPlayDrawable.getIntrinsicWidth();
            int drawableheight = mPlayDrawable.getIntrinsicHeight();
            // Centers the icon, e.g. a 300 px wide view with a 60 px icon gives left 120.
            int left = (width - drawablewidth) / 2;
            int top = (height - drawableheight) / 2;
            mPlayDrawable.setBounds(left, top, left
                    + drawablewidth, top + drawableheight);
            mPlayDrawable.draw(canvas);
        }
        if (mIsLocal) {
            int width = this.getWidth();

            // Pads the intrinsic size by 20 px in each dimension, e.g. a 40×40 icon gives a 60×60
            // box flush with the right edge; the drawable is stretched to that box and the tap
            // area matches it.
            mDeleteDrawableWidth = mDeleteDrawable.getIntrinsicWidth() + 20;
            mDeleteDrawableHeight = mDeleteDrawable.getIntrinsicHeight() + 20;
            int left = width - mDeleteDrawableWidth;
            int top = 0;
            mDeleteDrawable.setBounds(left, top, left + mDeleteDrawableWidth, mDeleteDrawableHeight);
            mDeleteDrawable.draw(canvas);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mIsLocal) {
            float pointX = event.getX();
            float pointY = event.getY();

            float min_X = this.getWidth() - mDeleteDrawableWidth;
            float min_Y = 0;
            float max_X = this.getWidth();
            float max_Y = mDeleteDrawableHeight;

            // Strict comparisons exclude the box edges; every event inside the box, not only up,
            // is consumed, so the image underneath never sees that gesture.
            if (pointX > min_X && pointX < max_X && pointY > min_Y && pointY < max_Y) {
                if (MotionEvent.ACTION_UP == event.getAction()
                        && mDeleteInterface != null) {
                    mDeleteInterface.deleteCallback(this);
                }
                return true;
            }
        }

        return super.dispatchTouchEvent(event);
    }

    public void setDeleteInterface(DeleteInterface listener) {
        this.mDeleteInterface = listener;
    }

    public interface DeleteInterface {
        public void deleteCallback(CustomImageView view);
    }

}
