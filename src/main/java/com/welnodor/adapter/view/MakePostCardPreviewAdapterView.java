/*
 * One square thumbnail cell for the postcard maker. It shows an image loaded from a file path,
 * with a delete badge, and reports taps through MakePostCardPreviewDeleteClickListener. A tap on
 * the thumbnail calls onPreviewClick and a tap on the badge calls onDeletePreviewClick, both with
 * the path from the latest setDatas. Each cell builds its own SDCardImageLoader sized to the full
 * screen.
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
import com.welnodor.listener.MakePostCardPreviewDeleteClickListener;
import com.welnodor.util.AndroidUtils;

@SuppressLint("NewApi")
public class MakePostCardPreviewAdapterView extends LinearLayout implements View.OnClickListener  {
	/**
	 * 删除按钮
	 */
	private ImageView fmImg;
	/**
	 * 缩略图
	 */
	private ImageView fmName;
	
	private MakePostCardPreviewDeleteClickListener listener;
	private String path;
	
	private Context activity;

	private SDCardImageLoader loader = null;
	
	public MakePostCardPreviewAdapterView(Activity activity) {
		super(activity);
		this.activity  = activity;
		loader = new SDCardImageLoader(ScreenUtils.getScreenW(),ScreenUtils.getScreenH());
		initView();
	}
	
	private void init(View view)
	{
		fmName = (ImageView)view.findViewById(R.id.postcard_thumbnail_iv_1);
		fmImg = (ImageView)view.findViewById(R.id.postcard_thumbnail_delete_1);
	}
	
	private void initView()
	{
		View rootView = LayoutInflater.from(activity).inflate(R.layout.kkmusic_make_preview_item, null);
		init(rootView);
		// The side length is (screen width minus this value) / 5. For example, a screen width of
		// 1080 with width 90 gives (1080 - 90) / 5 = 198 pixels square.
		int width = AndroidUtils.dip2px(activity, 30);
		
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams((ScreenUtils.getScreenW() - width)/5, (ScreenUtils.getScreenW() - width)/5);
		rootView.setLayoutParams(layoutParams);
		
		addView(rootView);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.postcard_thumbnail_iv_1) {
			if(listener != null) {
				listener.onPreviewClick(path);
			}
	    }else if (v.getId() == R.id.postcard_thumbnail_delete_1) {
	    	if(listener != null) {
				listener.onDeletePreviewClick(path);
	    	}
} 
	}
	
	public void setDatas(String path,MakePostCardPreviewDeleteClickListener listener)
	{
		this.path = path;
		this.listener = listener;
		fmImg.setOnClickListener(this);
		fmName.setOnClickListener(this);
		// A null or empty path clears the thumbnail, but the delete icon keeps what it last
		// showed. Both click handlers stay attached and pass that path on.
		if(path!=null&&!path.equals("")){
			fmName.setTag(path);
			loader.loadImage(3, path, fmName);
	        fmImg.setImageResource(R.drawable.postcard_btn_right_delete);
	        
		}else{
			fmName.setImageBitmap(null);
		}
	}

}
