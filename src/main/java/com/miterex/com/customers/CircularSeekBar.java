/*
 * Draws progress as a ring: the setters clamp the values and post a redraw, and onDraw paints a
 * grey full circle with a green clockwise arc over it sized by progress / maxProgress.
 */
package com.miterex.com.customers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.miterex.com.R;

/**
 * 圆形播放进度：灰色底环上从顶部顺时针画出 progress / maxProgress 的弧。
 */
public class CircularSeekBar extends View {
	private int maxProgress = 100;
	private int progress;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	public void setMaxProgress(int maxProgress) {
		// At least 1, so onDraw never divides by zero.
		this.maxProgress = Math.max(1, maxProgress);
		postInvalidate();
	}

	/** 可在任意线程调用 */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, maxProgress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Insetting by half the stroke keeps the whole stroke inside the padding.
		float half = paint.getStrokeWidth() / 2;
		oval.set(getPaddingLeft() + half, getPaddingTop() + half, getWidth() - getPaddingRight() - half,
				getHeight() - getPaddingBottom() - half);
		paint.setColor(Color.LTGRAY);
		canvas.drawOval(oval, paint);
		paint.setColor(getResources().getColor(R.color.green));
		// -90 degrees is the top; e.g. 25 of 100 sweeps 90 degrees and ends at three o'clock.
		canvas.drawArc(oval, -90, 360f * progress / maxProgress, false, paint);
	}
}
