/*
 * Lists the device's local MP3 and WAV files, filters them by the search box, previews one at a
 * time with a MediaPlayer, and opens RingEditActivity for a tapped row. onCreateView loads the
 * list through DiyMusicInfoManager.getAllMusicInfo. 800 ms later FIRST_SCAN starts scanLocalMusic
 * on a worker thread, which hands storage files to the media scanner and posts UPDATE_DATA, so the
 * list is reloaded on the main thread. Playback state is shared by mediaPlayer, isValid, each
 * item's isPlaying/isLoading flags and the adapter's persent, while crHandler polls progress once
 * a second. stop() is the common teardown, used by lifecycle callbacks, focus loss, completion and
 * the host callback.
 */
package com.telmerex.imusic.controller.diy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.tools.DIYMusicScanHelper;
import com.telmerex.imusic.controller.diy.tools.DiyMusicInfoManager;
import com.telmerex.imusic.controller.diy.view.RoundProgressBar;
import com.telmerex.imusic.utils.CountlyAgent;
import com.telmerex.net.imusic.element.DiyLocalMusic;
import com.fenberen.imusicdiy.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

@SuppressLint("InflateParams")
public class LocalMusicFragment extends Fragment {

	private Context mContext;
	private View mView;
	private EditText edittext_local_searchbox;
	private ListView listview_song;
	private Handler dataHandler; // 扫描本地铃声
	private RelativeLayout layout_local_main;
	/**
	 * The adapter holds this same list object, so clearing and refilling it in place changes what
	 * the adapter shows without calling setDatas.
	 */
	private List<DiyLocalMusic> musicList = new ArrayList<DiyLocalMusic>(); // 所有本地列表
	/**
	 * Rebuilt in place on every search text change; it holds references to the same objects as
	 * musicList, so flag changes made through one list show in the other.
	 */
	private List<DiyLocalMusic> searchList = new ArrayList<DiyLocalMusic>(); // 搜索列表
	private ScanMusicListViewAdapter musicAdapter;
	private boolean changeList = false;
	private final static int INIT_DATA = 110;
	private final static int UPDATE_DATA = 100;
	private final static int INIT_NAV = 222;
	/**
	 * INIT_SAVELIST and FIRST_SCAN are handled alike: each starts a new scan thread.
	 */
	private final static int INIT_SAVELIST = 333;
	private final static int FIRST_SCAN = 444;
	private static final String LOCAL_IS_FIRST = "Local_is_first";
	private AudioManager mAm;
	/**
	 * getView matches rows by name, so every track with the same name as the clicked one shows the
	 * check mark.
	 */
	private String clickName = "";
	private int clickId = -1;
	private Handler crHandler; // 播放进度
	/**
	 * False from the start of play until onPrepared and after stop; updateTime polls only while it
	 * is true, so progress is never read from a player that is still preparing or already
	 * released.
	 */
	private boolean isValid = true;
	private String playingName = "";
	private static final String SP_NAME = "LocalMusicFragment";
	private static final String SP_KEY_CATALOG_LIST = "local_music_list";
	private SharedPreferences.Editor mEditor = null;
	private SharedPreferences mSharedPreferences = null;
	/**
	 * At most one preview player exists; play and stop release the old one before the field is
	 * replaced or cleared.
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * Host callback: stops a preview only if it is sounding and hides the keyboard; the catch also
	 * covers getActivity() returning null when the fragment is detached.
	 */
	private DIYManager.CallBackLocalView callback = new DIYManager.CallBackLocalView() {

		@Override
		public void CallBack() {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				stop();
			}
			try {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(
							edittext_local_searchbox.getApplicationWindowToken(), 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	public DIYManager.CallBackLocalView getLocalCallBack() {
		return callback;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout params from XML are not applied.
		mView = inflater.inflate(R.layout.diy_local_music_fragment, null);
		mContext = getActivity();
		// Order matters: initEvent uses listview_song from initView, and dataHandler must exist
		// before the delayed message below; mAm must be set before any play or stop that touches
		// focus.
		initView();
		initEvent();
		initHandler();
		initData();
		mAm = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// The 800 ms delay lets the loaded list show before the full storage scan begins.
		dataHandler.sendEmptyMessageDelayed(FIRST_SCAN, 800);
		return mView;
	}

	private void initView() {
		if (mView != null) {
			edittext_local_searchbox = (EditText) mView
					.findViewById(R.id.edittext_local_searchbox);
			edittext_local_searchbox.addTextChangedListener(filterTextWatcher);
			layout_local_main = (RelativeLayout) mView.findViewById(R.id.layout_local_main);
			listview_song = (ListView) mView.findViewById(R.id.local_song_listview);
			musicAdapter = new ScanMusicListViewAdapter(mContext);
			musicAdapter.setDatas(musicList);
			listview_song.setAdapter(musicAdapter);
		}
	}

	private void initEvent() {
		// While the search box has text the adapter shows searchList, so the position indexes that
		// list; e.g. with 3 matches, position 1 is the second match, not musicList's second item.
		listview_song.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				MobclickAgent.onEvent(mContext, "activity_diy_do_re", String.valueOf(position));
				CountlyAgent.onEvent(mContext, "activity_diy_do_re", String.valueOf(position));
				DiyLocalMusic info = new DiyLocalMusic();
				if (edittext_local_searchbox.getText().length() > 0) {
					info = searchList.get(position);
				} else {
					info = musicList.get(position);
				}
				System.out.println("======info==" + info);
				// Records the pick and redraws so the check mark moves to the tapped row.
				clickName = info.musicName;
				clickId = info.id;
				musicAdapter.notifyDataSetChanged();

				// setClass makes the intent explicit, so RingEditActivity opens no matter what the
				// action string is; the file path travels as the data Uri.
				Intent intent = new Intent("com.telmerex.imusic.crdiy.RING_EDIT", Uri.parse(info.path));
				intent.putExtra("musicName", info.musicName);
				intent.putExtra("singer", info.artist);
				intent.putExtra("pic", "");
				intent.putExtra("resId", 0);
				intent.putExtra("lyric", "");
				intent.setClass(mContext, RingEditActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initHandler() {
		// A no-argument Handler binds to the looper of the thread that creates it, here the main
		// thread, so updateData and initData run on the UI thread even when posted from the scan
		// thread.
		dataHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0: // DiyMusicInfoManager 后台扫描完成
				case UPDATE_DATA:
					updateData();
					break;
				case INIT_DATA:
					initData();
					break;
				case INIT_SAVELIST:
				case FIRST_SCAN: // 扫描列表
					// Each message starts its own thread, so repeated scan messages can run scans
					// concurrently.
					new Thread() {
						@Override
						public void run() {
							scanLocalMusic();
						}
					}.start();
					break;
				}
			}
		};
		// Message 1 drives progress polling; updateTime re-posts it every second.
		crHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					updateTime();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Runs on the worker thread. Each storage root's direct children are offered to the scanner,
	 * then a marker string is sent. scanFile only queues requests, so UPDATE_DATA is posted
	 * without waiting for the scanner to finish.
	 */
	protected void scanLocalMusic() {
		List<String> paths;
		paths = DIYMusicScanHelper.getStoragePathList2(mContext);
		for (String path : paths) {
			getFiles(new File(path));
		}
		// The marker is not a real file; scanCompletedListener just logs when it comes back.
		updateMediaFile("扫描完成");
		System.out.println("====扫描完成=");
		dataHandler.obtainMessage(UPDATE_DATA).sendToTarget();

	}

	/**
	 * Looks only at direct children. Visible, readable directories are skipped; hidden or
	 * unreadable ones fall into the else branch and are tested by name like files.
	 */
	private void getFiles(File filePath) {
		File[] files = filePath.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				// 判断是否为文件夹
				if (files[i].isDirectory() && !files[i].isHidden() && files[i].canRead()) {
					// 不递归扫描子目录
				} else {
					String displayName = files[i].getName();
					try {
						// Skips these cache and system names in any letter case.
						if ("system".equalsIgnoreCase(displayName)
								|| "imgcache".equalsIgnoreCase(displayName)
								|| "imagecache".equalsIgnoreCase(displayName)
								|| "fresco_cache".equalsIgnoreCase(displayName)) {
							continue;
						}
						// Skips any name over 20 characters unless it starts with "com."; e.g.
						// "a_really_long_song_name.mp3" (27 characters) is ignored, while
						// "song.mp3" passes.
						if (!displayName.startsWith("com.") && displayName.length() > 20) {
							continue;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Only all-lowercase or all-uppercase extensions match; "song.Mp3" is not sent
					// to the scanner.
					if (displayName.endsWith(".mp3") || displayName.endsWith(".MP3")
							|| displayName.endsWith(".wav") || displayName.endsWith(".WAV")) {
						updateMediaFile(files[i].getAbsolutePath());
					}
				}
			}
		}
	}

	/**
	 * Scans one path per call; the null MIME type leaves type detection to the scanner.
	 */
	private void updateMediaFile(String filename) {
		MediaScannerConnection.scanFile(mContext, new String[] { filename }, null,
				scanCompletedListener);
	}

	MediaScannerConnection.OnScanCompletedListener scanCompletedListener = new MediaScannerConnection.OnScanCompletedListener() {

		@Override
		public void onScanCompleted(String path, Uri uri) {
			// Matches the marker path sent at the end of scanLocalMusic.
			if ("扫描完成".equals(path)) {
				System.out.println("~~~~~~~finish~~");
			}
		}
	};

	TextWatcher filterTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			// Non-empty query: keeps items whose name or artist contains it, ignoring case; the
			// contains check stops an item that matches both fields from being added twice. Empty
			// query: returns to the full list.
			if (edittext_local_searchbox.getText().length() > 0) {
				if (null != searchList) {
					searchList.clear();
				}

				for (DiyLocalMusic item : musicList) {
					if (item.musicName.toLowerCase().indexOf(s.toString().toLowerCase()) > -1) {
						searchList.add(item);
					}
					if (item.artist.toLowerCase().indexOf(s.toString().toLowerCase()) > -1) {
						if (!searchList.contains(item)) {
							searchList.add(item);
						}
					}
				}
				// The adapter is switched to searchList; the same list object is reused for every
				// query.
				musicAdapter.setDatas(searchList);
			} else {
				musicAdapter.setDatas(musicList);
			}
			musicAdapter.notifyDataSetChanged();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Takes the text from the edit start to the end; if that tail is non-empty but becomes
			// empty after StringFilter, the text is cut back to before start. E.g. "abc" + "#"
			// gives tail "#", so the text is reset to "abc"; a trailing space is removed the same
			// way because of trim. Typing "#" in "ab|c" leaves tail "#c", which filters to "c", so
			// it is kept. The reset fires the watcher again, but the tail is then empty, so it
			// does not loop.
			if (!"".equals(s.toString().substring(start))
					&& "".equals(StringFilter(s.toString().substring(start)))) {
				edittext_local_searchbox.setText(s.toString().substring(0, start));
				edittext_local_searchbox.setSelection(start);
			}
		}
	};

	/**
	 * Keeps entries whose file exists and whose extension is not flac. It does not notify the
	 * adapter; in onCreateView it runs before the list is first shown.
	 */
	public void initData() {
		ArrayList<DiyLocalMusic> list = DiyMusicInfoManager.getAllMusicInfo(mContext,
				true, null);
		if (list != null) {
			changeList = true;
			musicList.clear();
			if (list.size() > 0) {
				for (DiyLocalMusic music : list) {
					File file = new File(music.path);
					if (file.exists()) {
						// Text after the last dot; with no dot, lastIndexOf gives -1, so the whole
						// name is used. "track.FLAC" gives "FLAC", which lowercases to flac and is
						// dropped.
						String extension = file.getName().substring(
								file.getName().lastIndexOf(".") + 1);
						if (!extension.toLowerCase().equals("flac")) {
							musicList.add(music);
						}
					}
				}
			}
			System.out.println("====musicList=" + musicList.size());
			musicAdapter.setDatas(musicList);
		}

	}

	/**
	 * Same filtering as initData, but it passes dataHandler, whose what-0 case calls updateData
	 * again. If a search is active the adapter keeps showing searchList, which is refreshed only
	 * when the text changes.
	 */
	public void updateData() {
		ArrayList<DiyLocalMusic> list = DiyMusicInfoManager.getAllMusicInfo(mContext,
				false, dataHandler);
		if (list != null) {
			changeList = true;
			musicList.clear();
			if (list.size() > 0) {
				for (DiyLocalMusic music : list) {
					File file = new File(music.path);
					if (file.exists()) {
						String extension = file.getName().substring(
								file.getName().lastIndexOf(".") + 1);
						if (!extension.toLowerCase().equals("flac")) {
							musicList.add(music);
						}
					}
				}
			}
			musicAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Row adapter. It draws name, artist, check mark, spinner, play/stop buttons and a progress
	 * ring. The single persent value is shown only on the row that is playing.
	 */
	public class ScanMusicListViewAdapter extends BaseAdapter {

		private List<DiyLocalMusic> songList;
		private Context context;
		/**
		 * Percent from 0 to 100, set by setPlayProgress.
		 */
		private int persent = 0;

		public ScanMusicListViewAdapter(Context context) {
			this.context = context;
		}

		public void setPersent(int persent) {
			this.persent = persent;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ScanViewHolder viewHolder = null;
			// A new row inflates and caches its child views in a holder; a recycled row reuses the
			// holder from its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.diy_online_music_item, null);
				viewHolder = new ScanViewHolder();
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.textview_online_name);
				viewHolder.singer = (TextView) convertView
						.findViewById(R.id.textview_online_singer);
				viewHolder.image_checked = (ImageView) convertView
						.findViewById(R.id.imageview_chosiced);
				viewHolder.imageview_play = (ImageView) convertView
						.findViewById(R.id.imageview_play);
				viewHolder.imageview_stop = (ImageView) convertView
						.findViewById(R.id.imageview_stop);
				viewHolder.roundProgressBar = (RoundProgressBar) convertView
						.findViewById(R.id.roundProgressBar);
				viewHolder.progressbar = (ProgressBar) convertView.findViewById(R.id.progressbar);
                // The package name picks the play, stop and check drawables; any other package
                // keeps the layout's defaults.
                if ("com.fenberen.iting".equals(context.getPackageName())) {
                    viewHolder.imageview_play.setBackgroundResource(R.drawable.diy_play_red);
                    viewHolder.imageview_stop.setBackgroundResource(R.drawable.diy_stop_red);
                    viewHolder.image_checked.setBackgroundResource(R.drawable.diy_music_choice_red);
                } else if ("com.telmerex.imusic.controller".equals(context.getPackageName())) {
                    viewHolder.imageview_play.setBackgroundResource(R.drawable.diy_play_green);
                    viewHolder.imageview_stop.setBackgroundResource(R.drawable.diy_stop_green);
                    viewHolder.image_checked.setBackgroundResource(R.drawable.diy_music_choice);
                } else if ("com.fenberen.ishang".equals(context.getPackageName())) {
                    viewHolder.imageview_play.setBackgroundResource(R.drawable.diy_play_yellow);
                    viewHolder.imageview_stop.setBackgroundResource(R.drawable.diy_stop_yellow);
                    viewHolder.image_checked.setBackgroundResource(R.drawable.diy_music_choice_yellow);
                }
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ScanViewHolder) convertView.getTag();
			}

			final DiyLocalMusic info = songList.get(position);
			viewHolder.title.setText(info.musicName);
			viewHolder.singer.setText(info.artist);
			if (info.musicName.equals(clickName)) {
				viewHolder.image_checked.setVisibility(View.VISIBLE);
			} else {
				viewHolder.image_checked.setVisibility(View.GONE);
			}
			// A loading row shows the spinner and stop button and hides play.
			if (info.isLoading) {
				viewHolder.progressbar.setVisibility(View.VISIBLE);
				viewHolder.imageview_play.setVisibility(View.INVISIBLE);
				viewHolder.roundProgressBar.setVisibility(View.GONE);
				viewHolder.imageview_stop.setVisibility(View.VISIBLE);
			} else {
				viewHolder.progressbar.setVisibility(View.GONE);
				viewHolder.imageview_play.setVisibility(View.VISIBLE);
				viewHolder.roundProgressBar.setVisibility(View.GONE);
				viewHolder.imageview_stop.setVisibility(View.GONE);
			}
			// A row that is sounding shows the ring at persent. When the player is idle and the
			// row is neither playing nor loading, it resets to play. With no player at all,
			// neither branch runs and the loading state set above stays.
			if (mediaPlayer != null && mediaPlayer.isPlaying()
					&& (info.isPlaying || playingName.equals(info.musicName))) {
				viewHolder.roundProgressBar.setProgress(persent);
				viewHolder.roundProgressBar.setVisibility(View.VISIBLE);
				viewHolder.imageview_stop.setVisibility(View.VISIBLE);
				viewHolder.imageview_play.setVisibility(View.GONE);
			} else if (mediaPlayer != null && !mediaPlayer.isPlaying() && !info.isPlaying
					&& !info.isLoading) {
				viewHolder.roundProgressBar.setVisibility(View.GONE);
				viewHolder.imageview_stop.setVisibility(View.GONE);
				viewHolder.imageview_play.setVisibility(View.VISIBLE);
			}
			// Listeners are rebound on every bind, so on a recycled row they act on the current
			// item and holder.
			final ScanViewHolder holder = viewHolder;
			viewHolder.imageview_play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggle: stops and releases the player if this item is the one sounding;
					// otherwise starts it.
					if (mediaPlayer != null && mediaPlayer.isPlaying() && info.isPlaying) {
						System.out.println("~~~stop~~");
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
						info.isPlaying = false;
						info.isLoading = false;
						holder.roundProgressBar.setVisibility(View.GONE);
						holder.imageview_play.setVisibility(View.VISIBLE);

					} else {
						// play is called first, then every item's flags are cleared and this one
						// is marked loading and playing. searchList items are the same objects, so
						// the clear covers search mode too.
						play(info, holder);
						for (DiyLocalMusic r : musicList) {
							r.isPlaying = false;
							r.isLoading = false;
						}
						info.isPlaying = true;
						info.isLoading = true;
						holder.progressbar.setVisibility(View.VISIBLE);
						holder.roundProgressBar.setVisibility(View.VISIBLE);
						holder.imageview_stop.setVisibility(View.VISIBLE);
						holder.imageview_play.setVisibility(View.GONE);

					}
					notifyDataSetChanged();
				}
			});
			viewHolder.imageview_stop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isPlaying is set when play is clicked, so this also cancels a track that is
					// still preparing; stop() is called only on a sounding player.
					if (mediaPlayer != null && info.isPlaying) {
						System.out.println("~~~stop~~");
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
						}
						mediaPlayer.release();
						mediaPlayer = null;
						info.isPlaying = false;
						info.isLoading = false;
						holder.roundProgressBar.setVisibility(View.GONE);
						holder.imageview_play.setVisibility(View.VISIBLE);
					}
					notifyDataSetChanged();
				}
			});

			return convertView;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return songList == null ? 0 : songList.size();
		}

		@Override
		public Object getItem(int position) {
			return songList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Stores the reference without copying; callers must call notifyDataSetChanged for the
		 * change to show.
		 */
		public void setDatas(List<DiyLocalMusic> songList) {
			this.songList = songList;
		}
	}

	/**
	 * Row holder filled once per inflated row and kept in the row's tag.
	 */
	class ScanViewHolder {
		public ImageView icon;
		public TextView singer;
		public TextView title;
		public LinearLayout layout_item;
		public ImageView imageview_play;
		public ImageView imageview_stop;
		public RoundProgressBar roundProgressBar;
		public ImageView image_checked;
		public ProgressBar progressbar;
		public View iv;
	}

	/**
	 * Permanent loss abandons focus and stops; transient loss and ducking also stop instead of
	 * lowering volume. Regaining focus does not resume playback.
	 */
	private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN: // 你已经得到了音频焦点。
				break;
			case AudioManager.AUDIOFOCUS_LOSS: // 你已经失去了音频焦点好长时间了。你必须停止所有的音频播放。
				mAm.abandonAudioFocus(afChangeListener);
				stop();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: // 你暂时失去了音频焦点，但很快就会重新得到焦点，但你必须停止音频播放。
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: // 你暂时失去了音频焦点，
																																// 但是你可以小声地继续播放音频（低音量）而不是完全扼杀音频。
				// 停止音乐播放
				stop();
				break;
			}
		}
	};

	/**
	 * True only for AUDIOFOCUS_REQUEST_GRANTED.
	 */
	private boolean requestAudioFocus() {
		int result = mAm.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			return true;
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		System.out.println("~~~~~~Local~~");
		stop();
	}

	/**
	 * Clears the check mark and stops any preview; with no player, stop only resets flags and
	 * redraws.
	 */
	@Override
	public void onStart() {
		clickName = "";
		stop();
		super.onStart();
	}

	@Override
	public void onResume() {
		stop();
		super.onResume();
	}

	/**
	 * Stops playback and drops focus before the fragment goes away.
	 */
	@Override
	public void onDestroy() {
		stop();
		mAm.abandonAudioFocus(afChangeListener);
		super.onDestroy();
	}

	/**
	 * Releases any previous player, clears isValid, requests focus, then prepares the file
	 * asynchronously. Listeners are set after prepareAsync; this works because MediaPlayer
	 * delivers callbacks through the looper of the thread that created it, after this method
	 * returns.
	 */
	void play(DiyLocalMusic data, ScanViewHolder holder) {
		MobclickAgent.onEvent(mContext, "activity_diy_play", "小剪刀");
		CountlyAgent.onEvent(mContext, "activity_diy_play", "小剪刀");
		if (null != mediaPlayer) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isValid = false;
		requestAudioFocus();
		mediaPlayer = new MediaPlayer();
		try {
			System.out.println("diyurl:" + data.path);
			mediaPlayer.setDataSource(data.path);
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// removeMessages before sending keeps a single one-second polling chain even
					// if an earlier one is still queued.
					isValid = true;
					mp.start();
					crHandler.removeMessages(1);
					crHandler.sendEmptyMessage(1);
					holder.imageview_stop.setVisibility(View.VISIBLE);
					holder.progressbar.setVisibility(View.GONE);
					data.isLoading = false;
					data.isPlaying = true;
				}

			});
			// When a track ends, stop releases the player and clears all flags, then focus is
			// dropped and the rows redraw.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					System.out.println("onCompletion==");
					stop();
					mAm.abandonAudioFocus(afChangeListener);
					musicAdapter.notifyDataSetChanged();

				}
			});
			mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					if (!isValid) {
						return;
					}
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			mediaPlayer.release();
			mediaPlayer = null;
			e.printStackTrace();
		}
	}

	/**
	 * Keeps polling every 1000 ms while a prepared player exists; stop clears isValid and removes
	 * pending messages, which ends the chain.
	 */
	protected void updateTime() {
		if (crHandler != null && mediaPlayer != null && isValid) {
			int currtime = mediaPlayer.getCurrentPosition();
			int totaltime = mediaPlayer.getDuration();
			setPlayProgress(currtime, totaltime);
			crHandler.sendEmptyMessageDelayed(1, 1000);
		}

	}

	/**
	 * Integer percent, e.g. 30000 ms of 120000 gives 30000*100/120000 = 25; a zero time is
	 * skipped. currtime*100 overflows int past about 21,474,836 ms.
	 */
	private void setPlayProgress(int currtime, int totaltime) {
		if (totaltime != 0 && currtime != 0) {
			int progress = currtime * 100 / totaltime;
			musicAdapter.setPersent(progress);
			musicAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Safe to call with no player: isValid is cleared, polling is cancelled, and the player is
	 * released whether or not it is sounding, with any exception logged. Then every item's flags
	 * are cleared and the rows redraw.
	 */
	void stop() {
		MobclickAgent.onEvent(mContext, "activity_diy_stop", "小剪刀");
		CountlyAgent.onEvent(mContext, "activity_diy_stop", "小剪刀");
		isValid = false;
		try {
			if (crHandler != null) {
				crHandler.removeMessages(1);
			}

			if (null != mediaPlayer) {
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
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (musicList != null && musicAdapter != null) {
			for (DiyLocalMusic r : musicList) {
				r.isPlaying = false;
				r.isLoading = false;
			}
			musicAdapter.notifyDataSetChanged();
		}

	}

	/*
	 * 正则表达式：过滤特殊字符
	 */
	public static String StringFilter(String text) throws PatternSyntaxException {
		// 清除掉所有特殊字符
		String regEx = "[`@#$%^&*()+=|{}':;'\\[\\]<>/@#￥%……&*（）——+|{}【】‘；：”“’]";
		// A character class of ASCII and full-width punctuation; all matches are removed, then the
		// result is trimmed, so "a#b" gives "ab" and a string of only these characters or spaces
		// gives an empty string.
		Pattern pattern = Pattern.compile(regEx);
		return pattern.matcher(text).replaceAll("").trim();
	}
}
