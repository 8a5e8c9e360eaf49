/*
 * Shows the DIY entry screen with three cards (cut, photo, lrc) and an exit icon. On creation it
 * reads the stored UserInfo and either calls CrDIYCutManager.DIYUserToOpen or sets
 * CrDIYCutManager.isDiyUser to false. It then deletes the plain files in the recording directory
 * and registers with DIYManager. Pressing a card highlights it, and lifting the finger starts that
 * card's activity; onResume puts back the normal look when the screen returns. On destroy, the
 * plain files in the background music directory are deleted.
 */
package com.telmerex.imusic.controller.diy;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.record.Settings;
import com.telmerex.imusic.controller.diy.tools.CrDIYCutManager;
import com.telmerex.imusic.controller.diy.utils.UserInfoManager;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.imusicdiy.R;
import com.welnodor.activity.cat.MakePostCardActivity;

import java.io.File;

public class DIYMakeChosiceActivity extends FragmentActivity implements
		View.OnClickListener, View.OnTouchListener {

	private ImageView imageview_exit;
	private LinearLayout layout_cut_show;
	private ImageView imageview_cut;
	private TextView textview_cut;
	private TextView textview_cut_desc;

	private LinearLayout layout_photo_show;
	private ImageView imageview_photo;
	private TextView textview_photo;
	private TextView textview_photo_desc;

	private LinearLayout layout_lrc_show;
	private ImageView imageview_lrc;
	private TextView textview_lrc;
	private TextView textview_lrc_desc;

	/**
	 * Read from the "ResId" intent extra; it is -1 when the starting intent has no such extra.
	 */
	private int resId;
	/**
	 * Set to this activity in onCreate and used as the Context for intents and for the music path
	 * in onDestroy, so it is null until onCreate has run.
	 */
	Context mContext = null;

	LocalActivityManager manager = null;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {

		// Has to come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diy_main_choice_activity);

		UserInfo userInfo = UserInfoManager.getInstance()
				.getUserInfo(this);
		if ((userInfo == null)) {
			CrDIYCutManager.isDiyUser = false;
		} else if ((userInfo != null)) {

			long loginId = userInfo.loginAccountId;
			String phone = userInfo.mobile;
			int mobileSource = userInfo.mobileSource;
			// There are three outcomes. A positive loginId, mobileSource 0 and an 11+ character
			// phone call DIYUserToOpen. A null or short phone while not logged in clears
			// isDiyUser. Anything else also calls DIYUserToOpen: for example loginId 0 with an
			// 11-digit phone, or a 9-digit phone while isLogin() is true.
			if (loginId > 0 && mobileSource == 0 && phone != null
					&& phone.length() >= 11) {
				CrDIYCutManager.DIYUserToOpen(this, "0", false, false, "", null);
			} else if ((phone == null || phone.length() < 11)
					&& UserInfoManager.getInstance()
							.isLogin() == false) {
				if (loginId > 0 && mobileSource != 0) {
					CrDIYCutManager.isDiyUser = false;

				} else {
					CrDIYCutManager.isDiyUser = false;
				}

			} else {
				CrDIYCutManager.DIYUserToOpen(this, "0", false, false, "", null);
			}

		}
		resId = this.getIntent().getIntExtra("ResId", -1);
		mContext = this;
		// Binds every view field. onResume dereferences these fields right after onCreate, so the
		// binding has to happen here.
		initView();
		clearDir();// 清除录音目录下的文件
		DIYManager.getInstance().addActivity(this); // 添加至Activity堆栈
	}

	/**
	 * Gives the three cards both click and touch listeners. The exit icon gets only a click
	 * listener, so it never shows a pressed highlight.
	 */
	private void initView() {
		layout_cut_show = (LinearLayout) findViewById(R.id.layout_cut_show);
		layout_photo_show = (LinearLayout) findViewById(R.id.layout_photo_show);
		layout_lrc_show = (LinearLayout) findViewById(R.id.layout_lrc_show);
		imageview_exit = (ImageView) findViewById(R.id.imageview_exit);
		imageview_lrc = (ImageView) findViewById(R.id.imageview_lrc);
		imageview_photo = (ImageView) findViewById(R.id.imageview_photo);
		imageview_cut = (ImageView) findViewById(R.id.imageview_cut);
		textview_cut = (TextView) findViewById(R.id.textview_cut);
		textview_cut_desc = (TextView) findViewById(R.id.textview_cut_desc);
		textview_photo = (TextView) findViewById(R.id.textview_photo);
		textview_photo_desc = (TextView) findViewById(R.id.textview_photo_desc);
		textview_lrc = (TextView) findViewById(R.id.textview_lrc);
		textview_lrc_desc = (TextView) findViewById(R.id.textview_lrc_desc);

		layout_cut_show.setOnClickListener(this);
		layout_photo_show.setOnClickListener(this);
		layout_lrc_show.setOnClickListener(this);
		imageview_exit.setOnClickListener(this);
		layout_cut_show.setOnTouchListener(this);
		layout_photo_show.setOnTouchListener(this);
		layout_lrc_show.setOnTouchListener(this);
	}

	/**
	 * Resets all three cards to their unpressed icon and neutral colors. This undoes the highlight
	 * that onTouch left on a card before launching its activity.
	 */
	@Override
	protected void onResume() {
		imageview_cut.setImageResource(R.drawable.diy_cut_show);
		imageview_photo.setImageResource(R.drawable.diy_picture_show);
		imageview_lrc.setImageResource(R.drawable.diy_lrc_show);
		textview_cut.setTextColor(getResources().getColor(
				R.color.normal_show_color_main));
		textview_cut_desc.setTextColor(getResources().getColor(
				R.color.normal_show_color_desc));
		textview_photo.setTextColor(getResources().getColor(
				R.color.normal_show_color_main));
		textview_photo_desc.setTextColor(getResources().getColor(
				R.color.normal_show_color_desc));
		textview_lrc.setTextColor(getResources().getColor(
				R.color.normal_show_color_main));
		textview_lrc_desc.setTextColor(getResources().getColor(
				R.color.normal_show_color_desc));
		super.onResume();
	}

	/**
	 * ACTION_DOWN and ACTION_MOVE highlight the touched card with its own icon and colors, and
	 * ACTION_UP launches that card's activity. Any other action, such as ACTION_CANCEL, changes
	 * nothing, so a cancelled press stays highlighted until the next onResume.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (v.getId() == R.id.layout_cut_show) {
				imageview_cut.setImageResource(R.drawable.diy_cut_choise_click);
				textview_cut.setTextColor(getResources().getColor(
						R.color.cut_show_color_main));
				textview_cut_desc.setTextColor(getResources().getColor(
						R.color.cut_show_color_desc));
			} else if (v.getId() == R.id.layout_photo_show) {
				imageview_photo
						.setImageResource(R.drawable.diy_picture_choise_click);
				textview_photo.setTextColor(getResources().getColor(
						R.color.photo_show_color_main));
				textview_photo_desc.setTextColor(getResources().getColor(
						R.color.photo_show_color_desc));
			} else if (v.getId() == R.id.layout_lrc_show) {
				imageview_lrc.setImageResource(R.drawable.diy_lrc_choise_click);
				textview_lrc.setTextColor(getResources().getColor(
						R.color.lrc_show_color_main));
				textview_lrc_desc.setTextColor(getResources().getColor(
						R.color.lrc_show_color_desc));
			}

			break;
		// The view that received ACTION_DOWN also gets the ACTION_UP, so the activity starts even
		// if the finger slid off the card before lifting.
		case MotionEvent.ACTION_UP:
			if (v.getId() == R.id.layout_cut_show) {
				startActivity(new Intent(mContext,
						LocalOnlineChosiceActivity.class));
			} else if (v.getId() == R.id.layout_photo_show) {
				startActivity(new Intent(mContext, MakePostCardActivity.class));
			} else if (v.getId() == R.id.layout_lrc_show) {
				startActivity(new Intent(mContext, LyricShowActivity.class));
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (v.getId() == R.id.layout_cut_show) {
				imageview_cut.setImageResource(R.drawable.diy_cut_choise_click);
				textview_cut.setTextColor(getResources().getColor(
						R.color.cut_show_color_main));
				textview_cut_desc.setTextColor(getResources().getColor(
						R.color.cut_show_color_desc));
			} else if (v.getId() == R.id.layout_photo_show) {
				imageview_photo
						.setImageResource(R.drawable.diy_picture_choise_click);
				textview_photo.setTextColor(getResources().getColor(
						R.color.photo_show_color_main));
				textview_photo_desc.setTextColor(getResources().getColor(
						R.color.photo_show_color_desc));
			} else if (v.getId() == R.id.layout_lrc_show) {
				imageview_lrc.setImageResource(R.drawable.diy_lrc_choise_click);
				textview_lrc.setTextColor(getResources().getColor(
						R.color.lrc_show_color_main));
				textview_lrc_desc.setTextColor(getResources().getColor(
						R.color.lrc_show_color_desc));
			}

			break;

		default:
			break;
		}
		// Returning false leaves the event unconsumed. The view's own click handling then still
		// runs, which is how onClick is reached.
		return false;
	}

	/**
	 * Only the exit icon acts here. Card taps also arrive, but launching is done in onTouch, so
	 * the card branches are empty.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_cut_show) {

		} else if (v.getId() == R.id.layout_photo_show) {

		} else if (v.getId() == R.id.layout_lrc_show) {

		} else if (v.getId() == R.id.imageview_exit) {
			finish();
		}
	}

	/**
	 * Deletes only the plain files directly inside the background music directory; subdirectories
	 * and their contents stay. listFiles gives null for an unreadable directory, and that case and
	 * an empty directory both return early. For example, a directory holding a.mp3 and a folder
	 * tmp loses only a.mp3.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		File recordFile = new File(Settings.getBgMusicPath(mContext));
		if (recordFile.isDirectory()) {
			File[] childFile = recordFile.listFiles();
			if (childFile == null || childFile.length == 0) {
				return;
			}
			for (File f : childFile) {
				if (f.isFile()) {
					f.delete();
				}
			}
		}
	}

	/**
	 * Uses the same plain-file rule as onDestroy, applied to the recording directory. It runs on
	 * every onCreate, so files recorded during an earlier visit are removed before this screen is
	 * used.
	 */
	private void clearDir() {
		File recordFile = new File(Settings.getRecordingPath(this));
		if (recordFile.isDirectory()) {
			File[] childFile = recordFile.listFiles();
			if (childFile == null || childFile.length == 0) {
				return;
			}
			for (File f : childFile) {
				if (f.isFile()) {
					f.delete();
				}
			}
		}
	}

	@TargetApi(19)
	public void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
}
