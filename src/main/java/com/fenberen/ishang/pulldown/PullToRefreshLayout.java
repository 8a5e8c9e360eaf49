/*
 * Moves the content view and the two tip views together by an offset built from pullDownY and
 * pullUpY, at most one of which is nonzero. dispatchTouchEvent turns finger movement into that
 * offset and into state changes, onLayout applies the offset, and hide animates it back. While
 * dragging, the state goes from INIT to RELEASE_TO_REFRESH or RELEASE_TO_LOAD. On release it goes
 * to REFRESHING or LOADING with a listener call, to DONE when the caller reports a result, and
 * back to INIT after the slide home.
 */
package com.fenberen.ishang.pulldown;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的布局。布局里的第一个子View是内容View：实现了Pullable时由它决定能否下拉/上拉；
 * 否则内容已滚到顶部时可以下拉，不能上拉。头部和底部的提示View由本类自己生成。
 * 拉过提示View的高度后松手即回调OnRefreshListener，数据加载完后调用refreshFinish/loadmoreFinish。
 */
public class PullToRefreshLayout extends RelativeLayout
{
	// 状态
	public static final int INIT = 0;// 初始
	public static final int RELEASE_TO_REFRESH = 1;// 释放刷新
	public static final int REFRESHING = 2;// 正在刷新
	public static final int RELEASE_TO_LOAD = 3;// 释放加载
	public static final int LOADING = 4;// 正在加载
	public static final int DONE = 5;// 操作完毕，显示结果
	// 刷新/加载结果
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	/**
	 * Drives the tip texts through changeState; DONE blocks new pulls until the slide back ends.
	 */
	private int state = INIT;
	private OnRefreshListener mListener;
	// 下拉的距离（>=0）和上拉的距离（<=0）
	private float pullDownY = 0;
	private float pullUpY = 0;
	private float lastY;
	// 手指移动距离与界面移动距离的比例，越拉越大
	private float radio = 2;
	// 多点触控时忽略下一次移动，避免跳动
	private boolean ignoreNextMove;

	private View pullableView;
	private LinearLayout refreshView;
	private LinearLayout loadmoreView;
	private ProgressBar refreshBar;
	private ProgressBar loadBar;
	private TextView refreshText;
	private TextView loadText;
	private ValueAnimator backAnimator;

	public PullToRefreshLayout(Context context)
	{
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		refreshView = createTipView(context);
		refreshBar = (ProgressBar) refreshView.getChildAt(0);
		refreshText = (TextView) refreshView.getChildAt(1);
		loadmoreView = createTipView(context);
		loadBar = (ProgressBar) loadmoreView.getChildAt(0);
		loadText = (TextView) loadmoreView.getChildAt(1);
		changeState(INIT);
	}

	private LinearLayout createTipView(Context context)
	{
		float density = getResources().getDisplayMetrics().density;
		LinearLayout tip = new LinearLayout(context);
		tip.setGravity(Gravity.CENTER);
		tip.setMinimumHeight((int) (60 * density));
		ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		tip.addView(bar);
		TextView text = new TextView(context);
		text.setTextColor(Color.GRAY);
		text.setTextSize(14);
		text.setPadding((int) (8 * density), 0, 0, 0);
		tip.addView(text);
		return tip;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// Read before the tip views are added, so index 0 is the inflated content.
		pullableView = getChildAt(0);
		// The tips' RelativeLayout positions are overridden in onLayout.
		addView(refreshView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(loadmoreView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setOnRefreshListener(OnRefreshListener listener)
	{
		mListener = listener;
	}

	private void changeState(int to)
	{
		state = to;
		switch (state)
		{
		case INIT:
			refreshBar.setVisibility(View.GONE);
			refreshText.setText("下拉刷新");
			loadBar.setVisibility(View.GONE);
			loadText.setText("上拉加载更多");
			break;
		case RELEASE_TO_REFRESH:
			refreshText.setText("释放立即刷新");
			break;
		case REFRESHING:
			refreshBar.setVisibility(View.VISIBLE);
			refreshText.setText("正在刷新...");
			break;
		case RELEASE_TO_LOAD:
			loadText.setText("释放立即加载");
			break;
		case LOADING:
			loadBar.setVisibility(View.VISIBLE);
			loadText.setText("正在加载...");
			break;
		}
	}

	/**
	 * 完成刷新操作，显示刷新结果。不在刷新状态时不做任何事
	 *
	 * @param refreshResult SUCCEED 成功，FAIL 失败
	 */
	public void refreshFinish(int refreshResult)
	{
		if (state != REFRESHING)
		{
			return;
		}
		refreshBar.setVisibility(View.GONE);
		refreshText.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
		showResult();
	}

	/**
	 * 完成加载操作，显示加载结果。不在加载状态时不做任何事
	 *
	 * @param loadResult SUCCEED 成功，FAIL 失败
	 */
	public void loadmoreFinish(int loadResult)
	{
		if (state != LOADING)
		{
			return;
		}
		loadBar.setVisibility(View.GONE);
		loadText.setText(loadResult == SUCCEED ? "加载成功" : "加载失败");
		showResult();
	}

	/**
	 * Shows the result for a second, then slides back.
	 */
	private void showResult()
	{
		state = DONE;
		// Nothing is pulled out, so there is nothing to show and the state resets at once.
		if (pullDownY == 0 && pullUpY == 0)
		{
			changeState(INIT);
			return;
		}
		postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Skips the slide if the state has moved on from DONE during the wait.
				if (state == DONE)
				{
					hide();
				}
			}
		}, 1000);
	}

