/*
 * Shows a row for a hot catalog with its name, listen count, play time and background image. When
 * the catalog carries a playable URL, it also shows a play button, a circular progress and a
 * loading indicator. setData sets the static state from ItemHotData. Outside callers drive
 * openPlayer, updateAuto, updateProgress and closePlayer to keep the icon and progress in step
 * with PlayerManager, and these write isShowing and progressPercent back into the shared data
 * object. Clicks toggle playback from the button, open an H5 page or the detail page from the
 * background, and open the detail page from the rest of the row.
 */
package com.fenberen.ishang.discovery.itemview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.music.Status;
import com.telmerex.music.service.MusicPlayerServiceManager;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.discovery.itemdata.ItemHotData;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;

public class DiscoverItemHot extends ItemBase implements View.OnClickListener {

	private TextView name;
	private TextView hotCount;
	private TextView time;
	private SimpleDraweeView imgBg;
	public CircleProgress progress;
	private ImageView playBtn;
	private View progressBar;

	private ItemHotData data;

	/**
	 * Row-type code for this view.
	 */
	public byte getType() {
		return 6;
	}

	public DiscoverItemHot(final Context context) {
		super(context);

		inflate(context, R.layout.recommend_item_6, this);

		time = (TextView) findViewById(R.id.r_item6_time);// 歌曲时长
		hotCount = (TextView) findViewById(R.id.r_item6_hotcount);// 收听次数
		name = (TextView) findViewById(R.id.r_item6_name);
		imgBg = (SimpleDraweeView) findViewById(R.id.r_item6_imgbg);// 背景
		// The whole row listens too; a click on a child with no listener of its own reaches the
		// default case of onClick.
		setOnClickListener(this);
		playBtn = (ImageView) findViewById(R.id.r_item6_play_btn);// 播放按钮
		playBtn.setOnClickListener(this);
		imgBg.setOnClickListener(this);
		progress = (CircleProgress) findViewById(R.id.r_item6_play_progress);
		progressBar = findViewById(R.id.r_item6_progress);// 进度条
	}

	public void setHotName(String name) {
		this.name.setText(name);
	}

	public void setHotCount(String num) {
		hotCount.setText(num);
	}

	public void setImgBg(String url) {
		imgBg.setImageURI(Uri.parse(url));
	}

