/*
 * A thumbnail cell for a clip preview. It loads an image from a file path into the thumbnail view,
 * or shows a frame drawable when there is no path. It uses the same layout as the postcard maker
 * cell but a smaller margin. onClick has an empty body and the view is never registered as a
 * listener, so taps are not handled here.
 */
package com.welnodor.adapter.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenberen.imusicdiy.R;
import com.welnodor.activity.postcard.SDCardImageLoader;
import com.welnodor.activity.postcard.ScreenUtils;
import com.welnodor.util.AndroidUtils;

@SuppressLint("NewApi")
public class PreviewClipAdapterView extends LinearLayout implements
		View.OnClickListener {
	/**
	 * 删除按钮
	 */
	private ImageView fmImg;
	/**
	 * 缩略图
	 */
	private ImageView fmName;

	private String path;

	private Context activity;

	private SDCardImageLoader loader = null;

	public PreviewClipAdapterView(Activity activity) {
		super(activity);
		this.activity = activity;
		loader = new SDCardImageLoader(ScreenUtils.getScreenW(),
				ScreenUtils.getScreenH());
		initView();
	}

	private void init(View view) {
		fmName = (ImageView) view.findViewById(R.id.postcard_thumbnail_iv_1);
		fmImg = (ImageView) view
				.findViewById(R.id.postcard_thumbnail_delete_1);
	}

	private void initView() {
		View rootView = LayoutInflater.from(activity).inflate(
				R.layout.kkmusic_make_preview_item, null);
		init(rootView);
		// The side length is (screen width minus dip2px(10)) / 5. For example, 1080 and 30 give
		// 210 pixels, larger than the postcard maker cell on the same screen.
		int width = AndroidUtils.dip2px(activity, 10);

		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				(ScreenUtils.getScreenW() - width) / 5,
				(ScreenUtils.getScreenW() - width) / 5);
		rootView.setLayoutParams(layoutParams);

		addView(rootView);
	}

	@Override
	public void onClick(View v) {
	}

	public void setDatas(String path) {
		this.path = path;
		// A null or empty path shows the placeholder frame. The thumbnail's tag then keeps the
		// previous path, since it is only set when loading.
		if (path != null && !path.equals("")) {
			fmName.setTag(path);
			loader.loadImage(3, path, fmName);

		} else {
			fmName.setImageResource(R.drawable.postcard_preview_kuang);
		}
	}

}
