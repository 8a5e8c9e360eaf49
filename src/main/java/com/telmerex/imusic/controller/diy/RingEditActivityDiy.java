/*
 * Runs the ringtone-cutting screen. A song arrives by launch intent, server resource, chooser
 * result or recording. A remote song is downloaded first, then every song is parsed into a
 * CheapSoundFile on a background thread and drawn in a WaveformView. The two markers stay fixed at
 * the screen centre, 47 seconds apart, and the user scrolls or flings the waveform beneath them.
 * The waveform pixel under the left marker, mOffset + movePxLeft, drives playback, the time
 * labels, the lyrics and the cut. updateDisplay is the shared redraw step, and saving writes the
 * 47-second slice to a unique file, registers it with MediaStore and returns it as a Ring result.
 */
package com.telmerex.imusic.controller.diy;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.crdiy_0.FullScreenTransProgressDlg;
import com.telmerex.imusic.controller.diy.crdiy_0.MarkerView;
import com.telmerex.imusic.controller.diy.crdiy_0.SeekTest;
import com.telmerex.imusic.controller.diy.crdiy_0.SongMetadataReader;
import com.telmerex.imusic.controller.diy.crdiy_0.WaveformView;
import com.telmerex.imusic.controller.diy.crdiy_0.util.ResourceUtil;
import com.telmerex.imusic.controller.diy.db.DIYCoRing;
import com.telmerex.imusic.controller.diy.lrc.DIYScrollLyricView;
import com.telmerex.imusic.controller.diy.record.Settings;
import com.telmerex.imusic.controller.diy.share.QQLogin;
import com.telmerex.imusic.controller.diy.share.ShareDialog;
import com.telmerex.imusic.controller.diy.share.SinaWeiboV2;
import com.telmerex.imusic.controller.diy.share.WXShareUtil;
import com.telmerex.imusic.controller.diy.soundfile.CheapSoundFile;
import com.telmerex.imusic.controller.diy.tools.CrDIYCutManager;
import com.telmerex.imusic.controller.diy.tools.DiyCompletedDialogHelper;
import com.telmerex.imusic.controller.diy.tools.DiySetRingPopup2;
import com.telmerex.imusic.controller.diy.tools.DiySharePopup2;
import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.imusic.controller.diy.utils.BitmapUtils;
import com.telmerex.imusic.controller.diy.utils.DialogManager;
import com.telmerex.imusic.controller.diy.utils.EventHelper;
import com.telmerex.imusic.controller.diy.utils.ImageLoader;
import com.telmerex.imusic.controller.diy.utils.QLAsyncImage;
import com.telmerex.imusic.controller.diy.utils.SettingManager;
import com.telmerex.imusic.controller.diy.utils.UserInfoManager;
import com.telmerex.imusic.controller.diy.yxapi.YXShareUtil;
import com.telmerex.imusic.utils.CountlyAgent;
import com.telmerex.net.imusic.CmdSubscribeProductInfo;
import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.util.NetworkUtil;
import com.fenberen.imusicdiy.R;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * DIY铃声裁剪主界面
 */
