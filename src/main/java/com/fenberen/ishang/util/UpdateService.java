/*
 * Downloads an APK described by a NotificationAppDownloadModel in the start Intent to its savePath
 * and shows progress in notification 0. onStartCommand fills the model, updateFile and
 * notification fields, sets isRun and starts updateRunnable on a new thread, which calls
 * downloadFile. The download thread posts codes to updateHandler, which runs on the main looper
 * and updates the notification, shows toasts, reports failure or success to the server and opens
 * the installer. onDestroy clears isRun, which ends the read loop at its next chunk.
 */
package com.fenberen.ishang.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.imusic.CmdUpdateFailNotify;
import com.telmerex.net.imusic.CmdUpdateSuccessNotify;
import com.telmerex.net.imusic.CmdUserAuthorize;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {

	/**
	 * 下载任务序列化对象IntentKey值
	 */
	public static final String DOWNLOAD_TASK_EXTRA_KEY = "downloadTaskExtraKey";

	class updateRunnable implements Runnable {
		/**
		 * Obtained when the runnable is built; only one of the success or exception paths sends
		 * it.
		 */
		Message msg = updateHandler.obtainMessage();

		public void run() {
			try {
				// 开始下载，显示toast提示当前下载应用名称
				updateHandler.obtainMessage(DOWNLOAD_START).sendToTarget();

				// A leftover file is deleted and its parent directories created before writing.
				if (updateFile.exists() && updateFile.isFile()) {
					updateFile.delete();
				}
				updateFile.getParentFile().mkdirs();
				long downloadSize = downloadFile(model.downloadUrl, updateFile);
				// downloadFile returns 0 after a 404, a caught error or a stop; the first two post
				// their own DOWNLOAD_FAIL and a stop posts nothing, so only a positive size counts
				// as success.
				if (downloadSize > 0) {

					// 下载成功
					msg.what = DOWNLOAD_SUCCESS;
					updateHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				// Reached by errors outside downloadFile's own catch, such as closing the streams
				// in its finally block.
				e.printStackTrace();
				msg.what = DOWNLOAD_FAIL;
				msg.obj = "下载出现异常，请重试";
				updateHandler.sendMessage(msg);
			}
		}
	}

	public long downloadFile(String downloadUrl, File saveFile)
			throws Exception {
		// downloadCount is the last percent sent to the handler and totalSize the bytes written so
		// far.
		int downloadCount = 0;
		int currentSize = 0;
		long totalSize = 0;
		int updateTotalSize = 0;

		HttpURLConnection httpConnection = null;
		InputStream input = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			if (currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes="
						+ currentSize + "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			// getContentLength gives -1 when the server sends no length; the percent below is then
			// negative and only the first chunk sends progress.
			updateTotalSize = httpConnection.getContentLength();
			// A 404 posts its own failure text and returns 0; the finally block still disconnects.
			if (httpConnection.getResponseCode() == 404) {
				updateHandler.obtainMessage(DOWNLOAD_FAIL, "未找到升级包，请重试").sendToTarget();
				return totalSize = 0;
			}
			input = httpConnection.getInputStream();
			// false opens the file for overwrite, so old bytes never mix with the new download.
			fos = new FileOutputStream(saveFile, false);

			byte buffer[] = new byte[4096];
			int readsize = 0;
			while ((readsize = input.read(buffer)) > 0) {
				// isRun is cleared by onDestroy; the loop then returns 0 without posting any
				// message.
				if (!isRun) {
					return 0;
				}
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// 百分比超过已通知的进度时才通知一次
				if (downloadCount == 0 || (int) (totalSize * 100 / updateTotalSize) > downloadCount) {
					downloadCount++;
					Message msg = updateHandler.obtainMessage();
					if (isRun) {
						// 1 is DOWNLOAD_COMPLETE, which the handler treats as a progress update
						// carrying the percent in arg1.
						msg.what = 1;
						msg.arg1 = downloadCount;
						updateHandler.sendMessage(msg);
					} else {
						stopService(updateIntent);
						stopService(mainIntent);
					}
				}
			}
		} catch (Exception e) {
			// Any network or file error becomes a DOWNLOAD_FAIL and a return of 0.
			updateHandler.obtainMessage(DOWNLOAD_FAIL, "下载出现异常，请重试").sendToTarget();
			e.printStackTrace();
			return 0;
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (input != null) {
				input.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return totalSize;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Message codes for updateHandler; DOWNLOAD_COMPLETE (1) carries progress, not completion.
	 */
	private final int DOWNLOAD_START = 0;
	private final int DOWNLOAD_COMPLETE = 1;
	private final int DOWNLOAD_FAIL = 2;
	private final int DOWNLOAD_SUCCESS = 3;

	private File updateFile = null;
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;

	private Intent mainIntent = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;

	/**
	 * volatile because the main thread writes it in onStartCommand and onDestroy while the
	 * download thread reads it.
	 */
	private volatile boolean isRun = false;

	public int onStartCommand(Intent intent, int flags, int startId) {

		mainIntent = intent;
		// A null intent, or one without the model extra, starts nothing.
		if (mainIntent == null) {
			return super.onStartCommand(intent, flags, startId);
		}

		// 获取任务
		model = (NotificationAppDownloadModel) mainIntent
				.getSerializableExtra(DOWNLOAD_TASK_EXTRA_KEY);
		if (model == null) {
			return super.onStartCommand(intent, flags, startId);
		}

		// 判断外部存储是否可用
		boolean isSDUseable = true;
		// With no mounted external storage the notification shows an error and no download starts.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			updateFile = new File(model.savePath);
		} else {
			isSDUseable = false;
		}

		updateNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		updateNotification = new Notification();

		updateIntent = new Intent(this, MainActivity.class);

		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		updateNotification.icon = model.icon;
		updateNotification.tickerText = model.tickerText;
		// The model's flags are OR'd in; by default FLAG_AUTO_CANCEL removes the notification when
		// tapped.
		updateNotification.flags |= model.flags;
		updateNotification.contentView = new RemoteViews(getPackageName(),
				R.layout.update_progressbar);

		if (!isSDUseable) {
			updateNotification.tickerText = "应用下载错误";
			updateNotification.contentView.setTextViewText(
					R.id.update_main_textview, "SD卡不可用");
			// Every notify here uses id 0, so each one replaces the previous entry and onDestroy's
			// cancel(0) removes it.
			updateNotificationManager.notify(0, updateNotification);
			return super.onStartCommand(intent, flags, startId);
		}
		updateNotification.contentView.setTextViewText(
				R.id.update_main_textview, model.appName);
		updateNotification.contentView.setProgressBar(R.id.update_progressBar,
				100, 0, false);
		updateNotification.contentIntent = updatePendingIntent;
		updateNotificationManager.notify(0, updateNotification);

		// Set before the thread starts so the read loop's first isRun check passes.
		isRun = true;
		new Thread(new updateRunnable()).start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if (updateNotificationManager != null) {
			updateNotificationManager.cancel(0);
		}
		if (updateNotification != null) {
			updateNotification = null;
		}
		// Lets a running download stop at its next chunk; the thread itself is not waited for.
		isRun = false;
		super.onDestroy();
	}

	/**
	 * Runs on the main looper, so notification and toast updates happen on the UI thread whichever
	 * thread posts.
	 */
	private Handler updateHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_START:
				try {
					ToastUtil.showToast("[" + model.appName + "] 已开始下载");
				} catch (Exception e) {
					e.printStackTrace();
					//异常则不做操作
				}
				break;
			case DOWNLOAD_COMPLETE:
				if (updateNotification == null) {
					break;
				}
				updateNotification.contentView.setProgressBar(
						R.id.update_progressBar, 100, msg.arg1, false);
				updateNotification.contentView.setTextViewText(R.id.noti_tv,
						"下载中..." + msg.arg1 + "%");
				updateNotificationManager.notify(0, updateNotification);
				break;
			case DOWNLOAD_FAIL:
				try {
					ToastUtil.showToast((String) msg.obj);
				} catch (Exception e) {
					e.printStackTrace();
					//异常则不做操作
				}
				// When an upgrade record is stored under "newerApp", the failure and its text are
				// reported to the server with failType 5.
				String newSoft = NetConfig.getStringConfig("newerApp", null);
				if(newSoft != null && newSoft.length() > 0) {
					CmdUserAuthorize.Response.Upgrade up = new CmdUserAuthorize.Response().new Upgrade();
					up = up.fromJson(newSoft);
					CmdUpdateFailNotify cmd = new CmdUpdateFailNotify();
					cmd.request.id = up.id;
					cmd.request.version = up.progversion;
					cmd.request.clientVersion = AppManager.getInstance().getVersionName(UpdateService.this);
					cmd.request.failType = 5;
					cmd.request.failMsg = (String) msg.obj;
					NetworkManager.getInstance().connector(UpdateService.this, cmd, null);
				}
				
				if (updateNotification != null) {
					updateNotification.contentView.setTextViewText(R.id.noti_tv,
							((String) msg.obj));
					updateNotificationManager.notify(0, updateNotification);
				}
				// stopService(mainIntent) uses the intent that started this service, so it ends
				// the service and runs onDestroy.
				stopService(updateIntent);
				stopService(mainIntent);
				break;
			case DOWNLOAD_SUCCESS:
				// 安装文件
				Uri uri = Uri.fromFile(updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				// A file URI with the APK MIME type lets a tap on the notification open the system
				// installer.
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				updatePendingIntent = PendingIntent.getActivity(
						UpdateService.this, 0, installIntent, 0);

				// The model's defaults, sound unless the sender changed it, are applied only to
				// this final notification.
				updateNotification.defaults = model.defaults;
				updateNotification.contentIntent = updatePendingIntent;
				updateNotification.contentView.setTextViewText(R.id.noti_tv,
						"下载成功,点击安装");
				updateNotification.contentView.setProgressBar(
						R.id.update_progressBar, 100, 100, false);
				updateNotificationManager.notify(0, updateNotification);

				stopService(updateIntent);

				Boolean isOpen = AppManager.getInstance().InstallApk(UpdateService.this, model.savePath);
				// The notification is cancelled only when InstallApk returns true; otherwise it
				// stays as a tap-to-install entry.
				if(isOpen)
				{
					updateNotificationManager.cancel(0);
				}
				
				String newSoft2 = NetConfig.getStringConfig("newerApp", null);
				// The success report sends only the upgrade id and version from the stored
				// "newerApp" record.
				if(newSoft2 != null && newSoft2.length() > 0) {
					CmdUserAuthorize.Response.Upgrade up = new CmdUserAuthorize.Response().new Upgrade();
					up = up.fromJson(newSoft2);
					CmdUpdateSuccessNotify cmdok = new CmdUpdateSuccessNotify();
					cmdok.request.id = up.id;
					cmdok.request.version = up.progversion;
					NetworkManager.getInstance().connector(UpdateService.this, cmdok, null);
				}
				
				stopService(mainIntent);
				break;
			default:
				stopService(updateIntent);
			}
		}
	};

	/**
	 * 下载通知实体对象，有关下载需要的配置信息
	 *
	 */
	public static class NotificationAppDownloadModel implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * The sender fills appName, downloadUrl, savePath and tickerText; these defaults give a
		 * download icon, sound on success and auto-cancel on tap.
		 */
		public int icon = android.R.drawable.stat_sys_download;
		public int defaults = Notification.DEFAULT_SOUND;
		public int flags = Notification.FLAG_AUTO_CANCEL;
		public String appName;
		public String downloadUrl;
		public String iconUrl;
		public String tickerText;
		public String savePath;
		public String tempPath;
	}

	private NotificationAppDownloadModel model;
}
