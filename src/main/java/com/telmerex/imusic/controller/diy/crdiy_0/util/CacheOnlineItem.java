/*
 * A plain holder for one cached online entry, filled field by field through setters with no
 * validation or conversion.
 */
package com.telmerex.imusic.controller.diy.crdiy_0.util;

/**
 * 在线内容的本地缓存项（表cacheonlinedata的一行）
 */
public class CacheOnlineItem {
    private int id;
    private int resid;
    /**
     * restype, flag and isscroll are single bytes, so callers must narrow values to -128..127
     * before setting them.
     */
    private byte restype;
    private byte flag;
    private String name;
    private String text2;
    private String text3;
    private String text4;
    private String text5;
    private String picurl;
    /**
     * Only setters are shown; every field stays at its Java default (0 or null) until its setter
     * is called.
     */
    private String iconname1;
    private byte isscroll;

    public void setId(int id) {
        this.id = id;
    }

    public void setResid(int resid) {
        this.resid = resid;
    }

    public void setRestype(byte restype) {
        this.restype = restype;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }

    public void setText3(String text3) {
        this.text3 = text3;
    }

    public void setText4(String text4) {
        this.text4 = text4;
    }

    public void setText5(String text5) {
        this.text5 = text5;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public void setIconname1(String iconname1) {
        this.iconname1 = iconname1;
    }

    public void setIsscroll(byte isscroll) {
        this.isscroll = isscroll;
    }
}
