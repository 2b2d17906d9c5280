/*
 * Lays out its children in a grid chosen by setGraidCount: one child filling the box, a 2x2 grid
 * or a 3x3 grid. A 3 px gap sits around and between cells. onLayout works out cell sizes from the
 * container size, and measuring is left to the ViewGroup default.
 */
package com.lannerio.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 图片自动切割显示容器
 */
public class AutoSplitGraidView extends ViewGroup {

    /**
     * The accepted grid counts; any other value leaves the children unplaced.
     */
    public static final int ONE = 1;

    public static final int FOUR = 4;

    public static final int NINE = 9;

    /**
     * Stays a single cell until setGraidCount is called, which has to happen before layout.
     */
    private int mGraidCount = ONE;

    private static final int PADDING = 3;

    public AutoSplitGraidView(Context context) {
        super(context);
    }

    public AutoSplitGraidView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int containerwidth = getWidth();
        int containerheight = getHeight();
        int topPadding = getTopPaddingOffset();
        int leftPadding = getLeftPaddingOffset();
        int rightPadding = getRightPaddingOffset();
        int bottomPadding = getBottomPaddingOffset();
        switch (mGraidCount) {
        case ONE:
            if (getChildCount() >= 1) {
                // Only the first child is placed; any others are not laid out.
                getChildAt(0).layout(leftPadding + PADDING, topPadding + PADDING, containerwidth - rightPadding - PADDING,
                        containerheight - bottomPadding - PADDING);
            }
            break;
        case FOUR: {
            int lineSize = 2;
            // Two cells and three gaps share the width: 300 px with no padding offsets gives
            // (300-9)/2 = 145, so cells start at x 3 and 151.
            int viewWidth = (containerwidth - leftPadding - rightPadding - AutoSplitGraidView.PADDING * 3) / lineSize;
            int viewHeight = (containerheight - topPadding - bottomPadding - AutoSplitGraidView.PADDING * 3) / lineSize;
            int leftBase = leftPadding + AutoSplitGraidView.PADDING;
            int topBase = topPadding + AutoSplitGraidView.PADDING;
            for (int i = 0, viewcount = getChildCount(); i < viewcount; i++) {
                getChildAt(i).layout(leftBase, topBase, leftBase + viewWidth, topBase + viewHeight);
                // After every second child, the next child starts a new row.
                if ((i + 1) % lineSize == 0) {
                    leftBase = leftPadding + AutoSplitGraidView.PADDING;
                    topBase += viewHeight + AutoSplitGraidView.PADDING;
                } else {
                    leftBase += viewWidth + AutoSplitGraidView.PADDING;
                }
            }
            break;

        }
        case NINE: {
            // Three cells and four gaps: 300 px gives (300-12)/3 = 96, with cells at x 3, 102 and
            // 201.
            int viewWidth = (containerwidth - leftPadding - rightPadding - AutoSplitGraidView.PADDING * 4) / 3;
            int viewHeight = (containerheight - topPadding - bottomPadding - AutoSplitGraidView.PADDING * 4) / 3;
            int lineSize = 3;
            int leftBase = leftPadding + AutoSplitGraidView.PADDING;
            int topBase = topPadding + AutoSplitGraidView.PADDING;
            for (int i = 0, viewcount = getChildCount(); i < viewcount; i++) {
                getChildAt(i).layout(leftBase, topBase, leftBase + viewWidth, topBase + viewHeight);
                if ((i + 1) % lineSize == 0) {
                    leftBase = leftPadding + AutoSplitGraidView.PADDING;
                    topBase += viewHeight + AutoSplitGraidView.PADDING;
                } else {
                    leftBase += viewWidth + AutoSplitGraidView.PADDING;
                }
            }
            break;
        }
        default:
            break;
        }

    }

    public void setGraidCount(int count) {
        mGraidCount = count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

}
