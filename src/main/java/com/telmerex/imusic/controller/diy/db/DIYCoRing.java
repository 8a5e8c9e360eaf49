/*
 * Plain data holder: every field is public and unchecked, so rules such as begin not exceeding end
 * are up to the code that fills it.
 */
package com.telmerex.imusic.controller.diy.db;

/**
 * 一条DIY铃声记录（表DIYCoRing的一行，读写见DIYCoRingTable）
 */
public class DIYCoRing {
    public String name; // 文件名
    public String time; // 制作时间
    public String resurl; // 文件路径
    public int resid;
    public int begin; // 截取起点（秒）
    public int end; // 截取终点（秒）
    public int setring; // 是否已设为手机铃声
    public int setcoring; // 是否已设为彩铃
    public byte[] reseverData;
    public int ringStyle;
    public String wavLoc; // 录音原始wav路径
    public String MD5;
    public int fileSize;
    public String uploadFile; // 上传后的文件
}
