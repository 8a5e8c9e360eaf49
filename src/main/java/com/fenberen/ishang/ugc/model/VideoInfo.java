/*
 * Plain holder of public fields for an upload, with no logic.
 */
package com.fenberen.ishang.ugc.model;

/**
 * 待上传的视频/表情：文件路径、封面图路径、时长
 */
public class VideoInfo {
    public String filePath;
    public String coverPath;
    /** 时长（秒），上传时作为 playTime */
    public int duration;
}
