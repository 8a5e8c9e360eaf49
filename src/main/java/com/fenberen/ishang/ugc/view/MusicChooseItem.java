/*
 * Music picker row that shows a ring's name, singer picture, network flag and tag icons, and
 * reacts to player callbacks. setData fills the text and images. addLabels builds the tag icons
 * and sets tagNum, and setName uses tagNum to limit the name width, so the width follows the last
 * addLabels call made before setData. openPlayer, updateAuto, updateProgress and closePlayer
 * switch between the loading spinner, the circular progress and the play or stop icon. They keep
 * data.isShowing and data.progressPercent up to date. The choose button posts a ChooseRingEvent
 * for the bound ring.
 */
package com.fenberen.ishang.ugc.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.NetConfig;
import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.imusic.element.RingTag;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.discovery.itemview.CircleProgress;
import com.fenberen.ishang.event.ChooseRingEvent;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.ugc.itemdata.MusicChooseItemData;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.FileUtils;
import com.fenberen.ishang.util.FrescoUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class MusicChooseItem extends ItemBase implements View.OnClickListener {
	private MusicChooseItemData data;
	public View contentLay;
	
	public View internetFlag;
	private LinearLayout labelLay;
	public View showingCover;
	public View chooseBtn;
	public ImageView playBtn;
	private TextView itemName, itemSinger;
	private SimpleDraweeView singerPic;
	public CircleProgress progress;
	private ProgressBar progressBar;
	/**
	 * Entry count of the last list given to addLabels, or 0 after a null list; setName reserves
	 * width per tag from it.
	 */
	int tagNum = 0;
	public MusicChooseItem(Context context) {
		super(context);
		View.inflate(context, R.layout.music_choose_item, this);
		findViews();
		initEvent();
	}

	private void findViews() {
		itemName = (TextView) findViewById(R.id.music_choose_item_name);
		itemSinger = (TextView)findViewById(R.id.music_choose_item_singer);
		internetFlag = findViewById(R.id.music_choose_item_internet_flag);
		playBtn = (ImageView) findViewById(R.id.music_choose_item_play_btn);
		progress = (CircleProgress) findViewById(R.id.music_choose_item_play_progress);
		progressBar = (ProgressBar) findViewById(R.id.music_choose_item_progress);
		labelLay = (LinearLayout) findViewById(R.id.music_choose_item_labels);
		contentLay = findViewById(R.id.music_choose_item_content_lay);
		singerPic = (SimpleDraweeView) findViewById(R.id.singer_pic);
		showingCover = findViewById(R.id.showing_cover);
		chooseBtn =  findViewById(R.id.choose_btn);
	}
	private void initEvent() {
		playBtn.setOnClickListener(this);
		contentLay.setOnClickListener(this);
		chooseBtn.setOnClickListener(this);
	}

	@Override
	public void setData(Object mData) {
		if (mData != null) {
			this.data = (MusicChooseItemData) mData;
			initMusicInfo();
		}
	}

	private void initMusicInfo() {
		Ring ring = this.data.ring;
		if (ring != null) {
			// 音乐库名称
			this.setName(ring.resName);
			setSingerPic(ring.pic);
			itemSinger.setText(ring.singer);
			// Only an internetRingFlag of 1 shows the network badge; a null flag hides it.
			if(data.ring.flag != null && data.ring.flag.internetRingFlag == 1){
				//网络铃声
				internetFlag.setVisibility(View.VISIBLE);
			} else {
				//非网络铃声
				internetFlag.setVisibility(View.GONE);
			}
		}
	}
	private void setSingerPic(String data) {
		if(!TextUtils.isEmpty(data)){
			FrescoUtil.loadResizeImg(singerPic,data, AppUtils.dip2px(56), AppUtils.dip2px(56));
		}else{
			singerPic.setImageURI("");
		}
	}
	
	/**
	 * A null list resets the count and removes the old label views. A non-null list clears and
	 * rebuilds them, and its size counts null entries that addLabel skips.
	 */
	public void addLabels(List<RingTag> labels){
		if(labels == null){
			labelLay.removeAllViews();
			tagNum = 0;
		} else {
			labelLay.removeAllViews();
			for(RingTag label : labels){
				addLabel(label);
			}
			tagNum = labels.size();
		}
	}
	
	private void addLabel(RingTag label){
		if(label != null){
			try {
				ImageView iv = new ImageView(getContext());
				// Each tag icon is 25 by 14 dp with a 7dp right gap.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dip2px(25),AppUtils.dip2px(14));
				lp.setMargins(0, 0, AppUtils.dip2px(7), 0);
				iv.setImageBitmap(getTagBmp(label.name));
				labelLay.addView(iv, lp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Looks up the tagBmps cache by tag name. On a miss it decodes "tags/<name>.png" from assets
	 * and caches the result. If the asset cannot be opened, the call returns null and nothing is
	 * cached. The stream is closed in finally on both paths.
	 */
	private Bitmap getTagBmp(String tagName){
		Bitmap bmp = tagBmps.get(tagName);
		if(bmp == null){
			InputStream is = null;
			try {
				is = getResources().getAssets().open("tags/" + tagName + ".png");
				bmp = BitmapFactory.decodeStream(is);
				tagBmps.put(tagName, bmp);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				FileUtils.close(is);
			}
		}
		return bmp;
	}

	public void setName(String name) {
		itemName.setText(name);
		// The width is screenWidth from config, or 720 if unset, minus 83dp, minus 32dp per tag.
		// If dip2px(83) is 166 and dip2px(32) is 64, two tags give 720 - 166 - 128 = 426px.
		final int TOP_LAY_WIDTH = NetConfig.getIntConfig("screenWidth",720) - AppUtils.dip2px(83);
		itemName.setMaxWidth(TOP_LAY_WIDTH - AppUtils.dip2px(16 + 16) * tagNum);
	}

	@Override
	public byte getType() {
		return 43;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.music_choose_item_content_lay:
		case R.id.music_choose_item_play_btn:
			if(clickAble()){
				playOrPause();
			}
			break;
		case R.id.choose_btn:
			// The event carries the ring bound to this row, whatever its play state.
			EventBus.getDefault().post(new ChooseRingEvent(data.ring));
			break;
		default:
			break;
		}
	}
	
	@Override
	public void updateProgress(int percent) {
		// Progress updates mean playback is running, so the stop icon is shown and the spinner
		// hidden.
		playBtn.setImageResource(R.drawable.btn_songliststop);
		setPlayProgress(percent);
		hiddenLoadProgress();
	}
	@Override
	public void openPlayer(int position) {
		// Setting isShowing lets updateAuto act on this row. If the player is already playing, the
		// stop icon shows at once; otherwise the spinner waits for playback.
		data.isShowing = true;
		if (PlayerManager.getInstance().isPlaying()) {
			playBtn.setImageResource(R.drawable.btn_songliststop);
			hiddenLoadProgress();
		} else {
			showLoadProgress();
		}
		contentLay.setBackgroundColor(Color.parseColor("#0f0f0e"));
		showingCover.setVisibility(View.VISIBLE);
		chooseBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void closePlayer() {
		// Progress resets to 0 in the view and the model. The choose button becomes INVISIBLE
		// rather than GONE, so it keeps its space while the cover is removed.
		setPlayProgress(0);
		data.isShowing = false;
		hiddenLoadProgress();
		pause();
		contentLay.setBackgroundColor(Color.TRANSPARENT);
		showingCover.setVisibility(View.GONE);
		chooseBtn.setVisibility(View.INVISIBLE);
	}

	@Override
	public void openPlayer(int position, boolean showAnimation) {
		openPlayer(position);
	}

	@Override
	public void closePlayer(boolean showAnimation) {
		closePlayer();
	}

	@Override
	public void updateAuto() {
		// Rows that are not open ignore the periodic update.
		if (data.isShowing) {
			PlayerManager playerManager = PlayerManager.getInstance();
			int currTime = playerManager.getCurrentPosition();
			int totalTime = playerManager.getDuration();
			int percent = 0;
			// The percent is computed only for a positive duration with the position not past it,
			// plus one. Position 30000 of 120000 gives 25 + 1 = 26, and a finished track gives
			// 101. currTime * 100 stays within int for positions up to 21474836.
			if (totalTime > 0 && currTime <= totalTime) {
				percent = (currTime * 100) / totalTime;
				percent = percent + 1;
			}
			if (playerManager.isPlaying()) {
				playBtn.setImageResource(R.drawable.btn_songliststop);
				setPlayProgress(percent);
				hiddenLoadProgress();
			} else {
				// When paused, a position above 0 keeps the progress shown; a position of 0 means
				// playback has not started, so the spinner shows. Both cases show the play icon.
				if (currTime > 0) {
					setPlayProgress(percent);
					hiddenLoadProgress();
				} else {
					showLoadProgress();
				}
				playBtn.setImageResource(R.drawable.btn_songlistplay);
			}
		}
	}
	
	public void setPlayProgress(int percent){
		progress.setMainProgress(percent);
		// The percent is stored in the model so the row's progress is kept with its data.
		data.progressPercent = percent;
	}
	@Override
	public void pause() {
		try {
			playBtn.setImageResource(R.drawable.btn_songlistplay);
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void resume() {
		try {
			playBtn.setImageResource(R.drawable.btn_songliststop);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hiddenLoadProgress() {
		progressBar.setVisibility(View.GONE);
	}

	public void showLoadProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

}
