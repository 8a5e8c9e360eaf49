package com.fenberen.ishang.log;

public class Cfig {
	
	public static boolean isShowLog = true;
	public static String TAG = "ishang_tag";
}
