/*
 * Renders one list row for a color ring and runs its inline preview player. The constructor
 * inflates the row layout, looks up its views and wires the click handlers. setData then binds a
 * ColorRingItemData and restores the play panel and progress from its isShowing and
 * progressPercent fields. The player callbacks write that state back into the same data object, so
 * setData must have received non-null data before any of them runs.
 */
package com.fenberen.ishang.mine.cring;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerex.net.imusic.element.RingTag;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.discovery.itemview.CircleProgress;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.FileUtils;
import com.fenberen.ishang.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ColorRingItem extends ItemBase implements View.OnClickListener {
	
	private TextView itemName;
	private TextView itemFav;
	private TextView itemSinger;
	private LinearLayout labelLay;
	
	public ImageView playBtn;
	public CircleProgress progress;
	
	private TextView btnRight;
	
	private View contentLay;
	private View playLay;
	private View leftBlank;
	
	private ProgressBar progressBar;
	
	/**
	 * Bound row model; it also holds the preview state (isShowing, progressPercent) that outlives
	 * this view.
	 */
	private ColorRingItemData data;
	
	public ColorRingItem(Context context) {
		super(context);
		
		inflate(context, R.layout.choose_ring, this);
		
		itemName = (TextView)findViewById(R.id.r_item3_name);
		itemSinger = (TextView) findViewById(R.id.r_item3_singer);
		itemFav = (TextView)findViewById(R.id.r_item3_favourite);
		labelLay = (LinearLayout)findViewById(R.id.r_item3_labels);
		playBtn = (ImageView) findViewById(R.id.r_item3_play);
		progress = (CircleProgress) findViewById(R.id.r_item3_play_progress);
		
		contentLay = findViewById(R.id.r_item3_content_lay);
		playLay = findViewById(R.id.r_item3_function_lay);
		
		progressBar = (ProgressBar) findViewById(R.id.r_item3_progress);
		btnRight = (TextView)findViewById(R.id.r_item3_listen_lay);
		leftBlank = findViewById(R.id.choose_left_blank);
		
		setDefaultOnClick();
	}
	
	@Override
	public byte getType() {
		return (byte)0x10;
	}

	@Override
	public void setData(Object data) {
		// Null data is ignored, which leaves the previous binding and its listeners in place.
		if(data != null){
			this.data = (ColorRingItemData)data;
			if (this.data.isShowing) {
				playLay.setVisibility(View.VISIBLE);
				leftBlank.setVisibility(View.GONE);
				setPlayProgress(this.data.progressPercent);
				// With the panel open, the loading spinner shows until the player reports that it
				// is playing.
				if (PlayerManager.getInstance().isPlaying()) {
					hiddenLoadProgress();
				}else {
					showLoadProgress();
				}
			}else {
				playLay.setVisibility(View.GONE);
				leftBlank.setVisibility(View.VISIBLE);
			}
			UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
			// Without user info the button keeps its current visibility; a nonzero mobileSource
			// hides it.
			if (userInfo != null) {
				if (userInfo.mobileSource != 0) {
					btnRight.setVisibility(View.GONE);
				}else {
					btnRight.setVisibility(View.VISIBLE);
				}
			}
			// A caller-supplied listener replaces the toast listener set in the constructor, and
			// the tag gives that listener this row's data.
			if (this.data.onClick != null) {
				btnRight.setTag(this.data);
				btnRight.setOnClickListener(this.data.onClick);
			}
			if (this.data.btnTxt != null) {
				btnRight.setText(this.data.btnTxt);
			}
			// A ring marked default gets a grey, disabled button and any other ring gets an
			// enabled red-bordered one, so a reused row resets both looks.
			if (this.data.colorRing != null && this.data.colorRing.isDefault) {
			    btnRight.setText("当前默认");
                btnRight.setTextColor(Color.parseColor("#555555"));
                btnRight.setBackgroundResource(R.drawable.btn_default);
                btnRight.setEnabled(false);
			}else{
	            btnRight.setText("使用");
	            btnRight.setTextColor(Color.parseColor("#f45463"));
	            btnRight.setBackgroundResource(R.drawable.btn_red_border);
	            btnRight.setEnabled(true);
			}
			if(this.data.colorRing != null){
				addLabels(this.data.colorRing.tag);
				setName(this.data.colorRing.resName);
				setSinger(this.data.colorRing.singer);
				setFavourite(this.data.colorRing.faviorCount+"");
			}
		}
	}

	/**
	 * Called with progress from the player: shows the pause icon, stores the percentage and
	 * removes the spinner.
	 */
	@Override
	public void updateProgress(int progress) {
		playBtn.setImageResource(R.drawable.item_play_pause);
		setPlayProgress(progress);
		hiddenLoadProgress();
	}

	/**
	 * Opens the play panel, marks the data as showing, and shows the spinner until the player is
	 * playing.
	 */
	@Override
	public void openPlayer(int playProgress) {
		showPlayLay();
		data.isShowing = true;
		if (PlayerManager.getInstance().isPlaying()) {
			hiddenLoadProgress();
		}else {
			showLoadProgress();
		}
	}

	/**
	 * Hides the panel and resets the stored progress to 0, so a later setData draws an empty
	 * circle.
	 */
	@Override
	public void closePlayer() {
		hidePlayLay();
		setPlayProgress(0);
		data.isShowing = false;
	}

	/**
	 * Both overloads ignore isPlaying and delegate to the single-argument versions.
	 */
	@Override
	public void openPlayer(int playProgress, boolean isPlaying) {
		openPlayer(playProgress);
	}

	@Override
	public void closePlayer(boolean isPlaying) {
		closePlayer();
	}

	/**
	 * Refreshes an open row from PlayerManager's current position and duration.
	 */
	@Override
	public void updateAuto() {
		if (data.isShowing) {
			PlayerManager pm = PlayerManager.getInstance();
			int currTime = pm.getCurrentPosition();
			int totalTime = pm.getDuration();
			int persent = 0;
			if (totalTime > 0) {
				if (currTime <= totalTime) {
					// The percentage is rounded down plus one: 3000 of 10000 ms gives 30 + 1 = 31.
					// A position past the duration, or a zero duration, leaves 0.
					persent = (currTime * 100 / totalTime) + 1;
				}
			}

			if (pm.isPlaying()) {
				playBtn.setImageResource(R.drawable.item_play_pause);
				setPlayProgress(persent);
				hiddenLoadProgress();
			}else {
				// When not playing, a position above 0 means playback has begun, so progress is
				// shown; at 0 the loading spinner shows instead.
				if (currTime > 0) {
					setPlayProgress(persent);
					hiddenLoadProgress();
				}else {
					showLoadProgress();
				}
				
				playBtn.setImageResource(R.drawable.item_play_on);
			}
		}
	}

	public void setDefaultOnClick(){
		doClick();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	private void doClick() {
		playBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (clickAble()) {
					// A missing zlurl, or one of five characters or fewer, cannot be previewed, so
					// a toast is shown instead of playback.
					if (data.colorRing.zlurl == null || data.colorRing.zlurl.length() <= 5) {
						ToastUtil.showToast("此资源不支持彩铃试听");
						return;
					}
					playOrPause();
				}
			}
		});
		// Tapping the row content behaves exactly like the play button.
		contentLay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (clickAble()) {
					if (data.colorRing.zlurl == null || data.colorRing.zlurl.length() <= 5) {
						ToastUtil.showToast("此资源不支持彩铃试听");
						return;
					}
					playOrPause();
				}
			}
		});
		// Default handler; setData swaps it for data.onClick when one is given.
		btnRight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToastUtil.showToast("设为彩铃:"+data.colorRing.resName);
			}
		});
		
	}
	
	public void addLabels(List<RingTag> tags){
		// The labels already shown are cleared first, also for a null list.
		labelLay.removeAllViews();
		if(tags != null){
			for (RingTag tag : tags) {
				addLabel(tag);
			}
		}
	}
	
	/**
	 * Loads assets/tags/<name>.png once and keeps it in tagBmps. A failed open is logged and
	 * returns null without caching, so the next call retries.
	 */
	private Bitmap getTagBmp(String name){
		Bitmap bmp = tagBmps.get(name);
		InputStream is = null;
		if (bmp == null) {
			try {
				is = getContext().getResources().getAssets().open("tags/"+name+".png");
				bmp = BitmapFactory.decodeStream(is);
				tagBmps.put(name, bmp);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				FileUtils.close(is);
			}
		}
		return bmp;
	}
	/**
	 * Each tag becomes a 25x14 dp image with a 7 dp right gap; null tags are skipped and any error
	 * drops only that label.
	 */
	private void addLabel(RingTag tag) {
		try {
			if(tag != null){
				ImageView iv = new ImageView(getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dip2px(25), AppUtils.dip2px(14));
				lp.setMargins(0, 0, AppUtils.dip2px(7), 0);
				iv.setImageBitmap(getTagBmp(tag.name));
				labelLay.addView(iv, lp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hiddenLoadProgress(){
		progressBar.setVisibility(View.GONE);
	}
	public void showLoadProgress(){
		progressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Collapsed look: white background, with the left spacer in the panel's place. showPlayLay is
	 * the exact inverse.
	 */
	public void hidePlayLay(){
		playLay.setVisibility(View.GONE);
		contentLay.setBackgroundColor(Color.WHITE);
		leftBlank.setVisibility(View.VISIBLE);
	}
	
	public void showPlayLay(){
		playLay.setVisibility(View.VISIBLE);
		contentLay.setBackgroundColor(Color.parseColor("#f2f6f9"));
		leftBlank.setVisibility(View.GONE);
	}
	
	/**
	 * Needs bound data: the value is mirrored into data.progressPercent so that setData can redraw
	 * it.
	 */
	public void setPlayProgress(int persent){
		progress.setMainProgress(persent);
		this.data.progressPercent = persent;
	}
	
	public void setName(String name){
		itemName.setText(name);
	}
	
	public void setSinger(String desc){
		itemSinger.setText(desc);
	}
	
	public void setFavourite(String text){
		itemFav.setText(text);
	}
}
