/*
 * ImageView whose drawing is clipped to a circle: onSizeChanged rebuilds the circular path for the
 * new size, and onDraw applies it around the normal image drawing.
 */
package com.lannerio.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 圆形显示图片的 ImageView（裁成以短边为直径的圆），用于头像。
 */
public class RoundedImageView extends ImageView {

	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 硬件加速下 clipPath 从 API 18 才支持
		if (Build.VERSION.SDK_INT < 18) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mClipPath.reset();
		mRect.set(0, 0, w, h);
		// The diameter is the shorter side; a 100x60 view gets a circle of radius 30 centred at
		// (50, 30), which cuts off the sides.
		float radius = Math.min(w, h) / 2f;
		mClipPath.addCircle(mRect.centerX(), mRect.centerY(), radius, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Saving and restoring limits the clip to this view's own drawing.
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
