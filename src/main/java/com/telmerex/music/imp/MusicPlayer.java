/*
 * Wraps an Android MediaPlayer behind the PlayerBase contract and picks how each source is opened:
 * content URIs go in through the Context, network URLs are either streamed or first downloaded by
 * DownloadPlay, and local or downloaded files are passed in as file descriptors.
 * setDataSource(String) swaps in a cached copy when one exists, resets AAC duration tracking and
 * cancels stale downloads, then calls setDataSource(url, true). The listener objects turn
 * MediaPlayer callbacks into status changes and handler messages. currentMusicUri, buffer and the
 * AAC fields are shared state read by getBuffer, getDuration and the completion listener.
 */
package com.telmerex.music.imp;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.URLUtil;

import com.fenberen.ishang.util.FileUtils;
import com.telmerex.globalLibrary.util.AppUtil;
import com.telmerex.globalLibrary.util.MD5Util;
import com.telmerex.music.Status;
import com.telmerex.music.service.MusicPlayerService;
import com.telmerex.music.uti.AudioPlusUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

/**
 * 音频播放实现类
 */
public class MusicPlayer extends PlayerBase {

	/**
	 * 记录上次播放的URL
	 */
	private String currentMusicUri;
	
	/**
	 * 当前缓存百分百
	 */
	private int buffer;
	
	/**
	 * 底层播放对象
	 */
	private MediaPlayer player;
	
	private Context context;
	
	/**
	 * Static, so it is shared by every instance; keyed by cache file path. A stored value of zero
	 * or less is treated as missing and recomputed.
	 */
	private static final Map<String, Integer> durationDownloadCache = 
			new HashMap<String, Integer>();
	
