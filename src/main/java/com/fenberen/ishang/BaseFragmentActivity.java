/*
 * Provides a tabbed screen frame: onCreate sets activity_fragment_base, and initView binds the
 * subclass's pager adapter to the ViewPager and its tab indicator, with this activity as the
 * page-change listener for both. Each page selection casts the adapter's item to BaseFragment and
 * calls setContentViews, which builds or restores that fragment's content lazily. Title-bar
 * buttons route to overridable hooks. Pausing releases the shared player and reports to the
 * analytics agent.
 */
package com.fenberen.ishang;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.StatusBarUtil;
import com.fenberen.ishang.widget.pagerindicator.TabPageIndicatorNormal;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragmentActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
	private TabPageIndicatorNormal pagerTitle;
	private ViewPager pager;
	private Button buttonLeft;
	private Button buttonRight;
	private ImageView back;
	private ImageView action;
	private View sBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_fragment_base);
		IShangApplication.getInstance().addActivity(this);
		// initView must run first, because initStatusbarVisibility reads the sBar field set there.
		initView();
		initStatusbarVisibility();
	}

	/**
	 * The header grows by the status bar height on KitKat and later. For example, a 72 px status
	 * bar and a dip2px(48) of 144 px give 216 px.
	 */
	private void initStatusbarVisibility() {
		LinearLayout.LayoutParams layParm = (LinearLayout.LayoutParams) findViewById(R.id.base_headlay).getLayoutParams();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout.LayoutParams sLP = (LinearLayout.LayoutParams) sBar.getLayoutParams();
			sLP.height = AppUtils.getStatusBarHeight(this);
			layParm.height = AppUtils.dip2px(48) + sLP.height;
			StatusBarUtil.StatusBarLightMode(this);
		} else {
			layParm.height = AppUtils.dip2px(48);
		}
	}

	private void initView() {
		sBar = findViewById(R.id.base_statusbar_lay);
		back = (ImageView) findViewById(R.id.base_title_back);
		back.setOnClickListener(clickListener);
		action = (ImageView) findViewById(R.id.base_title_more);
		action.setOnClickListener(clickListener);

		buttonLeft = (Button) findViewById(R.id.base_title_btn_left);
		buttonLeft.setOnClickListener(clickListener);
		buttonRight = (Button) findViewById(R.id.base_title_btn_right);
		buttonRight.setOnClickListener(clickListener);

		pagerTitle = (TabPageIndicatorNormal) findViewById(R.id.activity_fragment_base_pagertitle);
		pager = (ViewPager) findViewById(R.id.activity_fragment_base_viewpager);
		// getPagerAdapter is called here and again on every page selection, so it must return the
		// same adapter whose fragments are the ones shown.
		pager.setAdapter(getPagerAdapter());
		pager.setOnPageChangeListener(this);
		pagerTitle.setViewPager(pager);
		pagerTitle.setOnPageChangeListener(this);
		// Posted to run after the current setup finishes. ViewPager does not report selection of
		// its initial page, so page 0 is selected and its content loaded by hand.
		pager.post(new Runnable() {
			@Override
			public void run() {
				pagerTitle.setCurrentItem(0);
				onPageSelected(0);
			}
		});
	}
	protected ViewPager getViewPager(){
		return pager;
	}
	/**
	 * Unlike the plain base activity, this hides only the status bar spacer.
	 */
	public void setTitleVisiable(boolean visible){
		sBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	public void setBackVisiable(boolean visiable){
		back.setVisibility(visiable ? View.VISIBLE : View.GONE);
	}
	/**
	 * Hides back and shows the left text button. Its clicks go to buttonLeftOnclick.
	 */
	public Button getLeftButton() {
		back.setVisibility(View.GONE);
		buttonLeft.setVisibility(View.VISIBLE);
		return buttonLeft;
	}

	public Button getRightButton() {
		action.setVisibility(View.GONE);
		buttonRight.setVisibility(View.VISIBLE);
		return buttonRight;
	}
	public void setRightButtonVisible(boolean visible){
		buttonRight.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The action image is also given this listener but has no case here, so its taps do
			// nothing.
			switch (v.getId()) {
			case R.id.base_title_back:
				onBackPressed();
				break;
			case R.id.base_title_btn_right:
				buttonRightOnclick();
				break;
			case R.id.base_title_btn_left:
				buttonLeftOnclick();
				break;
			}
		}

	};

	protected void buttonLeftOnclick() {

	}

	protected void buttonRightOnclick() {

	}


	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		((BaseFragment) getPagerAdapter().getItem(position)).setContentViews();
	}



	protected abstract FragmentPagerAdapter getPagerAdapter();

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the shared player whenever the screen leaves the foreground.
		PlayerManager.getInstance().release();
		 MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		 MobclickAgent.onResume(this);
	}

	@Override
	public void finish() {
		IShangApplication.getInstance().removeActivity(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Unregisters here as well, for a destroy that was not preceded by finish.
		IShangApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
