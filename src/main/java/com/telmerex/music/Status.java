/*
 * Each constant holds the set of state-limited player methods allowed in that state, parsed once
 * from a comma-separated list. allowable answers true for any name that is not state-limited.
 */
package com.telmerex.music;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 播放器状态，与android.media.MediaPlayer的状态图一一对应。
 * 序号即状态变化消息的what（见PlayerBase.setPlayerStatus）。
 */
public enum Status {
	idle("setDataSource,reset,setAudioStreamType,isPlaying,isLooping,getAudioSessionId"),
	initialized(M.COMMON + ",prepare,prepareAsync"),
	preparing("reset,isPlaying,isLooping,getAudioSessionId"),
	prepared(M.COMMON + ",getDuration,start,stop,seekTo"),
	started(M.COMMON + ",getDuration,start,pause,stop,seekTo"),
	paused(M.COMMON + ",getDuration,start,pause,stop,seekTo"),
	stopped(M.COMMON + ",getDuration,prepare,prepareAsync,stop"),
	playbackCompleted(M.COMMON + ",getDuration,start,pause,stop,seekTo"),
	error("reset,getAudioSessionId"),
	/*已释放，底层播放器不能再调用*/
	end("");

	private final Set<String> allowed;

	Status(String methods) {
		// For end the list is empty, so no state-limited method is allowed.
		allowed = new HashSet<String>(Arrays.asList(methods.split(",")));
	}

	/**
	 * 当前状态下是否可调用该播放方法。与底层播放器状态无关的方法（状态、回调、缓冲、release等）总是可以调用。
	 */
	public boolean allowable(String methodName) {
		// paused.allowable("start") is true and idle.allowable("start") is false. Any state allows
		// "release", because release is not in STATE_METHODS.
		return !M.STATE_METHODS.contains(methodName) || allowed.contains(methodName);
	}

	/**
	 * Enum constants are created before the enum's own static fields, so the shared lists live in
	 * a nested class that is initialized on first use.
	 */
	private static final class M {
		static final String COMMON = "reset,setAudioStreamType,setLooping,setVolume,isPlaying,isLooping,getCurrentPosition,getAudioSessionId";
		/*受底层播放器状态限制的方法*/
		static final Set<String> STATE_METHODS = new HashSet<String>(Arrays.asList((COMMON
				+ ",getDuration,setDataSource,prepare,prepareAsync,start,pause,stop,seekTo").split(",")));
	}
}
