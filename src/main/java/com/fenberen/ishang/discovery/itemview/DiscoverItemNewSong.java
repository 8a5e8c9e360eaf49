/*
 * Shows a row for a new song with its name, singer, listen count, two images and a circular
 * progress. It offers three actions: play or stop, a cring purchase dialog and a ringtone dialog.
 * The constructor casts the Context to FragmentActivity, so the view must be created with one. The
 * player callbacks write isShowing and progressPercent into ItemNewSongData, and setData reapplies
 * progressPercent, so a rebound row shows its last progress.
 */
package com.fenberen.ishang.discovery.itemview;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.IClick;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.discovery.itemdata.ItemNewSongData;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.util.CountlyHelper;

public class DiscoverItemNewSong extends ItemBase implements View.OnClickListener {

	private FragmentActivity context;

	private TextView song, singer, listenTimes;
	private SimpleDraweeView imgBg, playBg;
	private View cring, ring;

	public ImageView playBtn;
	public CircleProgress progress;
	private View progressBar;
	private ItemNewSongData data;

	/**
	 * Row-type code for this view.
	 */
	public byte getType() {
		return 4;
	}

	public DiscoverItemNewSong(Context context) {
		super(context);
		// The cast throws for any other Context; the activity is needed for
		// getSupportFragmentManager and the dialogs.
		this.context = (FragmentActivity) context;

		inflate(context, R.layout.recommend_item_4, this);

		song = (TextView) findViewById(R.id.r_item4_songname);
		singer = (TextView) findViewById(R.id.r_item4_singer);
		listenTimes = (TextView) findViewById(R.id.r_item4_listen_times);

		cring = findViewById(R.id.r_item4_func_setcr);
		ring = findViewById(R.id.r_item4_func_setring);

		imgBg = (SimpleDraweeView) findViewById(R.id.r_item4_imgbg);
		playBg = (SimpleDraweeView) findViewById(R.id.r_item4_playbg);

		playBtn = (ImageView) findViewById(R.id.r_item4_play_btn);
		progress = (CircleProgress) findViewById(R.id.r_item4_play_progress);
		progressBar = findViewById(R.id.r_item4_progress);

		// Only these three views get this listener; playBtn and the row itself get none here.
		playBg.setOnClickListener(this);
		cring.setOnClickListener(this);
		ring.setOnClickListener(this);
	}

	/**
	 * 隐藏播放进度条
	 */
	public void hiddenLoadProgress() {
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * 显示播放进度条
	 */
	public void showLoadProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	public void setSongName(String name) {
		song.setText(name);
	}

	public void setSinger(String sing) {
		singer.setText(sing);
	}

	public void setListenTimes(long times) {
		String t = "";
		// The same 万 rule applies, so 250000 becomes "25万".
		if (times > 99999) {
			t = (times / 10000) + "万";
		} else {
			t += times;
		}
		listenTimes.setText(t);
	}

	public void setImgBg(String url) {
		imgBg.setImageURI(Uri.parse(url));
	}

	public void setPlayBg(String url) {
		playBg.setImageURI(Uri.parse(url));
	}

	/**
	 * This replaces the listener set in the constructor, so onClick's cring case, including its
	 * Countly event, stops running for that view.
	 */
	public void clickSetCring(final IClick click) {
		cring.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				click.doClick();
			}
		});
	}

	public void clickSetRing(final IClick click) {
		ring.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				click.doClick();
			}
		});
	}

	public void setPlayProgress(int persent) {
		progress.setMainProgress(persent);
	}

	@Override
	public void setData(Object obj) {
		if (obj != null) {
			data = (ItemNewSongData) obj;
			// Text and images change only when ring is non-null, and data.catalog must then be set
			// as well. Progress is reapplied in either case.
			if (data.ring != null) {
				setSongName(data.ring.resName);
				setSinger(data.ring.singer);
				setListenTimes(data.catalog.listenCount);
				setImgBg(data.catalog.pic);
				setPlayBg(data.ring.pic);
			}
			setPlayProgress(data.progressPercent);

		}
	}

	@Override
	public void updateProgress(int percent) {
		data.progressPercent = percent;
		// Unlike updateAuto, this always shows the pause icon without asking the player.
		playBtn.setImageResource(R.drawable.new_play_pause);
		setPlayProgress(percent);
		hiddenLoadProgress();
	}

	/**
	 * 自动更新界面UI
	 */
	@Override
	public void updateAuto() {
		// Only the row that openPlayer marked as showing follows the player. For example, 45000 of
		// 90000 gives 50 + 1 = 51, and the guard leaves 0 when the duration is unknown.
		if (data.isShowing) {
			PlayerManager playerManager = PlayerManager.getInstance();
			int currTime = playerManager.getCurrentPosition();
			int totalTime = playerManager.getDuration();
			int percent = 0;
			if (totalTime > 0 && currTime <= totalTime) {
				percent = (currTime * 100 / totalTime) + 1;
			}
			if (playerManager.isPlaying()) {
				playBtn.setImageResource(R.drawable.new_play_pause);
				setPlayProgress(percent);
				hiddenLoadProgress();
			} else {
				// When paused at a position above 0, the progress is kept. At 0, the row is
				// treated as loading.
				if (currTime > 0) {
					setPlayProgress(percent);
					hiddenLoadProgress();
				} else {
					showLoadProgress();
				}
				playBtn.setImageResource(R.drawable.new_play_on);
			}
		}
	}

	/**
	 * 开始播放
	 */
	@Override
	public void openPlayer(int index) {
		showLoadProgress();
		data.isShowing = true;
	}

	/**
	 * 停止播放
	 */
	@Override
	public void closePlayer() {
		playBtn.setImageResource(R.drawable.new_play_on);
		setPlayProgress(0);
		data.progressPercent = 0;
		hiddenLoadProgress();
		data.isShowing = false;
	}

	/**
	 * The flag is ignored; both overloads fall through to the single-argument versions.
	 */
	@Override
	public void openPlayer(final int index, boolean isPlayingBtnUpdate) {
		openPlayer(index);

	}

	@Override
	public void closePlayer(boolean isPlayingBtnUpdate) {
		closePlayer();
	}

	@Override
	public void onClick(View v) {

		if (!clickAble() || data == null) {
			return;
		}

		switch (v.getId()) {
		case R.id.r_item4_playbg:
			// The event is chosen from isShowing before playOrPause from the base changes the
			// playback state.
			if (data.isShowing) {
				// 停止播放
				CountlyHelper.recordEvent(context, "activity_newlist_stop");
			
			} else{
					// 开始播放
					CountlyHelper.recordEvent(context, "activity_newlist_play");
			}
			playOrPause();
			break;
		case R.id.r_item4_func_setcr:
			LocalDialogManager.cringPurchaseDialog(data.ring, context, data.flag_um);
			CountlyHelper.recordEvent(context, "activity_newlist_order");
			break;
		case R.id.r_item4_func_setring:
			DialogManager.showRingtonesDialog(context, data.ring, null, context.getSupportFragmentManager());
			CountlyHelper.recordEvent(context, "activity_newlist_ring");
			break;
		default:
			break;
		}
	}

}
