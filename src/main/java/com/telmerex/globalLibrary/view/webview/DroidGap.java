/*
 * Hosts a WebView whose page calls native plugins through a JavaScript object named DroidGap.
 * Bridge.exec finds or lazily creates a plugin by service name, runs the action with the arguments
 * parsed as a JSON array, and returns the result as a JSON string. onCreate builds the WebView
 * once, and loadUrl calls it first, so a page can load before the host drives the lifecycle.
 * onDestroy removes and destroys the view and drops every plugin. Pause and resume reach the page
 * as document events, and the back key steps through WebView history before the host gets it.
 */
package com.telmerex.globalLibrary.view.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

/**
 * 网页容器（PhoneGap式）：内含WebView，页面通过JS对象DroidGap调用本地插件：
 * DroidGap.exec("LayoutManage", "set_size", "[320,240]", "callbackId")，
 * 插件为com.telmerex.globalLibrary.view.webview.plugin包下的org.apache.cordova.api.Plugin子类，
 * 返回JSON字符串{"status":PluginResult.Status序号,"message":结果}。
 * 生命周期由DroidGapManager驱动。
 */
public class DroidGap extends IMyWebView {

	/**
	 * The trailing dot lets a service name be appended directly to form a class name.
	 */
	private static final String PLUGIN_PACKAGE = "com.telmerex.globalLibrary.view.webview.plugin.";

	private WebView webView;
	/**
	 * Holds one plugin per service name; guarded by synchronizing on the map, because exec runs on
	 * the WebView's bridge thread rather than the UI thread.
	 */
	private final Map<String, Plugin> plugins = new HashMap<String, Plugin>();

	public DroidGap(Context context) {
		super(context);
	}

	public DroidGap(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This guard makes repeated calls do nothing, and loadUrl relies on that.
		if (webView != null) {
			return;
		}
		if (mActivityContext == null) {
			// Uses mActivityContext when it was set beforehand, and the view's own context
			// otherwise.
			mActivityContext = getContext();
		}
		webView = new WebView(mActivityContext);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showProgressView(true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				showProgressView(false);
			}
		});
		// Registered before any page loads, so the first page can already see the DroidGap object.
		webView.addJavascriptInterface(new Bridge(), "DroidGap");
		webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 经IMyWebView.addView加入，加载视图保持在最上层
		addView(webView);
	}

	/**
	 * 加载页面，尚未onCreate时先创建WebView
	 */
	public void loadUrl(String url) {
		onCreate(null);
		webView.loadUrl(url);
	}

	@Override
	public void onPause() {
		fireDocumentEvent("pause");
	}

	@Override
	public void onResume() {
		fireDocumentEvent("resume");
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Only stores the intent in the inherited field; nothing is reloaded.
		this.intent = intent;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	@Override
	public void onDestroy() {
		if (webView != null) {
			removeView(webView);
			webView.destroy();
			// Clearing the field lets a later onCreate or loadUrl build a fresh WebView.
			webView = null;
		}
		synchronized (plugins) {
			plugins.clear();
		}
	}

	/**
	 * 返回键：网页能后退时后退并拦截
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		// Returning false leaves the back key to the host once the page has no history left.
		return false;
	}

	/**向页面派发document事件（如pause）*/
	private void fireDocumentEvent(String name) {
		if (webView != null) {
			// Runs script in the page through a javascript: URL; the name is inserted without
			// escaping, so callers pass plain words such as pause.
			webView.loadUrl("javascript:document.dispatchEvent(new Event('" + name + "'));");
		}
	}

	private Plugin getPlugin(String service) throws Exception {
		synchronized (plugins) {
			Plugin plugin = plugins.get(service);
			if (plugin == null) {
				// 只加载插件包下的类
				if (service == null || !service.matches("\\w+")) {
					return null;
				}
				// ClassNotFoundException propagates to exec and becomes an ERROR result; failed
				// lookups are not cached, so each call tries again.
				Class<?> clazz = Class.forName(PLUGIN_PACKAGE + service);
				if (!Plugin.class.isAssignableFrom(clazz)) {
					return null;
				}
				plugin = (Plugin) clazz.newInstance();
				// Each plugin receives this view as its context.
				plugin.setContext(this);
				plugins.put(service, plugin);
			}
			return plugin;
		}
	}

	private class Bridge {
		@JavascriptInterface
		public String exec(String service, String action, String args, String callbackId) {
			PluginResult result;
			try {
				Plugin plugin = getPlugin(service);
				result = plugin == null ? new PluginResult(PluginResult.Status.ERROR)
						: plugin.execute(action, new JSONArray(args == null ? "[]" : args), callbackId);
			} catch (Exception e) {
				e.printStackTrace();
				result = new PluginResult(PluginResult.Status.ERROR);
			}
			// The message is inserted as-is, so it must already be JSON text, and status is the
			// enum's ordinal position in PluginResult.Status rather than its name.
			return "{\"status\":" + result.getStatus().ordinal() + ",\"message\":" + result.getMessage() + "}";
		}
	}
}
