/*
 * Draws a ring whose stroke stays inside the view, with an arc over it whose sweep follows the
 * clamped percentage set by setMainProgress.
 */
package com.fenberen.ishang.discovery.itemview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形播放进度：淡色底环上从12点钟方向顺时针画出进度（百分比 0~100）。
 */
public class CircleProgress extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int bgColor = Color.parseColor("#33999999");
	private int progressColor = Color.parseColor("#ffac00");
	private float strokeWidth;
	private int mainProgress;

	public CircleProgress(Context context) {
		this(context, null);
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokeWidth = 2 * getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * @param progress 百分比，超出 0~100 的值按边界处理；可在任意线程调用
	 */
	public void setMainProgress(int progress) {
		progress = Math.max(0, Math.min(progress, 100));
		// Redraws only when the clamped value actually changes.
		if (progress != mainProgress) {
			mainProgress = progress;
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Subtracting the stroke keeps it inside the view: a 48 px view with a 6 px stroke gets a
		// radius of 21.
		float radius = (Math.min(getWidth(), getHeight()) - strokeWidth) / 2f;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(bgColor);
		canvas.drawCircle(cx, cy, radius, paint);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		paint.setColor(progressColor);
		// Starts at -90 degrees, which is 12 o'clock; 25 percent sweeps 90 degrees clockwise.
		canvas.drawArc(oval, -90, 360f * mainProgress / 100, false, paint);
	}
}
