/*
 * Draws a delete icon in its top-right corner and turns a tap inside that icon's box into a click.
 * The box is the icon's intrinsic size plus 20 px each way, recomputed on every draw. Touch
 * handling reads the last computed size, so before the first draw the box is empty. Touches
 * outside the box are not consumed and never reach the ImageView's own handling.
 */
package com.lannerio.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lannerio.android.R;

/**
 * 可删除图标
 */
public class CancellableImageView extends ImageView {

    private boolean isCancellable = false;
    
    private  int drawablewidth;
    private int drawableheight;
    
    private Drawable mDeleteDrawable;
    /**
     * For using in {@link AlbumViewPager}
     */
    public AlbumViewPager.ValueContainer mValueContainer; 
    /**
     * Kept here rather than handed to View, so clicks fire only from the delete box.
     */
    private View.OnClickListener mOnClickListener;
    
    public CancellableImageView(Context context) {
        super(context);
        mDeleteDrawable = getResources().getDrawable(R.drawable.delete_icon);
    }

    public CancellableImageView(Context context,AttributeSet attr) {
        super(context,attr);
        mDeleteDrawable = getResources().getDrawable(R.drawable.delete_icon);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int drawales_y = 0;
        int height = getHeight();
        int width = getWidth();

        drawablewidth = mDeleteDrawable.getIntrinsicWidth() + 20;
        drawableheight = mDeleteDrawable.getIntrinsicHeight()+20;
        // Right-aligned at the top: a 40 px icon on a 200 px wide view gives a 60 px box from x
        // 140 to 200.
        int drawaleLeft = width - drawablewidth;
        mDeleteDrawable.setBounds(drawaleLeft, drawales_y, drawaleLeft + drawablewidth, drawales_y + drawableheight);
        mDeleteDrawable.draw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean isProcessed = false;
        float pointX =  event.getX();
        float pointY = event.getY();
        
        //注意:y轴是向下增长的哟
        float min_X = getWidth() - drawablewidth;
        float min_Y = 0;
        float max_X = getWidth();
        float max_Y = drawableheight;
        // The bounds are strict, so a touch exactly on an edge is not consumed.
        if (pointX > min_X && pointX < max_X && pointY > min_Y && pointY < max_Y) {
            isProcessed = true;
            // Down and move events inside the box are also consumed, so the later up event is
            // delivered here.
            if (MotionEvent.ACTION_UP == event.getAction()) {
                mOnClickListener.onClick(this);
            }
        }
        
        return isProcessed;


    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        mOnClickListener = l;
    }

}
