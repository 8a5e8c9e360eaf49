/*
 * Both out methods log at info level through android.util.Log; the thread overload ignores its
 * thread argument and always uses the tag "NetworkTool".
 */
package com.telmerex.imusic.controller.diy.crdiy_0.util;

import android.util.Log;
import android.widget.LinearLayout;

public class LogOut {

	public static void out(String tag,String text){
		Log.i(tag, text);
	}
	public static void out(ResourceUtil.DownloadThread thread,String text){
		Log.i("NetworkTool", text);
	}
	public void hah(){
		LinearLayout view =new LinearLayout(null);
		
	}
}
