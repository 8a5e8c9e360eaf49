/*
 * Adapts android.media.MediaPlayer to this class's own API. Each control call goes straight to one
 * MediaPlayer created with the object. Each listener setter wraps the given listener, so callbacks
 * receive this wrapper rather than the MediaPlayer. Because calls pass through unchanged, the
 * platform's order still applies: set the data source, prepare or prepareAsync, then start, and
 * release ends all use.
 */
package com.telmerex.media;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * FFmpeg播放器接口。解码与播放交给android.media.MediaPlayer，
 * 在线地址由MediaPlayer自己缓冲，所以不使用缓存目录；回调的what/extra即MediaPlayer的取值。
 */
public class FFmpegMediaPlayer {

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(FFmpegMediaPlayer mp, int percent);
	}

	public interface OnCompletionListener {
		void onCompletion(FFmpegMediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(FFmpegMediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(FFmpegMediaPlayer mp, int what, int extra);
	}

	public interface OnPreparedListener {
		void onPrepared(FFmpegMediaPlayer mp);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(FFmpegMediaPlayer mp);
	}

	/**
	 * Created once per wrapper and never replaced, so after release() this object cannot be
	 * reused.
	 */
	private final MediaPlayer player = new MediaPlayer();

	/**
	 * @param path 本地路径或网络地址
	 * @param cachePath 缓存目录（MediaPlayer自行缓冲，不使用）
	 */
	public void setDataSource(String path, String cachePath) throws IOException {
		// Throws IOException for an unreadable source, and the platform rejects the call unless
		// the player is idle.
		player.setDataSource(path);
	}

	public void prepare() throws IOException {
		// Blocks the calling thread until the source is ready. prepareAsync returns at once and
		// reports through the prepared listener.
		player.prepare();
	}

	public void prepareAsync() {
		player.prepareAsync();
	}

	public void start() {
		player.start();
	}

	public void pause() {
		player.pause();
	}

	public void stop() {
		player.stop();
	}

	public void reset() {
		player.reset();
	}

	public void release() {
		player.release();
	}

	public void seekTo(int msec) {
		player.seekTo(msec);
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	public boolean isLooping() {
		return player.isLooping();
	}

	public void setLooping(boolean looping) {
		player.setLooping(looping);
	}

	public int getCurrentPosition() {
		return player.getCurrentPosition();
	}

	public int getDuration() {
		return player.getDuration();
	}

	public int getAudioSessionId() {
		return player.getAudioSessionId();
	}

	public void setAudioStreamType(int streamType) {
		player.setAudioStreamType(streamType);
	}

	public void setVolume(float leftVolume, float rightVolume) {
		player.setVolume(leftVolume, rightVolume);
	}

	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener l) {
		// null clears the platform listener. Otherwise the adapter keeps l and this wrapper and
		// swaps the MediaPlayer argument for the wrapper.
		player.setOnBufferingUpdateListener(l == null ? null : new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				l.onBufferingUpdate(FFmpegMediaPlayer.this, percent);
			}
		});
	}

	public void setOnCompletionListener(final OnCompletionListener l) {
		player.setOnCompletionListener(l == null ? null : new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				l.onCompletion(FFmpegMediaPlayer.this);
			}
		});
	}

	public void setOnErrorListener(final OnErrorListener l) {
		player.setOnErrorListener(l == null ? null : new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// The boolean is returned unchanged. false makes MediaPlayer go on to call the
				// completion listener.
				return l.onError(FFmpegMediaPlayer.this, what, extra);
			}
		});
	}

	public void setOnInfoListener(final OnInfoListener l) {
		player.setOnInfoListener(l == null ? null : new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				// The handled flag is returned to MediaPlayer unchanged.
				return l.onInfo(FFmpegMediaPlayer.this, what, extra);
			}
		});
	}

	public void setOnPreparedListener(final OnPreparedListener l) {
		player.setOnPreparedListener(l == null ? null : new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Fires after prepareAsync finishes, and after prepare too when it is set.
				l.onPrepared(FFmpegMediaPlayer.this);
			}
		});
	}

	public void setOnSeekCompleteListener(final OnSeekCompleteListener l) {
		player.setOnSeekCompleteListener(l == null ? null : new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				// Fires once the position change requested by seekTo has taken effect.
				l.onSeekComplete(FFmpegMediaPlayer.this);
			}
		});
	}
}
