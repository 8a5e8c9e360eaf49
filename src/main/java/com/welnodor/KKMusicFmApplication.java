/*
 * Plain static holder for the Application instance and for mutable strings, lists and maps shared
 * across screens, such as card-writing text, album choice, play type and selected music.
 * getInstance returns null until setInstance has been called. The collections are shared and
 * unsynchronised.
 */
package com.welnodor;

import android.app.Application;

import com.welnodor.data.MusicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KKMusicFmApplication {

	/** Context */
	private static Application instance;

	public static List<String> mClipPaths = new ArrayList<String>();

	public static String CardDec = "";// 写卡时，节目简介

	public static String CardName = "";// 写卡时，节目名称

	public static String MusicAblumId = "";

	public static String MusicAblumPath = "";

	public static List<MusicInfo> postMusicList = new ArrayList<MusicInfo>();

	public static String playType = "0";

	public static HashMap<String, Boolean> selectedMap = new HashMap<String, Boolean>();

	/*
	 * 已经选重的歌曲，防止重复选择
	 */
	public static List<MusicInfo> selectedMusicList = new ArrayList<MusicInfo>();
	public static HashMap<String, Boolean> selectedMusicMap = new HashMap<String, Boolean>();

	public static Application getInstance() {
		return instance;
	}

	public static void setInstance(Application instance) {
		KKMusicFmApplication.instance = instance;
	}

}