	@Override
	public void setData(Object obj) {
		if (obj != null) {
			data = (ItemHotData) obj;
			setHotName(data.catalog.resName);
			long num = data.catalog.listenCount;
			// Counts above 99999 are shown in units of 万 (ten thousand), truncated, so 123456
			// becomes "12万" and 99999 stays "99999".
			if (num > 99999) {
				setHotCount((num / 10000) + "万");
			} else {
				setHotCount(num + "");
			}
			setImgBg(data.catalog.pic);
			// turnToMS also hides the time view when fullResPlaytime is missing.
			time.setText(turnToMS(data.catalog.property.get("fullResPlaytime")));// 歌曲时长
			String pUrl = data.catalog.property.get("fullResUrl");
			// Only a URL longer than 10 characters counts as playable; otherwise the whole play
			// layout is hidden.
			if (pUrl != null && pUrl.length() > 10) {
				findViewById(R.id.r_item6_playlay).setVisibility(View.VISIBLE);
				// The data flag decides whether this row is playing; while it is, the icon follows
				// PlayerManager.isPause.
				if (data.isPlaying) {
					progress.setVisibility(View.VISIBLE);
					if (PlayerManager.getInstance().isPause) {
						playBtn.setImageResource(R.drawable.new_play_on);
					} else {
						playBtn.setImageResource(R.drawable.new_play_pause);
					}
				} else {
					progress.setVisibility(View.GONE);
					playBtn.setImageResource(R.drawable.new_play_on);
					hiddenLoadProgress();
				}
			} else {
				findViewById(R.id.r_item6_playlay).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 将秒数转换为 mm:ss
	 */
	private String turnToMS(String theTime) {
		// For example, "125" gives min 2 and s 5, which becomes "02:05". Minutes are not capped,
		// so "6000" gives "100:00". A non-numeric string returns "00:00" but leaves the view
		// visible.
		int min;
		int s;
		String mStr="00";
		String sStr="00";
		try {
			if (theTime == null) {
				time.setVisibility(View.GONE);
				return "00:00";
			}
			time.setVisibility(View.VISIBLE);
			min = Integer.valueOf(theTime);
			s = min % 60;
			min = min / 60;
			 mStr = min < 10 ? 0 + "" + min : min + "";
			 sStr=s < 10 ? 0 + "" + s : s + "";
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return "00:00";

		}
		return mStr + ":" + sStr;

	}

	@Override
	public void onClick(View v) {

		// Clicks are ignored while the base clickAble() is false or before any data is bound.
		if (!clickAble() || data == null) {
			return;
		}

		switch (v.getId()) {

		case R.id.r_item6_play_btn:
			// When openPlayer has marked this row as showing, the button acts on the live player
			// by its status: started pauses, paused resumes, preparing does nothing, and any other
			// status replays this item. Otherwise playback starts at this item's index in
			// listDatas.
			if (data.isShowing) {
				// 正在播放
				Status playerStatus = MusicPlayerServiceManager.getPlayerStatus();
				PlayerManager playManager = PlayerManager.getInstance();
				if (playerStatus == Status.started) {
					playBtn.setImageResource(R.drawable.new_play_on);
					// 暂停音乐
					playManager.pause();
				} else if (playerStatus == Status.paused) {
					playBtn.setImageResource(R.drawable.new_play_pause);
					playManager.start();
				} else if (playerStatus == Status.preparing) {
					// 正在准备中
					;
				} else if (data != null) {
					// 开始播放音乐
					playManager.playRing(listDatas, listDatas.indexOf(data));
				}
			} else {
				PlayerManager.getInstance().playRing(listDatas, listDatas.indexOf(data));
			}
			break;
		case R.id.r_item6_imgbg:
			if (data.catalog != null) {
				try {
					// A non-empty h5url opens a web page titled by h5title, or by resName if that
					// is empty. Without it, the detail page opens and a UMeng event is logged.
					if (data.catalog != null && data.catalog.property != null && !TextUtils.isEmpty(data.catalog.property.get("h5url"))) {
						String title = data.catalog.property.get("h5title");
						if (TextUtils.isEmpty(title)) {
							title = data.catalog.resName;
						}
						ActivityFuncManager.runtoWebActivty(getContext(), title, data.catalog.property.get("h5url"));
					} else {
						ActivityFuncManager.runtoHotDetail(getContext(), data.catalog.toJSON(null).toString(), data.flag_um);
						AppUtils.onUMengEvent(getContext(), "activity_topic", data.flag_um);
					}
					// The int sum is computed before the string joins, so index 2 with name "Top"
					// and id 77 gives "3_Top_77".
					CountlyHelper.recordEvent(getContext(), "activity_banner", listDatas.indexOf(data) + 1 + "_" + data.catalog.resName + "_" + data.catalog.resId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			if (data != null && data.catalog != null) {
				ActivityFuncManager.runtoHotDetail(getContext(), data.catalog.toJSON(null).toString(), data.flag_um);
				AppUtils.onUMengEvent(getContext(), "activity_topic", data.flag_um);

			}
			break;
		}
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

	/**
	 * 播放进度
	 */
	public void setPlayProgress(int persent) {
		// This also stores the percent in data, so data must already be bound.
		progress.setMainProgress(persent);
		data.progressPercent = persent;
	}

	/**
	 * 自动更新界面UI
	 */
	@Override
	public void updateAuto() {
		super.updateAuto();
		PlayerManager playerManager = PlayerManager.getInstance();
		int currtime = playerManager.getCurrentPosition();
		int totaltime = playerManager.getDuration();
		if (playerManager.isPlaying()) {
			//播放中
			progress.setVisibility(View.VISIBLE);
			playBtn.setImageResource(R.drawable.new_play_pause);
			// The guard avoids a division by zero and values past the end. For example, 30000 of
			// 60000 gives 50 + 1 = 51, and position 0 shows 1.
			if (totaltime == 0 || currtime > totaltime) {
			} else {
					setPlayProgress((currtime * 100 / totaltime) + 1);
			}
			hiddenLoadProgress();
		} else {
			// When paused at a position above 0, the row keeps its progress. At position 0,
			// playback counts as still loading, so the spinner is shown.
			if (currtime > 0) {
				progress.setVisibility(View.VISIBLE);
				if (totaltime == 0 || currtime > totaltime) {
				} else {
						setPlayProgress((currtime * 100 / totaltime) + 1);
				}
				hiddenLoadProgress();
			} else {
				showLoadProgress();
			}
			playBtn.setImageResource(R.drawable.new_play_on);
		}
	}

	/**
	 * 播放进度更新
	 */
	@Override
	public void updateProgress(int percent) {
		data.progressPercent = percent;
		setPlayProgress(percent);
		// The icon is taken from the live player state rather than assumed from the callback.
		if (PlayerManager.getInstance().isPlaying()) {
			playBtn.setImageResource(R.drawable.new_play_pause);
		} else {
			playBtn.setImageResource(R.drawable.new_play_on);
		}
		hiddenLoadProgress();
	}

	/**
	 * 开始播放
	 */
	@Override
	public void openPlayer(int index) {
		showLoadProgress();
		progress.setVisibility(View.VISIBLE);
		// Setting isShowing makes the next button click act on the current player instead of
		// starting this item again.
		data.isShowing = true;
	}

	/**
	 * 停止播放
	 */
	@Override
	public void closePlayer() {
		playBtn.setImageResource(R.drawable.new_play_on);
		// setPlayProgress(0) already stores 0 in data.progressPercent.
		setPlayProgress(0);
		data.progressPercent = 0;
		data.isShowing = false;
		hiddenLoadProgress();
	}

}
