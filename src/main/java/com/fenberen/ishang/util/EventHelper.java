/*
 * Throttles repeated events: isRubbish returns true when the same mask was seen less than an
 * interval ago (1500 ms by default, or ignoretime) and records the current time on every call. The
 * times are kept in a static HashMap shared by all callers.
 */
package com.fenberen.ishang.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class EventHelper {
    private static Map<String, Long> pluginLastLaunchTime = new HashMap<String, Long>();

    public static boolean isRubbish(Context context, String mask){
        long interval = 1500;   //过滤事件的间隔
        long pluginLastClickTime = 0;
        if(pluginLastLaunchTime.containsKey(mask)){
            pluginLastClickTime = pluginLastLaunchTime.get(mask);
        }
        boolean result = false;
        //事件发生的频率过高，因此可能是刚才的事件的影响造成的，要过滤掉
        if(System.currentTimeMillis() - pluginLastClickTime < interval) {
            result = true;
            Log.error("EventHelper the event is rubbish,so will be abandoned");
        }
        // Rejected calls are recorded too, so a burst stays rejected: calls at t, t+1000 and
        // t+2000 with 1500 ms give false, true, true.
        pluginLastLaunchTime.put(mask, System.currentTimeMillis());
        return result;
    }
    /**
     * 判断接下来的事件是否有效
     * @param context
     * @param mask  被检查的事件的标识
     * @param ignoretime 过滤事件的间隔（毫秒）
     * @return
     */
    public static boolean isRubbish(Context context, String mask, long ignoretime){
        long interval = ignoretime;   //过滤事件的间隔
        long pluginLastClickTime = 0;
        if(pluginLastLaunchTime.containsKey(mask)){
            pluginLastClickTime = pluginLastLaunchTime.get(mask);
        }
        boolean result = false;
        //事件发生的频率过高，因此可能是刚才的事件的影响造成的，要过滤掉
        if(System.currentTimeMillis() - pluginLastClickTime < interval) {
            result = true;
            Log.error("EventHelper the event is rubbish,so will be abandoned");
        }
        pluginLastLaunchTime.put(mask, System.currentTimeMillis());
        return result;
    }
}
