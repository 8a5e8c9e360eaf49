/*
 * Turns audio entries from the system media library into Ring objects for a local song list. The
 * query arguments are passed on unchanged. A null result from the library gives an empty list, so
 * callers never get null.
 */
package com.fenberen.ishang.util;

import android.content.Context;

import com.telmerex.globalLibrary.util.MediaUtil;
import com.telmerex.net.imusic.element.Ring;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机媒体库
 */
public class MediaUtils {

    /**
     * 查询系统媒体库中的音频，转成本地铃声：resId为0，zlurl/fullUrl为文件路径，playTime以秒计
     */
    public static List<Ring> getSystemMediaInfo(Context context, String selection, String[] selectionArgs,
            String sortOrder) {
        List<Ring> rings = new ArrayList<Ring>();
        List<MediaUtil.MusicInfo> infos = MediaUtil.getSystemMediaInfo(context, selection, selectionArgs, sortOrder);
        if (infos == null) {
            return rings;
        }
        for (MediaUtil.MusicInfo info : infos) {
            Ring ring = new Ring();
            ring.resId = 0;
            ring.resName = info.name;
            ring.singer = info.artist;
            // The same file path goes into both URL fields, so code that reads either field finds
            // the local file.
            ring.zlurl = info.path;
            ring.fullUrl = info.path;
            // The duration is converted from milliseconds to whole seconds, dropping the
            // remainder, e.g. 185900 → 185.
            ring.playTime = info.duration / 1000;
            rings.add(ring);
        }
        return rings;
    }
}
