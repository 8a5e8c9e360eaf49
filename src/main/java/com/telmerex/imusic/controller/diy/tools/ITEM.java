package com.telmerex.imusic.controller.diy.tools;

/**
 * 歌单里的一条在线资源记录
 */
public class ITEM {
    /** 资源id */
    public int recordID;
    /** 资源类型 */
    public byte recordType;
    /** 标志 */
    public byte flag;
}
