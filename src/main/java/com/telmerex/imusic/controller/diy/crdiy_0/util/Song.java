/*
 * Extends the network song type with local file data. Id, title and singer go into inherited
 * fields, and the file, duration and list fields stay private here. Identity rests only on
 * fileUrl, so hash-based collections and list lookups treat two objects with the same path as one
 * song, whatever their other fields hold.
 */
package com.telmerex.imusic.controller.diy.crdiy_0.util;

/**
 * 本地歌曲（媒体库或表songlist的一行）。歌名、歌手、编号沿用父类的song_name、singer_name、song_id；
 * 同一文件路径即同一首歌（equals只比较fileUrl），以便在已存的列表里查找。
 */
public class Song extends com.telmerex.net.imusic.element.Song {
    private static final long serialVersionUID = 1L;

    private String fileName;
    private String fileUrl;
    private int duration; // 毫秒
    private int listkind;
    private int playlistid;
    private int resId;
    private byte resType;
    private byte resFlag;

    public void setId(int id) {
        song_id = id;
    }

    public void setSongName(String songName) {
        song_name = songName;
    }

    public void setSinger(String singer) {
        singer_name = singer;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setListkind(int listkind) {
        this.listkind = listkind;
    }

    public void setPlaylistid(int playlistid) {
        this.playlistid = playlistid;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setResType(byte resType) {
        this.resType = resType;
    }

    public void setResFlag(byte resFlag) {
        this.resFlag = resFlag;
    }

    @Override
    public boolean equals(Object o) {
        // The null check comes first, so a song whose fileUrl is null compares unequal to every
        // other song.
        return o instanceof Song && fileUrl != null && fileUrl.equals(((Song) o).fileUrl);
    }

    @Override
    public int hashCode() {
        // A null path hashes to 0, which fits equals, since such songs never match another one.
        return fileUrl == null ? 0 : fileUrl.hashCode();
    }
}
