/*
 * Plain mutable holder for one timeline thumbnail: its time position, bitmap, generated width and
 * a type code that starts as TYPE_START.
 */
package com.fenberen.ishang.ugc.videorange;

import android.graphics.Bitmap;

// 缩略图
public class VideoThumbnailInfo {
	// 当前索引所对应的时间轴
	public float mCurrentTime = 0;
	// bitmap
	public Bitmap mBitmap = null;
	// 生成的缩略图宽度
	public int mWidth = 0;
	// 缩略图类型
	public int mType = TYPE_START;

	public static final int TYPE_START = 1;
	public static final int TYPE_NORMAL = 2;
	public static final int TYPE_END = 3;

	public VideoThumbnailInfo() {

	}
}
