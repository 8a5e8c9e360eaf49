/*
 * Shows a full-screen paged guide built from the image resource array, where the last page adds a
 * fading-in start button. The user leaves for MainActivity either by pressing that button or by a
 * long leftward fling on the last page. A GestureDetector sees every touch through
 * dispatchTouchEvent, and the page listener keeps currentIndex so the fling handler knows when the
 * last page is showing. Both exits go through gotoMain, which forwards the launch intent's data.
 * The menu key is swallowed.
 */
package com.fenberen.ishang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telmerex.globalLibrary.util.PhoneUtil;
import com.fenberen.ishang.util.CountlyHelper;

public class GuideActivity extends Activity {
	private GestureDetector gestureDetector;
	/**
	 * Each entry is a drawable resource id, one page per entry; the last entry becomes the page
	 * with the button.
	 */
	private final int[] imgIdArr = new int[] {};
	/**
	 * Updated only by MyPageChangeListener; starts at 0.
	 */
	private int currentIndex;
	private int flaggingWidth;
	private ViewPager viewPager;

	/**
	 * 取消menu键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);


		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Minimum horizontal travel for the exit fling, a third of the screen width: on a 1080 px
		// wide screen it is 360 px.
		flaggingWidth = dm.widthPixels / 3;

		gestureDetector = new GestureDetector(new GuideViewTouch());

		viewPager = new ViewPager(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		viewPager.setLayoutParams(params);
		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		setContentView(viewPager);
		CountlyHelper.recordEvent(this, "activity_guide", "新手引导页");
	}

	/**
	 * 左滑动
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector.onTouchEvent(ev)) {
			// When the detector reports the event as handled, the event is rewritten to
			// ACTION_CANCEL before normal dispatch. The pager and page views then see the gesture
			// cancelled rather than completed.
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	private class GuideViewTouch extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// The fling exit is checked only while the last page is selected.
				if (currentIndex == viewPager.getAdapter().getCount() - 1) {
					// The gesture must be mostly horizontal and travel at least flaggingWidth in
					// either direction.
					if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY()
							- e2.getY())
							&& (e1.getX() - e2.getX() <= -flaggingWidth || e1
									.getX() - e2.getX() >= flaggingWidth)) {
						// Only a leftward fling exits, meaning the start x is greater than the end
						// x. With a width of 1080, going from 900 to 400 gives 500 ≥ 360, so it
						// exits; a rightward fling falls through and returns false.
						if (e1.getX() - e2.getX() >= flaggingWidth) {
							gotoMain();
							return true;
						}
					}
				}
			} catch (Exception e) {
				// Any exception is printed and the fling is treated as not handled.
				e.printStackTrace();
			}
			return false;
		}
	}

	private void gotoMain() {
		// Starts MainActivity 100 ms later on the main thread, then finishes this activity.
		new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Intent intent = new Intent(GuideActivity.this,
						MainActivity.class);
				// If MainActivity is already in the task, the activities above it are cleared
				// instead of stacking a new copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				intent.setData(getIntent().getData());
				startActivity(intent);
				finish();
			}
		}.sendEmptyMessageDelayed(0, 100);
	}

	/**
	 * viewpage适配器
	 */
	private class MyAdapter extends PagerAdapter {

		public int getCount() {
			return imgIdArr.length;
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			// Reuses a view already in the container that is tagged with this position;
			// findViewWithTag matches the boxed Integer by equals.
			View view = container.findViewWithTag(position);
			if (view == null) {
				// Every page before the last is a plain full-screen image.
				if (position < imgIdArr.length - 1) {
					view = new ImageView(GuideActivity.this);
					view.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
					((ImageView) view).setImageResource(imgIdArr[position]);
				} else {
					RelativeLayout relativeLayout = new RelativeLayout(
							GuideActivity.this);
					relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));

					ImageView imgView = new ImageView(GuideActivity.this);
					imgView.setLayoutParams(new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
					imgView.setImageResource(imgIdArr[position]);
					relativeLayout
							.addView(imgView, ViewGroup.LayoutParams.FILL_PARENT,
									ViewGroup.LayoutParams.FILL_PARENT);

					Button btnImage = new Button(GuideActivity.this);
					btnImage.setVisibility(View.INVISIBLE);
					btnImage.setBackgroundResource(R.drawable.btn_guide_goto_main);
					btnImage.setText("立即启程");
					btnImage.setTextColor(getResources().getColor(R.color.white));
					// The button is sized from the screen: 2/5 of the width, 1/15 of the height,
					// with a bottom margin of 1/7 of the height. On a 1080×1920 screen that is
					// 432×128 px with a 274 px margin.
					int btnW = PhoneUtil.getInstance(GuideActivity.this).getScreenInfo().widthPixels * 2 / 5;
					int btnH = PhoneUtil.getInstance(GuideActivity.this).getScreenInfo().heightPixels / 15;
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(btnW, btnH);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					layoutParams.bottomMargin = PhoneUtil.getInstance(GuideActivity.this).getScreenInfo().heightPixels / 7;
					btnImage.setLayoutParams(layoutParams);
					relativeLayout.addView(btnImage, layoutParams);

					btnImage.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							gotoMain();
						}
					});

					// A one-second linear fade from transparent to opaque; setFillAfter keeps the
					// final alpha.
					AlphaAnimation lap = new AlphaAnimation(0, 1);
					lap.setDuration(1000);
					lap.setInterpolator(getBaseContext(),
				    		android.R.anim.linear_interpolator);
					lap.setFillAfter(true);
					btnImage.startAnimation(lap);
					view = relativeLayout;
				}
				// The position tag lets instantiateItem find the view again and lets destroyItem
				// match it.
				view.setTag(position);
				container.addView(view);
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object instanceof View) {
				View view = (View) object;
				Object tag = view.getTag();
				if (tag instanceof Integer) {
					// Removes the view only when its tag equals the position being destroyed.
					if ((Integer) tag == position) {
						container.removeView(view);
					}
				}
			}
		}

	}

	/**
	 * viewpage滚动监听器
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
			currentIndex = position;
		}

	}
}