	/**
	 * Slides back to the open refresh/load tip while refreshing/loading, otherwise to the start.
	 */
	private void hide()
	{
		stopBack();
		final float fromDown = pullDownY, fromUp = pullUpY;
		// Example: refreshing after a 150 px pull with a 60 px tip slides to 60 and stays there; a
		// 40 px pull stays at 40. In any other state it slides to 0.
		final float toDown = state == REFRESHING ? Math.min(pullDownY, refreshView.getHeight()) : 0;
		final float toUp = state == LOADING ? Math.max(pullUpY, -loadmoreView.getHeight()) : 0;
		backAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(200);
		backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				float f = (Float) animation.getAnimatedValue();
				pullDownY = fromDown + (toDown - fromDown) * f;
				pullUpY = fromUp + (toUp - fromUp) * f;
				requestLayout();
			}
		});
		backAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				// Once back at rest after a result or an aborted pull, the tips return to their
				// INIT texts.
				if (pullDownY == 0 && pullUpY == 0 && state != REFRESHING && state != LOADING)
				{
					changeState(INIT);
				}
			}
		});
		backAnimator.start();
	}

	private void stopBack()
	{
		if (backAnimator != null)
		{
			// Listeners are removed first because cancel() also fires onAnimationEnd, which could
			// otherwise reset the state during a new drag.
			backAnimator.removeAllListeners();
			backAnimator.cancel();
			backAnimator = null;
		}
	}

	private boolean canPullDown()
	{
		if (pullableView instanceof Pullable)
		{
			return ((Pullable) pullableView).canPullDown();
		}
		// Without Pullable, pulling down needs the content scrolled to its top, and pulling up is
		// never allowed.
		return pullableView != null && !pullableView.canScrollVertically(-1);
	}

	private boolean canPullUp()
	{
		return pullableView instanceof Pullable && ((Pullable) pullableView).canPullUp();
	}

	/**
	 * 由父控件决定是否分发事件，防止事件冲突
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			ignoreNextMove = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// getY() reads the first pointer, which may switch fingers when pointers come or go;
			// skipping one move and resetting lastY avoids a jump.
			ignoreNextMove = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ignoreNextMove)
			{
				ignoreNextMove = false;
				lastY = ev.getY();
				break;
			}
			float dy = (ev.getY() - lastY) / radio;
			lastY = ev.getY();
			boolean pulling = false;
			// Pulling down is possible unless a result is showing or a load is running, and only
			// while no pull up is out. Once pulled, pullDownY > 0 keeps it going in either
			// direction until it is back at 0.
			if (state != DONE && state != LOADING && pullUpY == 0 && (pullDownY > 0 || (dy > 0 && canPullDown())))
			{
				stopBack();
				pullDownY = Math.max(0, Math.min(pullDownY + dy, getMeasuredHeight()));
				pulling = true;
			} else if (state != DONE && state != REFRESHING && pullDownY == 0 && (pullUpY < 0 || (dy < 0 && canPullUp())))
			{
				stopBack();
				pullUpY = Math.min(0, Math.max(pullUpY + dy, -getMeasuredHeight()));
				pulling = true;
			}
			if (pulling)
			{
				float total = pullDownY - pullUpY;
				// Example: with nothing pulled, radio is 2. At half the layout height, tan(pi/4) =
				// 1 gives 4. It grows without bound as the pull nears the full height, so the pull
				// resists more and more.
				radio = (float) (2 + 2 * Math.tan(Math.PI / 2 / getMeasuredHeight() * total));
				// While refreshing, pulling further keeps REFRESHING. Otherwise, passing the tip's
				// height arms the refresh, and falling short returns to INIT.
				if (state != REFRESHING && pullDownY > 0)
				{
					changeState(pullDownY >= refreshView.getHeight() ? RELEASE_TO_REFRESH : INIT);
				} else if (state != LOADING && pullUpY < 0)
				{
					changeState(-pullUpY >= loadmoreView.getHeight() ? RELEASE_TO_LOAD : INIT);
				}
				requestLayout();
				// 拉动时内容View不再处理这次滑动
				if (pullDownY > 0 || pullUpY < 0)
				{
					// The content gets a cancel instead of the move, so it drops its own scroll or
					// press.
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing while armed starts the refresh or load and tells the listener; releasing
			// short of the tip only slides back.
			if (state == RELEASE_TO_REFRESH)
			{
				changeState(REFRESHING);
				if (mListener != null)
				{
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD)
			{
				changeState(LOADING);
				if (mListener != null)
				{
					mListener.onLoadMore(this);
				}
			}
			if (pullDownY > 0 || pullUpY < 0)
			{
				hide();
			}
			break;
		}
		// The event always goes on to the children, and returning true keeps this layout receiving
		// the whole gesture.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		if (pullableView == null)
		{
			return;
		}
		int width = r - l;
		// Only one of the two is nonzero, so the offset is the pull down (positive) or the pull up
		// (negative).
		int offset = (int) (pullDownY + pullUpY);
		int contentHeight = pullableView.getMeasuredHeight();
		// The refresh tip ends at the content's top edge, so at offset 0 it is hidden above the
		// layout.
		refreshView.layout(0, offset - refreshView.getMeasuredHeight(), width, offset);
		pullableView.layout(0, offset, width, offset + contentHeight);
		// The load tip starts at the content's bottom edge; a pull up of 80 px lifts both content
		// and tip by 80.
		loadmoreView.layout(0, offset + contentHeight, width, offset + contentHeight + loadmoreView.getMeasuredHeight());
	}

	/**
	 * 刷新加载回调接口
	 */
	public interface OnRefreshListener
	{
		/**
		 * 刷新操作
		 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/**
		 * 加载操作
		 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
