/*
 * Lets a local playlist row fill its number and name through setters that write straight into the
 * inherited resId and resName fields.
 */
package com.telmerex.imusic.controller.diy.crdiy_0.util;

/**
 * 本地播放列表（表playlist的一行）：编号存在resId，名称存在resName
 */
public class PlayList extends com.telmerex.net.imusic.element.PlayList {
    private static final long serialVersionUID = 1L;

    public void setId(int id) {
        resId = id;
    }

    public void setName(String name) {
        resName = name;
    }
}
