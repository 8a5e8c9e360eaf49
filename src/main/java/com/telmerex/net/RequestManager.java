/*
 * Creates one process-wide Volley RequestQueue with a 10 MB disk cache in the volley folder of the
 * app cache, and starts it. init builds the queue only once; later calls and calls with a null
 * context return without doing anything. getRequestQueue initializes on demand and throws
 * IllegalStateException if there is still no queue, for example when it is first called with a
 * null context.
 */
package com.telmerex.net;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * 全局Volley请求队列，带磁盘缓存（离线或出错时NetworkManager从中读取）。
 * 系统设置了HTTP代理（如wap接入点）时经GwHurlStack走代理。
 */
public class RequestManager {
	private static final String CACHE_DIR = "volley";
	private static final int CACHE_SIZE = 10 * 1024 * 1024;
	private static RequestQueue mRequestQueue;

	public static synchronized void init(Context context) {
		if (mRequestQueue != null || context == null) {
			return;
		}
		Context ctx = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		File cacheDir = new File(ctx.getCacheDir(), CACHE_DIR);
		// The http.proxyHost system property selects the stack: when it is set, requests go
		// through GwHurlStack with that host and port.
		String proxyHost = System.getProperty("http.proxyHost");
		HurlStack stack;
		if (!TextUtils.isEmpty(proxyHost)) {
			int proxyPort = 80;
			try {
				// A missing port property falls back to "80"; a non-numeric one is logged and the
				// port stays 80.
				proxyPort = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			stack = new GwHurlStack(proxyHost, proxyPort);
		} else {
			stack = new HurlStack();
		}
		Network network = new BasicNetwork(stack);
		mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir, CACHE_SIZE), network);
		// start launches Volley's cache and network dispatcher threads; without it, queued
		// requests never run.
		mRequestQueue.start();
	}

	public static RequestQueue getRequestQueue(Context context) {
		if (mRequestQueue == null) {
			init(context);
		}
		if (mRequestQueue == null) {
			throw new IllegalStateException("RequestQueue not initialized");
		}
		return mRequestQueue;
	}
}
