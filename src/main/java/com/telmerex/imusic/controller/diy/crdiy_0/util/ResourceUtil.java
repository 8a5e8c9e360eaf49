/*
 * Downloads an HTTP resource into a local file on a background thread and reports progress to a
 * Handler. The static factory creates a DownloadData and starts the thread; the object is then
 * shared between caller and thread. The thread writes the size and state fields, while the caller
 * can read them or clear keepDownloading to stop. DownloadThread runs download2File, which writes
 * into a sibling ".tmp" file, then renames that file to the target and picks the final state from
 * the size fields.
 */
package com.telmerex.imusic.controller.diy.crdiy_0.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 资源下载工具类。
 */
public class ResourceUtil {
	/**显示进度条用的Msg标识*/
	public static int HANDLE_MSG_REFRESH = 1;
	/**任务执行结束用的Msg标识*/
	public static int HANDLE_MSG_COMPLETED = 2;
	
	/**
	 * 启动资源下载线程，由该线程调用{@link #download2File(Context, DownloadData, Handler)}
	 * @return DownloadData对象。
	 */
	public static DownloadData DownloadData(Context context, URI uri, String localLocation, Handler handler) {
		// Returns at once with state PREPARE. The thread switches it to LOADING only when it
		// starts running, so the caller may briefly still see PREPARE.
		DownloadData DownloadData = new DownloadData();
		DownloadData.inUri = uri;
		DownloadData.inLocalLocation = localLocation;
		DownloadData.outState = DownloadData.STATE_PREPARE;
		DownloadThread dt = new DownloadThread(context, DownloadData, handler);
		dt.start();
		
		return DownloadData;
	}
	
