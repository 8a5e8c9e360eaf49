/*
 * Renders one row of the user's own DIY list. The row shows a name, a date, a "new" marker when
 * the date is today, and an expandable bar with play progress and ring-setting actions. setData
 * binds a DiyProductItemData and restores its expanded state and progress from that object, so row
 * state survives view recycling. The player-facing methods and the animation helpers write
 * isShowing and progressPercent back into the same object. Tapping the content area or the play
 * button calls playOrPause from the base class, but only when clickAble allows it.
 */
package com.fenberen.ishang.mine.diy;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.discovery.itemview.CircleProgress;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.util.AnimaUtil;
import com.fenberen.ishang.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DiyProductItem extends ItemBase implements View.OnClickListener{

	/**
	 * Formats today's date for comparison with the first ten characters of the product date in
	 * setData; one instance is shared by all rows.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
			Locale.CHINA);

	private DiyProductItemData data;
	/**
	 * Kept as FragmentActivity because the ringtone dialog needs its support fragment manager; the
	 * constructor casts, so rows must be created from a FragmentActivity.
	 */
	private FragmentActivity context;
	/** diy名称 */
	private TextView diyName;
	/** diy时间 */
	private TextView diyTime;
	/** 播放按钮 */
	private ImageView playBtn;
	/** 播放进度条 */
	private CircleProgress progress;
	private ProgressBar progressBar;
	/** 点击播放 */
	private View contentLay;
	/** 按钮功能 */
	private View playLay;
	/** 彩铃 */
	private TextView cring;
	/** 铃声 */
	private TextView ring;
	/** new图片 */
	private ImageView diyNew;
	
	public DiyProductItem(Context context) {
		super(context);
		this.context = (FragmentActivity) context;
		LinearLayout.inflate(context, R.layout.mine_diy_item, this);
		diyName = (TextView) findViewById(R.id.diy_name);
		diyTime = (TextView) findViewById(R.id.diy_time);
		playBtn = (ImageView) findViewById(R.id.r_item3_play);
		progress = (CircleProgress) findViewById(R.id.r_item3_play_progress);
		contentLay = findViewById(R.id.r_item3_content_lay);
		playLay = findViewById(R.id.r_item3_function_lay);
		cring = (TextView) findViewById(R.id.r_item3_func_setcr);
		ring = (TextView) findViewById(R.id.r_item3_func_setring);
		progressBar = (ProgressBar) findViewById(R.id.r_item3_progress);;
		diyNew = (ImageView) findViewById(R.id.diy_new);
		
		UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
		// A nonzero mobile source hides the colour-ring action; the user info is read without a
		// null check, so it must already be loaded when a row is built.
		if (userInfo.mobileSource != 0) {
			cring.setVisibility(View.GONE);
		}

		setDefaultOnClick();
	}
	
	@Override
	public byte getType() {
		// Same type code as DiyProductItemData.getType, which pairs this view with that data
		// class.
		return 19;
	}
	
	@Override
	public void setData(Object obj) {
		if (obj != null) {
			data = (DiyProductItemData) obj;
			// Restores the expanded bar from the data object, since a recycled view may still show
			// the previous row's state; the loading spinner stays until the player reports
			// playing.
			if (data.isShowing) {
				playLay.setVisibility(View.VISIBLE);
				setPlayProgress(data.progressPercent);
				if (PlayerManager.getInstance().isPlaying()) {
					hiddenLoadProgress();
				} else {
					showLoadProgress();
				}
			} else {
				playLay.setVisibility(View.GONE);
			}
			if (data.diyProduct != null) {
				diyName.setText(data.diyProduct.diyName);
				diyTime.setText(data.diyProduct.date);

				// Assumes the date string begins with the same yyyy-MM-dd pattern as sdf; the
				// marker shows only when those first ten characters equal today's formatted date.
				String diyDate = data.diyProduct.date.substring(0, 10);
				String current = sdf.format(new Date());
				if (diyDate.equals(current)) {
					diyNew.setVisibility(View.VISIBLE);
				} else {
					diyNew.setVisibility(View.GONE);
				}
			}
		}
	}
	
	@Override
	public void updateProgress(int percent) {
		playBtn.setImageResource(R.drawable.item_play_pause);
		setPlayProgress(percent);
		hiddenLoadProgress();
	}

	@Override
	public void updateAuto() {
		PlayerManager playerManager = PlayerManager.getInstance();
		int currTime = playerManager.getCurrentPosition();
		int totalTime = playerManager.getDuration();
		int percent = 0;
		// Percent is integer progress plus one, e.g. 30000 ms of 60000 ms gives 50 + 1 = 51; with
		// no duration, or a position past it, percent stays 0.
		if (totalTime > 0 && currTime <= totalTime) {
			percent = currTime * 100 / totalTime + 1;
		}

		if (playerManager.isPlaying()) {
			playBtn.setImageResource(R.drawable.item_play_pause);
			setPlayProgress(percent);
			hiddenLoadProgress();
		} else {
			// When paused after playback has started, the last progress is kept; a zero position
			// means the track is still loading, so the spinner stays visible.
			if (currTime > 0) {
				setPlayProgress(percent);
				hiddenLoadProgress();
			} else {
				showLoadProgress();
			}
			playBtn.setImageResource(R.drawable.item_play_on);
		}
	}

	@Override
	public void openPlayer(int position) {
		showPlayLay();
		showLoadProgress();
		// Stored on the data so setData can reopen the bar after the view is recycled.
		data.isShowing = true;
	}

	@Override
	public void closePlayer() {
		hidePlayLay();
		setPlayProgress(0);
		data.isShowing = false;
	}

	@Override
	public void openPlayer(int position, boolean showAnimation) {
		openPlayer(position);
	}

	@Override
	public void closePlayer(boolean showAnimation) {
		closePlayer();
	}
	
	public void setDefaultOnClick() {
		cring.setOnClickListener(this);
		ring.setOnClickListener(this);
		playLay.setOnClickListener(this);
		// The play button and the content area get their own listeners, which check clickAble
		// before toggling playback.
		doClick();
	}
	
	private void doClick() {
		playBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickAble()) {
					playOrPause();
				}
			}
		});
		
		contentLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickAble()) {
					playOrPause();
				}
			}
		});
	}
	
	public void hiddenLoadProgress() {
		progressBar.setVisibility(View.GONE);
	}

	public void showLoadProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}
	
	public void hidePlayLay() {
		playLay.setVisibility(View.GONE);
	}

	public void showPlayLay() {
		playLay.setVisibility(View.VISIBLE);
	}
	
	public void setPlayProgress(int persent) {
		progress.setMainProgress(persent);
		// Also writes the value into the bound data, so setData must have run before any progress
		// update.
		data.progressPercent = persent;
	}
	
	/** 显示功能栏（带动画） */
	public void shownFuncAnima() {
		playLay.setVisibility(View.VISIBLE);
		playLay.startAnimation(AnimaUtil.getInstance().getForgShown());
		data.isShowing = true;
	}
	
	/** 隐藏功能栏（带动画） */
	public void hiddenFuncAnima() {
		// Clears isPlaying as well as isShowing, unlike closePlayer, which clears only isShowing.
		data.isShowing = false;
		data.isPlaying = false;
		playLay.setVisibility(View.GONE);
		playLay.startAnimation(AnimaUtil.getInstance().getForgHidden());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.r_item3_play:
			hiddenFuncAnima();
			PlayerManager.getInstance().release();
			if (data.flag_um != null) {
				AppUtils.onUMengEvent(getContext(),
						"activity_source_online_stop", data.flag_um);
			}
			break;
		case R.id.r_item3_func_setcr:
			LocalDialogManager.diyCringPurchaseDialog(data.diyProduct, context);
			break;
		case R.id.r_item3_func_setring:
			// Setting a ringtone opens the dialog for the bound product, releases the player, and
			// logs a UMeng event when a tracking flag is present.
			DialogManager.showDiyRingtonesDialog(context, data.diyProduct,
					null, context.getSupportFragmentManager());
			PlayerManager.getInstance().release();
			if (data.flag_um != null) {
				AppUtils.onUMengEvent(getContext(),
						"activity_source_set_ring", data.flag_um);
			}
			break;
		default:
			break;
		}
	}

}
