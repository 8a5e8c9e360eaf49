/*
 * Contract for a player with MediaPlayer-style controls plus a tracked Status, a buffer
 * percentage, the current URL and waveform bytes, with changes reported to Handlers. The service
 * in this document gives it a player Handler to chain setDataSource, prepareAsync and start. It
 * reads getPlayerStatus before choosing pause, start or stop.
 */
package com.telmerex.music;

import android.os.Handler;

/**
 * 音频播放接口，方法同android.media.MediaPlayer，另加状态与事件通知
 */
public interface IPlayer {

	int getAudioSessionId();

	/**缓冲百分比 0~100*/
	int getBuffer();

	void setBuffer(int buffer);

	int getCurrentPosition();

	int getDuration();

	String getMusicUrl();

	Status getPlayerStatus();

	void setPlayerStatus(Status status);

	byte[] getWaveformInfo();

	boolean isLooping();

	boolean isPlaying();

	void pause();

	void prepare();

	void prepareAsync();

	void release();

	void reset();

	void seekTo(int msec);

	void setAudioStreamType(int streamType);

	void setDataSource(String uri);

	/**fromUser为false时是内部（如边下边播）重设数据源*/
	void setDataSource(String uri, boolean fromUser);

	void setLooping(boolean looping);

	void setVolume(float leftVolume, float rightVolume);

	void start();

	void stop();

	/**注册状态变化Handler，消息what为Status的序号*/
	void registerPlayerStatusChangeHandler(Handler handler);

	void unregisterPlayerStatusChangeHandler(Handler handler);

	/**设置播放事件Handler，消息码见PlayerBase.HandlerMsgCode*/
	void setPlayerHandler(Handler handler);

	/**
	 * Sends an event with the given code and object to the Handler set by setPlayerHandler.
	 */
	void sendPlayerMsg(int what, Object obj);
}
