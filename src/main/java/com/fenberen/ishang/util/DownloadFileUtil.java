/*
 * Runs resumable HTTP downloads, each on its own thread, and reports their progress to a caller's
 * Handler. Each download call wraps its arguments in a DownloadTask and stores it in a shared map
 * under a random UUID flag. It then starts a DownloadThread and returns the flag, which callers
 * pass to cancelDownload, getDownloadSize and getFileLength. The thread writes its byte count and
 * size back into the task as it reads. Every message goes through sendHanlder, which finds the
 * Handler through the map, so a download whose task was removed stops reporting. Threads do not
 * remove their own task when they finish or fail.
 */
package com.fenberen.ishang.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telmerex.net.Log;
import com.telmerex.net.NetConfig;
import com.telmerex.net.client.HttpClient;
import com.telmerex.net.imusic.element.App;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class DownloadFileUtil {

	/**
	 * Message.what codes: BEFORESTART once the file is prepared, START when reading begins,
	 * PROGRESS after each threshold of data, then END, PAUSE or ERROR; arg1 and arg2 carry
	 * position and size cast to int, obj carries the flag.
	 */
	public static final int DOWNLOAD_BEFORESTART = 1;

	public static final int DOWNLOAD_START = 2;

	public static final int DOWNLOAD_END = 3;

	public static final int DOWNLOAD_ERROR = 4;

	public static final int DOWNLOAD_PAUSE = 5;

	public static final int DOWNLOAD_PROGRESS = 6;

	private static final ConcurrentHashMap<String, DownloadTask> downloadTaskMap = new ConcurrentHashMap<String, DownloadTask>();

	/**
	 * Failures turned into PAUSE since the last progress report or finish of any download; it is
	 * shared by all threads, and once it passes RETRY_DOWNLOD_TIMES the next failure is reported
	 * as ERROR.
	 */
	private static int retryCount = 0;

	public static final int RETRY_DOWNLOD_TIMES = 3;

	/**
	 * 51,200 bytes between progress messages; with full 8 KB reads it is passed on the seventh
	 * read (57,344), since six give only 49,152.
	 */
	private static final int SAVADATASIZE = 50 * 1024;

	/**
	 * 下载应用
	 * 
	 * @param app
	 * @param savePath
	 * @param handler
	 * @return
	 */
	public static String downloadApp(Context context, App app,
			String savePath, Handler handler) {
		// Starts at byte 0 with unknown size; the App travels in every message's bundle under
		// "app".
		DownloadTask task = new DownloadTask();
		task.url = app.appUrl;
		task.savePath = savePath;
		task.startPoint = 0;
		task.handler = handler;
		task.context = context;
		task.fileSize = 0;
		task.app = app;
		return download(context, task, handler);
	}

	public static String download(Context context, String url, String savePath,
			Handler handler) {
		return download(context, url, savePath, 0, handler);
	}

	public static String download(Context context, String url,
			String savePath, long startPoint, Handler handler) {
		return download(context, url, savePath, startPoint, 0, handler);
	}

	/**
	 * 文件下载
	 * 
	 * @param url
	 * @param savePath
	 * @param startPoint
	 * @param fileSize
	 * @param handler
	 * @return
	 */
	public static String download(Context context, String url,
			String savePath, long startPoint, long fileSize, Handler handler) {
		DownloadTask task = new DownloadTask();
		task.url = url;
		task.savePath = savePath;
		// A negative start becomes 0; a fileSize of 0 or less means unknown and is taken from the
		// response.
		task.startPoint = startPoint < 0 ? 0 : startPoint;
		task.handler = handler;
		task.context = context;
		task.fileSize = fileSize;
		return download(context, task, handler);
	}

	/**
	 * 文件下载
	 * 
	 * @param url
	 * @param savePath
	 * @param startPoint
	 * @param fileSize
	 * @param justDownloadMusic
	 * @param handler
	 * @return
	 */
	public static String download(Context context, String url,
			String savePath, long startPoint, long fileSize,
			boolean justDownloadMusic, Handler handler) {
		DownloadTask task = new DownloadTask();
		task.url = url;
		task.savePath = savePath;
		task.startPoint = startPoint < 0 ? 0 : startPoint;
		task.handler = handler;
		task.context = context;
		task.fileSize = fileSize;
		task.justDownloadMusic = justDownloadMusic;
		return download(context, task, handler);
	}

	/**
	 * 文件下载
	 * 
	 * @param task
	 * @param handler
	 * @return
	 */
	public static String download(Context context, DownloadTask task,
			Handler handler) {
		DownloadThread thread = null;
		// The flag is both the map key and the return value; null is returned if starting fails.
		String flag = UUID.randomUUID().toString();
		String result = null;
		try {
			thread = new DownloadThread(flag, task.url, task.savePath,
					task.startPoint);
			task.thread = thread;
			task.flag = flag;
			// The task has to be in the map before start(), because run() looks it up by flag.
			downloadTaskMap.put(task.flag, task);
			result = flag;
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
			sendHanlder(DOWNLOAD_ERROR, flag, 0, 0, task.url, task.savePath);
			clear(flag);
		}
		return result;
	}

	/**
	 * 判断当前连接是否在线程中运行
	 * 
	 * @param url
	 * @return
	 */
	public static boolean isDownloading(String url) {
		boolean isRunning = false;
		Set<String> flags = downloadTaskMap.keySet();
		for (String flag : flags) {
			DownloadTask task = downloadTaskMap.get(flag);
			if (task.url.equals(url)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * 清除当前连接队列
	 * 
	 * @param url
	 * @return
	 */
	public static boolean clearByUrl(String url) {
		// Removes only the first task with this URL and does not stop its thread; that thread's
		// later messages are dropped, since sendHanlder no longer finds a Handler.
		boolean isExist = false;
		Set<String> flags = downloadTaskMap.keySet();
		for (String flag : flags) {
			DownloadTask task = downloadTaskMap.get(flag);
			if (task.url.equals(url)) {
				isExist = true;
				downloadTaskMap.remove(flag);
				break;
			}
		}
		return isExist;
	}

	public static boolean isDownloading() {
		// Finished and failed tasks still count until they are removed.
		return downloadTaskMap.size() > 0;
	}

	private static void sendHanlder(int what, String flag, long startPoint,
			long fileSize, String url, String savePath) {

		Handler mHandler = null;
		DownloadTask task = null;
		if (downloadTaskMap.containsKey(flag)) {
			task = downloadTaskMap.get(flag);
			mHandler = task.handler;
		}
		// Nothing is sent for an unregistered flag, a null Handler or a Handler whose Looper
		// thread has died.
		if (mHandler == null || mHandler.getLooper() == null
				|| !mHandler.getLooper().getThread().isAlive()) {
			return;
		}

		// Drops this download's queued messages of the same kind, so the Handler sees only the
		// latest one, for example a single pending progress update.
		mHandler.removeMessages(what, flag);
		Message msg = mHandler.obtainMessage(what, (int) startPoint,
				(int) fileSize, flag);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("savepath", savePath);
		bundle.putString("flag", flag);
		if (task != null) {
			bundle.putSerializable("app", task.app);
		}
		msg.setData(bundle);
		msg.sendToTarget();
	}

	private static void clear(String url) {
		if (downloadTaskMap.containsKey(url)) {
			downloadTaskMap.remove(url);
		}
	}

	/**
	 * 获取下载的大小
	 * 
	 * @param flag
	 * @return
	 */
	public static long getDownloadSize(String flag) {
		DownloadTask task = null;
		if (downloadTaskMap.containsKey(flag)) {
			task = downloadTaskMap.get(flag);
		}
		// The thread updates startPoint after each write, so this counts from byte 0, including
		// any resumed part; it is 0 for an unknown flag.
		return task != null ? task.startPoint : 0;
	}

	/**
	 * 获取下载文件的大小
	 * 
	 * @param flag
	 * @return
	 */
	public static long getFileLength(String flag) {
		DownloadTask task = null;
		if (downloadTaskMap.containsKey(flag)) {
			task = downloadTaskMap.get(flag);
		}
		return task != null ? task.fileSize : 0;
	}

	/**
	 * 取消下载
	 * 
	 * @param flag
	 */
	public static void cancelDownload(String flag) {
		try {
			if (flag != null) {
				DownloadTask task = null;
				if (downloadTaskMap.containsKey(flag)) {
					task = downloadTaskMap.get(flag);
				}
				if (task != null && task.thread != null) {
					// The loop checks isRun and the interrupt flag before each read; removing the
					// entry right away drops whatever the thread sends afterwards.
					task.thread.isRun = false;
					task.thread.interrupt();
					downloadTaskMap.remove(flag);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final class DownloadThread extends Thread {

		private String url;
		private String savePath;
		private long startPoint;
		public boolean isRun = true;
		private String flag;

		private DownloadThread(String flag, String url, String savePath,
				long startPoint) {
			this.flag = flag;
			this.url = url;
			this.savePath = savePath;
			this.startPoint = startPoint;
			isRun = true;
		}

		@Override
		public void run() {
			RandomAccessFile tempFile = null;
			HttpClient client = null;
			InputStream input = null;

			DownloadTask task = null;
			try {
				if (downloadTaskMap.containsKey(flag)) {
					task = downloadTaskMap.get(flag);
				}
				if (task == null) {
					sendHanlder(DOWNLOAD_ERROR, flag, 0, 0, url, savePath);
					return;
				}
				if (!NetworkUtil.isNetworkConnectivity(task.context)) {
					sendHanlder(DOWNLOAD_ERROR, flag, 0, 0, url, savePath);
					return;
				}
				client = new HttpClient();
				// Asks for bytes from startPoint on; 206 means the range was honoured, while 200
				// sends the whole body from byte 0.
				client.setRequestProperty("Range", "bytes=" + startPoint + "-");
				client.setRequestProperty("Connection", "Keep-Alive");
				client.setConnectionTimeout(NetConfig.getIntConfig(
						"downloadConnectTimeout", 30000));
				client.setReadTimeout(NetConfig.getIntConfig(
						"downloadReadTimeout", 30000));
				client.connect(url);
				int code = client.getStatusCode();
				// Follows redirects through the location header, sending the same Range again.
				while (code == 301 || code == 302) {
					Log.debug("Download with  Redirect...");
					String locationURL = client
							.getResponseProperty("location");
					client.setRequestProperty("Range", "bytes=" + startPoint
							+ "-");
					client.setRequestProperty("Connection", "Keep-Alive");
					client.setConnectionTimeout(NetConfig.getIntConfig(
							"downloadConnectTimeout", 30000));
					client.connect(locationURL);
					code = client.getStatusCode();
				}
				boolean isContinueDownload = (code == 206);
				if (code == 206 || code == 200) {
					long length = client.getContentLength();
					// The size is learned only when none was given: a 206 length counts just the
					// rest, so start 1,000,000 plus length 4,000,000 gives 5,000,000, while a 200
					// length is already the whole file.
					if (task.fileSize <= 0) {
						task.fileSize = isContinueDownload && length > 0 ? startPoint
								+ length : length;
					}
					downloadTaskMap.put(flag, task);
					File file = new File(savePath);
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					tempFile = new RandomAccessFile(file, "rw");
					long tempLength = 0;
					if (isRun && !Thread.currentThread().isInterrupted()) {
						try {
							// Preallocates to the larger known size so that seek(startPoint) lands
							// inside the file. For example, fileSize 5,000,000 with Content-Length
							// 3,000,000 gives 5,000,000. Without a Content-Length, fileSize is
							// used. With no known size the file is cut to startPoint, keeping the
							// bytes already downloaded.
							tempLength = length > 0 ? (length >= task.fileSize ? length
									: task.fileSize)
									: task.fileSize;
							tempFile.setLength(tempLength > 0 ? tempLength : startPoint);
							tempFile.seek(startPoint);
						} catch (Exception e) {
							sendHanlder(DOWNLOAD_ERROR, flag, 0, 0, url,
									savePath);
							e.printStackTrace();
							return;
						}
					}
					sendHanlder(DOWNLOAD_BEFORESTART, flag, startPoint,
							task.fileSize, url, savePath);

					byte[] bytes = new byte[8 * 1024];
					int len = 0;
					int tempDownloadSize = 0;
					input = client.getDataInputStream();
					// A 200 body begins at byte 0, so startPoint bytes are read past to line up
					// with the seek position.
					if (isRun && !isContinueDownload) {
						skip(startPoint, input);
					}
					sendHanlder(DOWNLOAD_START, flag, startPoint,
							task.fileSize, url, savePath);
					// The loop ends at end of stream, on cancel or interrupt, or once fileSize
					// bytes are held, even if the server sends more.
					while (isRun && !Thread.currentThread().isInterrupted()
							&& (len = input.read(bytes)) != -1) {
						tempFile.write(bytes, 0, len);
						startPoint += len;
						task.startPoint = startPoint;
						downloadTaskMap.put(flag, task);
						tempDownloadSize += len;
						if (tempDownloadSize > SAVADATASIZE) {
							sendHanlder(DOWNLOAD_PROGRESS, flag, startPoint,
									task.fileSize, url, savePath);
							tempDownloadSize = 0;
							retryCount = 0;
						}
						if (task.fileSize > 0 && startPoint >= task.fileSize) {
							break;
						}
					}
					// Closed before END is sent, so the file is complete when the Handler hears of
					// it.
					tempFile.close();
					// With no known size, a stream read to its end sets the size, and the check
					// below then reports END.
					if (task.fileSize <= 0 && len == -1) {
						task.fileSize = startPoint;
					}

					if (startPoint >= task.fileSize) {
						retryCount = 0;
						sendHanlder(DOWNLOAD_END, flag, startPoint,
								task.fileSize, url, savePath);
						return;
					} else {
						// The loop stopped short of fileSize; arg1 holds the byte position from
						// which a later download call can resume.
						sendHanlder(DOWNLOAD_PAUSE, flag, startPoint,
								task.fileSize, url, savePath);
					}

				} else {
					sendHanlder(DOWNLOAD_ERROR, flag, 0, 0, url, savePath);
				}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				// A failure on a resumed download or after some bytes becomes PAUSE while
				// retryCount stays within 3; a failure from byte 0, or the fourth one without
				// progress in between, becomes ERROR with zero positions.
				if (startPoint > 0) {
					if (++retryCount <= RETRY_DOWNLOD_TIMES) {
						Log.debug("DownloadFileUtil SoketTimeoutException send pause...");
						sendHanlder(DOWNLOAD_PAUSE, flag, startPoint,
								task.fileSize, url, savePath);
						return;
					}
				}
				sendHanlder(DOWNLOAD_ERROR, flag, 0, 0, url, savePath);
			} catch (Exception e) {
				e.printStackTrace();
				if (startPoint > 0) {
					if (++retryCount <= RETRY_DOWNLOD_TIMES) {
						Log.debug("DownloadFileUtil Exception send pause...");
						sendHanlder(DOWNLOAD_PAUSE, flag, startPoint,
								task.fileSize, url, savePath);
						return;
					}
				}
				sendHanlder(DOWNLOAD_ERROR, flag, 0, 0, url, savePath);
			} finally {
				// Releases the file, stream and connection on every exit path, including the early
				// returns.
				FileUtils.close(tempFile);
				FileUtils.close(input);
				if (client != null) {
					client.disconnect();
				}
			}

		}

		/**
		 * Discards n bytes; when skip() returns 0, one read() separates end of stream (stop) from
		 * a stalled skip (count one byte); the result is less than n on end of stream or
		 * IOException.
		 */
		private long skip(long n, InputStream is) {
			long k = 0;
			while (k < n) {
				long len = n - k;
				try {
					long skip = is.skip(len);
					if (skip == 0) {
						int t = is.read();
						if (t < 0)
							break;
						skip = 1; // read one byte
					}
					k += skip;
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}
			return k;
		}
	}

	/**
	 * 判断是否有正在下载队列
	 * 
	 * @return
	 */
	public static boolean hasDownloading() {
		return downloadTaskMap.size() > 0;
	}

	/**
	 * Per-download state shared by caller-side queries and its thread, which writes startPoint and
	 * fileSize.
	 */
	private static class DownloadTask {
		public String url;
		public String savePath;
		public long startPoint;
		public long fileSize;
		public boolean justDownloadMusic = false;
		public Handler handler;
		public Context context;
		public DownloadThread thread;
		public App app;
		public String flag;

		@Override
		public String toString() {
			return "DownloadTask [fileSize=" + fileSize + ", startPoint="
					+ startPoint + ",justDownloadMusic=" + justDownloadMusic
					+ "]";
		}

	}

	public static void delTasks() {
		// Deletes the file at each task's savePath, whether partial or complete, but keeps the map
		// entries and stops no thread.
		Set<String> flags = downloadTaskMap.keySet();
		String flag;
		DownloadTask task;
		File apk;
		for (Iterator<String> iterator = flags.iterator(); iterator.hasNext();) {
			flag = iterator.next();
			task = downloadTaskMap.get(flag);
			apk = new File(task.savePath);
			if (apk.exists()) {
				apk.delete();
			}
		}
	}

	private DownloadFileUtil() {

	}

}
