/*
 * Reports on the active network through ConnectivityManager: getActiveNetwork fetches its
 * NetworkInfo or null, getNetworkType names it, and isWifiConnectivity tests for a connected wifi
 * link.
 */
package com.telmerex.net.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	private static NetworkInfo getActiveNetwork(Context context) {
		if (context == null) {
			return null;
		}
		try {
			// Any exception from the system service is logged and treated as no network.
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm == null ? null : cm.getActiveNetworkInfo();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 联网方式：wifi、mobile、其他类型名（小写），无网络时为none
	 */
	public static String getNetworkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// A network that is still connecting counts as up here, unlike isWifiConnectivity, which
		// needs isConnected.
		if (info == null || !info.isConnectedOrConnecting()) {
			return "none";
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return "wifi";
		case ConnectivityManager.TYPE_MOBILE:
			return "mobile";
		default:
			// Other types use the lowercased system type name, and a null name gives "other".
			return info.getTypeName() == null ? "other" : info.getTypeName().toLowerCase();
		}
	}

	public static boolean isWifiConnectivity(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