	/**
	 * 缓存事件监听
	 */
	private final OnBufferingUpdateListener bufferingUpdateListener = new OnBufferingUpdateListener() {
		
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// In download-to-play mode, buffer holds download progress set through setBuffer, so
			// MediaPlayer's own buffering percent must not overwrite it.
			if (!isDownloadToPlay()) {
				buffer = percent;
			}
		}
	};
	
	/**
	 * 结束事件监听
	 */
	private final OnCompletionListener completionListener = new OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (mp.isLooping()) {
				setPlayerStatus(Status.started);
			} else {
				// While downloading, playback can reach the end of the partial file; completion is
				// reported only once the download has reached 100, otherwise the event is dropped.
				if (!isDownloadToPlay() || getBuffer() == 100) {
					setPlayerStatus(Status.playbackCompleted);
					sendPlayerMsg(HandlerMsgCode.PLAY_END);
				}
			}
			
		}
	};
	
	/**
	 * 错误事件监听
	 */
	private final OnErrorListener errorListener = new OnErrorListener() {
		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			setPlayerStatus(Status.error);
			//取消事件绑定
			setMusicPlayerListener(false);
			
			sendPlayerMsg(HandlerMsgCode.ERROR);
			return false;
		}
	};
	
	/**
	 * 设置数据源结束事件监听
	 */
	private final OnPreparedListener preparedListener = new OnPreparedListener() {
		
		@Override
		public void onPrepared(MediaPlayer mp) {
			setPlayerStatus(Status.prepared);
			sendPlayerMsg(HandlerMsgCode.PREPARED_END);
		}
	};
	
	private final OnSeekCompleteListener seekCompleteListener = new OnSeekCompleteListener() {
		
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			sendPlayerMsg(HandlerMsgCode.SEEK_COMPLETE);
		}
	};
	
	
	public MusicPlayer(Context context, MediaPlayer player){
		this.context = context;
		this.player = player;
		// initConfig loads only while the config map is empty, so constructing further players
		// does not reread the settings.
		setPlayerStatus(Status.idle);
		MusicPlayerConfig.initConfig(context);
	}
	
	/**
	 * AAC音频时长处理
	 */
	private boolean isAAC=false;
	private int lastAACDuration=0;
	private boolean hasGetAACDuration=false;
	/**
	 * Matches ".aac" anywhere in the URL, ignoring case. It clears hasGetAACDuration so the next
	 * getDuration probes the new file again.
	 */
	private void checkAACType(String musicUrl){
		hasGetAACDuration=false;
		if(musicUrl!=null&&musicUrl.toLowerCase().contains(".aac")){
			isAAC=true;
		}else{
			isAAC=false;
		}
	}
	
	@Override
	public int getAudioSessionId() {
		return player.getAudioSessionId();
	}

	@Override
	public int getBuffer() {
		// Non-network sources, including null or content URIs, always count as fully buffered.
		return !URLUtil.isNetworkUrl(currentMusicUri) ? 100 : buffer;
	}

	@Override
	public void setBuffer(int buffer) {
		Log.d("imusic-playerService", "setBufer:"+buffer);
		this.buffer = buffer;
	}

	/**
	 * Example: 125700 ms gives 125 whole seconds, minute 2, seconds 5, so "02:05". Minutes are not
	 * capped: 3600000 ms gives "60:00".
	 */
	public static String musicTimeFormat(int mem) {
		int minute = (mem / 1000) / 60;
		return String.format("%1$02d:%2$02d", minute, (int) ((mem / 1000 - minute * 60) + 0.5));
	}
	
	/**
	 * 兼容以前构造方法
	 * @param context
	 */
	public MusicPlayer(Context context) {
		this(context, new MediaPlayer());
	}

	@Override
	public int getDuration() {
		int duration = -1;
		// For a fully buffered AAC file, the file is probed with a throwaway MediaPlayer, and the
		// value is trusted only when two probes in a row agree. Trace: lastAACDuration 0, probe
		// 180000, so it is stored and the code falls through; on the next call the probe is 180000
		// again, it matches and is cached.
		if(getBuffer()==100&&isAAC){
			if(hasGetAACDuration){
				duration=lastAACDuration;
				return duration;
			}else{
				MediaPlayer mPlayer=new MediaPlayer();
				FileInputStream fis=null;
				try{
					 // Prefers the download cache file; when that does not exist, currentMusicUri
					 // itself is read as a local path.
					 String url=DownloadPlay.getCacheFile(context, currentMusicUri);
					 File file=new File(url.replaceAll("file://", ""));
					 if(!file.exists()){
						 file=new File(currentMusicUri);
					 }
					 fis =new FileInputStream(file);
					 FileDescriptor fd=fis.getFD();
					 mPlayer.setDataSource(fd);
					 mPlayer.prepare();
					 
					 if(lastAACDuration>=0){
						 if(lastAACDuration==mPlayer.getDuration()){
							 hasGetAACDuration=true;
							 Log.d("imusic-playerService", "get aac duration:"+mPlayer.getDuration());
							 duration=mPlayer.getDuration();
							 return duration;
						 }
					 }
					 lastAACDuration=mPlayer.getDuration();
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					// Runs on the early return as well, so the probe player and stream are freed
					// on every path.
					mPlayer.release();
					FileUtils.close(fis);
				}
			}
			
		}
		// While downloading, the main player knows only the partial file, so the duration is
		// computed from the first MP3 frame header and the bytes still available in the stream,
		// then memoized per path.
		if(isDownloadToPlay() && "true".equalsIgnoreCase(
				MusicPlayerConfig.getString("computingTime"))) {
			String path = DownloadPlay.getCacheFile(context, currentMusicUri);
			if(durationDownloadCache.containsKey(path)) {
				duration = durationDownloadCache.get(path);
			}
			if(duration <= 0) {
				File file = new File(path);
				if(file.exists()) {
					FileInputStream fileInputStream = null;
					try {
						fileInputStream = new FileInputStream(file);
						Bitstream track = new Bitstream(fileInputStream);
						Header header = track.readFrame();
						duration = (int) header.total_ms(fileInputStream.available());
						durationDownloadCache.put(path, duration);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						FileUtils.close(fileInputStream);
					}
				}
			}
		} else {
			// In any other state, -1 is returned, so callers must handle a negative duration.
			Status status = getPlayerStatus();
			if (status == Status.started || status == Status.paused
					|| status == Status.stopped) {
				duration = player.getDuration();
			}
		}
		return duration;
	}


	private boolean isDownloadToPlay() {
		// Needs both a network URL and onlinemusic set to "download", which is the default value.
		return URLUtil.isNetworkUrl(currentMusicUri) && 
				"download".equals(MusicPlayerConfig.getString("onlinemusic"));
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
		return player.isPlaying();
	}

	@Override
	public byte[] getWaveformInfo() {
		// No waveform data is produced; callers always get an empty array.
		return new byte[]{};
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
			// The failure is reported as STATUS_ERROR with "prepare" as the object; the player
			// status is left unchanged.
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
		DownloadPlay.cleanCache(context);
		player.release();
	}

	@Override
	public void reset() {
		// Clears DownloadPlay's cache before resetting. Zeroing buffer makes a network source
		// report 0 until new progress arrives.
		DownloadPlay.cleanCache(context);
		player.reset();
		buffer = 0;
	}

	@Override
	public void seekTo(int msec) {
		player.seekTo(msec);
	}

	@Override
	public void setAudioStreamType(int streamtype) {
		player.setAudioStreamType(streamtype);
	}

	@Override
	public void setDataSource(String url) {
		
		try {
			// 如果本地存在已缓存的文件则使用本地文件
			String urlcache="sdcard/Android/data/"+context.getPackageName()+"/cache/"+MD5Util.getMD5String(url)+".ishang";
			File f=new File(urlcache);
			if(f.exists()&&f.length()>0){
				url=urlcache;
			}	
			//重置AAC时长变量
			lastAACDuration=0;
			checkAACType(url);
			//释放下载
			DownloadPlay.cancel(url);
			// A local source also cancels the previous track's download, since nothing will
			// consume it.
			if(!URLUtil.isNetworkUrl(url)){
				DownloadPlay.cancel(currentMusicUri);
			}
			
			setDataSource(url, true);			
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

	/**
	 * 这里处理一下电话，所以不能用player.start()
	 */
	@Override
	public void start() {
		// During a phone call playback is not started: a playing track is paused and the pause
		// cause is recorded as phone. The status becomes paused even if nothing was playing.
		if ( AppUtil.isCalling(context)) {
			Log.d("imusic-playerservices", "isCalling when start set status paused send PAUSE");
			if(isPlaying()){
				player.pause();
				Log.d("imusic-playerservices", "set playPuaseType phone");
				MusicPlayerService.getInstance().setPlayPauseType(MusicPlayerService.PlayPauseType.phone);
			}
			setPlayerStatus(Status.paused);
		} else {
			// 三星机型或较新系统上播放前再请求一次音频焦点
			if(Build.MANUFACTURER.toLowerCase().contains("samsung")||Build.VERSION.SDK_INT>18){
				MusicPlayerService.getInstance().audioFocus(true);
				Log.d("imusic-playerservices", "reAudioFocus by "+Build.MODEL);
			}
			player.start();
		}
	}

	@Override
	public void stop() {
		// stop(true) also unbinds the listeners and cancels the current download before the
		// stopped status and PLAY_END go out.
		stop(true);
		setPlayerStatus(Status.stopped);
		sendPlayerMsg(HandlerMsgCode.PLAY_END);
	}

	@Override
	public void setDataSource(final String url, boolean fromUser) {
		FileInputStream stream = null;
		try {
			// Listeners are bound before any source is set, so prepare and error callbacks for
			// this source are delivered.
			setMusicPlayerListener(true);
			// Internal calls (fromUser false) keep currentMusicUri as the network address, so
			// getBuffer and isDownloadToPlay still treat the track as remote while url names the
			// downloaded file.
			if (fromUser) {
				setBuffer(0);
				currentMusicUri = url;
			}
			// A null or blank url only binds the listeners: no status change and no message.
			if (url != null && url.trim().length() > 0) {
				if (url.startsWith("content://")) {
					if (getBuffer() > 0 && getBuffer() < 100) {
					}
					player.setDataSource(context, Uri.parse(url));
					setPlayerStatus(Status.initialized);
					sendPlayerMsg(HandlerMsgCode.SET_DATASOURCE_END);
				} else {
					// Branches on currentMusicUri, not url, because on internal calls url is a
					// local file path.
					if (URLUtil.isNetworkUrl(currentMusicUri)) {
						if (isDownloadToPlay() && fromUser) {
							// 先下载再播
							reset();
							DownloadPlay.downloadMusic(context, this, url);
						} else {
							if (!isDownloadToPlay()) {
								// 在线直接播放
								reset();
								player.setDataSource(url);
							} else {
								File file = new File(url.replaceAll("file://", ""));
								stream = new FileInputStream(file);
								FileDescriptor fd = stream.getFD();
								player.setDataSource(fd);
							}
							setPlayerStatus(Status.initialized);
							sendPlayerMsg(HandlerMsgCode.SET_DATASOURCE_END);
							if (Build.VERSION.SDK_INT > 8) {
								AudioPlusUtil.setBass(context, false, player.getAudioSessionId());
							}
						}
					} else {
						// url为本地路径
						if (!URLUtil.isNetworkUrl(currentMusicUri) && getBuffer() > 0 && getBuffer() < 100) {
							DownloadPlay.cancel(null);
						}
						File file = new File(url.replaceAll("file://", ""));
						stream = new FileInputStream(file);
						FileDescriptor fd = stream.getFD();
						player.setDataSource(fd);
						//应用均衡
						if (Build.VERSION.SDK_INT > 8) {
							AudioPlusUtil.setBass(context, false, player.getAudioSessionId());
						}
						setPlayerStatus(Status.initialized);
						sendPlayerMsg(HandlerMsgCode.SET_DATASOURCE_END);
						// A local file counts as fully buffered.
						setBuffer(100);
					}
				}
			}
		} catch (Exception e) {
			// Any failure sends ERROR with "setDataSource" and sets error status; the listeners
			// stay bound.
			e.printStackTrace();
			sendPlayerMsg(HandlerMsgCode.ERROR, "setDataSource");
			setPlayerStatus(Status.error);
		}finally{
			// MediaPlayer allows the caller to close the descriptor once setDataSource returns, so
			// closing here does not cut off playback.
			if(stream!=null){
				try{
					stream.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Binds or unbinds all five listeners together; with a null player nothing happens.
	 */
	private void setMusicPlayerListener(boolean bool) {
		if (player != null) {
			if (bool) {
				player.setOnBufferingUpdateListener(bufferingUpdateListener);
				player.setOnErrorListener(errorListener);
				player.setOnCompletionListener(completionListener);
				player.setOnPreparedListener(preparedListener);
				player.setOnSeekCompleteListener(seekCompleteListener);
			} else {
				player.setOnBufferingUpdateListener(null);
				player.setOnErrorListener(null);
				player.setOnCompletionListener(null);
				player.setOnPreparedListener(null);
				player.setOnSeekCompleteListener(null);
			}
		}
	}
	
	private void sendPlayerMsg(int what) {
		sendPlayerMsg(what, null);
	}
	
	/**
	 * 调整MusicPlayer的播放器对象
	 * @param mediaPlayer
	 */
	protected void setPlayer(MediaPlayer mediaPlayer) {
		// The previous player is neither stopped nor released here; the new one gets this object's
		// listeners.
		player = mediaPlayer;
		setMusicPlayerListener(true);
	}

	protected MediaPlayer getPlayer() {
		return player;
	}

	/**
	 * 停止音频播放,fromUser为true时取消当前音频的下载
	 */
	protected void stop(boolean fromUser) {
		// Unbinding after stop means no further completion or error callbacks reach this object
		// for the stopped source.
		player.stop();
		setMusicPlayerListener(false);
		if(fromUser){
			DownloadPlay.cancel(currentMusicUri);
		}
	}
	

}
