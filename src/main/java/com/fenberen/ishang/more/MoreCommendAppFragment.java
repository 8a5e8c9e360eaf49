/*
 * Builds a horizontal strip of recommended apps for one page, then downloads, notifies about and
 * installs the app the user taps. onCreateView returns an empty row at once, and getApps fills it
 * with one item per app when the list request for the set page returns. A tap stores the item's
 * App in currentDownload. getAppDownload then fetches its download URL, and download either offers
 * to install an APK already saved, shows a notice, or starts a download whose messages drive a
 * DownloadNotification. The static notificationIds list is shared by all instances and locked on
 * itself; it holds the ids of download notifications still posted.
 */
package com.fenberen.ishang.more;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetAppListRecommend;
import com.telmerex.net.imusic.app.CmdGetAppDownload;
import com.telmerex.net.imusic.element.App;
import com.fenberen.ishang.R;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.util.AppManager;
import com.fenberen.ishang.util.DownloadFileUtil;
import com.fenberen.ishang.util.ToastUtil;
import com.fenberen.ishang.util.UpdateService;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class MoreCommendAppFragment extends Fragment implements OnClickListener {
	/**
	 * Every access is synchronized on the list itself because it is static and shared by all
	 * instances and their notifications.
	 */
	public static final ArrayList<Integer> notificationIds = new ArrayList<>();

	/**
	 * Page number for the recommendation request, 1 by default. setPage must be called before the
	 * view is created, since onCreateView reads it through getApps.
	 */
	private int page = 1;
	private LinearLayout linear;
	/**
	 * Set by onClick and read by getAppDownload, download and the download handler when each
	 * message arrives.
	 */
	private App currentDownload;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		linear = new LinearLayout(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linear.setLayoutParams(lp);
		linear.setOrientation(LinearLayout.HORIZONTAL);
		linear.setGravity(Gravity.CENTER_VERTICAL);
		// Items are added later from the network callback, so the returned layout is empty at
		// first.
		getApps(inflater);
		return linear;
	}

	public void setPage(int page){
		this.page = page;
	}
 
	public void getApps(final LayoutInflater inflater) {
		CmdGetAppListRecommend cmd = new CmdGetAppListRecommend();
		// Asks for at most 4 apps on this page, so the row holds up to four items.
		cmd.request.maxRows = 4;
		cmd.request.page = page;
		NetworkManager.getInstance().connector(
				getActivity(), cmd, new QuietHandler(getActivity()){
					@Override
					protected void networkEnd(Object cmdObj) {
						CmdGetAppListRecommend cmd = (CmdGetAppListRecommend) cmdObj;
						List<App> apps = cmd.response.apps;
						for(App ap : apps){
							LinearLayout app = (LinearLayout)inflater.inflate(R.layout.more_commend_app_item, linear, false);
							// 更多推荐应用名字
							TextView appName = (TextView)app.findViewById(R.id.more_app_name); 
							appName.setText(ap.name);
							// 更多推荐应用图标
							SimpleDraweeView  icon = (SimpleDraweeView)app.findViewById(R.id.more_app_icon);
							String iconLogo = ap.logo;
							// The logo is preferred and the icon is the fallback. With neither,
							// the image view is left unset.
							if(iconLogo == null)iconLogo = ap.icon;
							if(iconLogo != null)icon.setImageURI(Uri.parse(iconLogo));
							// The App goes into the tag so onClick can recover which app the item
							// stands for.
							app.setTag(ap);
							app.setOnClickListener(MoreCommendAppFragment.this);
							linear.addView(app);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Only item views built in getApps carry this id and an App tag, so other clicks are
		// ignored.
		if(v.getId() == R.id.more_commend_app_item){
			currentDownload = (App) v.getTag();
			getAppDownload();
		}
	}

	/**
	 * The checks run in order. A missing URL shows a notice, and a URL already downloading shows a
	 * wait notice. An APK already saved at the target path offers install. Only otherwise does a
	 * new download start.
	 */
	private void download() {
		if (TextUtils.isEmpty(currentDownload.appUrl)) {
			// apk地址不存在
			DialogManager.showAlertDialog(getActivity(), "提示", "抱歉，应用[" + currentDownload.name + "]暂不提供下载.");
			return;
		} else if (DownloadFileUtil.isDownloading(currentDownload.appUrl)) {
			// 应用正在下载中
			DialogManager.showAlertDialog(getActivity(), "提示", "应用[" + currentDownload.name + "]正在下载，请稍等.");
			return;
		} else {
			// The target path is the external storage root, then the cache folder named in
			// resources, then the package name plus ".apk". The download is written to the ".temp"
			// path and renamed on completion, so only a finished file appears under savePath.
			final String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
					+ getActivity().getResources().getString(R.string.path_cache_apps) + currentDownload.appPackage
					+ ".apk";
			final String temp = savePath + ".temp";

			// 判断应用是否下载完成
			File f = new File(savePath);
			if (f.exists()) {
				// 显示应用已经下载，提示安装
				DialogManager.showCommonDialog(getActivity(), getFragmentManager(),
						"应用安装",
						"应用[" + "<font color='#ffac00' style='font-weight:bold'>" + currentDownload.name + "</font>]已经下载，可点击安装",
						"取消", DialogManager.ButtonStyle.White,
						null,
						"安装", DialogManager.ButtonStyle.Default,
						new DialogManager.IClickListener() {
							@Override
							public boolean click(Dialog dlg, View view) {
								AppManager.getInstance().InstallApk(getActivity(), savePath);
								return true;
							}
						});
			} else {
				DownloadFileUtil.downloadApp(getActivity(), currentDownload, temp,
						new Handler(Looper.getMainLooper()) {
							// Created in case 1 and used by the later cases, each of which checks
							// it for null in case that message never arrived.
							DownloadNotification dn;

							@Override
							public void handleMessage(Message msg) {
								switch (msg.what) {
									case 1: {
										// 准备下载，创建通知
										UpdateService.NotificationAppDownloadModel model = new UpdateService.NotificationAppDownloadModel();
										model.savePath = savePath;
										model.tempPath = temp;
										model.downloadUrl = currentDownload.appUrl;
										model.appName = currentDownload.name;
										model.iconUrl = currentDownload.logo == null ? currentDownload.icon : currentDownload.logo;
										model.tickerText = currentDownload.name + "下载中";
										dn = new DownloadNotification(model);
									}
									break;
									case 2: {
										// 开始下载
										App app = (App) msg.getData().getSerializable("app");
										String tips = appName(app) + "已开始下载";
										ToastUtil.showToast(tips);
										if (dn != null) dn.start();
									}
									break;
									case 3: {
										// 下载完成
										if (dn != null) dn.notifyDownloadEnd();

										Bundle data = msg.getData();
										App app = (App) data.getSerializable("app");
										String tips = appName(app) + "已下载完成，等待安装";
										ToastUtil.showToast(tips);

										DownloadFileUtil.clearByUrl(data.getString("url"));
									}
									break;
									case 6: {
										// 下载进度
										int max = msg.arg2;
										int progress = msg.arg1;
										if (dn != null) dn.notifyDownloadProgress(max, progress);
									}
									break;
									case 4: {
										// 下载失败
										if (dn != null) dn.notifyDownloadError();

										App app = (App) msg.getData().getSerializable("app");
										String tips = appName(app) + " 下载出现异常，无法完成下载!";
										DialogManager.showAlertDialog(getActivity(), "提示", tips);
									}
									break;
								}
							}
						});
			}
		}
	}

	/**
	 * Returns an empty string for a null App, so the messages still read without a name.
	 */
	private String appName(App app) {
		if (app == null) {
			return "";
		}
		return app.name;
	}

	/**
	 * Asks the server for currentDownload's download URL by its resId, stores it in appUrl and
	 * then calls download. The progress dialog is identified by the returned flag and is closed on
	 * both success and error.
	 */
	private void getAppDownload() {
		if (currentDownload == null) {
			DialogManager.showAlertDialog(getActivity(), "提示", "找不到要下载的APP");
			return;
		}

		CmdGetAppDownload cmd = new CmdGetAppDownload();
		cmd.request.appId = currentDownload.resId;

		final String flag = LocalDialogManager.showProgressDialog(getActivity(), "下载资源地址获取中...");
		NetworkManager.getInstance().connector(
				getActivity(),
				cmd, new QuietHandler(getActivity()) {
					@Override
					protected void networkEnd(Object cmdObj) {
						LocalDialogManager.closeDialog(flag);

						CmdGetAppDownload cg = (CmdGetAppDownload) cmdObj;
						currentDownload.appUrl = cg.response.downloadUrl;
						// download uses getActivity for dialogs and paths, so it is skipped when
						// the fragment is no longer attached.
						if (getActivity() == null) return;
						download();
					}

					@Override
					protected void networkError(Object cmdObj, String resCode, String resInfo) {
						LocalDialogManager.closeDialog(flag);
						DialogManager.showAlertDialog(getActivity(), "提示", resInfo == null ? "请求错误" : resInfo);
					}
				});
	}

	/**
	 * Wraps one system notification for one download. start must be called first, since it creates
	 * the manager, the notification and the context that the other methods use.
	 */
	public class DownloadNotification {
		/**
		 * 下载通知
		 */
		private NotificationManager updateNotificationManager = null;
		private Notification updateNotification = null;
		private PendingIntent updatePendingIntent = null;
		/**
		 * The instance's hash code serves as the notification id, so each download gets its own
		 * entry, and each update replaces that entry in place.
		 */
		private int id = hashCode();
		private UpdateService.NotificationAppDownloadModel model;
		private Context appContext;

		private DownloadNotification(UpdateService.NotificationAppDownloadModel model) {
			this.model = model;
		}

		private void start() {
			updateNotificationManager = (NotificationManager) MoreCommendAppFragment.this
					.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
			appContext = MoreCommendAppFragment.this.getActivity().getApplicationContext();
			updateNotification = new Notification();

			// 判断SD卡是否存在，并且是否具有读写权限
			boolean isSDUseable = true;
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			} else {
				isSDUseable = false;
			}
			Intent updateIntent = new Intent();
			updateNotification.icon = model.icon;
			updatePendingIntent = PendingIntent.getActivity(MoreCommendAppFragment.this.getActivity(), 0, updateIntent, 0);
			updateNotification.tickerText = model.tickerText;
			updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			updateNotification.contentView = new RemoteViews(MoreCommendAppFragment.this.getActivity().getPackageName(),
					R.layout.update_progressbar);
			// When external storage is not mounted, the notification shows an error ticker and
			// text in place of the app name.
			if (!isSDUseable) {
				updateNotification.tickerText = "应用下载错误";
				updateNotification.contentView.setTextViewText(R.id.update_main_textview, "SD卡不可用");
			} else {
				updateNotification.contentView.setTextViewText(R.id.update_main_textview, model.appName);
			}
			updateNotification.contentView.setProgressBar(R.id.update_progressBar, 100, 0,
					false);
			updateNotification.contentIntent = updatePendingIntent;
			updateNotificationManager.notify(id, updateNotification);

			synchronized (notificationIds) {
				notificationIds.add(id);
			}
		}

		private void notifyDownloadEnd() {
			//重命名
			File sf = new File(model.tempPath);
			File apkFile = new File(model.savePath);
			// Moves the finished temp file to the final APK name, which download checks so it can
			// offer install next time.
			sf.renameTo(apkFile);

			Uri uri = Uri.fromFile(apkFile);
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
			updatePendingIntent = PendingIntent.getActivity(appContext, 0, installIntent, 0);
			updateNotification.defaults = Notification.DEFAULT_SOUND;
			updateNotification.icon = android.R.drawable.stat_sys_download_done;
			updateNotification.contentIntent = updatePendingIntent;
			updateNotification.contentView.setTextViewText(R.id.noti_tv,
					model.appName + "下载完成,点击安装");
			updateNotification.contentView.setProgressBar(R.id.update_progressBar, 100,
					100, false);
			updateNotificationManager.notify(id, updateNotification);

			// The notification is cancelled and its id dropped only if InstallApk reports true.
			// Otherwise it stays posted as a tap-to-install entry.
			Boolean isOpen = AppManager.getInstance().InstallApk(appContext, model.savePath);
			if (isOpen) {
				updateNotificationManager.cancel(id);
				synchronized (notificationIds) {
					// Integer.valueOf makes remove match the id by value; passing the bare int
					// would remove by index instead.
					notificationIds.remove(Integer.valueOf(id));
				}
			}
		}

		private void notifyDownloadProgress(int max, int progress) {
			updateNotification.contentView.setProgressBar(R.id.update_progressBar,
					max, progress, false);
			// Shows progress as a percent with up to two decimals. For example, 512 of 2048 gives
			// 0.25, shown as "25%", and 1 of 3 gives "33.33%".
			NumberFormat num = NumberFormat.getPercentInstance();
			num.setMaximumIntegerDigits(3);
			num.setMaximumFractionDigits(2);
			updateNotification.contentView.setTextViewText(R.id.noti_tv, "下载中..." + num.format((float) progress / max));
			updateNotificationManager.notify(id, updateNotification);
		}

		/**
		 * Only the text changes: the notification stays posted and its id stays in
		 * notificationIds.
		 */
		private void notifyDownloadError() {
			updateNotification.contentView.setTextViewText(R.id.noti_tv,
					"网络更换，请重新下载");
			updateNotificationManager.notify(id, updateNotification);
		}
	}
}
