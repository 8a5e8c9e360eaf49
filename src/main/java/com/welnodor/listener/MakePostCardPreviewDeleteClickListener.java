package com.welnodor.listener;

/**
 * 卡片图片预览条的点击：点缩略图预览，点删除图标删掉这张图。参数是图片路径，空格子为""
 */
public interface MakePostCardPreviewDeleteClickListener {

	void onDeletePreviewClick(String path);

	void onPreviewClick(String path);
}
