/*
 * Drives the in-app upgrade. upgrade reads the "newerApp" config JSON, says the app is current
 * when that JSON is empty, and otherwise parses it into an Upgrade for updateAbleDialog. That
 * method stops if UpdateService is already running. It then derives the APK path from progversion,
 * and installNow offers to install a file already at that path. If none is there, a dialog offers
 * to start UpdateService on the same path, forced or optional. Declining an optional upgrade sends
 * CmdUpdateIgnoreNotify with the upgrade's id and version.
 */
package com.fenberen.ishang.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.imusic.CmdUpdateIgnoreNotify;
import com.telmerex.net.imusic.CmdUserAuthorize;
import com.telmerex.net.imusic.CmdUserAuthorize.Response;
import com.fenberen.ishang.IShangApplication;
import com.fenberen.ishang.R;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.blurdialog.DialogManager.IClickListener;
import com.fenberen.ishang.util.UpdateService.NotificationAppDownloadModel;

import java.io.File;
import java.util.ArrayList;

public final class AppUpgrade {

	/**
	 * 升级
	 * @param mContext
	 */
	public static void upgrade(FragmentActivity mContext) {
		// 数据
		String upgradeStr = NetConfig.getStringConfig("newerApp", null);

		if (upgradeStr == null || upgradeStr.length() == 0) {
			DialogManager.showAlertDialog(mContext, "提示", "您的快玩铃声已是最新版本啦！");
			return;
		}

		CmdUserAuthorize.Response res_new = new CmdUserAuthorize.Response();
		// Upgrade is an inner class, so it needs an outer Response instance. Only the parsed
		// Upgrade is used.
		final CmdUserAuthorize.Response.Upgrade up = res_new.new Upgrade().fromJson(upgradeStr);
		updateAbleDialog(mContext, up);
	}

	/**
	 * 显示更新提示
	 * @param mContext
	 * @param moduleInfo
	 */
	private static void updateAbleDialog(final FragmentActivity mContext, final CmdUserAuthorize.Response.Upgrade moduleInfo) {

		// A running UpdateService means a download is in progress, so only a wait notice is shown
		// and no second download starts.
		if (isWorked(mContext, UpdateService.class.getName())) {
			DialogManager.showAlertDialog(mContext, "下载提示", "升级文件正在下载,请稍等.");
			return;
		}

		String okText = "马上升级";
		String cancelText = "以后再说";
		String describe = moduleInfo.describe;
		if(TextUtils.isEmpty(describe)){
			describe = "新版快玩铃声已经上线啦！更好的服务等着您哦！快快升级吧！";
		}
		final String upgradePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
								+ mContext.getResources().getString(R.string.path_ishang_upgrade);
		// A slash is added only when upgradePath lacks a trailing one. For example, a directory
		// "up" and progversion "5" give "up/ishang_5.apk". UpdateService saves to this same path,
		// which lets installNow find the finished file on the next call.
		final String path = upgradePath + (upgradePath.endsWith("/") ? "" : "/") + "ishang_" + moduleInfo.progversion + ".apk";
		// 立即升级
		IClickListener okClickListener = new IClickListener() {
			@Override
			public boolean click(Dialog dialog, View which) {
				// Without an SD card the user only gets a toast. Otherwise the download details
				// travel to UpdateService under the key "downloadTaskExtraKey".
				if (PhoneUtil.isHaveSDCard()) {
					Intent updateIntent = new Intent(mContext, UpdateService.class);
					NotificationAppDownloadModel appDownloadModel = new NotificationAppDownloadModel();
					appDownloadModel.downloadUrl = moduleInfo.url;
					appDownloadModel.appName = "快玩铃声";
					appDownloadModel.savePath = path;
					updateIntent.putExtra("downloadTaskExtraKey", appDownloadModel);
					mContext.startService(updateIntent);
				} else {
					ToastUtil.showToast("请插入SD卡");
				}
				return true;
			}
		};
		// 以后再说
		IClickListener cancelClickListener = new IClickListener() {
			@Override
			public boolean click(Dialog dlg, View view) {
				Response.Upgrade up = moduleInfo;
				CmdUpdateIgnoreNotify cmd = new CmdUpdateIgnoreNotify();
				cmd.request.id = up.id;
				cmd.request.version = up.progversion;
				// Passes a null callback, so the server's reply to the ignore request is not
				// handled.
				NetworkManager.getInstance().connector(mContext, cmd, null);
				return true;
			}
		};
		// A forced upgrade offers a single button and never uses cancelClickListener. The
		// existing-file check runs first.
		if(moduleInfo.forceUpdate){//强制更新
			boolean hasDownloaded = installNow(path, mContext,true, null);
			if(!hasDownloaded){
				DialogManager.showAlertDialog(mContext, "升级提示", describe, false, "立即升级", DialogManager.ButtonStyle.Default,
						okClickListener);	
			}
		}else{
			// When the file is already downloaded, the install dialog reuses cancelClickListener,
			// so "以后再说" there also reports the ignore.
			boolean hasDownloaded = installNow(path, mContext, false, cancelClickListener);
			if(!hasDownloaded){
				DialogManager.showCommonDialog(mContext, mContext.getSupportFragmentManager(), "升级提示", describe, cancelText,
						DialogManager.ButtonStyle.White, cancelClickListener, okText, DialogManager.ButtonStyle.Default, okClickListener);
			}
      }
	}
	
	/**
	 * Returns true only when a file exists at path, after showing the install dialog. false tells
	 * the caller to offer a download. The file's contents are checked later, by InstallApk.
	 */
	private static boolean installNow(final String path, final FragmentActivity mContext, final boolean force, IClickListener cancelClickListener){
		boolean hasDownload = false;
		if(new File(path).exists()){//升级包已下载好
			hasDownload = true;
			// 立即安装
			IClickListener okClickListener = new IClickListener() {
				@Override
				public boolean click(Dialog dlg, View view) {
					AppManager.getInstance().InstallApk(mContext, path);
					if(force){
						// For a forced upgrade the app exits right after handing off to the
						// installer.
						IShangApplication.getInstance().AppExit();
					}
					return true;
				}
			};
			if(force){
				DialogManager.showAlertDialog(mContext, "升级安装", "升级包已经准备好，请点击立即安装。", !force, "立即安装",
										DialogManager.ButtonStyle.Default, okClickListener);
			}else{
				DialogManager.showCommonDialog(mContext, mContext.getSupportFragmentManager(), "升级安装", "升级包已经准备好，请点击立即安装。",
						"以后再说", DialogManager.ButtonStyle.White, cancelClickListener, "立即安装", DialogManager.ButtonStyle.Default,
						okClickListener);
			}
		}
		return hasDownload;
	}
	
	private AppUpgrade() {}
	
    /**
     * 判断该服务是否在运行，只检查前30个正在运行的服务
     * @param mContext 上下文
     * @param serviceName
     * @return
     */
    public static boolean isWorked(Context mContext, String serviceName) {
    	//取得当前活动进程的管理器
        ActivityManager myManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningServices caps the result at 30 entries, so a service beyond those is missed.
        // On newer Android versions it returns only the caller's own services, which still covers
        // UpdateService.
        ArrayList<RunningServiceInfo> runningService = (ArrayList<RunningServiceInfo>) myManager.getRunningServices(30);
        for (int i = 0; i < runningService.size(); i++) {
            // Matches by fully qualified class name. The caller passes
            // UpdateService.class.getName().
            if (runningService.get(i).service.getClassName().toString().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }
}
