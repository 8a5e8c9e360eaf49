/*
 * Keeps one IPlayer and drives it with two Handlers and a focus listener, all on the main looper
 * and sharing playWhenReady and playPauseType. The player Handler goes from data source to
 * prepareAsync to start. The phone Handler pauses for a call and resumes afterwards, and the focus
 * listener pauses on a short loss. play, rePlay, pause and stop set the flags before touching the
 * player. playPauseType records who paused, so a resume from one source never undoes a pause by
 * the other or by the user.
 */
package com.telmerex.music.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.telmerex.globalLibrary.util.TelephoneListener.PhoneListener;
import com.telmerex.music.IPlayer;
import com.telmerex.music.PlayerManager;
import com.telmerex.music.Status;
import com.telmerex.music.imp.DownloadPlay;
import com.telmerex.music.imp.MusicPlayerConfig;
import com.telmerex.music.imp.PlayerBase;

/**
 * 音乐播放服务：持有播放器，负责准备后自动播放、音频焦点和来电暂停/挂断恢复。
 * 通过MusicPlayerServiceManager绑定与调用。
 */
public class MusicPlayerService extends Service {

	/**绑定Intent中播放器类型（PlayerManager.MEDIA_PLAYER/FFMPEG_PLAYER）的键*/
	public static final String EXTRA_PLAYER_TYPE = "playerType";

	/**暂停原因*/
	public enum PlayPauseType {
		/*来电或通话*/
		phone,
		/*其他应用暂时占用音频焦点*/
		audioFocus
	}

	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to this service; null
	 * before creation.
	 */
	private static MusicPlayerService instance;

	private IPlayer player;
	private String musicUrl;
	/**数据源准备好后是否开始播放，暂停/停止时取消*/
	private boolean playWhenReady;
	/**
	 * null means playback was not paused by a call or by focus. phone also stops the automatic
	 * start when preparation ends.
	 */
	private PlayPauseType playPauseType;
	private PhoneListener phoneListener;

	public static MusicPlayerService getInstance() {
		return instance;
	}

	/**绑定返回的Binder，连上后由它取得服务*/
	public class LocalBinder extends Binder {
		public MusicPlayerService getService() {
			return MusicPlayerService.this;
		}
	}

