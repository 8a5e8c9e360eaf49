/*
 * Supplies a shared screen frame: onCreate installs activity_base as the real window content, and
 * the overridden setContentView methods then put each subclass layout inside its content area
 * instead of replacing the frame. The title bar's back image, action image and two text buttons
 * share one listener that calls overridable hooks. The show and hide methods toggle the progress
 * layers, title parts and empty tip found in that frame. Each instance registers with the
 * application on create, unregisters on finish and on destroy, and reports resume and pause to the
 * analytics agent.
 */
package com.fenberen.ishang;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.StatusBarUtil;
import com.fenberen.ishang.widget.BaseActivityLayout;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {
	private TextView title;
	private LinearLayout content;
	private ImageView back;
	private ImageView action;

	/** 进度提示 **/
	private LinearLayout progress;
	private TextView progressTxt;
	private ImageView progressBar;
	private LinearLayout progressTop;
	private TextView progressTxtTop;
	private ProgressBar progressBarTop;
	private Button titleBtnRight;
	private Button titleBtnLeft;
	private LinearLayout titleLay;
	private View sBar;

	/**
	 * Dispatches by view id, and ids not listed do nothing. Back hides the soft keyboard before
	 * going back so it is not left open.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.base_title_back:
				AppUtils.hideInputKeyboard(BaseActivity.this);
				onBackPressed();
				break;
			case R.id.base_title_more:
				onClickAction();
				break;
			case R.id.base_title_btn_right:
				btnRightClick();
				break;
			case R.id.base_title_btn_left:
				btnLeftClick();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls the superclass directly because this class's own setContentView overloads write
		// into the content area, which does not exist until this frame layout is set.
		super.setContentView(R.layout.activity_base);
		// Set before onStart so the first start runs the one-time layout attach below.
		isFirst = true;
		// initView must run before initStatusbarVisibility, which reads the sBar field filled
		// here.
		initView();
		initStatusbarVisibility();
		IShangApplication.getInstance().addActivity(this);
	}

	@SuppressLint("InflateParams")
	@Override
	protected void onStart() {
		// isFirst makes the attach run once per instance, not on every return to the foreground.
		if (isFirst) {
			isFirst = false;
			BaseActivityLayout baselay = (BaseActivityLayout) LayoutInflater.from(BaseActivity.this).inflate(R.layout.activity_base, null);
			if (baselay != null) {
				baselay.attachToActivity(this);
			}
		}
		// If the superclass start throws, the error is printed and the activity finishes instead
		// of crashing.
		try {
			super.onStart();
		} catch (Exception e) {
			e.printStackTrace();
			this.finish();
		}
	}

	private void initStatusbarVisibility() {
		// On KitKat and later the title area grows by the status bar height so the title sits
		// below it. For example, a 72 px status bar and a dip2px(48) of 144 px give a 216 px title
		// area. Earlier versions use only the 48 dp height.
		LinearLayout.LayoutParams layParm = (LinearLayout.LayoutParams) findViewById(R.id.base_title_lay).getLayoutParams();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout.LayoutParams sLP = (LinearLayout.LayoutParams) sBar.getLayoutParams();
			sLP.height = AppUtils.getStatusBarHeight(this);
			layParm.height = sLP.height + AppUtils.dip2px(48);
			StatusBarUtil.StatusBarLightMode(this);
		} else {
			layParm.height = AppUtils.dip2px(48);
		}
	}

	private void initView() {
		sBar = findViewById(R.id.base_statusbar_lay);
		titleLay = (LinearLayout) findViewById(R.id.base_title_lay);
		title = (TextView) findViewById(R.id.base_title_text);
		content = (LinearLayout) findViewById(R.id.base_content);
		back = (ImageView) findViewById(R.id.base_title_back);
		action = (ImageView) findViewById(R.id.base_title_more);

		back.setOnClickListener(clickListener);
		action.setOnClickListener(clickListener);

		// 进度提示
		progress = (LinearLayout) findViewById(R.id.base_progress);
		progressTxt = (TextView) findViewById(R.id.base_progress_msg);
		progressBar = (ImageView) findViewById(R.id.base_progress_bar);
		progressTop = (LinearLayout) findViewById(R.id.base_progress_top);
		progressTxtTop = (TextView) findViewById(R.id.base_progress_top_msg);
		progressBarTop = (ProgressBar) findViewById(R.id.base_progress_top_bar);

		titleBtnRight = (Button) findViewById(R.id.base_title_btn_right);
		titleBtnRight.setOnClickListener(clickListener);

		titleBtnLeft = (Button) findViewById(R.id.base_title_btn_left);
		titleBtnLeft.setOnClickListener(clickListener);

	}

	/**
	 * True only between onCreate and the first onStart.
	 */
	boolean isFirst = false;

	/**
	 * 初始化内容布局
	 * 
	 */
	@Override
	public void setContentView(int layoutResID) {
		// Inflates with no parent, so the layout root's own layout params are dropped and the view
		// is added as match-parent by the overload below.
		setContentView(View.inflate(this, layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		// Each call replaces whatever content was set before. content must already exist, so these
		// overloads work only after onCreate has run initView.
		content.removeAllViews();
		content.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Same replacement as above, but keeps the caller's layout params.
	 */
	public void setContentView(View view, LinearLayout.LayoutParams params) {
		content.removeAllViews();
		content.addView(view, params);
	}

	@Override
	public void setTitle(int resId) {
		title.setText(resId);
	}

	@Override
	public void setTitle(CharSequence text) {
		title.setText(text);
	}

	public void setTitleGravity(int gravity) {
		title.setGravity(gravity);
	}

	/**
	 * Hides or shows the status bar spacer, the title bar and its divider line together.
	 */
	public void setTitleVisiable(boolean visible) {
		sBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		titleLay.setVisibility(visible ? View.VISIBLE : View.GONE);
		findViewById(R.id.base_title_line).setVisibility(visible ? View.VISIBLE : android.view.View.GONE);
	}

	/**
	 * Changing the color also hides the divider line.
	 */
	public void setTitleBackgroundColor(int color) {
		titleLay.setBackgroundColor(color);
		findViewById(R.id.base_title_line).setVisibility(View.GONE);
	}

	public void setTitleHidden() {
		findViewById(R.id.base_title_lay).setVisibility(android.view.View.GONE);
		findViewById(R.id.base_title_line).setVisibility(android.view.View.GONE);
	}

	public void setBackVisiable(boolean visible) {
		// Uses INVISIBLE rather than GONE, so the back slot keeps its space in the layout.
		back.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void setActionVisiable(boolean visible) {
		action.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setActionVisibility(int visi) {
		action.setVisibility(visi);
	}

	public void setBackImage(int resId) {
		back.setImageResource(resId);
	}

	public void setBackImage(Drawable draw) {
		back.setImageDrawable(draw);
	}

	public void setBackBmp(Bitmap bmp) {
		back.setImageBitmap(bmp);
	}

	public void setBackBackground(int resid) {
		back.setBackgroundResource(resid);
	}

	public void setActionImage(int resid) {
		action.setImageResource(resid);
	}

	public void setActionImage(Drawable drawable) {
		action.setImageDrawable(drawable);
	}

	public void setActionImage(Bitmap bmp) {
		action.setImageBitmap(bmp);
	}

	public void setActionBackground(int resid) {
		action.setBackgroundResource(resid);
	}

	/**
	 * The progress image's background must be an AnimationDrawable or the cast throws. Its
	 * animation is started each time the layer is shown.
	 */
	public void showProgress(CharSequence txt) {
		progress.setVisibility(View.VISIBLE);
		((AnimationDrawable) progressBar.getBackground()).start();
		progressTxt.setText(txt);
	}

	public void showProgressTop(CharSequence txt) {
		progressTop.setVisibility(View.VISIBLE);
		progressTxtTop.setText(txt);
	}

	/**
	 * With showPBar false the spinner image is removed from layout and only the text shows.
	 */
	public void showProgress(CharSequence txt, boolean showPBar) {
		if (showPBar) {
			progressBar.setVisibility(View.VISIBLE);
			((AnimationDrawable) progressBar.getBackground()).start();
		} else {
			progressBar.setVisibility(View.GONE);
			progressBar.clearAnimation();
		}
		progress.setVisibility(View.VISIBLE);
		progressTxt.setText(txt);
	}

	/**
	 * The top variant uses a standard ProgressBar, so only its visibility changes and no animation
	 * is started.
	 */
	public void showProgressTop(CharSequence txt, boolean showPBar) {
		if (showPBar) {
			progressBarTop.setVisibility(View.VISIBLE);
		} else {
			progressBarTop.setVisibility(View.GONE);
		}
		progressTop.setVisibility(View.VISIBLE);
		progressTxtTop.setText(txt);
	}

	public void hiddenProgress() {
		progress.setVisibility(View.GONE);
		progressBar.clearAnimation();
	}

	public void hiddenProgressTop() {
		progressTop.setVisibility(View.GONE);
	}

	/**
	 * Empty hooks for subclasses, called by clickListener for the action image and for the right
	 * and left title buttons.
	 */
	protected void onClickAction() {

	}

	protected void btnRightClick() {

	}

	protected void btnLeftClick() {

	}

	/**
	 * Swaps the action image for the right text button and returns it so the caller can set its
	 * text. Its clicks go to btnRightClick.
	 */
	protected Button getBtnRight() {
		action.setVisibility(View.GONE);
		titleBtnRight.setVisibility(View.VISIBLE);
		return titleBtnRight;
	}

	/**
	 * Shows the left text button. With hideBack true the back image is set to GONE, so it also
	 * gives up its space.
	 */
	protected Button getBtnLeft(boolean hideBack) {
		if (hideBack)
			back.setVisibility(View.GONE);
		titleBtnLeft.setVisibility(View.VISIBLE);
		return titleBtnLeft;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Sets the standard slide transition for leaving and unregisters the activity before the
	 * superclass finishes it.
	 */
	@Override
	public void finish() {
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		IShangApplication.getInstance().removeActivity(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Unregisters here as well, so an activity destroyed without finish being called is also
		// removed.
		IShangApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	/**
	 * 显示提示
	 */
	public void showEmptyTip() {
		// The tip view is looked up on each call and skipped when the current layout has no such
		// id.
		View emptyTip = this.findViewById(R.id.base_empty_tip);
		if (emptyTip != null)
			emptyTip.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐蔽提示
	 */
	public void hiddenEmptyTip() {
		View emptyTip = this.findViewById(R.id.base_empty_tip);
		if (emptyTip != null)
			emptyTip.setVisibility(View.GONE);
	}

}
