/*
 * Sets up the process-wide libraries once at startup. It keeps a static handle to the application
 * and a list of live activities, so that AppExit can finish them all before ending the process.
 */
package com.fenberen.ishang;

import android.app.Activity;
import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.fenberen.ishang.chat.utils.YWLoginHelper;
import com.fenberen.ishang.util.CountlyHelper;
import com.igexin.sdk.PushManager;
import com.telmerex.net.NetworkManager;
import com.welnodor.KKMusicFmApplication;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：初始化图片、网络（含 xUtils 的上传）、统计、推送和聊天，并记录打开的界面以便整体退出。
 */
public class IShangApplication extends Application {

	/**
	 * Set in onCreate; getInstance returns null before the application has been created.
	 */
	private static IShangApplication instance;

	/** MainActivity 存在时为 true，LoadingActivity 据此只转发链接。 */
	public boolean isRunning = false;

	private List<Activity> activities = new ArrayList<Activity>();

	public static IShangApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		KKMusicFmApplication.setInstance(this);
		// images in Java-heap buffers, resized in Java: no native library needed
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
				.setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).build());
		x.Ext.init(this); // xUtils: the UGC and DIY uploads post through x.http()
		NetworkManager.init(this);
		CountlyHelper.init(this);
		PushManager.getInstance().initialize(this);
		YWLoginHelper.getInstance().initSDK(this);
	}

	public void addActivity(Activity activity) {
		// The contains check keeps an activity from being listed twice when it is added again.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** 关闭所有记录的界面并结束进程。 */
	public void AppExit() {
		// Loops over a copy so the list may change while activities are finishing without breaking
		// the iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
		// finish only asks each activity to close; System.exit then ends the process at once.
		System.exit(0);
	}
}
