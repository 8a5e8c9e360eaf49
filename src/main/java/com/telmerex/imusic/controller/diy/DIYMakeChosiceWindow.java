/*
 * Shows the DIY chooser from the diy_chosice_dialog layout with the same three cards as
 * DIYMakeChosiceActivity. Pressing a card highlights it; lifting the finger starts the card's
 * activity with a slide-in transition and sends one event key to both MobclickAgent and
 * CountlyAgent. Tapping the exit icon, layout_window or pop_layout finishes the screen with a
 * slide-out and plays a click sound from a MediaPlayer created in onCreate. onDestroy releases
 * that player, deferring the release until a playing sound ends, then deletes the plain files in
 * the background music directory. clearDir empties the recording directory on each creation.
 */
package com.telmerex.imusic.controller.diy;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.record.Settings;
import com.telmerex.imusic.utils.CountlyAgent;
import com.fenberen.imusicdiy.R;
import com.welnodor.activity.cat.MakePostCardActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class DIYMakeChosiceWindow extends FragmentActivity implements
		View.OnClickListener, View.OnTouchListener {

	private ImageView imageview_exit;
	private LinearLayout layout_cut_show;
	private ImageView imageview_cut;
	private TextView textview_cut;

	private LinearLayout layout_photo_show;
	private ImageView imageview_photo;
	private TextView textview_photo;

	private LinearLayout layout_lrc_show;
	private ImageView imageview_lrc;
	private TextView textview_lrc;

	/**
	 * Clicking either of these layouts closes the screen, the same as clicking the exit icon.
	 */
	private RelativeLayout layout_window;
	private LinearLayout pop_layout;

	/**
	 * Created in onCreate from R.raw.diy_click_sound, started when the screen is dismissed, and
	 * released and set to null in onDestroy.
	 */
	private MediaPlayer mediaPlayer;

	private int resId;
	Context mContext = null;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diy_chosice_dialog);
		resId = this.getIntent().getIntExtra("ResId", -1);
		mContext = this;
		// MediaPlayer.create returns a player that is already prepared, so the later start() needs
		// no prepare call.
		mediaPlayer = MediaPlayer.create(mContext, R.raw.diy_click_sound);
		initView();
		clearDir();// 清除录音目录下的文件
		DIYManager.getInstance().addActivity(this);
	}

	private void initView() {
		layout_cut_show = (LinearLayout) findViewById(R.id.layout_cut_show);
		layout_photo_show = (LinearLayout) findViewById(R.id.layout_photo_show);
		layout_lrc_show = (LinearLayout) findViewById(R.id.layout_lrc_show);
		pop_layout = (LinearLayout) findViewById(R.id.pop_layout);
		layout_window = (RelativeLayout) findViewById(R.id.layout_window);
		
		imageview_exit = (ImageView) findViewById(R.id.imageview_exit);
		imageview_lrc = (ImageView) findViewById(R.id.imageview_lrc);
		imageview_photo = (ImageView) findViewById(R.id.imageview_photo);
		imageview_cut = (ImageView) findViewById(R.id.imageview_cut);
		textview_cut = (TextView) findViewById(R.id.textview_cut);
		textview_photo = (TextView) findViewById(R.id.textview_photo);
		textview_lrc = (TextView) findViewById(R.id.textview_lrc);
        
		// Clicks on the outer layouts go to onClick so that taps outside the cards dismiss the
		// screen. The cards' click branches do nothing, because launching happens in onTouch.
		pop_layout.setOnClickListener(this);
		layout_cut_show.setOnClickListener(this);
		layout_photo_show.setOnClickListener(this);
		layout_lrc_show.setOnClickListener(this);
		imageview_exit.setOnClickListener(this);
		layout_window.setOnClickListener(this);
		layout_cut_show.setOnTouchListener(this);
		layout_photo_show.setOnTouchListener(this);
		layout_lrc_show.setOnTouchListener(this);
		
	}

	/**
	 * The text keeps each card's own color in both states because onTouch sets the same colors.
	 * Only the icon changes to mark a pressed card.
	 */
	@Override
	protected void onResume() {
		imageview_cut.setImageResource(R.drawable.diy_cut_show);
		imageview_photo.setImageResource(R.drawable.diy_picture_show);
		imageview_lrc.setImageResource(R.drawable.diy_lrc_show);
		textview_cut.setTextColor(getResources().getColor(
				R.color.cut_show_color_main));
		textview_photo.setTextColor(getResources().getColor(
				R.color.photo_show_color_main));
		textview_lrc.setTextColor(getResources().getColor(
				R.color.lrc_show_color_main));
		super.onResume();
	}

	/**
	 * ACTION_DOWN and ACTION_MOVE swap in the card's pressed icon, and ACTION_UP launches the
	 * card's activity. Other actions change nothing, so the pressed icon stays until onResume.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (v.getId() == R.id.layout_cut_show) {
				imageview_cut.setImageResource(R.drawable.diy_cut_choise_click);
				textview_cut.setTextColor(getResources().getColor(
						R.color.cut_show_color_main));
			} else if (v.getId() == R.id.layout_photo_show) {
				imageview_photo
						.setImageResource(R.drawable.diy_picture_choise_click);
				textview_photo.setTextColor(getResources().getColor(
						R.color.photo_show_color_main));
			} else if (v.getId() == R.id.layout_lrc_show) {
				imageview_lrc.setImageResource(R.drawable.diy_lrc_choise_click);
				textview_lrc.setTextColor(getResources().getColor(
						R.color.lrc_show_color_main));
			} 
			break;
		case MotionEvent.ACTION_UP:
			if (v.getId() == R.id.layout_cut_show) {
                startActivity(new Intent(mContext,LocalOnlineChosiceActivity.class));
				// Called right after startActivity, this applies the slide-in to the new screen
				// and the alpha-out to this one.
				overridePendingTransition(R.anim.kkmusic_slide_below_in,R.anim.kkmusic_alpha_out);
				// Each card sends the same key to both analytics calls, so renaming a key means
				// changing both lines.
				MobclickAgent.onEvent(mContext, "activity_diy_ring");
				CountlyAgent.onEvent(mContext, "activity_diy_ring");				
			} else if (v.getId() == R.id.layout_photo_show) {
				startActivity(new Intent(mContext,MakePostCardActivity.class));
				overridePendingTransition(R.anim.kkmusic_slide_below_in,R.anim.kkmusic_alpha_out);
				MobclickAgent.onEvent(mContext, "activity_diy_slide");
				CountlyAgent.onEvent(mContext, "activity_diy_slide");
			} else if (v.getId() == R.id.layout_lrc_show) {
				startActivity(new Intent(mContext, LyricShowActivity.class));
				overridePendingTransition(R.anim.kkmusic_slide_below_in,R.anim.kkmusic_alpha_out);
				MobclickAgent.onEvent(mContext, "activity_diy_lyric");
				CountlyAgent.onEvent(mContext, "activity_diy_lyric");
			} 
			break;
		case MotionEvent.ACTION_MOVE:
			if (v.getId() == R.id.layout_cut_show) {
				imageview_cut.setImageResource(R.drawable.diy_cut_choise_click);
				textview_cut.setTextColor(getResources().getColor(
						R.color.cut_show_color_main));
			} else if (v.getId() == R.id.layout_photo_show) {
				imageview_photo
						.setImageResource(R.drawable.diy_picture_choise_click);
				textview_photo.setTextColor(getResources().getColor(
						R.color.photo_show_color_main));
			} else if (v.getId() == R.id.layout_lrc_show) {
				imageview_lrc.setImageResource(R.drawable.diy_lrc_choise_click);
				textview_lrc.setTextColor(getResources().getColor(
						R.color.lrc_show_color_main));
			} 
			
			break;

		default:
			break;
		}
		// The event is not consumed, so the view's click handling still runs and onClick receives
		// the tap.
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_cut_show) {
			
		} else if (v.getId() == R.id.layout_photo_show) {

		} else if (v.getId() == R.id.layout_lrc_show) {

		} else if (v.getId() == R.id.imageview_exit || v.getId() == R.id.layout_window || v.getId() == R.id.pop_layout) {
			finish();
			// Called after finish, this sets the exit animation. The sound starts after finish, so
			// onDestroy can arrive while it is still playing.
			overridePendingTransition(R.anim.kkmusic_slide_below_in,R.anim.kkmusic_slide_below_out);
			mediaPlayer.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A playing sound is not cut off: the release waits for the completion callback. Otherwise
		// the player is released at once. The field is nulled in both cases.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
			} else {
				mediaPlayer.release();
			}
			mediaPlayer = null;
		}
		// Uses the same plain-file cleanup as DIYMakeChosiceActivity.onDestroy. It runs after the
		// player is handled, so its early return on an empty directory cannot skip the release.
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
	 * Deletes only the plain files directly in the recording directory and returns early when
	 * listFiles gives null or an empty array. Because it runs on every onCreate, older recordings
	 * are gone before a new choice is made.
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

	/**
	 * Sets or clears FLAG_TRANSLUCENT_STATUS alone and keeps the other window flags. The change
	 * applies only after the params go back through setAttributes.
	 */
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
