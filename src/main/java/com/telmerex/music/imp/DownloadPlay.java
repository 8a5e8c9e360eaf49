/*
 * Streams a remote track into a local cache file while it plays, and starts playback once enough
 * of it is cached. downloadMusic keeps one DownloadPlayTask per URL in taskMap and starts a
 * download whose progress messages run on a shared handler thread. Those messages update the
 * player's buffer percentage, set its data source once a size or percent threshold is met, and on
 * completion copy the file to a second cache location. Only the URL in the static url field is
 * served, so the latest downloadMusic call decides which track counts. A monitor thread can hand
 * playback to a fresh player reading the grown file, and lost connectivity cancels the download
 * while a reconnect restarts it from the stored breakpoint.
 */
package com.telmerex.music.imp;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.telmerex.globalLibrary.util.DownloadFileUtil;
import com.telmerex.globalLibrary.util.FileUtil;
import com.telmerex.globalLibrary.util.MD5Util;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.music.Status;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadPlay {

	/**
	 * Keyed by URL. Check-then-act sequences lock the map itself, because the synchronized wrapper
	 * makes only single calls atomic.
	 */
	private final static Map<String, DownloadPlayTask> taskMap = Collections.synchronizedMap(new HashMap<String, DownloadPlayTask>());
	/**
	 * Set when a download stops because of lost connectivity or a pause message. It suppresses
	 * error reporting and lets the listener restart the download on reconnect.
	 */
	private static boolean isPauseByNoNetwork;
	/**
	 * The URL being played now; progress for any other URL is ignored.
	 */
	private static String url;
	private static HandlerThread handlerThread;
	private static HandlerThread playerMoniterThread;
	private static PlayerMonitorHandler monitorHandler;
	/**
	 * Incremented for each started download. quitDownloadThread compares against it, so only the
	 * most recent download's end or error stops the shared thread.
	 */
	private static int downloadCount;
	
	private static final NetworkUtil.NetworkConnectivityChangeListener listener = new NetworkUtil.NetworkConnectivityChangeListener() {
		@Override
		public void networkConnectivityChange(boolean connected) {
			// Acts only on the current URL's task. A disconnect cancels that task's download by
			// its flag and marks the pause. A reconnect after such a pause calls downloadMusic
			// again, which passes the task's stored startPoint and fileSize.
			if (!TextUtils.isEmpty(url)) {
				DownloadPlayTask task =  taskMap.get(url);
				//connected?
				if(connected){
					//is pause by no network
					if(isPauseByNoNetwork){
						isPauseByNoNetwork = false;
						if(task != null){
							downloadMusic(task.context, task.player, task.url);
						}
					}
				}else if(task != null){
					DownloadFileUtil.cancelDownload(task.flag);
					isPauseByNoNetwork = true;
				}
			}
		}
	};
	
	/**
	 * One handler is shared across tracks: later calls only retarget it to the new URL. Its looper
	 * thread is created and started on first use.
	 */
	private static PlayerMonitorHandler getMonitorHandler(String url) {
		if (monitorHandler == null)
			monitorHandler = new PlayerMonitorHandler(getPlayerMoniterThreadLooper(), url);
		else
			monitorHandler.setUrl(url);
		return monitorHandler;
	}
	
	private static Looper getPlayerMoniterThreadLooper() {
		if (playerMoniterThread == null) {
			playerMoniterThread = new HandlerThread("player moniter");
		}
		if (!playerMoniterThread.isAlive()) 
			playerMoniterThread.start();
		return playerMoniterThread.getLooper();
	}
	
	private static class PlayerMonitorHandler extends Handler {
		private String url;
		public PlayerMonitorHandler(Looper looper, String url) {
			super(looper);
			this.url = url;
			System.out.println("===>>>PlayerMonitorHandler created...");
		}
		public void setUrl(String url) {
			this.url = url;
		}
		@Override
		public void handleMessage(Message msg) {
			// Polls once a second for the monitored URL. When the player is started and has played
			// past maxPlay of the buffered share, a second player is prepared on the cache file
			// and takes over. Example: maxBuffer 40, maxPlay 0.8 and a 200 s track hand over at 64
			// s, since 64*100 >= 200*40*0.8.
			synchronized (taskMap) {
				if (taskMap.containsKey(url)) {
					DownloadPlayTask task = taskMap.get(url);
					MusicPlayer player = (MusicPlayer) task.player;
					int maxBuffer = task.maxBuffer;
					if (player == null) {
						this.removeMessages(0);
					} else if (player.getPlayerStatus() == Status.started 
							&& player.getDuration() > 0 && (maxBuffer == 100 
							|| player.getCurrentPosition()*100 >= player.getDuration() *maxBuffer* MusicPlayerConfig.getFloat("maxPlay"))) {
						// Gives the callback, which runs later, a mutable holder for the position
						// captured below before prepareAsync starts.
						final AtomicInteger currentPosition = new AtomicInteger(0);
						final MusicPlayer musicPlayer = new MusicPlayer(task.context);
						// With no looper argument this Handler binds to the thread creating it,
						// the monitor thread, so the callback runs there.
						musicPlayer.setPlayerHandler(new Handler() {
							@Override
							public void handleMessage(Message msg) {
								switch (msg.what) {
								case PlayerBase.HandlerMsgCode.PREPARED_END:
										// When the manufacturer string matches this check, the old
										// player only seeks and no handover happens. Otherwise the
										// new player starts at the saved position, the old one
										// stops, and the old wrapper adopts the new underlying
										// player.
										if (Build.MANUFACTURER.contains("Foxconn")) {
											player.seekTo(currentPosition.get());
										} else {
											musicPlayer.seekTo(currentPosition.get());
											musicPlayer.start();
											player.stop(false);
											player.setPlayer(musicPlayer.getPlayer());
										}
									break;
								default:
									break;
								}
							}
						});
						currentPosition.set(player.getCurrentPosition());
						musicPlayer.setDataSource(getCacheFile(task.context, task.url));
						musicPlayer.prepareAsync();
						// The buffer percent at this moment becomes the next handover threshold.
						// At 100 the task leaves the map, and the next poll finds no task and
						// stops.
						task.maxBuffer = player.getBuffer();
						// cache end
						if (task.maxBuffer == 100) {
							task.maxBuffer = 0;
							taskMap.remove(url);
						} else {
							this.removeMessages(0);
							this.sendEmptyMessageDelayed(0, 1000);
						}
					} else {
						this.removeMessages(0);
						this.sendEmptyMessageDelayed(0, 1000);
					}
				} else {
					this.removeMessages(0);
				}
			}
		}
	}

	public static void cleanCache(Context context) {
		File cacheFile = new File(getCachePath(context));
		if(cacheFile.exists())
			FileUtil.removeDir(cacheFile);
	}

	/**
	 *
	 * 下载缓存SDK路径
	 */
	private static String getCachePath(Context context) {
		// External storage is used only when the config asks for sdcard and the card is mounted;
		// otherwise the app's files directory is used. Example: /data/x/files becomes
		// /data/x/files/music/. Every call creates the directory if it is missing.
		StringBuilder sb = new StringBuilder();
		if ("sdcard".equalsIgnoreCase(MusicPlayerConfig.getString("onlineCacheFile"))
				&& "mounted".equals(Environment.getExternalStorageState())) {
			sb.append(Environment.getExternalStorageDirectory().getPath());
		} else {
			sb.append(context.getFilesDir().getPath());
		}
		if (!sb.toString().endsWith("/")) {
			sb.append("/");
		}
		sb.append("music/");
		File musicCacheDir = new File(sb.toString());
		if (!musicCacheDir.exists())
			musicCacheDir.mkdirs();
		return sb.toString();
	}

	public static void downloadMusic(final Context context,PlayerBase player, String url) {
		NetworkUtil.registNetworkConnectivityChangeListener(context, listener);
		
		DownloadPlayTask task;

		// Reusing an existing task keeps its cache path, breakpoint and isSetDataSource flag, so a
		// repeated call resumes instead of restarting.
		synchronized (taskMap) {
			if(taskMap.containsKey(url) ){
				task = taskMap.get(url);
			}else{
				task = new DownloadPlayTask();
			}
		}
		// The player is assigned even for an empty or non-network URL. Only a network URL is
		// stored and downloaded; otherwise the method returns without starting anything.
		task.player = player;
		if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
			DownloadPlay.url = url;
			task.url = url;
			task.context = context;
			taskMap.put(url,task);
			final int downloadId;
			final Looper downloadLooper;
			// Thread setup and the id are taken under the class lock, the same lock the static
			// synchronized quitDownloadThread holds. A quit therefore cannot slip between creating
			// the looper and claiming the id.
			synchronized (DownloadPlay.class) {
				if (handlerThread == null)
					handlerThread = new HandlerThread("music_download_play_thread");
				if (!handlerThread.isAlive()) {
					handlerThread.start();
				}
				downloadLooper = handlerThread.getLooper();
				downloadId = ++downloadCount;
			}
			final DownloadPlayTask downloadTask = task;
			// The returned flag identifies this download for cancelDownload. The stored start
			// point and file size are handed over so a resumed task continues its partial file.
			task.flag = DownloadFileUtil.download(context, url, getCacheFile(context, url), task.startPoint, task.fileSize,
					new Handler(downloadLooper) {
				@Override
				public void handleMessage(Message msg) {
					DownloadPlayTask task = null;
					synchronized (taskMap) {
						String downloadURL = msg.getData().getString("url");
						if(taskMap.containsKey(downloadURL)){
							task =  taskMap.get(downloadURL);
						}
						if(task != null){
							// Messages for a URL other than the current one, or for a task with no
							// player, are dropped untouched.
							if (task.player != null && downloadURL.equals(DownloadPlay.url)) {
								Log.d("imusic-serveice","DownloadPlay: msg.what:"+msg.what+" msg.arg1:"+msg.arg1+" msg.arg2:"+msg.arg2);
								switch (msg.what) {
									case DownloadFileUtil.DOWNLOAD_START:
										int buffer = 0;
										// 缓冲百分比
										if (msg.arg2 > 0) {
											// Widened to long before multiplying, so large byte
											// counts don't overflow. Example: 3,000,000 of
											// 12,000,000 bytes gives 25.
											buffer = (int) ((((long) msg.arg1) * 100) / ((long) msg.arg2));
										}
										//store breakpoint info
										DownloadPlayTask localtask = downloadTask;
										localtask.startPoint = msg.arg1;
										localtask.fileSize = msg.arg2;
										task.player.setBuffer(buffer);
										// The data source is set once per task, as soon as either
										// threshold is met: bytes of at least bufferKB times 1024,
										// or a percentage of at least bufferSize. With bufferKB
										// 200, 204,800 bytes are enough whatever the percentage.
										if (!task.isSetDataSource) {
											// 缓存最先 bufferKB
											if (msg.arg1 >= MusicPlayerConfig.getInteger("bufferKB") * 1024
													|| buffer >= MusicPlayerConfig.getInteger("bufferSize")) {
												
												task.player.setDataSource(getCacheFile(task.context,downloadURL), false);
												task.isSetDataSource = true;
												// Above SDK 14 the first handover threshold is the
												// current buffer. On older versions a config flag
												// can fix it at 95 instead.
												if(Build.VERSION.SDK_INT > 14){
													task.maxBuffer = buffer;
													Log.d("imusic-playerService", "===>>>doNotsetFixedMaxBuffer sdk>14");
												} else {
													// 缓存超过一定百分比可以开始播放
													if ("true".equalsIgnoreCase(MusicPlayerConfig.getString("setFixedMaxBuffer"))) {
														task.maxBuffer = 95;
														Log.d("imusic-playerService", "===>>>setFixedMaxBuffer");
													} else {
														Log.d("imusic-playerService", "===>>>doNotsetFixedMaxBuffer");
														task.maxBuffer = buffer;
													}
												}
												
												
												// 酷派5210
												if(MusicPlayerConfig.getString("ua").toLowerCase().contains("coolpad 5210")){
													Log.d("imusic-playerService", "coolpad 5210  not reSetDataSource...");
												}else{
													if (task.player instanceof MusicPlayer) {
														// reSetDataSourceMethod
														System.out.println("===>>>instanceof MusicPlayer");
														String morePlayer = MusicPlayerConfig.getString("morePlayer");
														if (!TextUtils.isEmpty(morePlayer) && "true".equals(morePlayer.toLowerCase())) {
															// The monitor starts only for a MusicPlayer, only
															// when morePlayer is "true", and only when the
															// user-agent check above did not exclude the device.
															getMonitorHandler(downloadURL).sendEmptyMessage(0);
														}
													}
												}
											}
										}
										break;
									// Download finished. If the start threshold was never reached,
									// the data source is set now. The file is copied, then the
									// listener is dropped and the thread quit, unless a newer
									// download uses it. A null thread makes the next download
									// create a new one.
									case DownloadFileUtil.DOWNLOAD_END:
										// 缓冲百分比
										task.maxBuffer = 100;
										task.player.setBuffer(100);
										// Putting the task back keeps it in the map with maxBuffer
										// 100 even if it was removed meanwhile.
										taskMap.put(downloadURL, task);
										if (!task.isSetDataSource) {
											Log.d("imusic-serveice", "DownloadEnd but not setDatasource reSetDataSoure...");
											task.player.setDataSource(getCacheFile(task.context,downloadURL), false);
											task.isSetDataSource = true;
										}
										// save file to cache dir
										saveMusicFileToSdcard(task);
										
										NetworkUtil.unRegisterNetworkConnectivityChangeListener(context, listener);
										quitDownloadThread(downloadId);
										break;
									case DownloadFileUtil.DOWNLOAD_ERROR:
										DownloadPlayTask localTask = task;
										
										// An error after a connectivity pause is not reported.
										// Otherwise the player receives ERROR and the flag is
										// cleared, so cancel skips the task. If nothing was
										// buffered, the task is also dropped and the player marked
										// as error, so the next call starts afresh.
										if(!isPauseByNoNetwork){
											task.player.sendPlayerMsg(PlayerBase.HandlerMsgCode.ERROR, null);
											localTask.flag = null;
											
											if (task.player.getBuffer() <= 0) {
												task.player.setPlayerStatus(Status.error);
												taskMap.remove(DownloadPlay.url);
											}
										}
										
										quitDownloadThread(downloadId);
										break;
									case DownloadFileUtil.DOWNLOAD_PAUSE:
										// Keeps only positive breakpoint values, cancels the
										// current transfer and immediately starts a new one from
										// that point through downloadMusic.
										if(downloadTask != null){
											if(msg.arg1>0){
												downloadTask.startPoint = msg.arg1;
											}
											
											if(msg.arg2>0){
												downloadTask.fileSize = msg.arg2;
											}
											
											DownloadFileUtil.cancelDownload(downloadTask.flag);		
											Log.d("imusic-serveice","DownloadPause reDownload...");
											DownloadPlay.downloadMusic(downloadTask.context, downloadTask.player, downloadTask.url);
											
											isPauseByNoNetwork = true;
										}
										break;
									default:
										break;
								}
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * Quits the download thread, unless a newer download has started on it since.
	 */
	private static synchronized void quitDownloadThread(int downloadId) {
		if (downloadId == downloadCount && handlerThread != null) {
			handlerThread.quit();
			handlerThread = null;
		}
	}

	private static void saveMusicFileToSdcard(DownloadPlayTask task){
		// The copy is named by the MD5 of the URL plus the .ishang suffix. It reads
		// cacheFileFullPath, which getCacheFile filled in before the download began.
		File file=new File("sdcard/Android/data/"+task.context.getPackageName()+"/cache/");
        if(!file.exists()){
            file.mkdirs();
        }
        String newFilePath="sdcard/Android/data/"+task.context.getPackageName()+"/cache/"+MD5Util.getMD5String(task.url)+".ishang";
        
		File sourceFile = new File(task.cacheFileFullPath);
		File newFile = new File(newFilePath);
		try {
			if (!newFile.exists()) {
				newFile.createNewFile();
			}
			copyFile(sourceFile, newFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 复制单个文件
	 * @param oldFile 原文件
	 * @param newFile 复制后文件
	 * @throws IOException 
	 */
    private static void copyFile(File oldFile,File newFile) throws IOException {   
    	BufferedInputStream inBuff=null;  
     	BufferedOutputStream outBuff=null;

		// Copies in 5 KB chunks. The finally closes the streams even when a read or write fails,
		// and the IOException still reaches the caller.
		try{
			inBuff = new BufferedInputStream(new FileInputStream(oldFile));
			outBuff=new BufferedOutputStream(new FileOutputStream(newFile));
					
			// 缓冲数组
			byte[] b = new byte[5 * 1024];
			int len;
			while ((len=inBuff.read(b)) != -1) {
				outBuff.write(b, 0, len);
			}            
			// 刷新此缓冲的输出流
			outBuff.flush();
		}finally{
			if(inBuff!=null)
				inBuff.close();
			if(outBuff!=null)
				outBuff.close();
		}
		
    }   
    
	public static void cancel(String curUrl) {
		synchronized (taskMap) {
			DownloadPlayTask task = taskMap.get(curUrl);
			// A task without a flag, such as one whose download failed, stays in the map.
			if(task != null && !TextUtils.isEmpty(task.flag)){
				DownloadFileUtil.cancelDownload(task.flag);
				taskMap.remove(curUrl);
			}
		}
	}

	public static String getCacheFile(Context context, String url) {
		DownloadPlayTask task;
		// The path is computed once per URL and stored in the task, creating and storing the task
		// if needed. The download, the data source and the final copy therefore all use the same
		// file: the cache directory plus the URL's MD5, with no extension.
		if(taskMap.containsKey(url)){
			task = taskMap.get(url);
		}else{
			task = new DownloadPlayTask();
		}
		if (TextUtils.isEmpty(task.cacheFileFullPath)) {
			StringBuilder sb = new StringBuilder(getCachePath(context));
			sb.append(MD5Util.getMD5String(url));
			task.cacheFileFullPath = sb.toString();
			taskMap.put(url, task);
		}
		return task.cacheFileFullPath;
	}

	/**
	 * startPoint and fileSize hold the breakpoint in bytes. maxBuffer is the cached percentage the
	 * monitor lets playback reach before a handover. flag is null after a reported error.
	 */
	private static class DownloadPlayTask {
		public PlayerBase player;
		public long startPoint;
		public String flag;
	    public boolean isSetDataSource;
	    public long fileSize;
	    public String cacheFileFullPath;
	    public Context context;
	    public String url;
	    public int maxBuffer;
	}
}
