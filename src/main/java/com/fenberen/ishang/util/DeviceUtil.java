/*
 * Static helpers that read device identifiers, screen size, CPU and memory details and the last
 * known location from Android system services and /proc files. The methods hold no state and do
 * not depend on each other. Several fall back to null, a fixed default or an empty result when
 * their source is unavailable. The statistics helper uses getIMEI, getIMSI and getLocation to fill
 * its event fields.
 */
package com.fenberen.ishang.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class DeviceUtil {
    public static final String TAG = "DeviceUtil";
	/**
	 * 获取设备IMEI标号
	 * @param context
	 * @return
	 */
    public static String getIMEI(Context context) {
        // Stays null when the telephony service is missing; any exception from getDeviceId is not
        // caught here and reaches the caller.
        String imei = null;
        TelephonyManager phone_manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (phone_manager == null) {
            Log.w(TAG, "can't get device imei");
        } else {
            imei = phone_manager.getDeviceId();
        }
        return imei;
    }
    
	/**
	 * 获取设备IMSI标号
	 * @param context
	 * @return
	 */
    public static String getIMSI(Context context) {
        // Fixed default returned whenever the subscriber id cannot be read or comes back empty, so
        // this method does not return null.
        String imsi = "00000000000000";
        TelephonyManager phone_manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String model = Build.MANUFACTURER+Build.MODEL;
        // && binds tighter than ||, so the lookup is skipped when there is no telephony manager,
        // or when manufacturer plus model contains htc and the SIM is absent or unknown; for
        // example HTC plus One gives htcone, which matches, while other devices with a manager
        // always query the subscriber id.
        if (phone_manager == null || model.toLowerCase().contains("htc") && (phone_manager.getSimState() == TelephonyManager.SIM_STATE_ABSENT || phone_manager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN)) {
            Log.w(TAG, "can't get device imsi");
        } else {
        	String imsiTmp = phone_manager.getSubscriberId();
        	if (!TextUtils.isEmpty(imsiTmp)) {
        		imsi = imsiTmp;
			}
            
        }
        return imsi;
    }
    
    /**
	 * 获取设备wifi mac地址
	 * @param context
	 * @return
	 */
    public static String getWifiMAC(Context context) {
        WifiInfo mWifiInfo = null;
        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager == null) {
            Log.w(TAG, "can't get wifi mac address");
        }
        
        String wifiMac = null;
        // A missing Wi-Fi service, missing connection info or any other failure in this block is
        // caught, leaving the result null.
        try {
            mWifiInfo = mWifiManager.getConnectionInfo();
            wifiMac = mWifiInfo.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return wifiMac;
    }
    
    /**
	 * 获取屏幕分辨率
	 * @param context
	 * @return
	 */
    public static int[] getScreenResolution(Context context)
    {
    	// Returns {width, height} in pixels of the default display, for example {1080, 1920}; the
    	// order follows the current rotation.
    	int resolution[] = new int[2];
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        resolution[0] = dm.widthPixels;
        resolution[1] = dm.heightPixels;
        return resolution;
    }
    
    /**
	 * 获取cpu型号
	 * @return
	 */
    public static String getCPU() {
		// Returns the value of the first /proc/cpuinfo line containing Hardware, or null when the
		// file cannot be opened or read or no such line exists.
		String cpuInfo = null;
		
		FileReader fstream = null;
		try {
			fstream = new FileReader("/proc/cpuinfo");
	    }
	    catch(FileNotFoundException e) {
	    	Log.e(TAG, "Could not open /proc/cpuinfo", e);
	    	return cpuInfo;
	    }
	
	    BufferedReader in = null;
	    try {
	        if (fstream != null) {
	            in = new BufferedReader(fstream, 1024);
	        }
	
	        String line = null;
	        while ((line = in.readLine()) != null) {
	        	if(line.contains("Hardware")) {
	                cpuInfo = line;
	                break;
	            }
	        }
	        if (cpuInfo != null) {
	            // Keeps the text after the first colon, so "Hardware : ABC" becomes ABC; a line
	            // without a colon gives index 0 and is kept whole, trimmed.
	            int pos = cpuInfo.indexOf(':') + 1;
	            cpuInfo = cpuInfo.substring(pos).trim();
	        }
	        in.close();
	        fstream.close();
	    }
	    catch (FileNotFoundException e) {
	    	Log.e(TAG, "Could not open /proc/cpuinfo", e);
	        return cpuInfo;
	    }
	    catch (IOException e) {
	    	Log.e(TAG, "Could not read /proc/cpuinfo", e);
	        return cpuInfo;
	    }
		return cpuInfo;
	}
    
    /**
     * Parses /proc/meminfo into a map from field name to its number, in the file's own units (kB
     * for sized fields); the context is not used. On a read error the entries parsed so far are
     * returned.
     */
    public static HashMap<String, Long> getMemoryInfo(Context context)
	{
		HashMap<String,Long> hmMeminfo = new HashMap<String,Long>();
		String meminfoPath = "/proc/meminfo";
		
		BufferedReader br = null;
		try
		{
			FileReader fr = new FileReader(meminfoPath);
			br = new BufferedReader(fr,4096);
			
			String lineStr;
			while ((lineStr = br.readLine()) != null)
			{
				String[] lineItems = lineStr.split("\\s+");
				// Only three-token lines are taken, for example "MemTotal: 3809132 kB" gives
				// MemTotal mapped to 3809132; two-token lines such as counters without a unit are
				// skipped.
				if (lineItems != null && lineItems.length == 3)
				{
					// Drops the trailing colon from the field name.
					String itemName = lineItems[0].substring(0, lineItems[0].length() - 1);
					long itemMemory = Long.valueOf(lineItems[1]);
					
					hmMeminfo.put(itemName, itemMemory);
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// br stays null if opening the file failed, so there is nothing to close.
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		Log.i("sam", hmMeminfo.toString());
		return hmMeminfo;
	}
    
    /**
	 * 获取设备地理位置
	 * @param context
	 * @return
	 */
    public static Location getLocation(Context context) {
        // Prefers GPS over the network provider among enabled providers and returns that
        // provider's cached last fix without requesting a new one; returns null when neither is
        // enabled, no fix is cached, or any exception such as a missing permission occurs.
        Location location = null;
        try {
            LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = mLocationManager.getProviders(true);
            String locationProvider;
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                locationProvider = LocationManager.GPS_PROVIDER;
            } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                locationProvider = LocationManager.NETWORK_PROVIDER;
            } else {
                return null;
            }
            location = mLocationManager.getLastKnownLocation(locationProvider);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }
}
