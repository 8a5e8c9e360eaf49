/*
 * Collects analytics and network details for the app as static helpers. Event recording reaches a
 * helper class by reflection on every call, so a missing class or method only prints a stack
 * trace. Session start and stop go straight to the shared Countly instance. getNetInfo labels the
 * active network, using getDefaultAPN for non-Wi-Fi networks.
 */
package com.telmerex.imusic.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import ly.count.android.sdk.Countly;

public class CountlyAgent {

    public static String appkey = "iTing4G";

    // 事件统计
    public static void onEvent(Context activity, String key, String value){
        // A new helper instance is created through its no-argument constructor on each call.
        // recordEvent must take exactly Context, String and String. Any failure is printed and
        // swallowed.
        try{
            Class<?> mCountlyClazz = Class.forName("com.fenberen.ishang.util.CountlyHelper");
            Object instance = mCountlyClazz.newInstance();
            Method recordEvent = mCountlyClazz
                    .getMethod("recordEvent", new Class[]{Context.class, String.class, String.class});
            recordEvent.invoke(instance, activity, key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onEvent(Context activity, String key){
        // Uses the key as the value as well, so onEvent(ctx, "play") records the pair ("play",
        // "play").
        onEvent(activity, key, key);
    }

    public static void onStart(Activity activity){
        Countly.sharedInstance().onStart(activity);
    }
    public static void onStop(){
        Countly.sharedInstance().onStop();
    }


    public static String getNetInfo(Context context){
        String result = "";
        try{
            // 如果是2g/3g/4g需要判断当前接入点,所以需要二级判断
            ConnectivityManager cmg = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cmg.getActiveNetworkInfo();
            // No active network gives an empty string, the same value returned after any
            // exception.
            if (ni == null) {
                result = "";
            }else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                result = ni.getTypeName().toLowerCase();
            } else { // 通讯
                // The preferred access point is tried first. Only a null there falls back to the
                // extra info, and if that is also null the call throws, which the catch turns into
                // an empty string.
                result = getDefaultAPN(context);
                if(result==null) { // 获取出错这用系统
                    result = ni.getExtraInfo().toLowerCase();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    // 获取系统默认APN
    public static String getDefaultAPN(Context context){
        String APN = null;
        try{
            Uri preferAPNUri = Uri.parse("content://telephony/carriers/preferapn");
            ContentResolver resolver = context.getContentResolver();
            Cursor cr = resolver.query(preferAPNUri, null, null, null, null);
            try {
            // Each row overwrites APN, so only the last row's user value counts. A user containing
            // neither label yields null.
            while (cr != null && cr.moveToNext()) {
                String apnUser = cr.getString(cr.getColumnIndex("user")).toLowerCase();
                if(apnUser.contains("ctwap")){
                    APN = "ctwap";
                }else if(apnUser.contains("ctnet")){
                    APN = "ctnet";
                }else{
                    APN = null;
                }
            }
            } finally {
                if (cr != null)cr.close();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return APN;
    }


    public static String getLocalIpAddress() {
        String result = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements()&&result==null;) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()&&(inetAddress instanceof Inet4Address)) {
                        result = inetAddress.getHostAddress();
                        break;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return result;
    }
}
