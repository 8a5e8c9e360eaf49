/*
 * Abstract FrameLayout that acts in place of an Activity for Cordova: the Context- and
 * Activity-style methods forward to mActivityContext, and the lifecycle, menu, key and result
 * callbacks are empty defaults for subclasses to override. mActivityContext must be set before any
 * of these methods, and before the first addView, which uses it to build the default overlay. It
 * keeps a loading overlay, the child with id 101, above its other children by removing and
 * re-adding it on each addView(View) call. setProgressView replaces the overlay or, given null,
 * removes it, and showProgressView toggles its visibility on the UI thread.
 */
package com.telmerex.globalLibrary.view.webview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerex.ui.skin.SkinManager;
import com.telmerex.util.ViewUtil;

import org.apache.cordova.api.CordovaInterface;

public abstract class IMyWebView extends FrameLayout implements CordovaInterface {
	/**
	 * Child lookups match on this id alone, so any other child given id 101 would be treated as
	 * the overlay.
	 */
	private static final int PROGRESS_VIEW_ID = 101;
	Intent getIntent(){
		return intent;
	}
	
	public Intent intent;
	public Context mActivityContext;
	/**
	 * Once true, addView no longer builds the default overlay, even after setProgressView(null)
	 * has removed the overlay.
	 */
	private boolean isSetProgressViewByUser = false;//是否用户定制加载结果视图
	
	public IMyWebView(Context context) {
		super(context);
	}
	public IMyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IMyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void onCreate(Bundle savedInstanceState) {}

	public void onDestroy() {}

	protected void onResume() {}

	protected void onPause() {}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {}

	protected void onNewIntent(Intent intent) {}

	@Override
	public Resources getResources() {
		// Resources come from the activity context rather than from the context this view was
		// constructed with.
		return mActivityContext.getResources();
	}

	public void startActivity(Intent intent) {
		mActivityContext.startActivity(intent);
	}

	public String getPackageName() {
		return mActivityContext.getPackageName();
	}

	public Object getSystemService(String name) {
		return mActivityContext.getSystemService(name);
	}

	public Context getBaseContext() {
		return mActivityContext;
	}

	/**
	 * Receivers are registered on the application context, so unregisterReceiver must use that
	 * same context, as it does, and a receiver stays registered until it is called.
	 */
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
		return mActivityContext.getApplicationContext().registerReceiver(receiver, intentFilter);
	}

	public ContentResolver getContentResolver() {
		return mActivityContext.getContentResolver();
	}

	public void unregisterReceiver(BroadcastReceiver receiver) {
		mActivityContext.getApplicationContext().unregisterReceiver(receiver);
	}

	public Cursor managedQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// This method, finish and runOnUiThread cast mActivityContext to Activity and throw
		// ClassCastException for any other context.
		return ((Activity)mActivityContext).managedQuery(uri, projection, selection, selectionArgs, sortOrder);
	}

	public AssetManager getAssets() {
		return mActivityContext.getAssets();
	}

	public Context getApplicationContext() {
		return mActivityContext.getApplicationContext();
	}

	protected void finish() {
		((Activity)mActivityContext).finish();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) throws RuntimeException {
	}

	/**
	 * Called when a key is pressed; this view never handles it.
	 * 
	 * @param keyCode
	 *            The code of the key that was pressed.
	 * @param event
	 *            The keyboard event.
	 * @return Always false, so the event continues to be propagated.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}
	
	public void setProgressView(View v){
		// The flag is set before the removal, so the default overlay is never rebuilt even when v
		// is null.
		isSetProgressViewByUser = true;
		View progressView = getProgressView();
		if(progressView != null){
			removeView(progressView);
		}
		if(v != null){
			v.setId(PROGRESS_VIEW_ID);
			// The overridden addView finds no overlay here, because it was just removed, and the
			// flag is set, so it adds v as the last child with no default.
			addView(v);
		}
	}
	
	private View getProgressView(){
		View progressView = null;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if(PROGRESS_VIEW_ID == child.getId()){
				progressView = child;
				break;
			}
		}
		return progressView;
	}
	
	@Override
	public void addView(View child) {
		getChildCount();
		// The overlay is taken out, the new child added, then the overlay put back last so it
		// draws on top: for children [web, overlay], adding x gives [web, x, overlay].
		View progressView = getProgressView();
		if(progressView != null){
			removeView(progressView);
		}
		super.addView(child);
		// The default overlay is built lazily on the first addView and found by id on later calls.
		if(progressView == null && !isSetProgressViewByUser){
			progressView = getDefaultProgressView();
		}
		if(progressView != null){
			super.addView(progressView);
		}
			
	}
	
	private View getDefaultProgressView(){
		int color = Color.argb(255, 255, 255, 255);
		LinearLayout root = new LinearLayout(mActivityContext);
		LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		root.setLayoutParams(rootLayoutParams);
		root.setOrientation(LinearLayout.HORIZONTAL);
		root.setGravity(Gravity.CENTER);
		root.setBackgroundColor(color);
		// Returning true consumes every touch on the overlay, so content underneath cannot be
		// touched while loading shows.
		root.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});
		//左边的空白处理
		root.addView(getHFillView());
		//中间的ProgressBar
		ProgressBar pb = new ProgressBar(mActivityContext);
		root.addView(pb);
		// The size is set after addView because the ProgressBar gets its layout params only when
		// it is added to a parent.
		int pbwh = ViewUtil.dip2px(getContext(), 35);
		pb.getLayoutParams().width = pbwh;
		pb.getLayoutParams().height = pbwh;
		//右边的文字处理
		TextView txtView = new TextView(mActivityContext);
		LinearLayout.LayoutParams ll_txtParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtView.setLayoutParams(ll_txtParam);
		txtView.setText("内容加载中...");
		txtView.setTextColor(Color.BLACK);
		txtView.setPadding(10, 0, 0, 0);
		txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		root.addView(txtView);
		SkinManager.getInstance().setStyle(txtView, "TEXT_3");
		//右边的空白处理
		root.addView(getHFillView());
		// The id lets getProgressView and showProgressView find this overlay later.
		root.setId(PROGRESS_VIEW_ID);
		return root;
	}
	
	private View getHFillView(){
		View fillView = new View(mActivityContext);
		// Zero width with weight 1 makes the two fill views split the leftover width equally,
		// centering the spinner and text.
		LinearLayout.LayoutParams fillViewParams = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
		fillViewParams.weight = 1;
		fillView.setLayoutParams(fillViewParams);
		return fillView;
	}
	
	protected void showProgressView(boolean isShow){
		// The work is posted through runOnUiThread, so this method can be called from any thread;
		// only the first child with the overlay id is changed.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				int visibility = View.VISIBLE;
				if(!isShow){
					visibility = View.GONE;
				}
				int childCount = getChildCount();
				for (int i = 0; i < childCount; i++) {
					View child = getChildAt(i);
					if(PROGRESS_VIEW_ID == child.getId()){
						child.setVisibility(visibility);
						break;
					}
				}
			}
		};
		runOnUiThread(r);
	}

	@Override
	public void runOnUiThread(Runnable r) {
		((Activity)mActivityContext).runOnUiThread(r);
	}

	public PackageManager getPackageManager() {
		return mActivityContext.getPackageManager();
	}
}