	/**
	 * 下载资源文件
	 * @param context Context
	 * @param downlaodData 下载参数
	 * @param handler handler
	 */
	public static void download2File(Context context, DownloadData downlaodData, Handler handler){
		if(downlaodData == null) throw new IllegalArgumentException("downloadData is null");
        long fileSize = 0;
        // Each read returns at most 512 bytes and sends one refresh message, so a 1,048,576-byte
        // file produces at least 2048 messages.
        int bufferSize = 512;
        byte[] buf = new byte[bufferSize];
        int readLength = 0;
        InputStream is = null;
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = null;
		RandomAccessFile randomAccessFile = null;
		try {

			httpGet = new HttpGet(downlaodData.inUri);
			
			HttpResponse response = null;
			response = client.execute(httpGet);
            HttpEntity entity = response.getEntity();
            
            // Takes the first Content-Length header and parses it as an int. A missing header or a
            // value above Integer.MAX_VALUE throws and is swallowed by the catch below.
            // outTotalSize then stays 0, and the thread reports FAILED unless the caller had
            // cleared keepDownloading.
            fileSize = Integer.valueOf(response.getHeaders("Content-Length")[0]
                                    .getValue());
            // 设置总大小
            downlaodData.outTotalSize = fileSize;
            // 创建目录
            File imusicFolder = new File(downlaodData.inLocalLocation.substring(0, downlaodData.inLocalLocation.lastIndexOf("/")));
            imusicFolder.mkdirs();
            // 创建文件
            String strTempPath = downlaodData.inLocalLocation + ".tmp";
            
            File realFile = new File(downlaodData.inLocalLocation);
            
            // A target that already exists with exactly the announced size counts as done:
            // progress jumps to full and the method returns before reading any body. run then sees
            // equal sizes, finds no .tmp file and reports COMPLETED.
            if(realFile.exists() && downlaodData.outTotalSize == realFile.length()){
            	downlaodData.outCurrentSize = downlaodData.outTotalSize;
            	// 发送消息刷新进度条
            	Message msgSend = new Message();
            	msgSend.obj = downlaodData;
            	msgSend.what = HANDLE_MSG_REFRESH;
            	handler.sendMessage(msgSend); 
            	return;
            }
            
            
            File tmpFile = new File(strTempPath);
            // The temp file is pre-sized to the full length, so its size on disk says nothing
            // about progress; outCurrentSize is the only progress measure.
            randomAccessFile = new RandomAccessFile(tmpFile, "rw");
            randomAccessFile.setLength(fileSize); // 设置本地文件大小
        	// 开始下载
            if (entity != null && entity.getContentLength() > 0) {
            	 is = entity.getContent();
				// keepDownloading is checked before every read, so clearing it stops after the
				// chunk in progress. An entity without a positive content length skips the loop,
				// leaves outCurrentSize at 0 and ends in FAILED.
				while (downlaodData.keepDownloading) {
					if ((readLength = is.read(buf)) == -1) {
						break;
					}
					// Writes are sequential from outCurrentSize, which starts at 0 for a fresh
					// DownloadData.
					randomAccessFile
							.seek(downlaodData.outCurrentSize);
					randomAccessFile.write(buf, 0, readLength);
					// 更新当前下载大小
					downlaodData.outCurrentSize += readLength;
					
					// 发送消息刷新进度条
					Message msgSend = new Message();
					msgSend.obj = downlaodData;
					msgSend.what = HANDLE_MSG_REFRESH;
					handler.sendMessage(msgSend);
				}
            }
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// This cleanup runs on every path, including the early return for a file that is
			// already present.
			try{
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
				if(is!=null){
				    try{
				        is.close();
				    }catch(Exception e){
				        e.printStackTrace();
				    }
				}
				if (httpGet != null) {
					httpGet.abort();
				}
				if (randomAccessFile != null) {
					randomAccessFile.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
//============================================================类定义=============================================================
	/**
	 * 资源下载传入传出参数。包括传入URL、文件保存位置、累计下载文件大小等。
	 */
	public static class DownloadData {
		/**
		 * Values stored in outState; the factory sets only PREPARE, and DownloadThread.run sets
		 * the rest.
		 */
		public static int STATE_PREPARE = 1; 
		public static int STATE_LOADING = 2; 
		public static int STATE_COMPLETED = 3;
		public static int STATE_FAILED = 4;
		public static int STATE_CANCEL = 5;
		
		public URI inUri;// 资源地址
		public String inLocalLocation;// 本地下载文件位置
		public long outTotalSize;// 文件总大小
		public long outCurrentSize;// 累计已下载大小
		public int outState;// 状态（准备1/正在下载2/已完成3/失败4/取消5）
		/**
		 * Cancel flag read by the download loop; the caller clears it, and nothing in this class
		 * ever does.
		 */
		public boolean keepDownloading = true;
	}
	
	
	/**
	 * 资源下载线程。
	 */
	public static class DownloadThread extends Thread {
		private Context context;
		private DownloadData downloadData;
		private Handler handler;
		
		public DownloadThread(Context context, DownloadData downloadData, Handler handler) {
			this.context = context;
			this.downloadData = downloadData;
			this.handler = handler;
		}
		
		@Override
		public void run() {
			// LOADING is set before the blocking download call, which returns only after the
			// stream ends, fails or is cancelled.
			downloadData.outState = DownloadData.STATE_LOADING;
        	download2File(context, downloadData, handler);
        	// Success needs a known non-zero size with every byte counted, e.g. total 1000 and
        	// current 1000. With current at 600, a cleared keepDownloading gives CANCEL and
        	// anything else gives FAILED; the .tmp file is left in place in both cases.
        	if (downloadData.outTotalSize > 0 && downloadData.outTotalSize == downloadData.outCurrentSize) {
        		String destFile = downloadData.inLocalLocation;
				File realfile = new File(destFile);
				File tmpfile = new File(destFile + ".tmp");
				if (tmpfile.exists()) {
					tmpfile.renameTo(realfile);
				}
        		downloadData.outState = DownloadData.STATE_COMPLETED;
        		
        	} else if (!downloadData.keepDownloading) {
        		downloadData.outState = DownloadData.STATE_CANCEL;
        		
        	} else {
        		downloadData.outState = DownloadData.STATE_FAILED;
        	}
			
        	Log.e("crdiy", "state=" + downloadData.outState);
        	// 发送下载结束消息
        	if (handler != null) {
        		Message msgSend = new Message();
            	msgSend.obj = downloadData;
            	msgSend.what = HANDLE_MSG_COMPLETED;
            	handler.sendMessage(msgSend);
        	}
        	
		}
	}
}
