package com.welnodor.activity.postcard;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.fenberen.imusicdiy.R;
import com.welnodor.KKMusicFmApplication;
import com.welnodor.activity.cat.ClipPictureActivity;
import com.welnodor.adapter.PhotoWallAdapter;
import com.welnodor.widget.GradientTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 图片墙：列出手机里的图片（新的在前），最多选5张，下一步进入裁剪页（ClipPictureActivity）。
 * 已选的图片（KKMusicFmApplication.selectedMap，按本地路径）进来时仍是选中的。
 */
public class PhotoWallActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final int MAX_COUNT = 5;

	private ArrayList<String> imagePathList = new ArrayList<String>();
	/** 选中的图片，按选中先后排列 */
	private LinkedHashMap<String, Boolean> curSelectMap = new LinkedHashMap<String, Boolean>();
	private PhotoWallAdapter adapter;
	private GradientTextView main_title_message;
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kkmusic_photo_wall);
		// PhotoWallAdapter sizes its thumbnails from the screen width.
		ScreenUtils.initScreen(this);
		loadImagePaths();
		for (String path : imagePathList) {
			if (Boolean.TRUE.equals(KKMusicFmApplication.selectedMap.get(path))) {
				curSelectMap.put(path, true);
			}
		}

		main_title_message = (GradientTextView) findViewById(R.id.main_title_message);
		GradientTextView main_title_button = (GradientTextView) findViewById(R.id.main_title_button);
		main_title_button.setText("下一步");
		main_title_button.setOnClickListener(this);
		findViewById(R.id.main_title_user).setOnClickListener(this);
		updateTitle();

		GridView grid = (GridView) findViewById(R.id.photo_wall_grid);
		adapter = new PhotoWallAdapter(this, imagePathList, curSelectMap);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
	}

	/**
	 * 查媒体库里的图片路径，只留文件还在的
	 */
	private void loadImagePaths() {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Images.Media.DATA}, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).exists()) {
					imagePathList.add(path);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast("无法读取手机里的图片");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void updateTitle() {
		main_title_message.setText("选择图片(" + curSelectMap.size() + "/" + MAX_COUNT + ")");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = imagePathList.get(position);
		if (curSelectMap.containsKey(path)) {
			curSelectMap.remove(path);
		} else if (curSelectMap.size() >= MAX_COUNT) {
			showToast("最多选择" + MAX_COUNT + "张图片");
			return;
		} else {
			curSelectMap.put(path, true);
		}
		adapter.notifyDataSetChanged();
		updateTitle();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.main_title_user) {
			finish();
		} else if (v.getId() == R.id.main_title_button) {
			if (curSelectMap.isEmpty()) {
				showToast("请选择图片");
				return;
			}
			Intent intent = new Intent(this, ClipPictureActivity.class);
			intent.putExtra("code", 100);
			intent.putStringArrayListExtra("paths", new ArrayList<String>(curSelectMap.keySet()));
			intent.putExtra("curSelectMap", curSelectMap);
			startActivity(intent);
			finish();
		}
	}

	private void showToast(String text) {
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		}
		toast.setText(text);
		toast.show();
	}
}
