/*
 * Cordova plugin that resizes its host view from JavaScript. The set_size action reads width and
 * height from the first two arguments. When the context is an Activity, positive values are scaled
 * by screen density. When the plugin context is a DroidGap, the new layout size is posted to the
 * UI thread. Any other action returns ERROR.
 */
package com.telmerex.globalLibrary.view.webview.plugin;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import com.telmerex.globalLibrary.view.webview.DroidGap;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class LayoutManage extends Plugin {

	public static final String ACTION_SET_SIZE = "set_size";
	public static final String TAG = "LayoutManage";
	
	@Override
	public PluginResult execute(String action, JSONArray args,
			String callbackId) {
		Log.d(TAG, TAG+" action:"+action+" args:"+args.toString());
		PluginResult r = null;
		if (ACTION_SET_SIZE.equals(action)) {
			Log.d(TAG, TAG+" process action set_size");
			int width = 0;
			int height = 0;
			// If parsing fails, a JSON error result is returned and nothing is resized.
			try {
				width = args.getInt(0);
				height = args.getInt(1);
			} catch (JSONException e) {
				e.printStackTrace();
				return new PluginResult(PluginResult.Status.ERROR);
			}
			DroidGap webview = null;
			try {
				// The plugin context is used as the view itself; when it is not a DroidGap,
				// webview stays null and no resize happens.
				if(ctx instanceof DroidGap){
					webview = (DroidGap)ctx;
				}else{
					webview = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(ctx.getContext() instanceof Activity){
				DisplayMetrics dm = new DisplayMetrics();
				((Activity)ctx.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
				float density = dm.density;
				// Positive sizes are scaled by density, e.g. 100 at 1.5 gives 150 px. Zero
				// and negative values pass unscaled, so layout constants such as -1 or -2 reach
				// the params unchanged.
				if(width > 0){
					width = (int) (width * density);
				}
				if(height > 0){
					height = (int) (height * density);
				}
			}
			// Final copies are needed for the anonymous Runnable to capture the values.
			final DroidGap tWebView = webview;
			final int tWidth = width;
			final int tHeight = height;
			if(webview != null){
				try {
					Runnable setSize = new Runnable() {
						@Override
						public void run() {
							// The existing params are changed in place and passed back to
							// setLayoutParams so the view lays out again.
							ViewGroup.LayoutParams layoutParams = tWebView.getLayoutParams();
							layoutParams.width = tWidth;
							layoutParams.height = tHeight;
							tWebView.setLayoutParams(layoutParams);
						}
					};
					// The resize is posted to the UI thread because view layout must be changed
					// there.
					ctx.runOnUiThread(setSize);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// OK with true is returned whenever both arguments parse, whether or not a resize was
			// posted.
			r = new PluginResult(PluginResult.Status.OK, true);
		}else{
			r = new PluginResult(PluginResult.Status.ERROR);
		}
		return r;
	}

}
