/*
 * Fills public tag fields in the constructor using MediaMetadataRetriever. A field keeps its
 * default when its tag is missing or empty, and fields not yet read keep theirs if the file can't
 * be opened.
 */
package com.telmerex.imusic.controller.diy.crdiy_0;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.File;

/**
 * 读音频文件的标签（标题、歌手、专辑、流派、年份）。读不到标题时用去掉扩展名的文件名，
 * 其他读不到的文字为""，年份为-1。
 */
public class SongMetadataReader {
    public String mFilename;
    public String mTitle;
    public String mArtist = "";
    public String mAlbum = "";
    public String mGenre = "";
    public int mYear = -1;

    public SongMetadataReader(Activity activity, String filename) {
        mFilename = filename;
        String name = new File(filename).getName();
        // "song.mp3" gives "song"; a name whose only dot is the first character, such as ".mp3",
        // is kept whole because the index must be above 0.
        mTitle = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filename);
            mTitle = orDefault(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE), mTitle);
            mArtist = orDefault(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST), mArtist);
            mAlbum = orDefault(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM), mAlbum);
            mGenre = orDefault(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE), mGenre);
            String year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            // Only 1 to 4 digits after trimming are accepted: "2003" gives 2003, while
            // "2003-05-01" leaves -1.
            if (year != null && year.trim().matches("\\d{1,4}")) {
                mYear = Integer.parseInt(year.trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static String orDefault(String value, String def) {
        // Non-empty values come back trimmed and null or empty ones fall back to def, but an
        // all-space value becomes an empty string.
        return TextUtils.isEmpty(value) ? def : value.trim();
    }
}
