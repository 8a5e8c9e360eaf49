/*
 * Lets the user choose an avatar from a grid of built-in drawables and saves it as a resource id.
 * currentSetting starts as the stored headImage, or head_09 when none is stored. Each grid tap
 * replaces it and updates the preview. It is written to SettingsManager only when ok is pressed,
 * so leaving any other way keeps the old avatar. The adapter reads currentSetting to mark the
 * selected cell, and onItemClick refreshes the grid so the mark moves.
 */
package com.fenberen.ishang.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.more.settings.SettingsManager;
import com.fenberen.ishang.more.settings.SettingsManager.Settings;
import com.fenberen.ishang.util.HeadUtil;
import com.fenberen.ishang.widget.RadiusImage;

/**
 * 设置头像
 */
public class MineHeadImageChooseActivity extends BaseActivity implements
		View.OnClickListener {
	private GridView gridView;
	private RadiusImage headImage;
	private SettingsManager sm;
	/**
	 * Drawable resource id of the pending choice, shared by the preview, the adapter's mark and
	 * the save.
	 */
	private int currentSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mine_head_choose);
		setTitle("修改头像");
		sm = SettingsManager.instance();
		this.currentSetting = sm.getIntConfig(Settings.headImage,
				R.drawable.head_09);
		GridImagesAdapter adapter = new GridImagesAdapter();

		gridView = (GridView) findViewById(R.id.mine_choose_head_image_grid);
		gridView.setAdapter(adapter);
		// The adapter is also the click listener, so a tap updates currentSetting directly.
		gridView.setOnItemClickListener(adapter);

		findViewById(R.id.mine_choose_head_image_ok).setOnClickListener(this);

		headImage = (RadiusImage) findViewById(R.id.mine_head_image_preview);
		headImage.setImageResource(this.currentSetting);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mine_choose_head_image_ok) {
			sm.setConfig(Settings.headImage, this.currentSetting);
			this.finish();
		}
	}

	private class GridImagesAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {
		@Override
		public int getCount() {
			// Fixed at 12 cells, so only indexes 0 to 11 of HeadUtil.headImages are shown.
			return 12;
		}

		@Override
		public Object getItem(int position) {
			return HeadUtil.headImages[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are reused, so the mark's visibility is set in both branches below; otherwise
			// a recycled cell could keep an old mark.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						MineHeadImageChooseActivity.this).inflate(
						R.layout.mine_head_choose_item, parent, false);
			}
			int current = (Integer) getItem(position);
			ImageView iv = (ImageView) convertView
					.findViewById(R.id.mine_head_image);
			iv.setImageResource(current);
			if (MineHeadImageChooseActivity.this.currentSetting == current) {
				convertView.findViewById(R.id.mine_head_image_choosed)
						.setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.mine_head_image_choosed)
						.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A tap updates the preview and the selection at once but stores nothing until ok is
			// pressed.
			int current = (Integer) getItem(position);
			headImage.setImageResource(current);
			MineHeadImageChooseActivity.this.currentSetting = current;
			notifyDataSetChanged();
		}
	}
}
