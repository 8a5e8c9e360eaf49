/*
 * Asks the system media scanner to index one file, without waiting for or reporting the result.
 */
package com.telmerex.model;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * 把文件加入系统媒体库
 */
public class MediaScanner {

	private final Context context;

	public MediaScanner(Context context) {
		// Keeps the application context so the scanner does not hold on to an Activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * 扫描单个文件，mimeType为null时由系统按扩展名判断
	 */
	public void scanFile(String filePath, String mimeType) {
		MediaScannerConnection.scanFile(context, new String[]{filePath},
				mimeType == null ? null : new String[]{mimeType}, null);
	}
}
