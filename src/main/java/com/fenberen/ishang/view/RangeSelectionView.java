/*
 * Draws a horizontal two-thumb range slider and maps thumb x positions to numbers between beginNum
 * and endNum. onMeasure sizes the track and puts both thumbs at its ends. onTouchEvent picks the
 * thumb under a press by x and drags it, and flushState then clamps and separates the thumbs,
 * recomputes the numbers, redraws and reports them to the listener. updateRange goes the other
 * way, turning numbers into positions through getProgressPoint before the same flushState pass.
 * Both mappings depend on width, which onMeasure sets.
 */
package com.fenberen.ishang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenberen.ishang.R;

public class RangeSelectionView extends View {

	/**
	 * Receives numStart and numEnd after every flushState pass, which runs on release, on each
	 * drag step and from updateRange.
	 */
	public interface OnRangeChangedListener {
		/**
		 * range number changed callback
		 */
		void onRangeChanged(float start, float end);
	}

	private int height = 0;
	private int width = 0;
	private Paint paintBackground; // 背景线
	private Paint paintCircle; // 圆
	private Paint paintWhileCircle; // 圆内部
	private Paint paintText; // 文本
	private Paint paintConnectLine; // 两点之间的连接线

	private float centerVertical = 0; // 屏幕竖直中心
	private float backlineWidth = 5; // 背景线宽度

	private float marginhorizontal = 35; // 屏幕水平边距
	private float marginTop = 50; // 屏幕竖直边距

	private float pointStart = 0; // 左边点坐标
	private float pointEnd = 0; // 右边点坐标

	private float circleRadius = 30; // 圆半径
	private float circleLineWidth = 2; // 圆边框宽度

	private float numStart = 0; // 开始数字
	private float numEnd = 0; // 结束数字

	private int textSize = 30; // 字体大小
	private String strUnit = "¥"; // 字体单位

	/**
	 * True while a press that began on a thumb is being dragged; MOVE events are ignored
	 * otherwise.
	 */
	private boolean isRunning = false;
	/**
	 * Which thumb the current drag moves: true for the left one, false for the right.
	 */
	private boolean isStart = true;


	private OnRangeChangedListener onRangeChangedListener;

	public RangeSelectionView(Context context) {
		super(context);
		init();
	}

	public RangeSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RangeSelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		//获取高度和宽度
		height = MeasureSpec.getSize(heightMeasureSpec);
		width = MeasureSpec.getSize(widthMeasureSpec);
		centerVertical = height / 2;

		// Each measure pass puts the thumbs back at the track ends, replacing any earlier drag or
		// updateRange position.
		pointStart = marginhorizontal;
		pointEnd = width - marginhorizontal;

