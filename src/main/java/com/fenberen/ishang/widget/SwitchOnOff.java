/*
 * Draws a small on/off toggle: an outlined rounded rectangle with a round thumb, where an
 * on-coloured layer fades in over the off-coloured one as the thumb moves right. A tap or drag in
 * onTouchEvent, or a call to setIsOn, starts goingOn or goingOff. These repost themselves every 15
 * ms to step the thumb until thumbMoveBy sees it pass an edge, which flips mIsOn, stops the loop
 * through mIsMoving and calls the listener. updateOnProgress turns the thumb position into
 * mOnProgress, which draw uses as alpha.
 */
package com.fenberen.ishang.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenberen.ishang.R;

public class SwitchOnOff extends View {

	public SwitchOnOff(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchOnOff);

		colorOn = a.getColor(R.styleable.SwitchOnOff_on, Color.parseColor("#ffac00"));
		colorOff = a.getColor(R.styleable.SwitchOnOff_off, Color.parseColor("#dddddd"));
		
		// onBg and offBg are created in init, so init must run first; both rectangles cover the
		// full switch size.
		onBg.set(0, 0, width, height);
		offBg.set(0, 0, width, height);
		
		
		a.recycle();

	}

	public SwitchOnOff(Context context) {
		super(context);
		init();
		colorOn = Color.parseColor("#ffac00");
		colorOff = Color.parseColor("#dddddd");
		onBg.set(0, 0, width, height);
		offBg.set(0, 0, width, height);
	}

	private void init() {
		mDensity = getContext().getResources().getDisplayMetrics().density;
		onBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		offBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		onBg = new RectF();
		offBg = new RectF();
		
		radius = dip2px(11);
		width = dip2px(38);
		height = dip2px(22);
		
		thumbRadius = dip2px(7.5f);
		offset = dip2px(3.5f);
		
		// With density 2 the thumb radius is 15.5 and the offset 7.5, so thumbY and leftEdge are
		// 23, and getRightEdge gives (int)(76.5 - 23), 53.
		thumbY = (int) (thumbRadius + offset);
		leftEdge = (int) (thumbRadius + offset);
		thumbX = leftEdge;

	}
	
	/**
	 * Adds 0.5 as a rounding offset but keeps the float, so 38 dp at density 2 gives 76.5.
	 */
	private float dip2px(float dpValue) {
		float scale = mDensity;
		return dpValue * scale + 0.5f;
	}

	public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
		this.switchChanged = listener;
	}

	@Override
	public void draw(Canvas canvas) {
		// Shifts by one pixel so the 1-pixel outline is not clipped; onMeasure adds 2 to each
		// dimension for this.
		canvas.translate(1, 1);

		offBgPaint.setStyle(Paint.Style.FILL);
		offBgPaint.setColor(Color.WHITE);
		canvas.drawRoundRect(offBg, radius, radius, offBgPaint);
		
		offBgPaint.setStyle(Paint.Style.STROKE);
		offBgPaint.setStrokeCap(Paint.Cap.ROUND);
		offBgPaint.setStrokeJoin(Paint.Join.ROUND);
		offBgPaint.setStrokeWidth(1);
		offBgPaint.setColor(colorOff);
		canvas.drawRoundRect(offBg, radius, radius, offBgPaint);

		canvas.save();

		// setColor also replaces alpha, so alpha is reapplied after each setColor. Progress 0.5
		// gives 127.
		int alpha = (int) (mOnProgress * 255);
		
		onBgPaint.setStyle(Paint.Style.FILL);
		onBgPaint.setColor(Color.WHITE);
		onBgPaint.setAlpha(alpha);
		canvas.drawRoundRect(onBg, radius, radius, onBgPaint);
		
		onBgPaint.setStyle(Paint.Style.STROKE);
		onBgPaint.setStrokeCap(Paint.Cap.ROUND);
		onBgPaint.setStrokeJoin(Paint.Join.ROUND);
		onBgPaint.setStrokeWidth(1);
		onBgPaint.setColor(colorOn);
		onBgPaint.setAlpha(alpha);
		canvas.drawRoundRect(onBg, radius, radius, onBgPaint);


		offBgPaint.setStyle(Paint.Style.FILL);
		offBgPaint.setColor(colorOff);
		canvas.drawCircle(thumbX, thumbY, thumbRadius, offBgPaint);
		
		onBgPaint.setStyle(Paint.Style.FILL);
		onBgPaint.setColor(colorOn);
		onBgPaint.setAlpha(alpha);
		canvas.drawCircle(thumbX, thumbY, thumbRadius, onBgPaint);
		
		canvas.restore();
		
		super.draw(canvas);
	}

	
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension((int) width + 2, (int) height + 2);
	}
	
	
	private void updateOnProgress() {
		// With edges 23 and 53, thumbX 38 gives 15 / 30, 0.5; the clamps keep the result in 0..1.
		mOnProgress = (float) (thumbX - getLeftEdge()) / (float)(getRightEdge() - getLeftEdge());

		if(mOnProgress < 0) {
			mOnProgress = 0;
		}
		
		if(mOnProgress > 1) {
			mOnProgress = 1;
		}
	}
	private void thumbMoveBy(float deltX) {
		// The compound assignment truncates to int toward zero: from 23, a step of +0.7 stays at
		// 23, while -0.7 gives 22.
		thumbX += deltX;

		// The edge check runs before clamping and only while animating. An animation step that
		// overshoots an edge flips mIsOn, while manual drags are only clamped.
		if (mIsMoving && isCollision()) {
			mIsMoving = false;
			mHasMoved = false;
			mIsOn = !mIsOn;
			if (switchChanged != null) {
				switchChanged.switchChanged(mIsOn, this);
			}
		}
	
		if (thumbX < getLeftEdge()) {
			thumbX = getLeftEdge();
		}
		
		if (thumbX > getRightEdge()) {
			thumbX = getRightEdge();
		}
	}

	private boolean isCollision() {
		return thumbX < getLeftEdge() || thumbX > getRightEdge();
	}
 
	private boolean thumbIsOnLeftEdge() {
		return thumbX == getLeftEdge();
	}

	private int getLeftEdge() {
		return leftEdge;
	}

	private boolean thumbIsOnRightEdge() {
		return thumbX == getRightEdge();
	}
	
	private int getRightEdge() {
		return (int) (onBg.right - getLeftEdge());
	}


	/**
	 * Acts only when the requested state differs. mIsOn changes and the listener fires once the
	 * animated thumb passes the edge.
	 */
	public void setIsOn(boolean isOn) {
		if (isOn == !mIsOn) {
			mIsMoving = true;
			if (isOn) {
				goingOn();
			} else {
				goingOff();
			}
		}
	}

	private void goingOn() {
		// Each run steps 2 dp, which is 4 pixels at density 2. From 23, the eighth step reaches 55
		// and passes 53, ending the move; the next posted run finds mIsMoving false and stops.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mIsMoving) {
					thumbMoveBy(2 * mDensity);
					postInvalidate();
					updateOnProgress();
					goingOn();
				}
			}
		}, 15);
	}

	private void goingOff() {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mIsMoving) {
					thumbMoveBy(-2 * mDensity);
					postInvalidate();
					updateOnProgress();
					goingOff();
				}
			}
		}, 15);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mIsMoving) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				// A release without a drag toggles the switch. After a drag, releasing at the edge
				// that matches the current state keeps it; releasing anywhere else animates to the
				// opposite state, whichever edge is nearer.
				if (!mHasMoved) {
					mIsMoving = true;
					if (mIsOn) {
						goingOff();
					} else {
						goingOn();
					}
				} else {
					if (mIsOn) {
						if (thumbIsOnRightEdge()) {
							mHasMoved = false;
							goingOn();
							return true;
						} else {
							mIsMoving = true;
							goingOff();
						}
					} else {
						if (thumbIsOnLeftEdge()) {
							mHasMoved = false;
							return true;
						} else {
							mIsMoving = true;
							goingOn();
						}
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float x = event.getX();
				thumbMoveBy(x - mLastX);
				mLastX = x;
				// mHasMoved stays false while the thumb sits at an edge, so pushing against an
				// edge does not count as a drag.
				if (thumbIsOnLeftEdge() || thumbIsOnRightEdge()) {
					// don't move anymore
				} else {
					mHasMoved = true;
				}
				updateOnProgress();
				break;
			default:
				break;
			}
			invalidate();
		}
		return true;
	}

	public boolean isOn() {
		return mIsOn;
	}




	public interface OnSwitchChangedListener {
		void switchChanged(boolean isOn, SwitchOnOff view);
	}

	
	//---------------------------------------变量声明区 start------------------------------------
	private float mOnProgress = 0; // value between 0 and 1
	private boolean mIsOn = false;
	/**
	 * Set once a drag leaves the thumb between the edges; decides whether a release is treated as
	 * a tap.
	 */
	private boolean mHasMoved = false;
	/**
	 * True while goingOn or goingOff is stepping the thumb; touches are ignored meanwhile.
	 */
	private boolean mIsMoving = false;
	private int leftEdge; 
	private float mLastX;
	private float thumbRadius = 20;
	private OnSwitchChangedListener switchChanged;
	
	private float mDensity = 1.5f;
	
	private RectF onBg; // rect for on background
	private RectF offBg; // rect for off background
	private Paint onBgPaint; // paint for onBg
	private Paint offBgPaint; // paint for offBg
	
	private int colorOn; // stroke color when on
	private int colorOff; // stroke color when off
	private float width;
	private float height;
	private int thumbX; // center x for thumb circle
	private int thumbY; // center y for thumb circle
	private float radius;
	private float offset;	
	//---------------------------------------变量声明区 end------------------------------------
}
