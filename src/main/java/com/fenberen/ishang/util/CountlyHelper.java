/*
 * Sends usage statistics through the Countly SDK. init binds the shared Countly instance to the
 * application context, and onStart and onStop forward activity lifecycle to it. The two record
 * methods build a string map of session, user, device and network fields and pass it to the SDK
 * under the app key. Both share the static session string, so events from one process carry the
 * same session id, and getLocalIpAddress supplies their ip field. init must run before the other
 * calls because they all use the shared instance.
 */
package com.fenberen.ishang.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.telmerex.imusic.utils.PhoneUtil;
import com.telmerex.net.NetConfig;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.ishang.R;
import com.fenberen.ishang.service.UserInfoManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

/**
 * SDK统计打点Helper函数
 * 
 */
public class CountlyHelper {

	/**
	 * Used both as the SDK app key at init and as the event key for every recorded event.
	 */
	public static final String appkey = "iShang";
	/**
	 * Fallback server address, used only when the config has no countlyServerUrl entry.
	 */
	public static final String serverURL = "http://stats.example";
	/**
	 * Built lazily from sid followed by the formatted time of the first recorded event and never
	 * reset, so with sid 7 it reads as 7 plus that timestamp for the rest of the process.
	 */
	public static String session = null;

	public static void init(Context context) {
		Countly.sharedInstance().init(context.getApplicationContext(), NetConfig.getStringConfig("countlyServerUrl", serverURL), appkey);
	}

	/**
	 * Records a login event whose segment carries either start_flag or end_flag set to "1",
	 * depending on start, plus user, app, device, network and channel details. Any exception, such
	 * as a missing package entry, is printed and the event is dropped.
	 */
	public static void recordEventLogin(Context context, boolean start) {
		try {
			Map<String, String> segment = new HashMap<String, String>();
			Timestamp ts = new Timestamp(System.currentTimeMillis());
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

			int sid = NetConfig.getIntConfig("sid", 0);
			// Only the first record call in the process sets the session; later calls from either
			// record method reuse it even if sid has changed.
			if (session == null) {
				session = sid + sf.format(ts);
			}
			String time = sf.format(ts);
			UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
			String phone = DeviceUtil.getIMSI(context);
			String imei = DeviceUtil.getIMEI(context);
			String ip = getLocalIpAddress();
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

			if (start) {
				segment.put("start_flag", "" + 1);
			} else {
				segment.put("end_flag", "" + 1);
			}
			segment.put("session", session);
			segment.put("SID", "" + sid);
			segment.put("start_time", time);
			// Empty identity fields are replaced by the placeholder 未知 so these keys always get a
			// non-empty value; user_member is sent as it is.
			segment.put("phone", TextUtils.isEmpty(userInfo.mobile) ? "未知" : userInfo.mobile);
			segment.put("imsi", TextUtils.isEmpty(phone) ? "未知" : phone);
			segment.put("user_id", TextUtils.isEmpty(userInfo.userId + "") ? "未知" : userInfo.userId + "");
			segment.put("encrypted_user_name", TextUtils.isEmpty(userInfo.nickName) ? "未知" : userInfo.nickName);
			segment.put("user_member", userInfo.member + "");

			segment.put("app_name", context.getString(R.string.app_name));
			segment.put("app_version", pi.versionName);
			segment.put("app_platform", "Android");
			segment.put("imei", TextUtils.isEmpty(imei) ? "未知" : imei);
			segment.put("phone_model", Build.MODEL);
			segment.put("manufacturer", Build.MANUFACTURER);
			segment.put("os", "Android");
			segment.put("os_version", Build.VERSION.RELEASE);
			segment.put("network_type", NetworkUtil.getNetworkType(context));
			segment.put("ip", TextUtils.isEmpty(ip) ? "未知" : ip);
			// Channel ids default to empty strings, not to the placeholder, when unset.
			segment.put("channel_id", NetConfig.getStringConfig("channelId", ""));
			segment.put("subchannel_id", NetConfig.getStringConfig("subChannelId", ""));

			// Coordinates are added only when a last known location exists, so longitude and
			// latitude may be absent from the segment.
			Location location = DeviceUtil.getLocation(context);
			if (location != null) {
				segment.put("longitude", location.getLongitude() + "");
				segment.put("latitude", location.getLatitude() + "");
			}

			// Sent with count 1 and sum 1.0 under the app key.
			Countly.sharedInstance().recordEventForLogin(appkey, segment, 1, 1.0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records a page event: a null page name or parameter returns without sending anything, while
	 * empty ones are sent as 未知. The segment is a subset of the login one with page_name and
	 * page_param added, and the IMSI here comes from PhoneUtil rather than DeviceUtil.
	 */
	public static void recordEvent(Context context, String pageName, String pageParam) {
		try {

			Map<String, String> segment = new HashMap<String, String>();

			if (pageParam == null || pageName == null)
				return;

			Timestamp ts = new Timestamp(System.currentTimeMillis());
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

			int sid = NetConfig.getIntConfig("sid", 0);
			if (session == null) {
				session = sid + sf.format(ts);
			}
			String time = sf.format(ts);
			segment.put("session", session);
			segment.put("SID", "" + sid);
			segment.put("start_time", time);

			UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
			segment.put("phone", TextUtils.isEmpty(userInfo.mobile) ? "未知" : userInfo.mobile);
			String phone = PhoneUtil.getInstance(context).getIMSI();
			segment.put("imsi", TextUtils.isEmpty(phone) ? "未知" : phone);
			segment.put("user_id", TextUtils.isEmpty(userInfo.userId + "") ? "未知" : userInfo.userId + "");
			segment.put("encrypted_user_name", TextUtils.isEmpty(userInfo.nickName) ? "未知" : userInfo.nickName);
			segment.put("user_member", userInfo.member + "");

			segment.put("network_type", NetworkUtil.getNetworkType(context));
			String ip = getLocalIpAddress();
			segment.put("ip", TextUtils.isEmpty(ip) ? "未知" : ip);
			segment.put("page_name", TextUtils.isEmpty(pageName) ? "未知" : pageName);
			segment.put("page_param", TextUtils.isEmpty(pageParam) ? "未知" : pageParam);

			Countly.sharedInstance().recordEvent(appkey, segment, 1);
			System.out.println("===>>>Countly "+pageName+">>>"+pageParam);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void recordEvent(Context context, String eventName) {
        // The event name doubles as the page parameter, so recordEvent(ctx, "home") sends
        // page_name and page_param both set to home.
        recordEvent(context, eventName, eventName);
	}

	/**
	 * Forwards an activity's start to the SDK; pair each call with onStop when that activity
	 * stops.
	 */
	public static void onStart(Activity activity) {
		Countly.sharedInstance().onStart(activity);
	}
    
	public static void onStop() {
		Countly.sharedInstance().onStop();
	}

	/**
	 * Returns the first non-loopback IPv4 address found while walking the network interfaces, or
	 * null when there is none or the interface list cannot be read; IPv6 addresses are skipped.
	 */
	public static String getLocalIpAddress() {
		String ipv4 = null;
		try {
			// The ipv4 == null test ends the outer loop once the inner break has found an address.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements() && ipv4 == null;) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if (inetAddress instanceof Inet4Address) {
							ipv4 = inetAddress.getHostAddress();
							break;
						}
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return ipv4;
	}
}