@SuppressLint("NewApi")
@TargetApi(11)
public class RingEditActivityDiy extends FragmentActivity implements
		MarkerView.MarkerListener, WaveformView.WaveformListener {

	private static final int CMD_SAVE = 1;
	private static final int CMD_RESET = 2;
	private static final int CMD_ABOUT = 3;

	public static final String EDIT = "com.ringdroid.action.EDIT";

	public static final String IS_DESC_SHOW_AGAIN_SETTING = "crdiyDescShowAgain";

	public static final String PREF_UNIQUE_ID = "unique_id";
	public static final String PREF_SUCCESS_COUNT = "success_count";
	public static final String PREF_ERROR_COUNT = "error_count";
	public static final String PREF_STATS_SERVER_ALLOWED = "stats_server_allowed";
	public static final String PREF_STATS_SERVER_CHECK = "stats_server_check";
	public static final String PREF_ERR_SERVER_ALLOWED = "err_server_allowed";
	public static final String PREF_ERR_SERVER_CHECK = "err_server_check";
	/**
	 * Three-state values for the server-permission preferences: not yet decided, refused and
	 * allowed.
	 */
	public static final int SERVER_ALLOWED_UNKNOWN = 0;
	public static final int SERVER_ALLOWED_NO = 1;
	public static final int SERVER_ALLOWED_YES = 2;

	/**
	 * Request codes for startActivityForResult; the song chooser uses request code 0 instead of
	 * either of these.
	 */
	private static final int REQUEST_CODE_RECORD = 1;
	private static final int REQUEST_CODE_CHOOSE_CONTACT = 2;

	// 本地文件
	public static File mFile;

	private static DialogManager.MyDialog OpenDialog = null;
	// File that we're editing
	private String mFilename; // 长URI
	/**
	 * Holds the extension with its leading dot, as cut by getExtensionFromFilename, and is
	 * appended to the saved file name.
	 */
	private String mExtension; // 以mp3为例
	private ImageView imageview_edit_bg;
	private ImageView imageview_shade;
	private ImageButton imagebutton_back;
	private TextView textview_save;
	private Button button_setring;
	private TextView textview_music;
	private TextView textview_singer;
	private TextView addMusicLayout;
	private TextView cutting_music;
	private ImageView setringimagview;
	private ImageView startTimeImg;
	private ImageView endTimeImg;
	private RelativeLayout layout_editor_main;
	private TextView startTime;
	private TextView endTime;
	private TextView diy_finish;
	private ImageButton mRewindButton;
	private ImageButton mFfwdButton;
	private ImageButton mZoomOutButton;
	private ImageButton mZoomInButton;
	private TextView startText, endText;
	private TextView textview_second;
	private SeekBar seekbar;
	private DIYScrollLyricView lyricView;
	private View mView;
	private String pic; // 背景图片地址
	private QLAsyncImage asyncImage;
	private ImageLoader mImageLoader;
	private FullScreenTransProgressDlg mProgressDialog;
	/**
	 * Read by the polling thread in loadFromNetwork; polling continues only while its outState is
	 * prepare or loading.
	 */
	private ResourceUtil.DownloadData mDownloadData;
	private boolean isDownloading;
	private WaveformView mWaveformView;
	private MarkerView mStartMarker;
	/**
	 * True while a finger drags the waveform or a marker; while set, updateDisplay neither eases
	 * nor flings, and setOffsetGoalNoUpdate ignores new goals.
	 */
	private boolean mTouchDragging;
	private boolean canMove = false;
	private float mTouchStart;
	private int mTouchInitialOffset;
	private int mTouchInitialStartPos;
	private int mTouchInitialEndPos;
	private boolean mWasGetContentIntent;
	private boolean mIsPlaying;
	private int mPlayStartMsec;
	private MarkerView mEndMarker; // 右拖动
	private float mDensity;
	private int mMarkerLeftInset;
	private int mMarkerRightInset;
	private int mMarkerTopOffset;
	private int mMarkerBottomOffset;
	private boolean mKeyDown;
	private String mCaption = "";
	private int mWidth;
	/**
	 * Last pixel of the waveform at the current zoom level; trap keeps selection positions within
	 * 0..mMaxPos.
	 */
	private int mMaxPos;
	/**
	 * Selection bounds in waveform pixels at the current zoom level, not in milliseconds; the zoom
	 * listeners read them back after rescaling.
	 */
	private int mStartPos;
	private int mEndPos;
	private boolean mStartVisible;
	private boolean mEndVisible;
	private int mLastDisplayedStartPos;
	private int mLastDisplayedEndPos;
	/**
	 * Waveform pixel shown at the left edge of the view; mOffsetGoal is the value updateDisplay
	 * eases mOffset toward.
	 */
	private int mOffset;
	private int mOffsetGoal;
	/**
	 * Non-zero while a fling runs; updateDisplay then reads the offset from mWaveformScroller and
	 * resets this to 0 when the scroller finishes.
	 */
	private int mFlingVelocity;
	private int mPlayEndMsec;
	/**
	 * Milliseconds to add to mPlayer.getCurrentPosition() to get absolute song time: the slice
	 * start when only a byte range is loaded, otherwise 0.
	 */
	private int mPlayStartOffset;
	private String mMusicName;
	private String mSinger;
	private String lyric;
	private String mTitle;
	private String mArtist;
	private String mAlbum;
	private int mYear;
	private String mGenre;
	private Display display;
	/**
	 * Pixel gap between the screen's left edge and the left marker, (screen width - pixels for 47
	 * s) / 2, recomputed by every updateDisplay; mOffset + movePxLeft is the song position under
	 * the left marker.
	 */
	private int movePxLeft;
	private boolean isNullFile = true;
	private boolean isCanDoing = false;
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String fileName = "";

	private boolean isHasNavigationBar = false;
	private int navigationBarHeight = 0;

	private Handler mHandler;
	private boolean mCanSeekAccurately;

	private long mLoadingStartTime;
	private long mLoadingLastUpdateTime;
	private boolean mLoadingKeepGoing;
	private MediaPlayer mPlayer;
	private AudioManager mAm;
	private Dialog mloadCancelDialog = null;// 是否弹出取消 dialog

	/**
	 * Server resource id; a value above 0 starts a download in onCreate and makes saveCompleted
	 * demand a signed-in user.
	 */
	private int mResId;

	/**
	 * Set only when a recording result arrives; onDestroy deletes this file and its MediaStore
	 * row.
	 */
	private String mRecordingFilename;
	private Uri mRecordingUri;
	/**
	 * Chooses the output folder in makeRingtoneFilename: 1, 2 and 3 pick dedicated folders, any
	 * other value the music folder.
	 */
	private int mNewFileKind;

	private CheapSoundFile mSoundFile;
	private long mWaveformTouchStartMsec;
	private Scroller mWaveformScroller;
	/**
	 * Assigned by the save thread and used later by setRingOnClick to apply the chosen ringtone
	 * type.
	 */
	private File outFile;
	private String mDstFilename;
	private boolean isCancelLoadingRing = false;
	/**
	 * True between a waveform drag and its release or fling; updateDisplay then shows lyrics for
	 * the dragged position rather than the player position.
	 */
	private boolean isMoving = false;
	/**
	 * With isShare, picks the popup completedHandler opens after a save; the two click listeners
	 * always set them as an opposite pair.
	 */
	private boolean isSetring = true;
	private boolean isShare = true;

	private int ringType = RingtoneManager.TYPE_ALARM; // 要设置铃声的类型
	/**
	 * Parsed with Long.parseLong in completedHandler, so it must hold a number when that branch
	 * runs.
	 */
	String diyId;
	DiySetRingPopup2 setRingWindow;
	private DiySharePopup2 shareWindow;
	private String shareUrl;
	private String picShareUrl;
	private DIYCoRing mDiyCoRing;
	private Handler getProductHandler;

	Context context;

	/**
	 * Pauses playback on transient loss and on regained focus; on permanent loss it also gives
	 * focus back before pausing.
	 */
	private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
					|| focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
				handlePause();
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				handlePause();
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				mAm.abandonAudioFocus(afChangeListener);
				handlePause();
			}
		}
	};

	/**
	 * Builds the MediaPlayer for mFile on the main thread once the seek-test thread in
	 * loadFromFile posts to it. A file descriptor source is tried first and a plain path second;
	 * if both fail, a read error is posted through mHandler. mPlayer stays null until one attempt
	 * succeeds, and onPlay returns early while it is null.
	 */
	private Handler playerHandler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				MediaPlayer player = new MediaPlayer();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				FileInputStream subsetInputStream = new FileInputStream(
						mFile.getAbsolutePath());
				// The descriptor only has to stay open during setDataSource, so the stream is
				// closed right after it in the finally block.
				try {
					player.setDataSource(subsetInputStream.getFD());
				} finally {
					subsetInputStream.close();
				}
				player.prepare();
				mPlayer = player;
			} catch (Exception e) {
				e.printStackTrace();

				try {
					MediaPlayer player = new MediaPlayer();
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					player.setDataSource(mFile.getAbsolutePath());
					player.prepare();
					mPlayer = player;
				} catch (final Exception e2) {
					e2.printStackTrace();
					Runnable runnable = new Runnable() {
						public void run() {
							try {
								handleFatalError(
										"ReadError",
										getResources().getText(
												R.string.read_error), e2);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					mHandler.post(runnable);
				}
			}
			super.handleMessage(msg);
		}
	};

	private CompoundButton.OnCheckedChangeListener showAgainChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Stores the inverse of the box: checked means the description should not be shown
			// again.
			SharedPreferences settings = context.getSharedPreferences(
					"crdiy", Activity.MODE_PRIVATE);
			settings.edit().putBoolean(IS_DESC_SHOW_AGAIN_SETTING, !isChecked).commit();
		}
	};

	private Runnable mTimerRunnable = new Runnable() {
		public void run() {
		}
	};

	/**
	 * Closes the progress dialog and toasts success with the output path when msg.obj is set,
	 * failure otherwise.
	 */
	private Handler newCompletedHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			if (msg != null && msg.obj != null) {
				AppUtils.showToast(context, "裁剪成功！" + mDstFilename);
			} else {
				AppUtils.showToast(context, "裁剪失败！");
			}
		}
	};

	/**
	 * Handles a submit result: what 1 means success, 2 leads to the set-ring popup when that was
	 * the request, and any other value toasts msg.obj as the error text.
	 */
	private Handler completedHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			if (msg == null || msg.obj == null) {
				AppUtils.showToast(context, "提交失败！");
			}
			if (msg.what == 1) {
				// Stamps this successful cut; mSaveListener refuses another cut within 60 seconds
				// of this time.
				LocalOnlineChosiceActivity.oldDate = new Date();
				// For a DIY user the server first applies the custom setting for diyId, and the
				// set-ring popup opens only when that reply arrives.
				if (CrDIYCutManager.isDiyUser) {
					if (isSetring) {
						DIYManager.getInstance().setDiyCustomConfig(context,
								Long.parseLong(diyId), 1, new Handler() {

									@Override
									public void handleMessage(Message msg) {
										if (msg.obj != null) {
											AppUtils.showToast(context, msg.obj.toString());
										}
										if (msg.what == 0) {
										}
										MobclickAgent.onEvent(context, "activity_diy_set_rbt", "小剪刀");
										CountlyAgent.onEvent(context, "activity_diy_set_rbt", "小剪刀");
										setRingWindow.show();
										super.handleMessage(msg);
									}
								});
					} else if (isShare) {
						shareWindow.show();
					}
				} else if (isSetring) {
					setRingWindow.show();
				} else if (isShare) {
					shareWindow.show();
				}
			} else if (msg.what == 2) {
				if (isSetring) {
					setRingWindow.show();
				} else {
					AppUtils.showToast(context, msg.obj.toString());
				}
			} else {
				AppUtils.showToast(context, msg.obj.toString());
			}
		}
	};

	TextWatcher filterTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only warns once the text reaches 50 characters; input is not cut or blocked.
			if (s.toString().length() >= 50) {
				AppUtils.showToast(context, "请把字数控制在50以内");
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Maps the tapped row to a RingtoneManager type and logs an event tagged with the resource id.
	 * The saved outFile is then applied with that type; before any save outFile is null and
	 * nothing is applied.
	 */
	private View.OnClickListener setRingOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.layout_call) {

				ringType = RingtoneManager.TYPE_RINGTONE;
				MobclickAgent.onEvent(context, "activity_scissors_setok",
						mDiyCoRing.resid + "来电铃声");
				CountlyAgent.onEvent(context, "activity_scissors_setok",
						mDiyCoRing.resid + "来电铃声");
			} else if (v.getId() == R.id.layout_clock) {

				ringType = RingtoneManager.TYPE_ALARM;
				MobclickAgent.onEvent(context, "activity_scissors_setok",
						mDiyCoRing.resid + "闹钟铃声");
				CountlyAgent.onEvent(context, "activity_scissors_setok",
						mDiyCoRing.resid + "闹钟铃声");
			} else if (v.getId() == R.id.layout_message) {

				ringType = RingtoneManager.TYPE_NOTIFICATION;
				MobclickAgent.onEvent(context, "activity_scissors_setok",
						mDiyCoRing.resid + "短信铃声");
				CountlyAgent.onEvent(context, "activity_scissors_setok",
						mDiyCoRing.resid + "短信铃声");
			}

			if (outFile != null) {
				new DiyCompletedDialogHelper().setRingtone(context, ringType, outFile);
			}
		}
	};

	private View.OnClickListener shareOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps within 700 ms of the previous one, as judged by EventHelper.isRubbish, are
			// dropped so one gesture shares only once.
			if (EventHelper.isRubbish(context,
					"RingEditActivity_share_click", 700L)) {
				return;
			}

			MobclickAgent.onEvent(context, "activity_diy_share", "小剪刀");
			CountlyAgent.onEvent(context, "activity_diy_share", "小剪刀");
			// Each target shares shareUrl with picShareUrl; titles are the music name with .mp3
			// removed, and the boolean passed to the share utilities selects the friends-circle
			// variant.
			if (v.getId() == R.id.layout_wechat) {

				MobclickAgent.onEvent(context,
						"activity_scissors_shared", mDiyCoRing.resid + "微信");
				CountlyAgent.onEvent(context,
						"activity_scissors_shared", mDiyCoRing.resid + "微信");
				WXShareUtil.shareUrl(
						context,
						mMusicName.replace(".mp3", ""),
						mMusicName.replace(".mp3", ""),
						picShareUrl, shareUrl, false);
			} else if (v.getId() == R.id.layout_friends) {

				MobclickAgent.onEvent(context,
						"activity_scissors_shared", mDiyCoRing.resid + "微信朋友圈");
				CountlyAgent.onEvent(context,
						"activity_scissors_shared", mDiyCoRing.resid + "微信朋友圈");
				WXShareUtil.shareUrl(
						context,
						mMusicName.replace(".mp3", ""),
						mMusicName.replace(".mp3", ""),
						picShareUrl, shareUrl, true);
			} else if (v.getId() == R.id.layout_qq) {

				MobclickAgent.onEvent(context,
						"activity_scissors_shared", mDiyCoRing.resid + "QQ");
				CountlyAgent.onEvent(context,
						"activity_scissors_shared", mDiyCoRing.resid + "QQ");

				new QQLogin((Activity) context, null).shareMessage(context, "铃音DIY裁剪",
						mMusicName.replace(".mp3", ""), picShareUrl,
						shareUrl);
			} else if (v.getId() == R.id.layout_qzone) {
				MobclickAgent.onEvent(context,
						"activity_scissors_shared", mDiyCoRing.resid + "QQ空间");
				CountlyAgent.onEvent(context,
						"activity_scissors_shared", mDiyCoRing.resid + "QQ空间");

				new QQLogin((Activity) context, null).shareMessageToQzone(context, "铃音DIY裁剪",
						mMusicName.replace(".mp3", ""), picShareUrl,
						shareUrl);
			} else if (v.getId() == R.id.layout_weibo) {

				ShareDialog.show(context, "铃音DIY裁剪",
						mMusicName.replace(".mp3", ""), picShareUrl,
						new ShareDialog.OnShareListener() {
							@Override
							public void onShare(String inputText) {
								// An empty text from the dialog is replaced by a default line
								// before the share link is appended to it.
								if (TextUtils.isEmpty(inputText)) {
									inputText = "分享铃音DIY裁剪";
								}
								MobclickAgent.onEvent(context,
										"activity_scissors_shared",
										mDiyCoRing.resid + "微博");
								CountlyAgent.onEvent(context,
										"activity_scissors_shared",
										mDiyCoRing.resid + "微博");
								SinaWeiboV2.toShare(context, inputText
										+ shareUrl, picShareUrl);
							}

							@Override
							public void onDismiss() {
							}
						});
			} else if (v.getId() == R.id.layout_yixin) {
				MobclickAgent.onEvent(context,
						"activity_scissors_shared", mDiyCoRing.resid + "易信");
				CountlyAgent.onEvent(context,
						"activity_scissors_shared", mDiyCoRing.resid + "易信");
				YXShareUtil.shareUrl(
						context,
						mMusicName.replace(".mp3", ""),
						mMusicName.replace(".mp3", ""),
						picShareUrl, shareUrl, false);
			} else if (v.getId() == R.id.layout_yixin_friends) {
				MobclickAgent.onEvent(context,
						"activity_scissors_shared", mDiyCoRing.resid + "易信朋友圈");
				CountlyAgent.onEvent(context,
						"activity_scissors_shared", mDiyCoRing.resid + "易信朋友圈");
				YXShareUtil.shareUrl(
						context,
						mMusicName.replace(".mp3", ""),
						mMusicName.replace(".mp3", ""),
						picShareUrl, shareUrl, true);
			}
		}
	};

	private boolean requestAudioFocus() {
		// Requests lasting focus on the music stream with afChangeListener as the callback; true
		// only when the request is granted.
		int res = mAm.requestAudioFocus(afChangeListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
			return true;
		return false;
	}

	/**
	 * Sets the resource id that onCreate reads, so it has effect only before onCreate runs;
	 * redrawRingEdit later overwrites it from the intent.
	 */
	public void setData(int resId) {
		mResId = resId;
	}

	@Override
	public void onCreate(Bundle icicle) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(icicle);
		setContentView(R.layout.ring_editor1);

		context = RingEditActivityDiy.this;
		MobclickAgent.onEvent(context, "activity_diy_ring");
		MobclickAgent.onEvent(context, "page_diy_do");
		CountlyAgent.onEvent(context, "activity_diy_ring");
		CountlyAgent.onEvent(context, "page_diy_do");

		initStatusbarVisibility();
		asyncImage = new QLAsyncImage(this);
		mRecordingFilename = null;
		mRecordingUri = null;
		mPlayer = null;
		mIsPlaying = false;
		mAm = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		requestAudioFocus();

		// Gives mMusicName an extension: an empty name becomes the current time in milliseconds
		// plus .mp3, and a name without any dot gets .mp3 appended.
		if (mMusicName == null || mMusicName.length() == 0) {

			mMusicName = System.currentTimeMillis() + ".mp3";
		} else if (!mMusicName.contains(".")) {

			mMusicName += ".mp3";
		}
		mSoundFile = null;
		mKeyDown = false;

		mDiyCoRing = new DIYCoRing();
		mDiyCoRing.resid = mResId;

		mHandler = new Handler();

		mWaveformScroller = new Scroller(context);

		// loadGui binds the views that redrawRingEdit and the popups write into, so it has to run
		// before either.
		loadGui();

		setRingWindow = new DiySetRingPopup2(this,
				setRingOnClick);
		shareWindow = new DiySharePopup2(this,
				true, 1, shareOnClick);

		mHandler.postDelayed(mTimerRunnable, 100);

		Log.e("crdiy", "mFileName:" + mFilename);

		// 用于首次进入时弹出提示框
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"diy_initial", Activity.MODE_PRIVATE);
		// The first-run tips stay visible only on the very first launch; the flag is cleared at
		// once so later launches hide them.
		boolean isFirst = mySharedPreferences.getBoolean("isFirst", true);
		if (isFirst) {
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putBoolean("isFirst", false);
			editor.commit();

		} else {

			findViewById(R.id.first_tips).setVisibility(View.GONE);
		}
		// 如果是资源 就下载
		if (mResId > 0) {
			// A server resource hides the tips and is fetched by CrDIYCutManager behind a
			// cancelable spinner; canceling sets isCancelLoadingRing so the later callback does
			// not redraw the editor.
			findViewById(R.id.first_tips).setVisibility(View.GONE);

			if (mProgressDialog == null) {
				mProgressDialog = new FullScreenTransProgressDlg(context);
				mProgressDialog
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog
						.setTitle(R.string.progress_dialog_loading);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(true);
				mProgressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								isCancelLoadingRing = true;
							}

						});
			}
			mProgressDialog.show();

			CrDIYCutManager.CrDIYCut(context, mResId, 1,
					new CrDIYCutManager.CallBack() {
						@Override
						public void exec(Intent intent) {
							try {
								// Dismisses only while the activity is alive and the dialog is
								// still showing, so a late callback after finishing does not touch
								// a dead window.
								if (RingEditActivityDiy.this != null
										&& context != null
										&& !((Activity) context).isFinishing()
										&& mProgressDialog != null
										&& mProgressDialog.isShowing()
										&& mProgressDialog.getContext() != null) {

									mProgressDialog.dismiss();
								}

								if (intent != null && isCancelLoadingRing == false) {

									redrawRingEdit(intent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});

		}

		// Receives the subscription lookup: a subscribed product saves at once, an unsubscribed
		// one shows the VIP dialog, and an error value toasts msg.obj.
		getProductHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					CmdSubscribeProductInfo.Product data = (CmdSubscribeProductInfo.Product) msg.obj;
					if (data.isSubscribe == 1) {
						onSave();
					} else {
						try {
							AppUtils.showIshangVIPDialog((FragmentActivity) context);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					AppUtils.showToast(context, msg.obj.toString());
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fenberen.diy.isCRUser");
		// The receiver registered here is unregistered in onDestroy, so the two calls must stay
		// paired.
		context.registerReceiver(receiver, filter);

		isHasNavigationBar = AppUtils.checkDeviceHasNavigationBar(context);
		if (isHasNavigationBar) {
			navigationBarHeight = AppUtils.getNavigationBarHeight(context);
		}
		// The launch intent is handled last, after views, handlers and the receiver exist.
		getIntentDate();
	}

	private void getIntentDate() {
		// Hands the activity's own launch intent to redrawRingEdit, which needs a data URI and a
		// pic extra on it.
		redrawRingEdit(((Activity) context).getIntent());
	}

	private void initStatusbarVisibility() {

		// On KitKat and later the spacer view is sized to the status bar height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			findViewById(R.id.view_statusbar_lay).getLayoutParams().height = AppUtils
					.getStatusBarHeight(this);
		}
	}

	private void showIshangDialog() throws Exception {
		// Shows another module's exit dialog by reflection, so none of its classes are needed at
		// compile time; a missing class or method surfaces as an exception to the caller. The
		// proxy implements that module's click interface and finishes this activity when click
		// runs.
		Class<?> onclick = Class.forName("com.fenberen.ishang.blurdialog.DialogManager$IClickListener");
		Object clazzInstance = Proxy.newProxyInstance(onclick.getClassLoader(), new Class[] {onclick}, new InvocationHandler() {

			@Override
			public Object invoke(Object proxy, Method invokedMethod, Object[] args) throws Throwable {
				if (invokedMethod.getName().equals("click")) {
					finish();
					return true;
				} else {
					// Any other method, such as toString from Object, is invoked on the handler
					// object itself.
					return invokedMethod.invoke(this, args);
				}

			}
		});
		Class<?> util = Class.forName("com.fenberen.ishang.util.UserInfoUtil");
		Object userInfoInstance = util.newInstance();
		Method method = util.getMethod("alertDialog", new Class[]{FragmentActivity.class, String.class, String.class, Boolean.class, String.class, onclick});
		method.invoke(userInfoInstance, RingEditActivityDiy.this, "温馨提示", "您正在制作DIY，确定退出吗？", true, "退出", clazzInstance);
	}

	//弹出提示框
	private void showExitTips() {
		// The reflective dialog is used only for one host package; for it, failures are printed
		// and the method returns without the generic dialog.
		String appName = context.getPackageName();

		if ("com.fenberen.ishang".equals(appName)) {

			try {
				showIshangDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return;
		}
		// Confirming finishes the editor with the slide-down animation; the cancel button only
		// closes the dialog.
		DialogManager.showAlertDialog(context, "提示", "确定退出彩铃裁剪?", "确定",
				new DialogManager.IClickListener() {
					@Override
					public boolean click(Dialog dlg, View view) {
						finish();
						overridePendingTransition(R.anim.kkmusic_slide_below_in,
								R.anim.kkmusic_slide_below_out);
						return true;
					}
				}, "取消", new DialogManager.IClickListener() {
					@Override
					public boolean click(Dialog dlg, View view) {
						return true;
					}
				}
				);
	}

	/**
	 * Returns true when the user has restricted downloads to Wi-Fi and Wi-Fi is not connected. The
	 * toast goes through a handler on the main looper so the method can run on any thread, and its
	 * wording depends on the device manufacturer.
	 */
	private boolean isOnlyWifi() {
		boolean isOnly = false;
		boolean isSetNetWork = SettingManager.getInstance().getNetworkCheck(
				context);
		// 是否使用流量 , 是否接入wifi
		if (isSetNetWork && !NetworkUtil.isWifiConnectivity(context)) {

			isOnly = true;

			new Handler(context.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {

					if (Build.MANUFACTURER.contains("samsung")) {
						AppUtils.showToast(RingEditActivityDiy.this.context, "仅WLAN可用.");
					} else {
						AppUtils.showToast(RingEditActivityDiy.this.context, "仅WIFI可用.");
					}
				}
			}.sendEmptyMessage(0);
		}

		return isOnly;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation instead of closing the editor; returning true consumes the
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 弹出是否取消裁剪页面
			showExitTips();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		Log.i("Ringdroid", "EditActivity OnDestroy");
		// Releases the receiver, the player and audio focus taken in onCreate, and deletes a
		// temporary recording if one was loaded.
		context.unregisterReceiver(receiver);
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.stop();
		}
		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = null;

		if (mRecordingFilename != null) {
			try {
				File f = new File(mRecordingFilename);
				// A file that cannot be deleted shows delete_tmp_error, but the MediaStore row is
				// still removed.
				if (!f.delete()) {
					showFinalAlert(new Exception(), R.string.delete_tmp_error);
				}
				context.getContentResolver().delete(mRecordingUri, null,
						null);
			} catch (SecurityException e) {
				showFinalAlert(e, R.string.delete_tmp_error);
			}
		}

		mAm.abandonAudioFocus(afChangeListener);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
		System.out.println(">>>>>>>>>>>>>>>>>>>>>>>onActivityResult");
		findViewById(R.id.first_tips).setVisibility(View.GONE);
		// Request code 0 is the song chooser started by mChangeMusicListener; its result is
		// dropped if a resource load was canceled meanwhile.
		if (requestCode == 0) {

			if (resultCode == Activity.RESULT_OK && isCancelLoadingRing == false) {

				redrawRingEdit(dataIntent);
			}

		} else if (requestCode != REQUEST_CODE_CHOOSE_CONTACT && requestCode == REQUEST_CODE_RECORD) {
			// A recording returns a MediaStore URI, which is resolved to a file path and loaded
			// directly from disk.
			if (resultCode == Activity.RESULT_OK && dataIntent != null) {
				mRecordingUri = dataIntent.getData();
				mRecordingFilename = getFilenameFromUri(mRecordingUri);
				mFilename = mRecordingFilename;
				loadFromFile();
			}
		}
	}

	private void redrawRingEdit(Intent dataIntent) {
		// Resets the editor for a song described by the intent: its data URI plus the extras
		// musicName, singer, pic, lyric and resId. The data string picks the loader: exactly
		// record loads nothing here, anything containing uri or http is downloaded first, and
		// anything else is opened as a local path.
		mFilename = dataIntent.getData().toString();
		mMusicName = dataIntent.getStringExtra("musicName");

		if (mMusicName == null || mMusicName.length() == 0) {

			mMusicName = System.currentTimeMillis() + ".mp3";
		} else if (!mMusicName.contains(".")) {

			mMusicName += ".mp3";
		}

		mSinger = dataIntent.getStringExtra("singer");
		textview_singer.setText(mSinger);
		mSoundFile = null;
		mKeyDown = false;
		pic = dataIntent.getStringExtra("pic");
		System.out.println("~~pic~~" + pic);
		// A pic extra is required; an empty one keeps the default background.
		if (pic.length() > 0) {
			initBackgroundPic(pic);
		}

		lyric = dataIntent.getStringExtra("lyric");
		// Lyrics start unshifted until onPlay knows whether a byte slice is loaded.
		mPlayStartOffset = 0;

		mResId = dataIntent.getIntExtra("resId", 0);

		// A fresh DIYCoRing carries the new resId, which the set-ring and share listeners tag
		// their events with.
		mDiyCoRing = new DIYCoRing();

		mDiyCoRing.resid = mResId;
		mHandler = new Handler();

		Log.e("crdiy", "mFileName:" + mFilename);

		if (mFilename != null && !mFilename.equals("")) {
			if (mFilename.equals("record")) {

			} else if (mFilename.contains("uri") || mFilename.contains("http")) {
				loadFromNetwork();
			} else {
				loadFromFile();
			}
		}

	}

	private void initBackgroundPic(String pic_bg) {

		// The loaded cover is blurred at radius 120 before it fills the background; the shade
		// overlay appears even when loading fails.
		asyncImage.loadImage(pic_bg, imageview_edit_bg,
				new QLAsyncImage.ImageCallback() {
					public void imageLoaded(Bitmap loadedImage,
							String imageUrl) {
						if (loadedImage != null) {
							imageview_edit_bg
									.setImageBitmap(BitmapUtils
											.fastblur(
													context,
													loadedImage,
													120));
						}
						imageview_shade.setVisibility(View.VISIBLE);
					}
				});
	}

	public void updateLyric(int currentPosition, int offset) {

		if (lyricView != null) {
			if (lyric != null && !"".equals(lyric)) {
				lyricView.setLyric(lyric.toString());
				lyricView.getLyricParser().setOffset(offset);
				lyricView.setMusicTime(currentPosition);
			} else {
				lyricView.setLyric("[00:00.00]暂无歌词");
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The zoom level is read before loadGui rebinds the views and restored 500 ms later,
		// together with the titles, focus on the start marker and recomputed bar heights.
		final int saveZoomLevel = mWaveformView.getZoomLevel();
		super.onConfigurationChanged(newConfig);
		loadGui();
		enableZoomButtons();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					String title = mTitle;
					textview_music.setText(mTitle);
					if (mSinger.length() > 0) {
						textview_singer.setText(mSinger);
					} else {
						textview_singer.setText(mArtist);
					}

					mStartMarker.requestFocus();
					markerFocus(mStartMarker);
					mWaveformView.setZoomLevel(saveZoomLevel);
					mWaveformView.recomputeHeights(mDensity);

					updateDisplay();
				} catch (Exception e2) {
					e2.printStackTrace();
				}

			}
		}, 500);

	}

	private void enableZoomButtons() {
		// Each zoom button is enabled only while the waveform can zoom further in its direction.
		mZoomOutButton.setEnabled(mWaveformView.canZoomOut());
		mZoomInButton.setEnabled(mWaveformView.canZoomIn());
	}

	public void waveformDraw() {
		// Called whenever WaveformView draws: stores the measured width and requests another frame
		// only while something moves, meaning easing toward mOffsetGoal with no key held,
		// playback, or a fling. This draw-then-update loop is what animates scrolling.
		mWidth = mWaveformView.getMeasuredWidth();
		if (mOffsetGoal != mOffset && !mKeyDown)
			updateDisplay();
		else if (mIsPlaying) {
			updateDisplay();
		} else if (mFlingVelocity != 0) {
			updateDisplay();
		}
	}

	public void waveformTouchStart(float x) {
		int location[] = new int[2];
		mStartMarker.getLocationOnScreen(location);

		int x1 = location[0];
		int y1 = location[1];
		mEndMarker.getLocationOnScreen(location);
		int x2 = location[0];
		int y2 = location[1];

		System.out.println("x1=" + x1 + " y1=" + y1 + " x=" + x
				+ " mStartMarker.getWidth()="
				+ mStartMarker.getWidth());
		System.out.println("x2=" + x2 + " y2=" + y2 + " x=" + x);
		// Starts a waveform drag from the current offset and stops any running fling; the marker
		// screen positions are only logged.
		canMove = true;
		mTouchDragging = true;
		mTouchStart = x;
		mTouchInitialOffset = mOffset;
		mFlingVelocity = 0;
		mWaveformTouchStartMsec = System.currentTimeMillis();
	}

	public void waveformTouchMove(float x) {
		if (canMove) {
			// Moves the waveform opposite to the finger: a finger 30 px to the left of its start
			// raises mOffset by 30, then waveScrollTrap clamps the result.
			mOffset = waveScrollTrap((int) (mTouchInitialOffset + (mTouchStart - x)));
			updateDisplay();
		}

		// 根据滚动位置 改变显示的文本
		if (mSoundFile != null) {
			// Labels show the left-marker time and the time 47 s later as m:ss. Example: 75300 ms
			// gives 1:15 and 122300 ms gives 2:02; seconds below 10 get a leading zero.
			String sText1 = (mWaveformView
					.pixelsToMillisecs(mOffset + movePxLeft) / 1000 / 60)
					+ "";
			String sText2 = (mWaveformView
					.pixelsToMillisecs(mOffset + movePxLeft) / 1000 % 60)
					+ "";
			if (mWaveformView.pixelsToMillisecs(mOffset + movePxLeft) / 1000 % 60 < 10) {
				sText2 = "0" + sText2;
			}
			String s = sText1 + ":" + sText2;
			String eText1 = ((mWaveformView
					.pixelsToMillisecs(mOffset + movePxLeft) + 47000) / 1000 / 60)
					+ "";
			String eText2 = ((mWaveformView
					.pixelsToMillisecs(mOffset + movePxLeft) + 47000) / 1000 % 60)
					+ "";
			if (((mWaveformView.pixelsToMillisecs(mOffset
					+ movePxLeft) + 47000) / 1000 % 60) < 10) {
				eText2 = "0" + eText2;
			}
			String e = eText1 + ":" + eText2;

			startTime.setText(s);
			endTime.setText(e);
			startText.setText(" " + startTime.getText());
			endText.setText(" " + endTime.getText());
			isMoving = true;
		}

	}

	public void waveformTouchEnd() {
		if (canMove) {
			// Ends the drag with the goal equal to the offset so nothing eases afterward, then
			// replays from the pixel now under the left marker.
			mTouchDragging = false;
			mOffsetGoal = mOffset;
			System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>end");
			// onPlay toggles, so playback is paused first to make the following call start rather
			// than stop.
			if (mIsPlaying) {
				handlePause();
			}
			onPlay(mOffset + movePxLeft);
			System.out.println("====waveformTouchEnd==mOffset==movePxLeft=="
					+ mOffset + "==" + movePxLeft);
			isMoving = false;

		}
	}

	public void waveformFling(float vx) {

		// Starts a fling bounded exactly like waveScrollTrap, from -movePxLeft to mMaxPos - mWidth
		// + movePxLeft, and updateDisplay follows the scroller frame by frame. Playback restarts
		// from the position at the start of the fling, not where it lands.
		isMoving = false;
		mTouchDragging = false;
		mOffsetGoal = mOffset;
		mFlingVelocity = (int) (-vx);
		if (mWaveformScroller != null) {
			mWaveformScroller = new Scroller(context);

		}
		// Stops any earlier fling before the new one starts.
		mWaveformScroller.forceFinished(true);
		mWaveformScroller.fling(mOffset, 0, mFlingVelocity, 0, -movePxLeft,
				mMaxPos - mWidth + movePxLeft, 0, 0);
		updateDisplay();
		System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>1");
		if (mIsPlaying) {
			handlePause();
		}

		onPlay(mOffset + movePxLeft);

	}

	public void markerDraw() {
	}

	public void markerTouchStart(MarkerView marker, float x) {
		// Records the selection at touch start; markerTouchMove measures the drag from these
		// values, and the floating time labels appear for the drag.
		mTouchDragging = true;
		mTouchStart = x;
		mTouchInitialStartPos = mStartPos;
		mTouchInitialEndPos = mEndPos;

		endText.setVisibility(View.VISIBLE);
		startText.setVisibility(View.VISIBLE);
	}

	public void markerTouchMove(MarkerView marker, float x) {
		// 拖动时把选区限制在10秒到48秒之间
		if (mSoundFile != null) {
			// Moves the touched marker by the finger delta and pushes the other marker so the
			// selection stays between 10 and 48 seconds. Example: with the start at 20 s, dragging
			// the end to 70 s makes 50 s, over 48, so the start follows to 22 s.
			float delta = x - mTouchStart;

			int tStart = trap(mStartPos);
			int tEnd = trap(mEndPos);

			// 左侧
			if (marker == mStartMarker) {
				tStart = trap((int) (mTouchInitialStartPos + delta));
				if (mWaveformView.pixelsToMillisecs(tEnd)
						- mWaveformView.pixelsToMillisecs(tStart) > 48000) {
					tEnd = tStart
							+ mWaveformView.secondsToFramesCurrentScale(48.0);
				} else if (mWaveformView.pixelsToMillisecs(tEnd)
						- mWaveformView.pixelsToMillisecs(tStart) < 10000) {
					tEnd = tStart
							+ mWaveformView.secondsToFramesCurrentScale(10.0);
				}
			}
			// 右侧
			else {
				tEnd = trap((int) (mTouchInitialEndPos + delta));
				if (mWaveformView.pixelsToMillisecs(tEnd)
						- mWaveformView.pixelsToMillisecs(tStart) > 48000) {
					tStart = tEnd - mWaveformView.secondsToFramesCurrentScale(48.0);
				} else if (mWaveformView.pixelsToMillisecs(tEnd)
						- mWaveformView.pixelsToMillisecs(tStart) < 10000) {
					tStart = tEnd - mWaveformView.secondsToFramesCurrentScale(10.0);
				}
			}
			Log.d("crdiy", "tStart:" + tStart + " tEnd:" + tEnd);

			// At the song start the start is pinned to 0, and a dragged end marker is kept at
			// least 10 s in.
			if (tStart <= 0) {
				tStart = 0;
				if (marker == mEndMarker) {
					if (mWaveformView.pixelsToMillisecs(tEnd)
							- mWaveformView.pixelsToMillisecs(tStart) < 10000) {
						tEnd = tStart
								+ mWaveformView.secondsToFramesCurrentScale(10.0);
					}
				}

			} else if (tEnd >= mMaxPos) {
				// At the song end the end is pinned to mMaxPos, and a dragged start marker is kept
				// at least 10 s before it.
				tEnd = mMaxPos;
				if (marker == mStartMarker) {
					if (mWaveformView.pixelsToMillisecs(tEnd)
							- mWaveformView.pixelsToMillisecs(tStart) < 10000) {
						tStart = tEnd
								- mWaveformView.secondsToFramesCurrentScale(10.0);
					}
				}

			}
			mStartPos = tStart;
			mEndPos = tEnd;
			if (mSoundFile != null) {

				// These labels show seconds with two decimals, such as 12.35, unlike the m:ss
				// labels written while dragging the waveform.
				startTime.setText(""
						+ String.format(
								"%.2f",
								mWaveformView.pixelsToMillisecs(mStartPos)
										/ 1000.0));
				endTime.setText(""
						+ String.format(
								"%.2f",
								mWaveformView.pixelsToMillisecs(mEndPos)
										/ 1000.0));

				startText.setText(" " + startTime.getText());
				endText.setText(" " + endTime.getText());
			}

			updateDisplay();
		}
	}

	public void markerTouchEnd(MarkerView marker) {
		// Scrolls toward the released marker through the offset goal and hides the floating
		// labels.
		mTouchDragging = false;
		if (marker == mStartMarker) {
			setOffsetGoalStart();
		} else {
			setOffsetGoalEnd();
		}

		endText.setVisibility(View.GONE);
		startText.setVisibility(View.GONE);

	}

	public void markerLeft(MarkerView marker, int velocity) {

		// Keyboard nudge to the left by velocity pixels; mKeyDown pauses easing in waveformDraw
		// until markerKeyUp.
		mKeyDown = true;

		if (marker == mStartMarker) {
			int saveStart = mStartPos;
			mStartPos = trap(mStartPos - velocity);
			// The end moves by the distance the start really moved after trapping: a start at 5
			// with velocity 8 traps to 0, so the end also moves 5, not 8, and the width is kept.
			mEndPos = trap(mEndPos - (saveStart - mStartPos));
			setOffsetGoalStart();
		}

		if (marker == mEndMarker) {
			// With both markers on the same pixel they move left together.
			if (mEndPos == mStartPos) {
				mStartPos = trap(mStartPos - velocity);
				mEndPos = mStartPos;
			} else {
				mEndPos = trap(mEndPos - velocity);
			}

			setOffsetGoalEnd();
		}

		if (mSoundFile != null) {

			startTime.setText(""
					+ String.format(
							"%.2f",
							mWaveformView.pixelsToMillisecs(mStartPos) / 1000.0));
			endTime.setText(""
					+ String.format(
							"%.2f",
							mWaveformView.pixelsToMillisecs(mEndPos) / 1000.0));
		}

		updateDisplay();
	}

	public void markerRight(MarkerView marker, int velocity) {
		mKeyDown = true;

		if (marker == mStartMarker) {
			int saveStart = mStartPos;
			// Keyboard nudge to the right; both ends are capped at mMaxPos.
			mStartPos += velocity;
			if (mStartPos > mMaxPos)
				mStartPos = mMaxPos;
			// The end follows by the start's actual shift after capping, so the selection width is
			// kept until the end reaches mMaxPos.
			mEndPos += (mStartPos - saveStart);
			if (mEndPos > mMaxPos)
				mEndPos = mMaxPos;

			setOffsetGoalStart();
		}

		if (marker == mEndMarker) {
			mEndPos += velocity;
			if (mEndPos > mMaxPos)
				mEndPos = mMaxPos;

			setOffsetGoalEnd();
		}

		if (mSoundFile != null) {

			startTime.setText(""
					+ String.format(
							"%.2f",
							mWaveformView.pixelsToMillisecs(mStartPos) / 1000.0));
			endTime.setText(""
					+ String.format(
							"%.2f",
							mWaveformView.pixelsToMillisecs(mEndPos) / 1000.0));
		}

		updateDisplay();
	}

	public void markerEnter(MarkerView marker) {
	}

	public void markerKeyUp() {
		// Clears the key flag so waveformDraw resumes easing, then redraws once.
		mKeyDown = false;
		updateDisplay();
	}

	public void markerFocus(MarkerView marker) {
		// Sets the scroll goal without redrawing and clears mKeyDown; the redraw follows after the
		// delay.
		mKeyDown = false;
		if (marker == mStartMarker) {
			setOffsetGoalStartNoUpdate();
		} else {
			setOffsetGoalEndNoUpdate();
		}

		// Delay updaing the display because if this focus was in
		// response to a touch event, we want to receive the touch
		// event too before updating the display.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				try {
					updateDisplay();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}, 100);
	}

	@TargetApi(16)
	private void loadGui() {

		// Binds every view and listener, resets the position bookkeeping, reattaches an already
		// parsed sound, passes the screen width to the waveform, applies a colour theme by package
		// name and ends with updateDisplay. A failure at any step is printed and the later steps
		// are skipped.
		try {

		layout_editor_main = (RelativeLayout) findViewById(R.id.layout_editor_main);

		mRewindButton = (ImageButton) findViewById(R.id.rew);
		mRewindButton.setOnClickListener(mRewindListener);
		mFfwdButton = (ImageButton) findViewById(R.id.ffwd);
		mFfwdButton.setOnClickListener(mFfwdListener);

		mZoomInButton = (ImageButton) findViewById(R.id.zoom_in);
		mZoomInButton.setOnClickListener(mZoomInListener);

		mZoomOutButton = (ImageButton) findViewById(R.id.zoom_out);
		mZoomOutButton.setOnClickListener(mZoomOutListener);

		textview_save = (TextView) findViewById(R.id.textview_save);
		textview_save.setOnClickListener(mSaveListener);
		button_setring = (Button) findViewById(R.id.button_setring);
		button_setring.setOnTouchListener(mSaveAndSetRingOnTouchListener);
		button_setring.setOnClickListener(mSaveAndSetRingOnClickListener);
		imageview_edit_bg = (ImageView) findViewById(R.id.imageview_edit_bg);
		setringimagview = (ImageView) findViewById(R.id.setring_imageview);
		startTimeImg = (ImageView) findViewById(R.id.start_time_img);
		endTimeImg = (ImageView) findViewById(R.id.end_time_img);

		imageview_shade = (ImageView) findViewById(R.id.imageview_shade);
		imagebutton_back = (ImageButton) findViewById(R.id.imagebutton_back);
		imagebutton_back.setOnClickListener(mBackListener);

		addMusicLayout = ((TextView) findViewById(R.id.add_music_layout));
		addMusicLayout.setOnClickListener(mChangeMusicListener);

		startTime = (TextView) findViewById(R.id.start_time);

		endTime = (TextView) findViewById(R.id.end_time);

		endText = (TextView) findViewById(R.id.endText);
		startText = (TextView) findViewById(R.id.startText);

		textview_second = (TextView) findViewById(R.id.textview_second);
		textview_music = (TextView) findViewById(R.id.textview_musicName);
		textview_music.setText("选择歌曲");

		textview_singer = (TextView) findViewById(R.id.textview_singer);
		textview_singer.setText("裁剪");

		seekbar = (SeekBar) findViewById(R.id.seekbar);
		seekbar.setOnSeekBarChangeListener(mSeekBarChangeListener);

		cutting_music = (TextView) findViewById(R.id.cutting_music);
		cutting_music.setText("选择歌曲");
		cutting_music.setOnClickListener(mChangeMusicListener);

		enableDisableButtons();

		mWaveformView = (WaveformView) findViewById(R.id.waveform);
		mWaveformView.setListener(this);

		mMaxPos = 0;
		// -1 marks the last displayed positions as unknown.
		mLastDisplayedStartPos = -1;
		mLastDisplayedEndPos = -1;

		// After a configuration change the parsed file is reattached so mMaxPos matches it again.
		if (mSoundFile != null) {
			mWaveformView.setSoundFile(mSoundFile);
			mWaveformView.recomputeHeights(mDensity);
			mMaxPos = mWaveformView.maxPos();
		}

		mStartMarker = (MarkerView) findViewById(R.id.startmarker);
		mStartVisible = true;

		mEndMarker = (MarkerView) findViewById(R.id.endmarker);
		mEndVisible = true;

		WindowManager wm = ((Activity) context).getWindowManager();
		display = wm.getDefaultDisplay();
		mWaveformView.displayMetrics(display.getWidth());

		lyricView = (DIYScrollLyricView) findViewById(R.id.player_lyricView);
		lyricView.setLineSpacing(5f, 2f);
		// Each known host package gets its own colours; other packages keep the layout's defaults.
		if ("com.fenberen.iting".equals(getPackageName())) {

			textview_save.setTextColor(getResources().getColorStateList(R.color.text_red_lyric_show_click));
			addMusicLayout.setBackgroundResource(R.drawable.diy_cut_music_red);
			cutting_music.setBackgroundResource(R.drawable.diy_cut_music_red);
			startTimeImg.setBackgroundResource(R.drawable.left_red);
			endTimeImg.setBackgroundResource(R.drawable.right_red);
			button_setring.setBackgroundResource(R.drawable.diy_setring_round_button_red);
			button_setring.setTextColor(getResources().getColor(R.color.iting_main_color));
			textview_second.setTextColor(getResources().getColor(R.color.iting_main_color));
		} else if ("com.telmerex.imusic.controller".equals(getPackageName())) {

			textview_save.setTextColor(getResources().getColorStateList(R.color.text_green_lyric_show_click));
			addMusicLayout.setBackgroundResource(R.drawable.diy_cut_music_green);
			cutting_music.setBackgroundResource(R.drawable.diy_cut_music_green);
			startTimeImg.setBackgroundResource(R.drawable.left_green);
			endTimeImg.setBackgroundResource(R.drawable.right_green);
			button_setring.setBackgroundResource(R.drawable.diy_setring_round_button);
			button_setring.setTextColor(getResources().getColor(R.color.imusic_main_color));
			textview_second.setTextColor(getResources().getColor(R.color.imusic_main_color));
		} else if ("com.fenberen.ishang".equals(getPackageName())) {

			textview_save.setTextColor(getResources().getColorStateList(R.color.text_yellow_lyric_show_click));
			addMusicLayout.setBackgroundResource(R.drawable.diy_cut_music_yellow);
			cutting_music.setBackgroundResource(R.drawable.diy_cut_music_yellow);
			button_setring.setBackgroundResource(R.drawable.diy_setring_round_button_yellow);
			button_setring.setTextColor(getResources().getColor(R.color.ishang_main_color));
			textview_second.setTextColor(getResources().getColor(R.color.ishang_main_color));
		}
		updateDisplay();

		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	private void loadFromNetwork() {
		// Downloads mFilename into the shared folder under the DIY root, and HdlDownloadCompleted
		// then parses the local copy. A horizontal dialog shows percent, and back on it asks
		// whether to leave the editor.
		findViewById(R.id.first_tips).setVisibility(View.GONE);
		mProgressDialog = new FullScreenTransProgressDlg(context);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setTitle(R.string.progress_dialog_loading);
		mProgressDialog.setMax(100);
		mProgressDialog.setCancelable(true);

		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					showExitTips();
					result = true;
				}
				return result;
			}

		});
		mProgressDialog.show();
		isDownloading = true;

		String path = Settings.getDIYRootPath(context);
		if ("com.fenberen.iting".equals(context.getPackageName())) {

			path = path + "iting/shared/";
		} else {

			path = path + "iMusicBox/shared/";
		}
		// The file is named after mMusicName; if that name resolves outside the shared folder, for
		// example through ../ parts, a timestamp name is used instead.
		String localLocation = path + mMusicName;
		if (!isInsideFolder(new File(path), new File(localLocation))) {
			localLocation = path + System.currentTimeMillis() + ".mp3";
		}
		HdlDownloadCompleted downloadCompletedHandler = new HdlDownloadCompleted();
		String stringUri = mFilename;
		if (stringUri.length() > 0) {
			// URI.create rejects spaces, so they become %20.
			stringUri = stringUri.replaceAll(" ", "%20");
		}
		mDownloadData = ResourceUtil.DownloadData(context,
				URI.create(stringUri), localLocation, downloadCompletedHandler);
		Log.e("crdiy", "downloadData .uri:" + mDownloadData.inUri.toString() + " state:" + mDownloadData.outState);

		if (mDownloadData != null) {
			// 轮询下载进度并刷新进度条
			new Thread(new Runnable() {
				public void run() {
					try {
						while (mDownloadData != null
								&& (mDownloadData.outState == ResourceUtil.DownloadData.STATE_PREPARE || mDownloadData.outState == ResourceUtil.DownloadData.STATE_LOADING)) {
							mProgressDialog
									.setProgress((int) (((float) mDownloadData.outCurrentSize / (mDownloadData.outTotalSize == 0 ? 1
											: mDownloadData.outTotalSize)) * 100));
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}).start();
		}
	}

	private static boolean isInsideFolder(File base, File target) {
		try {
			// Compares canonical paths, which resolve .. parts and links. The separator added to
			// the base keeps /x/shared from matching /x/shared2/song.mp3, and any I/O error counts
			// as outside.
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	private void loadFromFile() {
		// Opens the local mFilename: reads its tags, shows a cancelable progress dialog, then
		// starts two threads. One runs the seek-accuracy test and then asks playerHandler to build
		// the player; the other parses the file and posts all UI work back through mHandler.
		// finishOpeningSoundFile runs only if the user has not canceled.
		mFile = new File(mFilename);
		mExtension = getExtensionFromFilename(mFilename);

		SongMetadataReader metadataReader = new SongMetadataReader(
				(Activity) context, mFilename);
		mTitle = metadataReader.mTitle;
		mArtist = metadataReader.mArtist;
		mAlbum = metadataReader.mAlbum;
		mYear = metadataReader.mYear;
		mGenre = metadataReader.mGenre;

		if (mMusicName != null) {

			// A known music name overrides the tag title, cut at the last dot, so Song.Live.mp3
			// becomes Song.Live.
			mTitle = mMusicName.substring(0, mMusicName.lastIndexOf("."));
		}

		textview_music.setText(mTitle);
		// Needs mSinger set by redrawRingEdit; an empty singer falls back to the tag artist.
		if (mSinger.length() > 0) {
			textview_singer.setText(mSinger);
		} else {
			textview_singer.setText(mArtist);
		}

		mLoadingStartTime = System.currentTimeMillis();
		mLoadingLastUpdateTime = System.currentTimeMillis();
		mLoadingKeepGoing = true;

		mProgressDialog = new FullScreenTransProgressDlg(context);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setTitle(R.string.progress_dialog_loading);
		mProgressDialog.setCancelable(true);
		mProgressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mLoadingKeepGoing = false;
					}
				});

		// DialogManager decides whether the dialog's window is raised to a system alert window.
		if (DialogManager.isSetSystemWindowAttribute(context)) {
			mProgressDialog.getWindow()
					.setType(
							WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		mProgressDialog.show();

		final CheapSoundFile.ProgressListener listener = new CheapSoundFile.ProgressListener() {

			public boolean reportProgress(double fractionComplete) {
				// Updates the bar at most every 100 ms; a fraction of 0.42 with a max of 100 shows
				// 42. The return value mirrors mLoadingKeepGoing, which the cancel listener sets
				// false, and is how the parser is told of a cancel.
				long now = System.currentTimeMillis();
				if (now - mLoadingLastUpdateTime > 100) {
					mProgressDialog.setProgress((int) (mProgressDialog.getMax() * fractionComplete));
					mLoadingLastUpdateTime = now;
				}
				return mLoadingKeepGoing;
			}
		};

		// Stays false until the test thread finishes; until then onPlay keeps the whole-file
		// source and seeks.
		mCanSeekAccurately = false;
		new Thread() {
			public void run() {
				try {
					mCanSeekAccurately = SeekTest.CanSeekAccurately(context,
							((Activity) context).getPreferences(Context.MODE_PRIVATE));

					System.out.println("Seek test done, creating media player.");
					playerHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

		// 解析文件
		new Thread() {
			public void run() {
				try {
					mSoundFile = CheapSoundFile.create(mFile.getAbsolutePath(),
							listener);

					// A null result means the type is not handled: the message names the last dot
					// part, so song.xyz shows bad_extension_error plus xyz, while a name without a
					// dot shows no_extension_error.
					if (mSoundFile == null) {
						mProgressDialog.dismiss();
						String[] components = mFile.getName().toLowerCase()
								.split("\\.");
						String err;
						if (components.length < 2) {
							err = getResources().getString(
									R.string.no_extension_error);
						} else {
							err = getResources().getString(
									R.string.bad_extension_error)
									+ " "
									+ components[components.length - 1];
						}
						final String finalErr = err;
						Runnable runnable = new Runnable() {
							public void run() {
								try {
									handleFatalError("UnsupportedExtension",
											finalErr, new Exception());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						mHandler.post(runnable);
						return;
					}

					// The views are touched from a posted runnable because this code runs on the
					// parsing thread.
					Runnable runnable = new Runnable() {
						public void run() {
							try {
								textview_music.setText(mTitle);
								if (mSinger.length() > 0) {
									textview_singer.setText(mSinger);
								} else {
									textview_singer.setText(mArtist);
								}

								DisplayMetrics metrics = new DisplayMetrics();
								((Activity) context).getWindowManager()
										.getDefaultDisplay()
										.getMetrics(metrics);
								mDensity = metrics.density;
								if (mSoundFile != null) {
									mWaveformView.setSoundFile(mSoundFile);
									mWaveformView.recomputeHeights(mDensity);
									mMaxPos = mWaveformView.maxPos();
								}
								enableZoomButtons();
								mWaveformView.setZoomLevel(mWaveformView
										.getZoomLevel());
								Log.e("crdiy", "mDensity:" + mDensity);
								mWaveformView.recomputeHeights(mDensity);
								updateDisplay();
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}
					};
					mHandler.post(runnable);
				} catch (final Exception e) {
					mProgressDialog.dismiss();
					e.printStackTrace();

					Runnable runnable = new Runnable() {
						public void run() {
							try {
								handleFatalError("ReadError",
										getResources().getText(
												R.string.read_error), e);
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}
					};
					mHandler.post(runnable);
					return;
				}
				// Dismissed here on the success path; the error paths above dismiss it themselves
				// and return.
				mProgressDialog.dismiss();
				if (mLoadingKeepGoing) {
					Runnable runnable = new Runnable() {
						public void run() {
							try {
								finishOpeningSoundFile();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					mHandler.post(runnable);
				}
			}
		}.start();
	}

	private void finishOpeningSoundFile() {

		System.out.println("finishOpeningSoundFile, creating media player.");
		// Main-thread follow-up to a successful parse: swaps the chooser texts, installs the
		// sound, resets scrolling and the 0 to 47 s selection, builds the caption, adapts zoom to
		// the screen and starts playback after 500 ms.
		cutting_music.setText("更改");
		textview_music.setVisibility(View.VISIBLE);
		addMusicLayout.setVisibility(View.GONE);
		mWaveformView.setSoundFile(mSoundFile);
		mWaveformView.recomputeHeights(mDensity);
		mMaxPos = mWaveformView.maxPos();
		mLastDisplayedStartPos = -1;
		mLastDisplayedEndPos = -1;

		mTouchDragging = false;

		mOffset = 0;
		mOffsetGoal = 0;
		mFlingVelocity = 0;
		resetPositions();
		if (mEndPos > mMaxPos)
			mEndPos = mMaxPos;
		// Caption such as mp3, 44100 Hz, 128 kbps, 215.43 followed by the seconds word; formatTime
		// converts the mMaxPos pixels to seconds.
		mCaption = mSoundFile.getFiletype() + ", "
				+ mSoundFile.getSampleRate() + " Hz, "
				+ mSoundFile.getAvgBitrateKbps() + " kbps, " + formatTime(mMaxPos)
				+ " " + getResources().getString(R.string.time_seconds);
		updateDisplay();

		// Screens wider than 720 px zoom in one step and screens narrower than 540 px zoom out one
		// step; 540 to 720 keep the default zoom.
		if (display.getWidth() > 720) {

			mZoomInButton.performClick();

		}

		if (display.getWidth() < 540) {

			mZoomOutButton.performClick();

		}

		mStartMarker.requestFocus();
		markerFocus(mStartMarker);

		Handler handler = new Handler();
		// Playback starts 500 ms later from the pixel under the left marker.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					onPlay(mOffset + movePxLeft);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, 500);

		// 刷新起止时间文本
		if (mSoundFile != null) {
			try {

				// Same m:ss labels as in waveformTouchMove, for the left marker and 47 s later.
				String sText1 = (mWaveformView
						.pixelsToMillisecs(mOffset + movePxLeft) / 1000 / 60)
						+ "";
				String sText2 = (mWaveformView
						.pixelsToMillisecs(mOffset + movePxLeft) / 1000 % 60)
						+ "";
				if (mWaveformView.pixelsToMillisecs(mOffset + movePxLeft)
						/ 1000 % 60 < 10) {
					sText2 = "0" + sText2;
				}
				String s = sText1 + ":" + sText2;
				String eText1 = ((mWaveformView
						.pixelsToMillisecs(mOffset + movePxLeft) + 47000) / 1000 / 60)
						+ "";
				String eText2 = ((mWaveformView
						.pixelsToMillisecs(mOffset + movePxLeft) + 47000) / 1000 % 60)
						+ "";
				if (((mWaveformView.pixelsToMillisecs(mOffset
						+ movePxLeft) + 47000) / 1000 % 60) < 10) {
					eText2 = "0" + eText2;
				}
				String e = eText1 + ":" + eText2;

				startTime.setText(s);
				endTime.setText(e);
				startText.setText(" " + startTime.getText());
				endText.setText(" " + endTime.getText());
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

	}

	@SuppressLint("NewApi")
	@TargetApi(11)
	@SuppressWarnings("deprecation")
	private synchronized void updateDisplay() {
		if (mIsPlaying) {
			// Absolute song time: player position plus mPlayStartOffset when only a byte slice is
			// loaded.
			int now = mPlayer.getCurrentPosition() + mPlayStartOffset;
			int frames = mWaveformView.millisecsToPixels(now);
			mWaveformView.setPlayback(frames);
			if (now >= mPlayEndMsec) {
				handlePause();
			}
		}

		if (!mTouchDragging) {
			int offsetDelta;

			if (mFlingVelocity != 0) {
				mWaveformScroller.computeScrollOffset();
				mOffset = mWaveformScroller.getCurrX();
				mOffsetGoal = mOffset;
				if (mWaveformScroller.isFinished()) {
					mFlingVelocity = 0;
				}
			} else {
				offsetDelta = mOffsetGoal - mOffset;

				// Eases by a tenth of the distance when it exceeds 10 px, otherwise by one pixel.
				// Example: 250 px ahead moves 25, then 22, and so on; 7 px ahead moves 1.
				if (offsetDelta > 10)
					offsetDelta = offsetDelta / 10;
				else if (offsetDelta > 0)
					offsetDelta = 1;
				else if (offsetDelta < -10)
					offsetDelta = offsetDelta / 10;
				else if (offsetDelta < 0)
					offsetDelta = -1;
				else
					offsetDelta = 0;

				mOffset += offsetDelta;
			}
		}

		mWaveformView.setParameters(mStartPos, mEndPos, mOffset, 0);
		mWaveformView.invalidate();

		if (lyric != null && !"".equals(lyric) && mPlayer != null && mWaveformView != null) {
			if (isMoving) {
				// 拖动中按波形位置显示歌词
				updateLyric(mWaveformView.pixelsToMillisecs(mOffset + movePxLeft), 0);
			} else {
				updateLyric(mPlayer.getCurrentPosition(), mPlayStartOffset);
			}

		} else {
			updateLyric(0, 0);
		}

		// Marker x derived from the selection; used only to place the floating label, and 0 when
		// the marker is off the left edge.
		int startX = mStartPos - mOffset - mEndMarker.getWidth() / 2;

		if (startX + mStartMarker.getWidth() >= 0) {
			if (!mStartVisible) {
				// Delay this to avoid flicker
				mHandler.postDelayed(new Runnable() {
					public void run() {
						mStartVisible = true;
					}
				}, 0);
			}
		} else {
			startX = 0;
		}

		int endX = mEndPos - mOffset - mEndMarker.getWidth() / 2;
		if (endX + mEndMarker.getWidth() >= 0) {
			if (!mEndVisible) {
				// Delay this to avoid flicker
				mHandler.postDelayed(new Runnable() {
					public void run() {
						mEndVisible = true;
					}
				}, 0);
			}
		} else {
			endX = 0;
		}
		// 两个标记固定在屏幕中间，间隔47秒
		try {
			// Markers are 67 dp wide and centred on the screen, their centres the pixel width of
			// 47 s apart. Example: a 1080 px screen, 47 s = 940 px and a 100 px marker give x = 20
			// and 960, with centres at 70 and 1010.
			int millisecsToPixels = mWaveformView.millisecsToPixels(47000);
			mStartMarker.setLayoutParams(new AbsoluteLayout.LayoutParams(
					(int) (67 * mDensity),
					ViewGroup.LayoutParams.FILL_PARENT, (display.getWidth()
							- millisecsToPixels - mEndMarker.getWidth()) / 2, 0));
			mEndMarker.setLayoutParams(new AbsoluteLayout.LayoutParams(
					(int) (67 * mDensity),
					ViewGroup.LayoutParams.FILL_PARENT, (display.getWidth()
							+ millisecsToPixels - mEndMarker.getWidth()) / 2, 0));

			// movePxLeft is 70 in that example; a negative value means 47 s no longer fits the
			// screen, so one zoom-out step is triggered.
			movePxLeft = (display.getWidth() - mWaveformView
					.millisecsToPixels(47000)) / 2;
			if (movePxLeft < 0) {
				mZoomOutButton.performClick();
			}
			// The negative extra offset shifts drawing so waveform pixel mOffset + movePxLeft sits
			// under the left marker.
			mWaveformView.setParameters(mStartPos, mEndPos, mOffset,
					-(display.getWidth() - mWaveformView.millisecsToPixels(47000)) / 2);
			mWaveformView.invalidate();

		} catch (Exception e) {
		}
		// Labels are 50 by 30 dp, starting 20 dp left of their marker's centre and half a marker
		// height down.
		startText.setLayoutParams(new AbsoluteLayout.LayoutParams(
				(int) (50 * mDensity), (int) (30 * mDensity),
				(mStartMarker.getWidth() / 2 + startX - ((int) (20 * mDensity))),
				mStartMarker.getHeight() / 2));
		endText.setLayoutParams(new AbsoluteLayout.LayoutParams(
				(int) (50 * mDensity), (int) (30 * mDensity),
				(mEndMarker.getWidth() / 2 + endX - ((int) (20 * mDensity))),
				mEndMarker.getHeight() / 2));
	}

	private void enableDisableButtons() {
		if (mIsPlaying) {
		}
	}

	private void resetPositions() {
		// Default selection is the first 47 seconds, expressed in pixels at the current zoom.
		mStartPos = mWaveformView.secondsToPixels(0.0);
		mEndPos = mWaveformView.secondsToPixels(47.0);
	}

	private int trap(int pos) {
		// Clamps a selection position to 0..mMaxPos; 0 and mMaxPos themselves pass unchanged.
		if (pos < 0) {
			pos = 0;
		} else if (pos > mMaxPos)
			pos = mMaxPos;
		return pos;
	}

	private int waveScrollTrap(int pos) {
		// Clamps a scroll offset to -movePxLeft..mMaxPos - mWidth + movePxLeft, so the song start
		// can reach the left marker. Example: a 70 px gap gives a low limit of -70. If the pixel
		// conversion throws, a negative offset becomes 0.
		if (pos < 0) {

			try {
				int millisecsToPixels = mWaveformView
						.millisecsToPixels(47000);
				if (pos < -(display.getWidth() - millisecsToPixels) / 2) {
					pos = -(display.getWidth() - millisecsToPixels) / 2;
				}
			} catch (Exception e) {
				pos = 0;
			}

		} else if (pos > mMaxPos - mWidth + movePxLeft) {
			pos = mMaxPos - mWidth + movePxLeft;

		}

		return pos;
	}

	private void setOffsetGoalStart() {
		// Aims to centre the start marker: goal = mStartPos - half the view width.
		setOffsetGoal(mStartPos - mWidth / 2);
	}

	private void setOffsetGoalStartNoUpdate() {
		setOffsetGoalNoUpdate(mStartPos - mWidth / 2);
	}

	private void setOffsetGoalEnd() {
		// Near the song end the goal is the last full screen, mMaxPos - mWidth, instead of
		// centring the end marker.
		if (mEndPos + mWidth / 2 > mMaxPos) {
			setOffsetGoal(mMaxPos - mWidth);
		} else {
			setOffsetGoal(mEndPos - mWidth / 2);
		}
	}

	private void setOffsetGoalEndNoUpdate() {
		if (mEndPos + mWidth / 2 > mMaxPos) {
			setOffsetGoal(mMaxPos - mWidth);
		} else {
			setOffsetGoalNoUpdate(mEndPos - mWidth / 2);
		}
	}

	private void setOffsetGoal(int offset) {
		setOffsetGoalNoUpdate(offset);
		updateDisplay();
	}

	private void setOffsetGoalNoUpdate(int offset) {
		// Ignored while dragging. Otherwise the goal is clamped so half a screen past it stays
		// within mMaxPos and never below 0. Example: mMaxPos 5000 and width 1000 turn a requested
		// 4800 into 4500.
		if (mTouchDragging) {
			return;
		}
		mOffsetGoal = offset;
		if (mOffsetGoal + mWidth / 2 > mMaxPos)
			mOffsetGoal = mMaxPos - mWidth / 2;
		if (mOffsetGoal < 0)
			mOffsetGoal = 0;
	}

	private String formatTime(int pixels) {
		// Empty text until the waveform has a sound file; otherwise pixels become seconds with two
		// decimals.
		if (mWaveformView != null && mWaveformView.isInitialized()) {
			return formatDecimal(mWaveformView.pixelsToSeconds(pixels));
		} else {
			return "";
		}
	}

	private String formatDecimal(double x) {
		// Rounds to two decimals by hand. Example: 2.345 gives 2.35; 3.996 rounds its fraction to
		// 100, so the whole part carries to 4 and the result is 4.00.
		int xWhole = (int) x;
		int xFrac = (int) (100 * (x - xWhole) + 0.5);

		if (xFrac >= 100) {
			xWhole++; // Round up
			xFrac -= 100; // Now we need the remainder after the round up
			if (xFrac < 10) {
				xFrac *= 10; // we need e.g. 80 -> 08
			}
		}

		if (xFrac < 10) {
			return xWhole + ".0" + xFrac;
		} else {
			return xWhole + "." + xFrac;
		}
	}

	public synchronized void handlePause() {
		// Works with a null or already paused player; -1 hides the playback cursor.
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
		mWaveformView.setPlayback(-1);
		mIsPlaying = false;
		enableDisableButtons();
	}

	private synchronized void onPlay(int startPosition) {
		// Toggles: a call while playing only pauses. Otherwise it plays from startPosition, a
		// waveform pixel, up to 47 s after the left-marker pixel. When the seek test passed and
		// both frame offsets are known, only that byte range is loaded and mPlayStartOffset
		// becomes the start time; otherwise the loaded player seeks. Any failure shows play_error.
		if (mIsPlaying) {
			handlePause();
			return;
		}

		requestAudioFocus();
		if (mPlayer == null) {
			// Not initialized yet
			return;
		}
		try {
			mPlayStartMsec = mWaveformView.pixelsToMillisecs(startPosition);
			if (startPosition < mStartPos) {
				mPlayEndMsec = mWaveformView.pixelsToMillisecs(mStartPos);
			} else if (startPosition > mEndPos) {
				mPlayEndMsec = mWaveformView.pixelsToMillisecs(mMaxPos);
			} else {
				mPlayEndMsec = mWaveformView.pixelsToMillisecs(mEndPos);
			}

			// 播放结束时间为初始时间+47秒
			mPlayEndMsec = mWaveformView.pixelsToMillisecs(mOffset + movePxLeft
					+ mWaveformView.secondsToPixels(47.0));

			mPlayStartOffset = 0;

			// Times become frames and then byte offsets; a negative offset means it is unknown and
			// the whole-file path is used.
			int startFrame = mWaveformView.secondsToFrames(mPlayStartMsec
					* 0.001);
			int endFrame = mWaveformView.secondsToFrames(mPlayEndMsec * 0.001);
			int startByte = mSoundFile.getSeekableFrameOffset(startFrame);
			int endByte = mSoundFile.getSeekableFrameOffset(endFrame);
			if (mCanSeekAccurately && startByte >= 0 && endByte >= 0) {
				try {
					mPlayer.reset();
					mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					FileInputStream subsetInputStream = new FileInputStream(
							mFile.getAbsolutePath());
					try {
						mPlayer.setDataSource(subsetInputStream.getFD(), startByte,
								endByte - startByte);
					} finally {
						subsetInputStream.close();
					}
					mPlayer.prepare();
					mPlayStartOffset = mPlayStartMsec;
				} catch (Exception e) {
					// Falls back to the whole file with offset 0, so seekTo below positions it.
					System.out
							.println("Exception trying to play file subset");
					mPlayer.reset();
					mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mPlayer.setDataSource(mFile.getAbsolutePath());
					mPlayer.prepare();
					mPlayStartOffset = 0;
				}
			}

			// At the natural end, focus is given back and the state returns to paused.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public synchronized void onCompletion(MediaPlayer arg0) {

					mAm.abandonAudioFocus(afChangeListener);
					handlePause();
				}
			});

			//点击播放进去重新绘制lyricView
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					if (lyric != null && !"".equals(lyric) && mPlayer != null) {
						updateLyric(mPlayer.getCurrentPosition(), mPlayStartOffset);
					}
					if (!mp.isPlaying()) {

						mp.start();
					}
				}
			});

			mIsPlaying = true;

			// A whole-file source needs a seek to the start; a byte slice already begins there.
			if (mPlayStartOffset == 0) {
				mPlayer.seekTo(mPlayStartMsec);
			}

			mPlayer.start();

			updateDisplay();
			enableDisableButtons();

		} catch (Exception e) {
			showFinalAlert(e, R.string.play_error);
			return;
		}
	}

	private void showFinalAlert(Exception e, CharSequence message) {
		// A non-null exception means failure: it is logged with its stack trace and the failure
		// title is used; null logs success.
		CharSequence title;
		if (e != null) {
			Log.e("Ringdroid", "Error: " + message);
			Log.e("Ringdroid", getStackTrace(e));
			title = getResources().getText(R.string.alert_title_failure);
		} else {
			Log.i("Ringdroid", "Success: " + message);
			title = getResources().getText(R.string.alert_title_success);
		}

		DialogManager.showAlertDialog(context, title.toString(), message.toString(), "确定", new DialogManager.IClickListener() {
			@Override
			public boolean click(Dialog dlg, View view) {
				return true;
			}
		}, null, null);
	}

	private void showFinalAlert(Exception e, int messageResourceId) {
		showFinalAlert(e, getResources().getText(messageResourceId));
	}

	private String makeRingtoneFilename(CharSequence title, String extension) {
		String parentdir;

		// Picks a folder under the DIY root by mNewFileKind, creates it, and uses the root if it
		// still is not a directory. The title keeps only letters, digits, - and _, so DIY-My Song!
		// becomes DIY-MySong. Candidates name, name1, name2 are probed by opening them for
		// reading, and the first that fails to open is returned.
		String sdCardroot = Settings.getDIYRootPath(context);
		switch (mNewFileKind) {
		case 1:
			parentdir = sdCardroot
					+ getResources().getString(R.string.file_alarm_location);
			break;
		case 2:
			parentdir = sdCardroot
					+ getResources().getString(
							R.string.file_notification_location);
			break;
		case 3:
			parentdir = sdCardroot
					+ getResources().getString(R.string.file_ringtone_location);
			break;
		default:
			parentdir = sdCardroot
					+ getResources().getString(R.string.kw_file_music_location);
			break;
		}
		// Make sure the target directory exists
		File parentDirFile = new File(parentdir);
		parentDirFile.mkdirs();
		if (!parentDirFile.isDirectory()) {
			parentdir = sdCardroot;
		}

		String filename = "";
		for (int i = 0; i < title.length(); i++) {
			if (Character.isLetterOrDigit(title.charAt(i))
					|| title.charAt(i) == '-'
					|| title.charAt(i) == '_') {
				filename += title.charAt(i);
			}
		}

		// Try to make the filename unique
		String path = null;
		int i = 0;
		while (true) {
			String testPath;
			if (i > 0)
				testPath = parentdir + "/" + filename + i + extension;
			else
				testPath = parentdir + "/" + filename + extension;

			try {
				new RandomAccessFile(new File(testPath), "r").close();
				i++;
			} catch (Exception e) {
				// Good, the file didn't exist
				path = testPath;

				// fileName keeps the stem without folder or extension, such as DIY-MySong1; onSave
				// reads it after this call.
				fileName = filename + (i > 0 ? i : "");
				return path;
			}
		}
	}

	private void saveRingtone(final CharSequence title) {

		// Writes 47 s starting at the left-marker pixel to a unique file on a background thread,
		// then reparses the output as a check. Errors go to handleFatalError plus a failure
		// dialog, success to afterSavingRingtone, both only while the progress dialog is still
		// showing.
		final String outPath = makeRingtoneFilename(title, mExtension);

		if (outPath == null) {
			showFinalAlert(new Exception(), R.string.no_unique_filename);
			return;
		}

		mDstFilename = outPath;

		int mStartPos1 = mOffset + movePxLeft;
		if (mStartPos1 == 0) {
			mStartPos1 = 1;
		}
		double startTime = mWaveformView.pixelsToSeconds(mStartPos1);
		double endTime = mWaveformView.pixelsToSeconds(mStartPos1) + 47.0;

		final int startFrame = mWaveformView.secondsToFrames(startTime);
		final int endFrame = mWaveformView.secondsToFrames(endTime);

		// Rounded whole seconds of the slice; with a 47.0 s span this evaluates to 47.
		final int duration = (int) (endTime - startTime + 0.5);

		// Create an indeterminate progress dialog
		mProgressDialog = new FullScreenTransProgressDlg(context);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setTitle(R.string.progress_dialog_saving);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();

		// Save the sound file in a background thread.
		new Thread() {
			public void run() {
				outFile = new File(outPath);
				try {
					mSoundFile.WriteFile(outFile, startFrame, endFrame
							- startFrame);
					System.out.println("~~~~~~~~~~~saveRingtone~~~~~");
					// Try to load the new file to make sure it worked
					final CheapSoundFile.ProgressListener listener = new CheapSoundFile.ProgressListener() {
						public boolean reportProgress(double frac) {
							System.out
									.println("~~~~~~~~~~~saveRingtone~~~~~ successful");
							return true;
						}
					};
					// Parsing the new file again throws on unreadable output, which sends it to
					// the write-error branch.
					CheapSoundFile.create(outPath, listener);

				} catch (final Exception e) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
						CharSequence errorMessage;
						final Exception finalException;
						// A full-disk failure, known by its message, shows no_space_error and
						// passes no exception on to handleFatalError.
						if (e.getMessage() != null && e.getMessage().contains("No space left on device")) {

							errorMessage = getResources().getText(
									R.string.no_space_error);
							finalException = null;
						} else {
							errorMessage = getResources().getText(
									R.string.write_error);
							finalException = e;
						}
						final CharSequence finalErrorMessage = errorMessage;
						Runnable runnable = new Runnable() {
							public void run() {
								try {
									handleFatalError("WriteError",
											finalErrorMessage, finalException);

									DialogManager.showAlertDialog(context, "提示",
											"保存失败！", "确定", null, null, null);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						mHandler.post(runnable);

					}
					return;
				}

				if (mProgressDialog.isShowing()) {
					Runnable runnable = new Runnable() {
						public void run() {
							try {
								afterSavingRingtone(title, outPath, outFile,
										duration);

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					mHandler.post(runnable);
				}
			}
		}.start();

	}

	private void afterSavingRingtone(CharSequence title, String outPath,
			File outFile, int duration) {

		// Output of 512 bytes or less counts as failed and is deleted, with a too-small message.
		if (outFile.length() <= 512) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				outFile.delete();
				DialogManager.showAlertDialog(context,
						getResources().getString(R.string.alert_title_failure),
						getResources().getString(R.string.too_small_error),
						"确定", null, null, null);
			}
			return;
		}

		if (mProgressDialog.isShowing()) {

			mProgressDialog.dismiss();
		}

		long fileSize = outFile.length();

		// Create the database record, pointing to the existing file path
		String mimeType = "audio/*";

		String artist = ""
				+ getResources().getText(R.string.kw_artist_name);

		// Registers the file in MediaStore as music with the fixed artist text and duration in
		// milliseconds, so 47 s stores 47000.
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, outFile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, title.toString());
		values.put(MediaStore.MediaColumns.SIZE, Long.valueOf(fileSize));
		values.put(MediaStore.Audio.Media.IS_MUSIC, true);
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
		values.put(MediaStore.Audio.Media.ARTIST, artist);
		values.put(MediaStore.Audio.Media.DURATION, duration * 1000);

		// The content URI is chosen from the output path.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(outPath);

		context.getContentResolver().insert(uri, values);

		// Send the new ring back to the requesting activity
		Ring ring = new Ring();
		// The new ring goes back to the caller under fetched_ring with result code 20003, and the
		// editor closes.
		ring.resId = mDiyCoRing.resid;
		ring.resName = title.toString();
		ring.singer = artist;
		ring.zlurl = outFile.getAbsolutePath();
		ring.playTime = duration;
		Intent data = new Intent();
		data.putExtra("fetched_ring", ring);
		setResult(20003, data);
		finish();
	}

	/**
	 *
	 * @param errorInternalName
	 *            异常内部名字
	 * @param errorString
	 *            异常描述文字
	 * @param exception
	 */
	private void handleFatalError(final CharSequence errorInternalName,
			final CharSequence errorString, final Exception exception) {
		// Only logs; callers that must inform the user show their own dialog.
		Log.i("crRing", "handleFatalError:");
		if (exception != null) {
			exception.printStackTrace();
		}
	}

	private void onSave() {
		// Pauses, calls makeRingtoneFilename with DIY- plus the title only to fill fileName, then
		// passes that cleaned stem to saveRingtone, which computes the path again. Nothing is
		// written between the two calls, so both settle on the same free name.
		if (mIsPlaying) {
			handlePause();
		}

		makeRingtoneFilename("DIY-" + mTitle, mExtension);
		saveRingtone(fileName);
	}

	public void onlySave() {
		onSave();
	}

	private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			mWaveformView.pixelsToMillisecs(mOffset + movePxLeft);
		}
	};

	private View.OnTouchListener mSaveAndSetRingOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// White text while pressed and the theme colour on release; returning false lets the
			// click listener still run.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				button_setring.setTextColor(getResources().getColor(
						R.color.white));
				break;
			case MotionEvent.ACTION_UP:
				if ("com.fenberen.iting".equals(context
						.getPackageName())) {
					button_setring.setTextColor(getResources().getColor(R.color.iting_main_color));
				} else if ("com.telmerex.imusic.controller".equals(context
						.getPackageName())) {
					button_setring.setTextColor(getResources().getColor(R.color.imusic_main_color));
				} else if ("com.fenberen.ishang".equals(context
						.getPackageName())) {
					button_setring.setTextColor(getResources().getColor(R.color.ishang_main_color));
				}
				break;
			default:
				break;
			}
			return false;
		}
	};

	private View.OnClickListener mSaveAndSetRingOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Marks this save for the set-ring popup rather than sharing.
			isSetring = true;
			isShare = false;
			saveCompleted();
		}
	};

	private View.OnClickListener mSaveListener = new View.OnClickListener() {
		@Override
		public void onClick(View sender) {
			// Enforces 60 s between cuts, counted from LocalOnlineChosiceActivity.oldDate.
			// Example: 45 s since the last success shows a wait of 15 s; 60 s or more proceeds.
			isShare = true;
			isSetring = false;
			// 两次裁剪之间需间隔60秒
			if (LocalOnlineChosiceActivity.oldDate == null) {
				saveCompleted();
			} else {
				Date nowDate = new Date();
				long interval = (nowDate.getTime() - LocalOnlineChosiceActivity.oldDate
						.getTime()) / 1000;
				if (interval > 59) {
					saveCompleted();
				} else {
					AppUtils.showToast(context, "请稍等，"
							+ (60 - (int) interval) + "秒后可继续裁剪");
				}
			}

		}
	};

	private View.OnClickListener mChangeMusicListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 进本地列表选择
			if (mIsPlaying) {
				// Pauses, hides the tips and opens the chooser with request code 0; clearing the
				// cancel flag lets its result be loaded.
				handlePause();
			}
			findViewById(R.id.first_tips).setVisibility(View.GONE);
			MobclickAgent.onEvent(context, "activity_diy_change");
			CountlyAgent.onEvent(context, "activity_diy_change");
			isCancelLoadingRing = false;
			startActivityForResult(new Intent(context, CuttingActivity.class), 0);
		}
	};

	private View.OnClickListener mBackListener = new View.OnClickListener() {
		// 返回
		@Override
		public void onClick(View sender) {
			showExitTips();
		}
	};

	private View.OnClickListener mPlayListener = new View.OnClickListener() {
		@Override
		public void onClick(View sender) {
			// Starts from the pixel under the left marker; onPlay pauses instead when already
			// playing.
			requestAudioFocus();
			onPlay(mOffset + movePxLeft);
		}
	};

	private View.OnClickListener mZoomInListener = new View.OnClickListener() {
		public void onClick(View sender) {
			// WaveformView rescales itself; positions and mMaxPos are read back from it and the
			// scroll restarts at 0.
			mWaveformView.zoomIn();
			mStartPos = mWaveformView.getStart();
			mEndPos = mWaveformView.getEnd();
			mMaxPos = mWaveformView.maxPos();
			mOffset = 0;
			mOffsetGoal = mOffset;
			enableZoomButtons();
			updateDisplay();
		}
	};

	private View.OnClickListener mZoomOutListener = new View.OnClickListener() {
		public void onClick(View sender) {
			// After zooming out the scroll offset is taken from the view instead of being reset.
			mWaveformView.zoomOut();
			mStartPos = mWaveformView.getStart();
			mEndPos = mWaveformView.getEnd();
			mMaxPos = mWaveformView.maxPos();
			mOffset = mWaveformView.getOffset();
			mOffsetGoal = mOffset;
			enableZoomButtons();
			updateDisplay();
		}
	};

	private View.OnClickListener mRewindListener = new View.OnClickListener() {
		public void onClick(View sender) {
			if (mIsPlaying) {
				// Jumps 5 s back in absolute time, never before mPlayStartMsec, then converts to
				// player time. Example: a slice from 30 s with the player at 3 s gives 33 - 5 =
				// 28, raised to 30, sought to 0.
				int newPos = mPlayer.getCurrentPosition() + mPlayStartOffset - 5000;
				if (newPos < mPlayStartMsec) {
					newPos = mPlayStartMsec;
				}
				mPlayer.seekTo(newPos - mPlayStartOffset);
			} else {
				mStartMarker.requestFocus();
				markerFocus(mStartMarker);
			}
		}
	};

	private View.OnClickListener mFfwdListener = new View.OnClickListener() {
		public void onClick(View sender) {
			if (mIsPlaying) {
				// Adds 5 s to the player position, capped at mPlayEndMsec; when stopped it focuses
				// the end marker instead.
				int newPos = mPlayer.getCurrentPosition() + 5000;
				if (newPos > mPlayEndMsec) {
					newPos = mPlayEndMsec;
				}
				mPlayer.seekTo(newPos);
			} else {
				mEndMarker.requestFocus();
				markerFocus(mEndMarker);
			}
		}
	};

	private View.OnClickListener mMarkStartListener = new View.OnClickListener() {
		public void onClick(View sender) {
			// Only while playing: the selection edge moves to the current absolute play position
			// in pixels.
			if (mIsPlaying) {
				mStartPos = mWaveformView.millisecsToPixels(mPlayer
						.getCurrentPosition() + mPlayStartOffset);
				updateDisplay();
			}
		}
	};

	private View.OnClickListener mMarkEndListener = new View.OnClickListener() {
		public void onClick(View sender) {
			if (mIsPlaying) {
				mEndPos = mWaveformView.millisecsToPixels(mPlayer
						.getCurrentPosition() + mPlayStartOffset);
				updateDisplay();
				handlePause();
			}
		}
	};

	// Handler for pending saves
	private Handler mSaveHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Both message codes lead to onSave.
			switch (msg.what) {
				case 0:
					onSave();
					break;
				case 1:
					onSave();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}

	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	private void saveCompleted() {
		// Needs a chosen file and a parsed sound. Playback stops, then a signed-in user or a local
		// song saves directly, while a server resource with no user opens the login screen
		// instead.
		if (mFile != null && mSoundFile != null && !"".equals(mFile)) {
			UserInfo info = UserInfoManager.getInstance().getUserInfo(context);
			Log.i("AAA", "=========info========" + info);
			if (info != null) {
				if (mPlayer != null && mPlayer.isPlaying()) {
					mPlayer.stop();
				}
				onSave();
			} else {
				if (mPlayer != null && mPlayer.isPlaying()) {
					mPlayer.stop();
				}
				// 在线资源需要先登录
				if (mResId > 0) {
					Settings.jumpLogin(context);
				} else {
					onSave();
				}
			}
		} else {
			AppUtils.showToast(context, "请先选择歌曲");
		}
	}

	private String getStackTrace(Exception e) {
		// Renders the exception's stack trace into a string for logging.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		PrintWriter writer = new PrintWriter(stream, true);
		e.printStackTrace(writer);
		return stream.toString();
	}

	private String getExtensionFromFilename(String filename) {
		// Keeps the dot: /a/song.mp3 gives .mp3.
		return filename.substring(filename.lastIndexOf('.'), filename.length());
	}

	private String getFilenameFromUri(Uri uri) {
		String result = null;
		// Reads the DATA column of the first row; null when the query returns no rows.
		Cursor cursor = ((Activity) context).managedQuery(uri, null, "", null, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
			result = cursor.getString(columnIndex);
		}
		return result;
	}

	/**
	 * Receives the downloader's completion message. A completed download becomes the new
	 * mFilename, closes both dialogs and is parsed by loadFromFile; a canceled one is dropped
	 * quietly, and any other end state shows a retry message.
	 */
	public class HdlDownloadCompleted extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ResourceUtil.HANDLE_MSG_COMPLETED) {
				if (msg.obj != null && msg.obj instanceof ResourceUtil.DownloadData) {
					try {
						ResourceUtil.DownloadData downloadData = (ResourceUtil.DownloadData) msg.obj;
						if (downloadData.outState != ResourceUtil.DownloadData.STATE_COMPLETED) {
							if (downloadData.outState != ResourceUtil.DownloadData.STATE_CANCEL) {
								DialogManager.showAlertDialog(context, "提示",
										"加载歌曲出现错误,请重试!", "确定",
										new DialogManager.IClickListener() {
											@Override
											public boolean click(Dialog dlg, View view) {
												return true;
											}
										}, null, null);
							}
						} else {
							isDownloading = false;
							mFilename = downloadData.inLocalLocation;
							if (mProgressDialog != null
									&& mProgressDialog.isShowing()
									&& mProgressDialog.getContext() != null) {
								mProgressDialog.dismiss();
							}
							if (mloadCancelDialog != null
									&& mloadCancelDialog.isShowing()
									&& mloadCancelDialog.getWindow() != null) {
								mloadCancelDialog.dismiss();
							}
							loadFromFile();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					super.handleMessage(msg);
				}
			}
		}
	}
}