	/**播放事件：设置数据源结束后准备，准备结束后播放*/
	private final Handler playerHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (player == null) {
				return;
			}
			// Prepares only if the player reached initialized; any other status is left alone.
			if (msg.what == PlayerBase.HandlerMsgCode.SET_DATASOURCE_END && player.getPlayerStatus() == Status.initialized) {
				player.prepareAsync();
			} else if (msg.what == PlayerBase.HandlerMsgCode.PREPARED_END && playWhenReady
					&& playPauseType != PlayPauseType.phone) {
				player.start();
			}
		}
	};

	/**来电暂停，挂断后恢复因来电暂停的播放*/
	private final Handler phoneHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (player == null) {
				return;
			}
			Status status = player.getPlayerStatus();
			// CALL_IDLE means no call; any other message from the phone listener counts as call
			// activity.
			if (msg.what == PhoneListener.CALL_IDLE) {
				if (playPauseType == PlayPauseType.phone) {
					playPauseType = null;
					// 仍在准备的由准备结束时开始播放
					if (status == Status.paused || status == Status.prepared) {
						player.start();
					}
				}
			} else if (status == Status.started) {
				player.pause();
				playPauseType = PlayPauseType.phone;
			} else if (playWhenReady && status != Status.paused) {
				// 准备中来电：准备好后先不播放
				playPauseType = PlayPauseType.phone;
			}
		}
	};

	private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			if (player == null) {
				return;
			}
			if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				// Restarts only when focus loss caused the pause, never after a user pause.
				if (playPauseType == PlayPauseType.audioFocus) {
					playPauseType = null;
					player.start();
				}
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				// Pauses only if playing, so a paused or preparing player is left as it is.
				if (player.getPlayerStatus() == Status.started) {
					player.pause();
					playPauseType = PlayPauseType.audioFocus;
				}
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				// 长时间失去焦点：暂停，重新获得焦点也不自动恢复
				pause();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 下载播放按机型区分处理（DownloadPlay读取ua）
		MusicPlayerConfig.initConfig(this);
		// Keeps any stored ua and writes manufacturer plus model only when none exists.
		if (MusicPlayerConfig.getString("ua") == null) {
			MusicPlayerConfig.setConfig("ua", Build.MANUFACTURER + " " + Build.MODEL);
		}
		phoneListener = new PhoneListener();
		phoneListener.setHandler(phoneHandler);
		// Registered for the whole life of the service and unregistered in onDestroy.
		phoneListener.regist(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		String type = intent.getStringExtra(EXTRA_PLAYER_TYPE);
		if (type == null) {
			// A bind without the extra uses the MediaPlayer type.
			type = PlayerManager.MEDIA_PLAYER;
		}
		// Reuses the player, with its state, when the type matches. A different type releases the
		// old player first.
		if (player == null || !type.equals(PlayerManager.getPlayerType())) {
			if (player != null) {
				player.release();
			}
			player = PlayerManager.getPlayer(this, type);
			// The new player's events go to playerHandler, which chains prepare and start.
			player.setPlayerHandler(playerHandler);
		}
		// Each bind gets a new Binder, but every one returns this same service.
		return new LocalBinder();
	}

	@Override
	public void onDestroy() {
		phoneListener.unregist(this);
		audioFocus(false);
		if (player != null) {
			player.release();
			// Cleared so that messages or focus changes arriving later return early.
			player = null;
		}
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	IPlayer getPlayer() {
		return player;
	}

	/**
	 * 请求(true)或放弃(false)音频焦点
	 */
	public void audioFocus(boolean request) {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (am == null) {
			return;
		}
		if (request) {
			// Registers focusListener for the music stream. The returned result is not read.
			am.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		} else {
			am.abandonAudioFocus(focusListener);
		}
	}

	public void setPlayPauseType(PlayPauseType type) {
		// Lets callers record a pause reason. phone or audioFocus makes the matching resume path
		// start playback again.
		playPauseType = type;
	}

	/**播放新的地址：重置后设置数据源，准备好后自动播放*/
	void play(String url) {
		// player is created only in onBind, so this method and the ones after it need a bound
		// service.
		musicUrl = url;
		playWhenReady = true;
		playPauseType = null;
		audioFocus(true);
		// reset returns the player to idle, the only status in which setDataSource is allowed.
		// playerHandler then prepares and starts.
		player.reset();
		player.setDataSource(url);
	}

	/**继续播放：暂停/播完/已准备时直接开始，否则重新播放上次的地址*/
	void rePlay() {
		Status status = player.getPlayerStatus();
		// These are the statuses where start works directly. A paused player resumes from its
		// position.
		if (status == Status.paused || status == Status.playbackCompleted || status == Status.prepared) {
			playWhenReady = true;
			playPauseType = null;
			audioFocus(true);
			player.start();
		} else if (status != Status.started && status != Status.preparing && musicUrl != null) {
			play(musicUrl);
		}
	}

	void pause() {
		playWhenReady = false;
		playPauseType = null;
		// pause is valid only while started. During preparation, clearing playWhenReady alone
		// stops the later automatic start.
		if (player.getPlayerStatus() == Status.started) {
			player.pause();
		}
	}

	void stop() {
		playWhenReady = false;
		playPauseType = null;
		Status status = player.getPlayerStatus();
		// stop is allowed in prepared, started, paused, stopped and playbackCompleted.
		if (status.allowable("stop")) {
			player.stop();
		} else if (status == Status.preparing || status == Status.initialized) {
			// 还在下载或准备：取消下载并重置
			DownloadPlay.cancel(player.getMusicUrl());
			// Returns the player to idle so a later play can set a new source.
			player.reset();
		}
	}
}