		numStart = getProgressNum(pointStart);
		numEnd = getProgressNum(pointEnd);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only x is tested, so a press anywhere in the thumb's column counts. The left
				// thumb is tested first and wins where both hit zones overlap. With radius 30 and
				// pointStart 35, x from 5 to 65 grabs it.
				if (event.getX() >= (pointStart - circleRadius) && event.getX() <= (pointStart + circleRadius)) {
					// 点击左边点
					isRunning = true;
					isStart = true;
					pointStart = event.getX();
				} else if (event.getX() <= (pointEnd + circleRadius) && event.getX() >= (pointEnd - circleRadius)) {
					// 点击右边点
					isRunning = true;
					isStart = false;
					pointEnd = event.getX();
				} else {
					// 点击的其他地方
					isRunning = false;
				}
				break;
			// flushState runs before isRunning is cleared so that the release position is still
			// converted to numbers.
			case MotionEvent.ACTION_UP:
				flushState();
				isRunning = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (isRunning) {
					if (isStart) {
						pointStart = event.getX();
						numStart = getProgressNum(pointStart);
					} else {
						pointEnd = event.getX();
						numEnd = getProgressNum(pointEnd);
					}
					flushState();
				}
				break;
		}
		// Always claiming the event keeps MOVE and UP coming to this view after a press.
		return true;
	}

	/**
	 * With margin 35 and radius 30, pointStart 500 and pointEnd 540 are closer than 60, so
	 * pointStart becomes 480. A pointEnd of 80 is below 95, so pointEnd becomes 95 and pointStart
	 * 35.
	 */
	private void flushState() {

		if (pointStart < marginhorizontal) {
			pointStart = marginhorizontal;
		}
		if (pointEnd > width - marginhorizontal) {
			pointEnd = width - marginhorizontal;
		}

		// The left thumb always yields here, even while the right one is being dragged onto it.
		if (pointStart + circleRadius > pointEnd - circleRadius) {
			// 两个点重合或者相触
			pointStart = pointEnd - circleRadius * 2;
		}
		if(pointEnd < marginhorizontal + circleRadius * 2) {
			// 强制最小间隔
			pointEnd = marginhorizontal + circleRadius * 2;
			pointStart = marginhorizontal;
		}
		if (isRunning) {
			numStart = getProgressNum(pointStart);
			numEnd = getProgressNum(pointEnd);
		}
		invalidate();

		if(onRangeChangedListener != null) {
			onRangeChangedListener.onRangeChanged(numStart, numEnd);
		}
	}

	/**
	 * 根据当前进度获取对应份数
	 */
	private float getProgressNum(float progress) {
		// With width 1000 the track length is 930, so x 500.7 gives (500 - 35) / 930 * 41, 20.5. A
		// width of twice the margin makes the divisor zero; float division then yields Infinity or
		// NaN instead of throwing.
		int wholeProgress = (int) progress;
		return (((float) wholeProgress - marginhorizontal) / (width - 2 * marginhorizontal)) * (endNum - beginNum) + beginNum;
	}

	/**
	 * 根据进度的份数获取当前的位置
	 */
	private float getProgressPoint(float number) {
		System.out.println("===>>>getProgressPoint: width:" + width + " marginhorizontal:" + marginhorizontal);
		// Maps a number back to x: with width 1000, number 20 gives 35 + 930 * 20 / 41, about 489.
		return marginhorizontal + (width - 2 * marginhorizontal) * (number - beginNum) / (endNum - beginNum);
	}

	float beginNum = 0; // 开始份数
	// The right end is 41, one past 40, so a thumb dragged there reads as "40+" to the caller.
	float endNum = 41; // 结束份数
	private void init() {
		paintBackground = new Paint();
		paintBackground.setColor(getResources().getColor(R.color.ugc_focused_color));
		paintBackground.setStrokeWidth(backlineWidth); // 设置画笔宽度
		// 抗锯齿
		paintBackground.setAntiAlias(true);

		paintCircle = new Paint();
		paintCircle.setColor(getResources().getColor(R.color.ugc_focused_color));
		paintCircle.setStrokeWidth(circleLineWidth);
		paintCircle.setStyle(Paint.Style.FILL);
		paintCircle.setAntiAlias(true);

		paintWhileCircle = new Paint();
		paintWhileCircle.setColor(getResources().getColor(R.color.white));
		paintWhileCircle.setStyle(Paint.Style.FILL);
		paintWhileCircle.setAntiAlias(true);

		paintText = new Paint();
		paintText.setColor(getResources().getColor(R.color.sub_main_color));
		paintText.setTextSize(textSize);
		paintText.setAntiAlias(true);

		paintConnectLine = new Paint();
		paintConnectLine.setColor(getResources().getColor(R.color.sub_main_color));
		paintConnectLine.setStrokeWidth(backlineWidth);
		paintConnectLine.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws the track first, then each thumb as a coloured disc covered by a white disc
		// smaller by the stroke width, leaving a 2-pixel ring. The connecting line runs between
		// the thumb edges.
		canvas.drawLine(marginhorizontal, centerVertical, width - marginhorizontal, centerVertical, paintBackground);

		canvas.drawCircle(pointStart, centerVertical, circleRadius, paintCircle); // 绘制圆框
		canvas.drawCircle(pointStart, centerVertical, circleRadius - paintCircle.getStrokeWidth(), paintWhileCircle); // 绘制圆内

		canvas.drawCircle(pointEnd, centerVertical, circleRadius, paintCircle);
		canvas.drawCircle(pointEnd, centerVertical, circleRadius - paintCircle.getStrokeWidth(), paintWhileCircle);

		canvas.drawLine(pointStart + circleRadius, centerVertical, pointEnd - circleRadius, centerVertical, paintConnectLine);

	}

	public void setOnRangeChangedListener(OnRangeChangedListener onRangeChangedListener) {
		this.onRangeChangedListener = onRangeChangedListener;
	}

	/**
	 * With width 1000, updateRange(5, -1) puts the thumbs at about 148 and 965. flushState then
	 * notifies the listener with the stored numbers unchanged, unless a drag is in progress.
	 */
	public void updateRange(int numStart, int numEnd) {
		this.numStart = numStart;
		// An end of -1 is taken as 41, endNum, the right end ("40+").
		this.numEnd = (numEnd == -1) ? 41 : numEnd;
		this.pointStart = getProgressPoint(this.numStart);
		this.pointEnd = getProgressPoint(this.numEnd);
		System.out.println("===>>>updateRange: numStart:" + numStart + " startPoint:" + pointStart);
		System.out.println("===>>>updateRange: numEnd:" + numEnd + " endPoint:" + pointEnd);
		flushState();

	}
}
