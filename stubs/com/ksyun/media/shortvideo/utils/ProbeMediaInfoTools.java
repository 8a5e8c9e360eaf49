// Stand-in for the Kingsoft short-video SDK (com.ksyun.media), which no registry serves: media probing and frame grabbing, done with MediaMetadataRetriever.
package com.ksyun.media.shortvideo.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.HashMap;

public class ProbeMediaInfoTools {
    public static class MediaInfo {
        public String url;
        /** 毫秒 */
        public long duration;
    }

    public interface ProbeMediaInfoListener {
        /** 读不出时 info 为 null */
        void probeMediaInfoFinished(MediaInfo info);
    }

    public void probeMediaInfo(String url, ProbeMediaInfoListener listener) {
        MediaInfo info = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            open(retriever, url);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            info = new MediaInfo();
            info.url = url;
            info.duration = duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            info = null;
        } finally {
            release(retriever);
        }
        if (listener != null) {
            listener.probeMediaInfoFinished(info);
        }
    }

    /**
     * timeMs 处的一帧；width、height 大于 0 时缩放到该尺寸；accurate 为 false 时取最近的关键帧。读不出时返回 null。
     */
    public Bitmap getVideoThumbnailAtTime(String url, long timeMs, int width, int height, boolean accurate) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            open(retriever, url);
            Bitmap frame = retriever.getFrameAtTime(timeMs * 1000, accurate
                    ? MediaMetadataRetriever.OPTION_CLOSEST : MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame != null && width > 0 && height > 0) {
                frame = Bitmap.createScaledBitmap(frame, width, height, true);
            }
            return frame;
        } catch (Exception e) {
            return null;
        } finally {
            release(retriever);
        }
    }

    private static void open(MediaMetadataRetriever retriever, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            retriever.setDataSource(url, new HashMap<String, String>());
        } else {
            retriever.setDataSource(url);
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }
}
