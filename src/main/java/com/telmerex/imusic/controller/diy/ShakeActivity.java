/*
 * Fetches a random DIY ringtone from the server on each accepted shake and shows its owner, avatar
 * and title in a player card. It streams the track with MediaPlayer and offers to set it as an
 * alarm tone or a ring-back tone. An accepted shake stops the shake listener, vibrates, plays a
 * short sound and calls getData, and one second later the listener is re-enabled. A successful
 * getData stores the response in cmd, which the play button, alarm and ring-back handlers read
 * later. Playback goes through play and stop, with crHander polling the position once a second for
 * the round progress bar. Alarm-tone setting downloads the file on a worker thread and reports
 * back through downloadHandler.
 */
package com.telmerex.imusic.controller.diy;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.ShakeListener.OnShakeListener;
import com.telmerex.imusic.controller.diy.crdiy_0.FullScreenTransProgressDlg;
import com.telmerex.imusic.controller.diy.crdiy_0.util.BitmapUtil;
import com.telmerex.imusic.controller.diy.record.PTTJDownLoadUtil;
import com.telmerex.imusic.controller.diy.record.Settings;
import com.telmerex.imusic.controller.diy.tools.CircleImageView;
import com.telmerex.imusic.controller.diy.tools.CrDIYCutManager;
import com.telmerex.imusic.controller.diy.tools.DiyCompletedDialogHelper;
import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.imusic.controller.diy.utils.DialogManager;
import com.telmerex.imusic.controller.diy.utils.DialogManager.IClickListener;
import com.telmerex.imusic.controller.diy.utils.EventHelper;
import com.telmerex.imusic.controller.diy.utils.FunctionUtil;
import com.telmerex.imusic.controller.diy.utils.QLAsyncImage;
import com.telmerex.imusic.controller.diy.utils.QLAsyncImage.ImageCallback;
import com.telmerex.imusic.controller.diy.utils.SettingManager;
import com.telmerex.imusic.controller.diy.view.RoundProgressBar;
import com.telmerex.imusic.utils.CountlyAgent;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdCrDiyGetRandom;
import com.telmerex.net.imusic.CmdCrDiyIsOpen;
import com.telmerex.net.util.NetworkUtil;
import com.fenberen.imusicdiy.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

public class ShakeActivity extends Activity implements OnClickListener{
	/**
	 * 摇晃传感器
	 */
	ShakeListener mShakeListener = null; 
	/** 震动器 */
	Vibrator mVibrator;
	/**
	 * Both flags are written only by mUserPermissionHandler, and only when the open check delivers
	 * what == 0; until then they keep their default false.
	 */
	private boolean isOpenCr;
	private boolean isOpenDiy;
	
	private AudioManager mAm;
	/**
	 * Used only for the shake sound; it is released in onDestroy.
	 */
	private SoundPool sp;
	private int shakeSoundId;//声音
	
	
	private RelativeLayout mImgUp;//摇一摇Up图片
	private RelativeLayout mImgDn;//摇一摇Dn图片
	private RelativeLayout title_ll;
	private TextView crCounts,goodCounts,diyShare;
	private TextView shakeText;
	private ImageView backBtn;
	private View playLayout;
	private CircleImageView userImg;
	private TextView userName;
	private TextView songName;
	private ImageView playImg;
	private RoundProgressBar playingpb;
	/**
	 * Replaced on every successful shake, so the play, alarm and ring-back actions always act on
	 * the most recently fetched track.
	 */
	private CmdCrDiyGetRandom cmd;
	
	private QLAsyncImage asyncImage;
	/**
	 * The default avatar is decoded and scaled to a 60dp square once, then reused as the
	 * placeholder for every fetched track.
	 */
	private Bitmap bm;
	private View layoutPlay;
	private ProgressBar progressbar;
	private PTTJDownLoadUtil downloadUtil;//下载工具
	/**
	 * Read by downloadHandler once a download finishes; onClick sets it immediately before
	 * starting the download.
	 */
	private int ringType = RingtoneManager.TYPE_ALARM;//铃音类型
	private FullScreenTransProgressDlg fullScreenTransProgressDlg = null;
	/**
	 * Stamped when the listener is re-enabled, one second after an accepted shake. Because the
	 * next shake also needs a 500 ms gap, accepted shakes are at least about 1.5 s apart.
	 */
	private long lastOnShakeTime;
	private ImageView shakeImg;
	/**
	 * Holds the delayed runnable that re-enables the listener; onPause clears it so the listener
	 * is not restarted while paused.
	 */
	private final Handler shakeHandler = new Handler();

