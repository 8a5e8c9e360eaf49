/*
 * Wraps an FFmpegMediaPlayer as a PlayerBase, turning its callbacks into status changes and
 * handler messages. setDataSource attaches the six listeners, passes the URI and a cache directory
 * under the app's external data path to the player, and sets the status to initialized. prepare or
 * prepareAsync then leads to the prepared callback. For network URIs, the buffering percentage
 * decides how far seekTo may jump, while local sources always count as fully buffered. An error
 * callback or stop detaches every listener, so callbacks only resume after another setDataSource
 * or setPlayer.
 */
package com.telmerex.music.imp;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.URLUtil;

import com.telmerex.globalLibrary.util.AppUtil;
import com.telmerex.media.FFmpegMediaPlayer;
import com.telmerex.music.Status;
import com.telmerex.music.service.MusicPlayerService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FFmpegPlayer extends PlayerBase {

	private FFmpegMediaPlayer player;
	private Context context;
	private String currentMusicUri;
	/**
	 * Last buffering percentage reported by the player; reset sets it back to 0.
	 */
	private int buffer;

	private final FFmpegMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new FFmpegMediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(FFmpegMediaPlayer mp, int percent) {
			buffer = percent;
		}
	};

	private final FFmpegMediaPlayer.OnCompletionListener completionListener = new FFmpegMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(FFmpegMediaPlayer mp) {
			// A completion while looping keeps the status at started and sends no PLAY_END.
			if (mp.isLooping()) {
				setPlayerStatus(Status.started);
			} else {
				// isDownloadToPlay returns false, so every non-looping completion reports
				// playbackCompleted and PLAY_END regardless of the buffer.
				if(!isDownloadToPlay() || (getBuffer() == 100)){
					setPlayerStatus(Status.playbackCompleted);
					sendPlayerMsg(HandlerMsgCode.PLAY_END);
				}
			}
		}
	};

	private final FFmpegMediaPlayer.OnErrorListener errorListener = new FFmpegMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(FFmpegMediaPlayer mp, int what, int extra) {
			System.out.println("===>>>FFmpegMediaPlayer  onErrorListener ( " + what + " , " + extra + " )");
			setPlayerStatus(Status.error);
			// Listeners are detached here, so this player sends no further callbacks until
			// setDataSource or setPlayer attaches them again.
			setMusicPlayerListener(false);
			sendPlayerMsg(HandlerMsgCode.ERROR);
			return false;
		}
	};

	private final FFmpegMediaPlayer.OnPreparedListener preparedListener = new FFmpegMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(FFmpegMediaPlayer mp) {
			System.out.println("===>>>FMP new prepared...");
			setPlayerStatus(Status.prepared);
			sendPlayerMsg(HandlerMsgCode.PREPARED_END);
		}
	};

	private final FFmpegMediaPlayer.OnSeekCompleteListener seekCompleteListener = new FFmpegMediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(FFmpegMediaPlayer mp) {
			sendPlayerMsg(HandlerMsgCode.SEEK_COMPLETE);
		}
	};

	private final FFmpegMediaPlayer.OnInfoListener onInfoListener = new FFmpegMediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(FFmpegMediaPlayer mp, int what, int extra) {
			// Info code 201 maps to paused and 202 to started; any other code leaves the status
			// unchanged.
			if (what == 201) {
				setPlayerStatus(Status.paused);
			} else if (what == 202) {
				setPlayerStatus(Status.started);
			}
			return false;
		}
	};

	public FFmpegPlayer(Context context) {
		this(context, new FFmpegMediaPlayer());
	}

	/**
	 * Lets a caller supply the player instance; listeners are not attached here, only by
	 * setDataSource or setPlayer.
	 */
	public FFmpegPlayer(Context context, FFmpegMediaPlayer mp) {
		this.context = context;
		this.player = mp;
		setPlayerStatus(Status.idle);
		MusicPlayerConfig.initConfig(context);
	}

	protected FFmpegMediaPlayer getPlayer() {
		return this.player;
	}


	private static final Map<String, Integer> durationDownloadCache = new HashMap<String, Integer>();
	private boolean isAAC = false;
	private int lastAACDuration = 0;
	private boolean hasGetAACDuration = false;

	private void checkAACType(String musicUrl) {
		this.hasGetAACDuration = false;
		isAAC = musicUrl != null && musicUrl.toLowerCase().contains(".aac");
	}

	@Override
	public int getBuffer() {
		// URLUtil.isNetworkUrl is false for local paths and for a null URI, so these report fully
		// buffered.
		if (!URLUtil.isNetworkUrl(currentMusicUri)) {
			return 100;
		}
		return buffer;
	}

	@Override
	public void setBuffer(int buffer) {
		Log.d("imusic-playerService", "setBufer:" + buffer);
		this.buffer = buffer;
	}

	/**
	 * Takes milliseconds; for example, 125400 gives minutes 2 and seconds (int)(125 - 120 + 0.5) =
	 * 5, formatted as "02:05".
	 */
	public static String musicTimeFormat(int time) {
		int minutes = (time / 1000) / 60;
		int second = (int) (time / 1000 - minutes * 60 + 0.5);
		return String.format("%1$02d:%2$02d", minutes, second);

	}

	@Override
	public int getDuration() {
		// Outside started, paused and stopped, including prepared, the duration is reported as -1.
		int duration = -1;
		Status status = getPlayerStatus();
		if (status == Status.started || status == Status.paused
				|| status == Status.stopped) {
			duration = player.getDuration();
		}
		return duration;
	}

	private boolean isDownloadToPlay() {
		return false;
	}

	@Override
	public String getMusicUrl() {
		return currentMusicUri;
	}

	@Override
	public boolean isLooping() {
		return player.isLooping();
	}

	@Override
	public boolean isPlaying() {
		System.out.println("===>>>FMP isPlaying:" + player.isPlaying());
		return player.isPlaying();
	}

	@Override
	public byte[] getWaveformInfo() {
		return new byte[] {};
	}

	@Override
	public int getCurrentPosition() {
		return player.getCurrentPosition();
	}

	@Override
	public void pause() {
		player.pause();
	}

	@Override
	public void prepare() {
		try {
			player.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			sendPlayerMsg(HandlerMsgCode.STATUS_ERROR, "prepare");
		}
	}

	@Override
	public void prepareAsync() {
		try {
			player.prepareAsync();
		} catch (Exception e) {
			sendPlayerMsg(HandlerMsgCode.STATUS_ERROR, "prepareAsync");
			e.printStackTrace();
		}
	}

	@Override
	public void release() {
		// The download cache is cleared before the underlying player is released.
		DownloadPlay.cleanCache(context);
		player.release();
	}

	@Override
	public void reset() {
		System.out.println("===>>>playerservice reset");
		player.reset();
		buffer = 0;
	}

	@Override
	public void seekTo(int seek) {
		// Seeks only into the buffered part: with buffer 40 and duration 200000, up to 80000 ms is
		// reachable, so 50000 seeks and 90000 is refused. When getDuration returns -1, the product
		// is negative, so only a full buffer allows seeking.
		if (getBuffer() == 100 || (getBuffer()*getDuration()/100 > seek)){
			player.seekTo(seek);
		} else {
			System.out.println("===>>>can not seek to unCached position...");
		}
	}

	@Override
	public void setAudioStreamType(int streamType) {
		player.setAudioStreamType(streamType);
	}

	@Override
	public void setDataSource(String uri) {
		try {
			lastAACDuration = 0;
			// The current URI is recorded only after the two-argument overload returns; that
			// overload catches its own exceptions.
			setDataSource(uri, true);
			currentMusicUri = uri;
			// Any download running for this URI is cancelled, and the cache is emptied.
			DownloadPlay.cancel(uri);
			DownloadPlay.cleanCache(context);
			if (!URLUtil.isNetworkUrl(uri)) {
				DownloadPlay.cancel(currentMusicUri);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			Log.e("MusicPlayer error", e.getMessage());
		}
	}

	@Override
	public void setLooping(boolean looping) {
		player.setLooping(looping);
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		player.setVolume(leftVolume, rightVolume);
	}

	@Override
	public void start() {
		// During a phone call start does not play; it pauses active playback, tags the pause as
		// caused by the phone, and sets the status to paused.
		if (AppUtil.isCalling(context)) {
			Log.d("imusic-playerservices",
					"isCalling when start set status paused send PAUSE");
			if (isPlaying()) {
				this.player.pause();
				Log.d("imusic-playerservices", "set playPuaseType phone");
				MusicPlayerService.getInstance().setPlayPauseType(
						MusicPlayerService.PlayPauseType.phone);
			}
			setPlayerStatus(Status.paused);
		} else {
			// On Samsung devices or API levels above 18, audio focus is requested from the service
			// before each start.
			if(Build.MANUFACTURER.toLowerCase().contains("samsung") || Build.VERSION.SDK_INT>18 ){
				// Request audio focus again before starting playback
				MusicPlayerService.getInstance().audioFocus(true);
				Log.d("imusic-playerservices", "reAudioFocus by "+Build.MODEL);
			}
			player.start();
		}
	}

	@Override
	public void stop() {
		// Stopping also detaches the listeners, then the status is set explicitly and PLAY_END is
		// sent.
		stop(true);
		setPlayerStatus(Status.stopped);
		sendPlayerMsg(HandlerMsgCode.PLAY_END);
	}

	@Override
	public void setDataSource(final String uri, final boolean fromUser) {
		System.out.println("===>>>setDataSource FMP NEW");
		FileInputStream in = null;
		try {
			// The cache directory is the app's folder under /sdcard/Android/data; it is created if
			// absent and passed as the player's second setDataSource argument.
			File file = new File("/sdcard/Android/data/" + context.getPackageName()+"/");
			if (!file.exists()) {
				file.mkdirs();
			}
			
			// Listeners are attached before the source is set so that callbacks triggered by it
			// reach this wrapper.
			setMusicPlayerListener(true);
			
			System.out.println("===>>>setDataSource cachePath:"
					+ "/sdcard/Android/data/" + context.getPackageName()+"/");
			player.setDataSource(uri,  "/sdcard/Android/data/" + context.getPackageName()+"/");
			

			setPlayerStatus(Status.initialized);
			sendPlayerMsg(HandlerMsgCode.SET_DATASOURCE_END);
		} catch (Exception e) {
			e.printStackTrace();
			sendPlayerMsg(HandlerMsgCode.ERROR, "setDataSource");
			setPlayerStatus(Status.error);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void setMusicPlayerListener(boolean isSet) {
		if (player != null) {
			if (isSet) {
				player.setOnBufferingUpdateListener(bufferingUpdateListener);
				player.setOnErrorListener(errorListener);
				player.setOnCompletionListener(completionListener);
				player.setOnPreparedListener(preparedListener);
				player.setOnSeekCompleteListener(seekCompleteListener);
				player.setOnInfoListener(onInfoListener);
			} else {
				player.setOnBufferingUpdateListener(null);
				player.setOnErrorListener(null);
				player.setOnCompletionListener(null);
				player.setOnPreparedListener(null);
				player.setOnSeekCompleteListener(null);
				player.setOnInfoListener(null);
			}
		}
	}

	/**
	 * Sends the message with no extra tag.
	 */
	private void sendPlayerMsg(int msgCode) {
		sendPlayerMsg(msgCode, null);
	}

	/**
	 * Swaps in another player and attaches the listeners to it; the previous instance is not
	 * released here.
	 */
	protected void setPlayer(FFmpegMediaPlayer player) {
		this.player = player;
		setMusicPlayerListener(true);
	}

	protected void stop(boolean fromUser) {
		player.stop();
		setMusicPlayerListener(false);
	}

	@Override
	public int getAudioSessionId() {
		return player.getAudioSessionId();
	}

}
