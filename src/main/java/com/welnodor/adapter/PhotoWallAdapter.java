/*
 * Shows a wall of image file paths and marks each cell selected or not from a map the caller owns,
 * keyed by path. Cells are inflated once and then reused through a ViewHolder kept in the view's
 * tag. Each bind sets the check icon and a tint overlay from the map, then asks SDCardImageLoader
 * to load the thumbnail. The adapter only reads the map, so the caller must update it and refresh
 * the adapter to change what is shown.
 */
package com.welnodor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenberen.imusicdiy.R;
import com.welnodor.activity.postcard.SDCardImageLoader;
import com.welnodor.activity.postcard.ScreenUtils;

import java.util.ArrayList;
import java.util.Map;

public class PhotoWallAdapter extends BaseAdapter {
	private Activity context;
	/**
	 * Selection by image path. A missing key and false both count as unselected.
	 */
	private Map<String, Boolean> curSelectMap;
	private ArrayList<String> imagePathList = null;
	private SDCardImageLoader loader = null;

	public PhotoWallAdapter(Activity context, ArrayList<String> imagePathList,
			Map<String, Boolean> curSelectMap) {
		this.context = context;
		this.imagePathList = imagePathList;
		this.curSelectMap = curSelectMap;
		// 取分辨率的1/4为图片大小
		loader = new SDCardImageLoader(ScreenUtils.getScreenW() / 4,
				ScreenUtils.getScreenW() / 4);
	}

	@Override
	public int getCount() {
		int count = 0;
		if (imagePathList != null) {
			count = imagePathList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return this.imagePathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String path = (String) getItem(position);
		ViewHolder viewHolder = null;
		// Any non-null convertView must come from this adapter, because its tag is cast to
		// ViewHolder without a check.
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.kkmusic_photo_wall_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.photo_wall_item_photo);
			viewHolder.imageViewShahe = (ImageView)convertView.findViewById(R.id.photo_wall_item_photo_shahe);
			viewHolder.checkBox = (ImageView) convertView
					.findViewById(R.id.photo_wall_item_iv);
            
			convertView.setTag(viewHolder);
		}
		// The null test comes first, so the Boolean is never unboxed from null.
		if (curSelectMap.get(path) != null
				&& curSelectMap.get(path) == true) {
			// The checked icon depends on the running package name. If the package matches none of
			// these, the check icon stays as the recycled cell left it, while the tint is still
			// applied.
			if("com.fenberen.iting".equals(context.getPackageName())){
				//爱听
				viewHolder.checkBox.setImageResource(R.drawable.checkbox_checked_red);
			}else if("com.telmerex.imusic.controller".equals(context.getPackageName())){
				//爱音乐
				viewHolder.checkBox.setImageResource(R.drawable.checkbox_checked);
			}else if("com.fenberen.ishang".equals(context.getPackageName())){
				//爱上
				viewHolder.checkBox.setImageResource(R.drawable.diy_music_select_yellow);
			}
			viewHolder.imageViewShahe.setColorFilter(context.getResources().getColor(R.color.image_checked_bg));
		} else {
			viewHolder.checkBox.setImageResource(R.drawable.checkbox_normal);
			viewHolder.imageViewShahe.setColorFilter(null);
		}
		// The tag is set before the load call, so it always names the image this cell was last
		// asked to show.
		viewHolder.imageView.setTag(path);
		// The loader was built in the constructor for a quarter of the screen width in each
		// dimension.
		loader.loadImage(4, path, viewHolder.imageView);
		return convertView;
	}

	/**
	 * Holds the three child views found once at inflation, so rebinding skips findViewById.
	 */
	private class ViewHolder {
		ImageView imageView;
		ImageView imageViewShahe;
		ImageView checkBox;
	}
}
