/*
 * Base layout for the main screens. It inflates a shared frame that holds a content area and a
 * progress overlay, and subclasses supply their own content through setContentView. initialize is
 * deferred by 50 ms through a Handler on the constructing thread's looper, so it runs after the
 * whole constructor chain, including subclass field setup, has finished. setContentView swaps out
 * the previous content, fades the new one in and hides the overlay; showProgress and
 * hiddenProgress toggle the overlay around loading.
 */
package com.fenberen.ishang;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenberen.ishang.util.AnimaUtil;
import com.fenberen.ishang.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 自定义的基类view
 */
public abstract class MainBaseView extends LinearLayout {

	protected Context context;
	private LinearLayout mainLay;
	private View progress;
	private ImageView progress_anim;
	/**
	 * Holds the content view currently placed in mainLay by setContentView, so the next call can
	 * remove it; after each call it holds exactly one view.
	 */
	private ArrayList<View> addedViews =  new ArrayList<View>();
	
	public MainBaseView(Context context) {
		this(context, null);
    }
	
	public MainBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LinearLayout.inflate(context, R.layout.view_main_base, this);
		initView();
		new Handler(Looper.myLooper()) {

			@Override
			public void handleMessage(Message msg) {
				initialize();
			}
			
		}.sendEmptyMessageDelayed(0, 50);
	}
	
	private void initView() {
		mainLay = (LinearLayout) findViewById(R.id.main_base_lay);
		progress = findViewById(R.id.main_progress);
		progress_anim = (ImageView) findViewById(R.id.progress_anim);
	}

	protected void setContentView(int resID) {
		setContentView(View.inflate(context, resID, null));
	}
	
	protected void setContentView(View child) {
		Iterator<View> iterator = addedViews.iterator();
		while (iterator.hasNext()) {
			View view = iterator.next();
			mainLay.removeView(view);
		}
		mainLay.addView(child, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		child.startAnimation(AnimaUtil.getInstance().getAlphalShown());
		addedViews.clear();
		addedViews.add(child);
		progress.setVisibility(View.GONE);
	}
	
	protected void setStatusBar() {
        // Header height becomes the status bar height plus 48 dp on KitKat and above, and 48 dp
        // otherwise. At density 3 with a 72 px status bar, that gives 72 + 144 = 216 px.
        android.widget.LinearLayout.LayoutParams layParm = (android.widget.LinearLayout.LayoutParams)findViewById(R.id.more_headlay).getLayoutParams();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            View top = findViewById(R.id.status_bar);
            ViewGroup.LayoutParams lp =top.getLayoutParams();
            lp.height = AppUtils.getStatusBarHeight(getContext());
            top.setLayoutParams(lp);
            layParm.height = lp.height + AppUtils.dip2px(48);
        } else {
            layParm.height = AppUtils.dip2px(48);
        }
    }
	
	public void showProgress() {
		progress.setVisibility(View.VISIBLE);
		// The progress_anim background must be an AnimationDrawable, or this cast throws.
		AnimationDrawable animationDrawable = (AnimationDrawable) progress_anim.getBackground();
		animationDrawable.start();
	}

	public void hiddenProgress() {
		progress.setVisibility(View.GONE);
		progress_anim.clearAnimation();
		// The overlay is set GONE and then given the fade-out animation.
		progress.startAnimation(AnimaUtil.getInstance().getAlphalHidden());
	}
	
	public void showEmptyTip() {
		View emptyTip = findViewById(R.id.base_empty_tip);
		// The empty tip is optional in a subclass layout, so a missing view is ignored.
		if (emptyTip != null)
			emptyTip.setVisibility(View.VISIBLE);
	}

	public void hiddenEmptyTip() {
		View emptyTip = findViewById(R.id.base_empty_tip);
		if (emptyTip != null)
			emptyTip.setVisibility(View.GONE);
	}
	
	/**
	 * No-op hook that subclasses may override.
	 */
	protected void updateUI() {}
	
	protected abstract void initialize();
	
}