	/**
	 * Asks for lasting focus on the music stream and returns true only when it is granted; play
	 * calls it without checking the result.
	 */
	private boolean requestAudioFocus() {
		int result = mAm.requestAudioFocus(afChangeListener,
				// 请求得到音频焦点
				AudioManager.STREAM_MUSIC,
				// 申请音频管理流为音乐
				AudioManager.AUDIOFOCUS_GAIN);
		// 申请长期获得焦点，一般是这个
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
			return true;
		return false;
	}

	/**
	 * onAudioFocusChange 当音频焦点状况改变时的处理 abandonAudioFocus(
	 * OnAudioFocusChangeListenerl ) 解放音频焦点，必须与requestAudioFocus()成对使用
	 */
	private OnAudioFocusChangeListener afChangeListener = new OnAudioFocusChangeListener() {
		// A permanent loss abandons focus and stops playback. A transient loss, duckable or not,
		// only stops playback and keeps the focus request. Regaining focus does nothing, so
		// playback never resumes by itself.
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS:
				mAm.abandonAudioFocus(afChangeListener);
				stop();
				break;
			case AudioManager.AUDIOFOCUS_GAIN:
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				stop();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The framework requires window features to be requested before content is set, so this
		// must precede setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diy_shake_activity);
		downloadUtil = new PTTJDownLoadUtil(this);
		// The result arrives asynchronously in mUserPermissionHandler.
		DIYManager.getInstance().DiyOpenCheck(this, mUserPermissionHandler);
		DIYManager.getInstance().addActivity(this);
		// Views, the SoundPool and the dialog must exist before the shake callback below can fire,
		// because it uses all of them.
		initView();
		mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE); 
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new OnShakeListener() {
			public void onShake() {
				// isOnlyWifi shows its own toast; a true result drops the shake entirely.
				if(!isOnlyWifi()){
				// Example: if the listener was re-enabled at t = 10000 ms, a shake at 10300 is
				// ignored and a shake at 10500 is accepted.
				if (System.currentTimeMillis() - lastOnShakeTime >= 500) {
					// Swaps in the frame animation; both getData callbacks stop it and restore the
					// still image.
					shakeImg.setImageResource(R.anim.shake_anim);
					AnimationDrawable animationDrawable = (AnimationDrawable) shakeImg
							.getDrawable();
					animationDrawable.start();
					playLayout.setVisibility(View.GONE);
					// Stops further motion events while the vibration and the request are in
					// flight.
					mShakeListener.stop();
					stop();
					startVibrato(); //开始 震动
					// Left and right volume 1, priority 0, loop 0 (play once), rate 1.
					sp.play(shakeSoundId, 1, 1, 0, 0, 1);
					shakeText.setVisibility(View.INVISIBLE);
					shakeText.setText("不满意？继续摇！");
					getData();
					// The pattern in startVibrato would take 1400 ms. Cancelling at 1000 ms falls
					// inside the 700–1200 ms pause, so the second 200 ms pulse never happens.
					shakeHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mVibrator.cancel();
							mShakeListener.start();
							lastOnShakeTime = System.currentTimeMillis();
						}
					}, 1000);
				}
			}}
		});
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("摇一摇");
		title_ll = (RelativeLayout) findViewById(R.id.title_ll);
		backBtn = (ImageView) findViewById(R.id.diy_back);
		userImg = (CircleImageView) findViewById(R.id.userImg);
		playImg = (ImageView) findViewById(R.id.diy_play);
		shakeText = (TextView) findViewById(R.id.shakeText);
		userName = (TextView) findViewById(R.id.userName);
		songName = (TextView) findViewById(R.id.songName);
		goodCounts = (TextView) findViewById(R.id.goodCount);
		crCounts = (TextView) findViewById(R.id.set_cr);
		diyShare = (TextView) findViewById(R.id.diy_share_tv);
		asyncImage =  new QLAsyncImage(this);
		playLayout = findViewById(R.id.player_layout);
		layoutPlay = findViewById(R.id.play_layout);
		shakeImg = (ImageView) findViewById(R.id.shakeImg);
		playingpb = (RoundProgressBar) findViewById(R.id.playingpb);
		crCounts.setOnClickListener(this);
		diyShare.setOnClickListener(this);
		goodCounts.setOnClickListener(this);
		progressbar=(ProgressBar)findViewById(R.id.progressbar);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The raw resource is decoded at full size and then scaled to 60dp by 60dp in pixels for
		// the current screen density.
		bm = BitmapUtil.zoomImg(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.diy_default_photo_icon)),
				BitmapUtil.dip2px(this, 60), BitmapUtil.dip2px(this, 60));
        /* 取得Audio Service */
		mAm = (AudioManager) getSystemService(Context.AUDIO_SERVICE); 
		// Up to 10 simultaneous streams on the system stream; sample-rate quality 0 is the value
		// the framework documents as default.
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
		shakeSoundId = sp.load(this, R.raw.shake, 1); // 在初始化时加载声音文件
		// One dialog instance is reused for the download and ring-back flows; each caller shows it
		// only if it is not already showing.
		fullScreenTransProgressDlg = new FullScreenTransProgressDlg(this);
		fullScreenTransProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		fullScreenTransProgressDlg.setCancelable(true);
		fullScreenTransProgressDlg.setIndeterminate(false);
		// Must run after all views above are found, because it styles them for the current theme.
		initTheme();
	}

	/**
	 * Sends a fresh request on every call. Both callbacks restore the prompt text and the still
	 * shake image before handling the result.
	 */
	private void getData() {
		CmdCrDiyGetRandom random = new CmdCrDiyGetRandom();
		NetworkManager.getInstance().connector(ShakeActivity.this, random, new QuietHandler(ShakeActivity.this) {
			@Override
			protected void networkEnd(Object cmdObj) {
				shakeText.setVisibility(View.VISIBLE);
				if(shakeImg != null){
					// The cast is done only if the frame animation is still the current drawable.
					if(shakeImg.getDrawable() instanceof AnimationDrawable){
						final AnimationDrawable animationDrawable = (AnimationDrawable) shakeImg
								.getDrawable();
						animationDrawable.stop();
					}
					shakeImg.setImageResource(R.drawable.diy_shake1);
				}
				// Only a CmdCrDiyGetRandom result fills and shows the card; otherwise the card
				// stays hidden as onShake left it.
				if(cmdObj instanceof CmdCrDiyGetRandom){
					playLayout.setVisibility(View.VISIBLE);
					cmd = (CmdCrDiyGetRandom) cmdObj;
					userName.setText(cmd.response.userName);
					// Removes ".mp3" wherever it occurs, e.g. "rain.mp3" becomes "rain".
					songName.setText(cmd.response.diyName.replace(".mp3", ""));
					// A count of 0 shows the label "设彩铃" (set ring-back tone) instead of a number;
					// 12 shows "12".
					crCounts.setText(cmd.response.crs == 0?"设彩铃":""+cmd.response.crs);
					Drawable drawable = getResources().getDrawable(R.drawable.ic_diy_ring_press_green);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					// The placeholder is set first so the previous track's avatar does not remain
					// while the new one loads.
					userImg.setImageBitmap(bm);
					// Both a null value and the literal text "null" mean there is no avatar URL.
					if (cmd.response.userImg != null && (!cmd.response.userImg.equals("null"))) {
						asyncImage.loadImage(cmd.response.userImg, userImg, new ImageCallback() {
							@Override
							public void imageLoaded(Bitmap bitmap, String imageUrl) {
								if(bitmap !=null){
									userImg.setImageBitmap(BitmapUtil.zoomImg(bitmap, BitmapUtil.dip2px(ShakeActivity.this, 60), BitmapUtil.dip2px(ShakeActivity.this, 60)));
								}
							}
						});
					}
					// Reads the cmd field at click time, so the latest response's URL is used.
					playImg.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
						    try{
							// Toggle: a playing player is stopped and released. Any other state,
							// including no player or one still preparing, starts a fresh play
							// after showing the spinner in place of the button.
							if (null != mediaPlayer && mediaPlayer.isPlaying()) {
								MobclickAgent.onEvent(ShakeActivity.this, "activity_diy_stop", "摇一摇");
								CountlyAgent.onEvent(ShakeActivity.this, "activity_diy_stop", "摇一摇");
								playingpb.setVisibility(View.INVISIBLE);
								// Theme 0 uses red assets and any other value uses green, here and
								// everywhere below.
								if (DIYMainActivity.mTheme == 0) {
									playImg.setBackgroundResource(R.drawable.diy_play_red);
								} else {
									playImg.setBackgroundResource(R.drawable.diy_play_green);
								}
								mediaPlayer.stop();
								mediaPlayer.release();
								mediaPlayer = null;
								playingpb.setProgress(0);
							} else {
					    		playingpb.setProgress(0);//圆形播放进度条
					    		progressbar.setVisibility(View.VISIBLE);
					    		playImg.setVisibility(View.INVISIBLE);
					    		if (DIYMainActivity.mTheme == 0) {
					    			playImg.setBackgroundResource(R.drawable.diy_stop_red);
								}else{
									playImg.setBackgroundResource(R.drawable.diy_stop_green);
								}
					    		play(cmd.response.diyUrl);
							}
						    }catch(Exception ex){
						    	
						    }
						}
					});
					layoutPlay.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The whole row forwards to playImg unless EventHelper.isRubbish
							// rejects the tap for key "diy_play_mini" with 400, so both targets
							// share one toggle path.
							if (!EventHelper.isRubbish(ShakeActivity.this, "diy_play_mini", 400)) {
								playImg.performClick();
							}
						}
					});
				}
			}
			@Override
			protected void networkError(Object cmdObj, String resCode,String resInfo) {
				shakeText.setVisibility(View.VISIBLE);
				if(shakeImg != null){
					if(shakeImg.getDrawable() instanceof AnimationDrawable){
						final AnimationDrawable animationDrawable = (AnimationDrawable) shakeImg
								.getDrawable();
						animationDrawable.stop();
					}
					shakeImg.setImageResource(R.drawable.diy_shake1);
				}
				playLayout.setVisibility(View.GONE);
				AppUtils.showToast(ShakeActivity.this, "数据加载失败！");
			}
		});
	}
	/**
	 * Each panel moves half its own height over the first second and back over the next, ending at
	 * its start after 2 s. The up panel moves up first and the down panel moves down first.
	 */
	public void startAnim() { // 定义摇一摇动画动画
        AnimationSet animup = new AnimationSet(true);
        TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, (float) 0.0, Animation.RELATIVE_TO_SELF, (float) 0.0,
                Animation.RELATIVE_TO_SELF, (float) 0.0, Animation.RELATIVE_TO_SELF, (float) -.5);
        mytranslateanimup0.setDuration(1000);
        TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, (float) 0.0, Animation.RELATIVE_TO_SELF, (float) 0.0,
                Animation.RELATIVE_TO_SELF, (float) 0.0, Animation.RELATIVE_TO_SELF, (float) .5);
        mytranslateanimup1.setDuration(1000);
        mytranslateanimup1.setStartOffset(1000);
        animup.addAnimation(mytranslateanimup0);
        animup.addAnimation(mytranslateanimup1);
        mImgUp.startAnimation(animup);
 
        AnimationSet animdn = new AnimationSet(true);
        TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, (float) 0.0, Animation.RELATIVE_TO_SELF, (float) 0.0,
                Animation.RELATIVE_TO_SELF, (float) 0.0, Animation.RELATIVE_TO_SELF, (float) .5);
        mytranslateanimdn0.setDuration(1000);
        TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, (float) 0.0, Animation.RELATIVE_TO_SELF, (float) 0.0,
                Animation.RELATIVE_TO_SELF, (float) 0.0, Animation.RELATIVE_TO_SELF, (float) -.5);
        mytranslateanimdn1.setDuration(1000);
        mytranslateanimdn1.setStartOffset(1000);
        animdn.addAnimation(mytranslateanimdn0);
        animdn.addAnimation(mytranslateanimdn1);
         
        mImgDn.startAnimation(animdn);
    }
	public void startVibrato(){ //定义震动 
        // Pattern: wait 500 ms, vibrate 200, pause 500, vibrate 200; -1 means it plays once.
        mVibrator.vibrate( new long[]{500,200,500,200}, -1);   //节奏数组，-1为不重复
    }

	@Override
    protected void onPause() {
		// Removing the pending restart keeps the listener stopped until onResume starts it again.
		shakeHandler.removeCallbacksAndMessages(null);
		mVibrator.cancel();
		stop();
		if (mShakeListener != null) { 
			mShakeListener.stop();
		}
		mAm.abandonAudioFocus(afChangeListener);
        super.onPause();
    }
	
	@Override
    protected void onResume() {
		if (mShakeListener != null) { 
			mShakeListener.start();
		}
		super.onResume();
    }
	private void initTheme() {
		if (DIYMainActivity.mTheme == 0) {
			title_ll.setBackgroundResource(R.color.iting_v2_red_bg);
			backBtn.setBackgroundResource(R.drawable.tilte_menu_drawable);
			Drawable textImg = null;
			textImg = getResources().getDrawable(R.drawable.ic_diy_ring_press_red);
			if(textImg != null){
				textImg.setBounds(0, 0, textImg.getMinimumWidth(), textImg.getMinimumHeight());
			}
			crCounts.setCompoundDrawables(null, textImg,null,null);
			textImg = getResources().getDrawable(R.drawable.ic_diy_setring_red);
			if(textImg != null){
				textImg.setBounds(0, 0, textImg.getMinimumWidth(), textImg.getMinimumHeight());
			}
			diyShare.setCompoundDrawables(null, textImg,null,null);
			textImg = getResources().getDrawable(R.drawable.ic_diy_alarm_red);
			if(textImg != null){
				textImg.setBounds(0, 0, textImg.getMinimumWidth(), textImg.getMinimumHeight());
			}
			goodCounts.setCompoundDrawables(null, textImg,null,null);
			playingpb.setCricleProgressColor(getResources().getColor(R.color.diy_main_color));
		} else {
			title_ll.setBackgroundResource(R.color.diy_title_green_color);
			backBtn.setBackgroundResource(R.drawable.diy_titlebar_selector);
			Drawable textImg = null;
			textImg = getResources().getDrawable(R.drawable.ic_diy_ring_press_green);
			if(textImg != null){
				textImg.setBounds(0, 0, textImg.getMinimumWidth(), textImg.getMinimumHeight());
			}
			crCounts.setCompoundDrawables(null, textImg,null,null);
			textImg = getResources().getDrawable(R.drawable.ic_diy_setring_green);
			if(textImg != null){
				textImg.setBounds(0, 0, textImg.getMinimumWidth(), textImg.getMinimumHeight());
			}
			diyShare.setCompoundDrawables(null, textImg,null,null);
			textImg = getResources().getDrawable(R.drawable.ic_diy_alarm_green);
			if(textImg != null){
				textImg.setBounds(0, 0, textImg.getMinimumWidth(), textImg.getMinimumHeight());
			}
			goodCounts.setCompoundDrawables(null, textImg,null,null);
			playingpb.setCricleProgressColor(getResources().getColor(R.color.diy_title_green_color));
		}
	}
	@Override
    protected void onDestroy() {
		stop();
		if (mShakeListener != null) { 
			mShakeListener.stop();
		}
		mAm.abandonAudioFocus(afChangeListener);
		// The SoundPool is released only here, at the end of the activity.
		sp.release();
        super.onDestroy();
    }

	
	private Handler mUserPermissionHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only what 0 is handled; any other message leaves both flags unchanged.
			if (msg.what == 0) {
				
				CmdCrDiyIsOpen cmd = (CmdCrDiyIsOpen) msg.obj;
				// Each flag ends up false only when its field is exactly 0, and any other value
				// gives true. Example: crOpen 1 and crDiyOpen 0 give isOpenCr true and isOpenDiy
				// false.
				if (cmd.response.crDiyOpen == 1 && cmd.response.crOpen == 1) {
					isOpenCr = true;
					isOpenDiy = true;
				} else {
					if (cmd.response.crOpen == 0) {
						isOpenCr = false;
					} else {
						isOpenCr = true;
					}
					if (cmd.response.crDiyOpen == 0) {
						isOpenDiy = false;
					} else {
						isOpenDiy = true;
					}
				}
			}
		};
	};
	
	/**
	 * Null when nothing is loaded; play creates a new instance and stop releases it and sets it
	 * back to null.
	 */
	MediaPlayer mediaPlayer;
	int duration = 0; //时间
	int progress = 0; //进度
	/**
	 * False from the start of preparation until onPrepared, and again after stop. The buffering
	 * callback and the poll loop check it so they only query a prepared player.
	 */
	boolean isValid = true;
	/**
	 * Any existing player is released first: a playing one is stopped, any other is reset, before
	 * a new one is built.
	 */
	void play(String url) {
		MobclickAgent.onEvent(this, "activity_diy_play", "摇一摇");
		CountlyAgent.onEvent(this, "activity_diy_play", "摇一摇");
		if (null != mediaPlayer) {
			if (DIYMainActivity.mTheme == 0) {
				playImg.setBackgroundResource(R.drawable.diy_play_red);
			}else{
				playImg.setBackgroundResource(R.drawable.diy_play_green);
			}
			if (!mediaPlayer.isPlaying()) {
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			} else {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
		requestAudioFocus(); //申请 焦点
		mediaPlayer = new MediaPlayer();
		
		try {
			isValid = false;
			System.out.println("diyurl:"+url);
			mediaPlayer.setDataSource(url);
			// The listeners are set after prepareAsync. A player created on this looper thread
			// delivers its callbacks later through that looper, so they are still registered in
			// time.
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					isValid = true;
					mediaPlayer.start();
					playingpb.setVisibility(View.VISIBLE);
					if (DIYMainActivity.mTheme == 0) {
						playImg.setBackgroundResource(R.drawable.diy_stop_red);
					}else{
						playImg.setBackgroundResource(R.drawable.diy_stop_green);
					}
					playImg.setVisibility(View.VISIBLE);
					progressbar.setVisibility(View.INVISIBLE);
					// Starts the once-a-second poll loop in updateTime.
					if (crHander != null){
						crHander.sendEmptyMessage(1);
					}
				}
			});
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					if (DIYMainActivity.mTheme == 0) {
						playImg.setBackgroundResource(R.drawable.diy_play_red);
					} else {
						playImg.setBackgroundResource(R.drawable.diy_play_green);
					}
					// Completion resets the button and releases the player through stop, then
					// gives up audio focus.
					stop();
					mAm.abandonAudioFocus(afChangeListener);
				}
			});
			mediaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					if(isValid){
						// The bar shows playback position rather than the buffered percentage,
						// e.g. 15000 ms of 60000 gives 25.
						duration = mp.getDuration();
						if(duration!=0){
							progress = mp.getCurrentPosition()*100/duration;
						}
						playingpb.setProgress(progress);
					}
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			stop();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			stop();
		} catch (IOException e) {
			// Only this branch releases the player before stop; stop then finds it null and resets
			// the views only.
			mediaPlayer.release();
			mediaPlayer = null;
			e.printStackTrace();
			stop();
		}

	}

	/**
	 * With no player, only the flag, the poll removal and the view reset run.
	 */
	void stop() {
		isValid = false;
		if (crHander != null){
			// Removing pending what-1 messages ends the poll loop, since updateTime is what
			// reschedules it.
			crHander.removeMessages(1);
		}
		if (null != mediaPlayer) {
			if (DIYMainActivity.mTheme == 0) {
				playImg.setBackgroundResource(R.drawable.diy_play_red);
			}else{
				playImg.setBackgroundResource(R.drawable.diy_play_green);
			}
			// A playing player is stopped before release; any other state is reset first instead.
			if (!mediaPlayer.isPlaying()) {
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			} else {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
		playingpb.setVisibility(View.GONE);
		progressbar.setVisibility(View.GONE);
		playImg.setVisibility(View.VISIBLE);
	}
	protected void updateTime() { //更新时间 
		// Reschedules itself every 1000 ms while a player exists and isValid is true. Clearing
		// either of those ends the loop.
		if (crHander != null && mediaPlayer != null && isValid) {
			int currtime = mediaPlayer.getCurrentPosition(); //现在的时间
			int totaltime = mediaPlayer.getDuration(); //总时间
			// Skips the update when either value is 0. Example: 30000 of 120000 ms gives 25.
			if (totaltime != 0 && currtime != 0) { //0的时候得到的是0
				progress = currtime * 100 / totaltime;
				playingpb.setProgress(progress);
			}
			crHander.sendEmptyMessageDelayed(1, 1000);  //发送刷新
		}
	}
	
	/**
	 * Only what 1 does anything; it drives the progress poll.
	 */
	public Handler crHander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				updateTime(); //更新时间
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	
	@Override
	public void onClick(View v) {
		// Reads cmd, which is only set when getData succeeds. TYPE_ALARM is passed on to
		// setRingtone when the download completes.
		if (v.getId() == R.id.goodCount) {
			MobclickAgent.onEvent(ShakeActivity.this, "activity_diy_set_alarmtone", "摇一摇");
			CountlyAgent.onEvent(ShakeActivity.this, "activity_diy_set_alarmtone", "摇一摇");
			ringType = RingtoneManager.TYPE_ALARM;
			// setRing performs the download; the file is applied as a ringtone later in
			// downloadHandler.
			setRing(cmd.response.diyUrl, cmd.response.diyUrl, cmd.response.diyName);
		}else if(v.getId() == R.id.set_cr){
			MobclickAgent.onEvent(ShakeActivity.this, "activity_diy_set_rbt", "摇一摇");
			CountlyAgent.onEvent(ShakeActivity.this, "activity_diy_set_rbt", "摇一摇");
			// Login comes first, then a fresh open check decides which dialog appears.
			new FunctionUtil().callLogin(ShakeActivity.this, new FunctionUtil.CallBack() {
				@Override
				public void success() {
					DIYManager.getInstance().DiyOpenCheck(ShakeActivity.this,
						new DIYManager.CallBackIsOpenDataImpl() {

							@Override
							public void errorBack(String resInfo) {
								AppUtils.showToast(ShakeActivity.this,
										"请您检查网络再试！");
							}

							@Override
							public void callBackSuccess(CmdCrDiyIsOpen cmdCrDiyIsOpen) {
								// When both services are open, the user confirms first. Confirming
								// calls setDiyCustomConfig with the track id and 1, and
								// setDiyHandler reports the result.
								if(cmdCrDiyIsOpen.response.crOpen == 1&&cmdCrDiyIsOpen.response.crDiyOpen == 1){
									try {
										DialogManager.showAlertDialog(ShakeActivity.this,
												"DIY提示", "是否把 \"" + cmd.response.diyName
														+ "\" 设置为彩铃？",
														"确定",new IClickListener() {
													@Override
													public boolean click(
															Dialog dlg, View view) {
														MobclickAgent.onEvent(ShakeActivity.this,
																"activity_diy_set_rbt_1", 
																"1|摇一摇");
														CountlyAgent.onEvent(ShakeActivity.this,
																"activity_diy_set_rbt_1", 
																"1|摇一摇");
														DIYManager.getInstance().setDiyCustomConfig(ShakeActivity.this, 
																cmd.response.diyId, 1, setDiyHandler);
														return true;
													}
												}, "取消",new IClickListener() {
													@Override
													public boolean click(
															Dialog dlg, View view) {
														dlg.dismiss();
														return true;
													}
												});
									}catch (Exception ex) {
										AppUtils.showToastWarn(ShakeActivity.this, ex.getMessage());
									}
								}else{
									// Otherwise the description dialog opens with true when the
									// ring-back service is closed and false when only DIY is
									// closed. callBackfaile uses the true form too.
									if(cmdCrDiyIsOpen.response.crOpen == 0){
										CrDIYCutManager.showDIYDescDialog(ShakeActivity.this, cmd.response.diyId+"", "", true, "取消");
									}else{
										CrDIYCutManager.showDIYDescDialog(ShakeActivity.this, cmd.response.diyId+"", "", false, "取消");
									}
								}
							}

							@Override
							public void callBackfaile(String resInfo) {
								CrDIYCutManager.showDIYDescDialog(ShakeActivity.this, cmd.response.diyId+"", "", true, "取消");
							}
						});
				}
			});
		}
	}
	Handler downloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The progress dialog is closed on both outcomes.
			if (fullScreenTransProgressDlg != null &&fullScreenTransProgressDlg.isShowing()) {
				fullScreenTransProgressDlg.dismiss();
			}
			// what 0 carries the saved file path in obj; any other value is a failure.
			if (msg.what == 0) {
				System.out.println("~~~~~~msg.obj:"+msg.obj);
				File file = new File(msg.obj.toString());
				DiyCompletedDialogHelper mDiyCompletedDialogHelper = new DiyCompletedDialogHelper();
				mDiyCompletedDialogHelper.setRingtone(ShakeActivity.this,ringType,file);
			} else {
				AppUtils.showToast(ShakeActivity.this, "抱歉，铃音下载失败");
			}
		};
	};
	void setRing(String filePath,String diyUrl,String diyName) {
		// A null URL does nothing, and a URL with neither scheme only logs.
		if (diyUrl != null) {
			if (!diyUrl.contains("http://") && !diyUrl.contains("https://")) {
				System.out.println("====地址不正确"+diyUrl);
			} else {
				try{
				File file = new File(filePath);
				if(file.exists()){
					System.out.println("~~~~~file.path:"+file.getPath());
					DiyCompletedDialogHelper mDiyCompletedDialogHelper = new DiyCompletedDialogHelper();
					mDiyCompletedDialogHelper.setDiyTipDialog(this, file, "设置为");
				}else{
					String fix = "";
					// The extension is ".mp3" when the URL contains it anywhere, otherwise ".wav";
					// e.g. ".../a.mp3?t=1" gives ".mp3".
					if(diyUrl.contains(".mp3")){
						fix = ".mp3";
					}else{
						fix = ".wav";
					}
					File ringtoneFile = new File(Settings.getRingtonePath(this)+""+ diyName +fix);
					// A name whose path segments, such as "../", resolve outside the ringtone
					// folder is rejected with no download.
					if (!isInRingtoneFolder(ringtoneFile)) {
						System.out.println("====文件名不正确"+diyName);
						return;
					}
					// An existing copy is deleted before downloading again. Both branches show the
					// dialog and start the same download.
					if (ringtoneFile != null && ringtoneFile.isFile()) {
						ringtoneFile.delete();
						if (fullScreenTransProgressDlg != null &&!fullScreenTransProgressDlg.isShowing()) {
							fullScreenTransProgressDlg.setTitle("下载中，请稍等...");
							fullScreenTransProgressDlg.show();
						}
						downloadFile(diyUrl,fix,downloadHandler,diyName);
					} else {
						if (fullScreenTransProgressDlg != null &&!fullScreenTransProgressDlg.isShowing()) {
							fullScreenTransProgressDlg.setTitle("下载中，请稍等...");
							fullScreenTransProgressDlg.show();
						}
						downloadFile(diyUrl,fix,downloadHandler,diyName);
		        	}		
				   }
				}catch(Exception ex){
					// Errors from path resolution or file access end here as a warning toast.
					AppUtils.showToastWarn(ShakeActivity.this, ex.getMessage());
				}
			}
		}
	}
	/**
	 * Compares canonical paths, so "." and ".." segments are resolved first.
	 */
	private boolean isInRingtoneFolder(File file) throws IOException {
		String basePath = new File(Settings.getRingtonePath(this)).getCanonicalPath();
		// The trailing separator stops sibling folders from matching: with base "/x/ring/", the
		// path "/x/ring2/a.mp3" fails.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
	/**
	 * Shows the dialog if it is not already up, then downloads on a new thread; the result reaches
	 * the handler passed in.
	 */
	private void downloadFile(final String path,final String fix,final Handler handler,final String diyName) {
		if (fullScreenTransProgressDlg != null &&!fullScreenTransProgressDlg.isShowing()) {
			fullScreenTransProgressDlg.setTitle("请稍等...");
			fullScreenTransProgressDlg.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// prepare gives this worker thread a Looper, which Android requires before a
				// Handler is created on it; loop then runs its message queue.
				Looper.prepare();
				downloadUtil.downFiletoSDCard(path,Settings.getRingtonePath(ShakeActivity.this),diyName + fix,handler);
				Looper.loop();
			}
		}).start();
	}
	/**
	 * Every message closes the dialog and shows msg.obj as a toast, whatever its what value.
	 */
	Handler setDiyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(fullScreenTransProgressDlg != null && fullScreenTransProgressDlg.isShowing()){
				fullScreenTransProgressDlg.dismiss();
			}
			AppUtils.showToast(ShakeActivity.this, msg.obj.toString());
		}
	};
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
	/**
	 * 判断是否仅限wifi
	 */
	private boolean isOnlyWifi(){
		// True only when the Wi-Fi-only setting is on and Wi-Fi is not connected.
		boolean result = false;
		if (SettingManager.getInstance().getNetworkCheck(this)
				&& !NetworkUtil.isWifiConnectivity(this)) {
			// Posting through a main-looper Handler shows the toast on the UI thread whichever
			// thread calls this.
			new Handler(getMainLooper()){
				@Override
				public void handleMessage(Message msg) {
					// The check is case-sensitive: a manufacturer string containing "samsung" gets
					// the WLAN wording, and all others get WIFI.
					if (Build.MANUFACTURER.contains("samsung")) {
						AppUtils.showToast(ShakeActivity.this, "仅限WLAN联网");
					} else {
						AppUtils.showToast(ShakeActivity.this, "仅限WIFI联网");
					}
				}
			}.sendEmptyMessage(0);
			result = true;
		}
		return result;
	}
}
