package com.fenberen.ishang.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

public class AppManager {
	private static AppManager instance;
	private AppManager() {}
	
	public static AppManager getInstance() {
		if(instance == null) {
			// Not synchronized. Concurrent first calls could create two instances.
			instance = new AppManager();
		}
		return instance;
	}
	
	/**
	 * 安装软件
	 * @param mContext
	 * @param downPath
	 * @return
	 */
	public Boolean InstallApk(Context mContext, String downPath) {
		try {
			File apkfile = new File(downPath);
			// Deleting a file that does not exist has no effect. The outcome is a toast and false.
			if (!apkfile.exists()) {
				apkfile.delete();
				Toast.makeText(mContext, "下载文件有问题, 重新下载!", Toast.LENGTH_LONG).show();
				return false;
			}
			// getPackageArchiveInfo returns null when the file is not a valid package archive, so
			// a truncated download falls through and is deleted below.
			PackageInfo pkgInfo = mContext.getPackageManager().getPackageArchiveInfo(downPath, PackageManager.GET_ACTIVITIES);
			if (pkgInfo != null) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(i);
				// true means only that the installer intent was started, not that installation
				// finished.
				return true;
			}
			System.out.println("============ " + downPath + " 下载的文件 安装不成功！");
			apkfile.delete();
			Toast.makeText(mContext, "下载文件有问题, 请重新下载!", Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
			File apkfile = new File(downPath);
			if (apkfile.exists()) {
				apkfile.delete();
				Toast.makeText(mContext, "下载文件有问题, 请重新下载!", Toast.LENGTH_LONG).show();
			}
		}
		return false;
	}
	
	public String getVersionName(Context mContext) {
		PackageManager pm = mContext.getPackageManager();
		String version = null;
		try {
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Null when the package lookup throws NameNotFoundException.
		return version;
	}
}
