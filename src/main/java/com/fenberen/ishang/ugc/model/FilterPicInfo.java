/*
 * Filter list entry: the path and name are fixed at construction, and the selection flag can be
 * changed with setSelected.
 */
package com.fenberen.ishang.ugc.model;

/**
 * 滤镜列表的一项：预览图路径（图片滤镜为本地文件，视频滤镜为 "包名/资源id"）、名称、是否选中
 */
public class FilterPicInfo {
    private String path;
    private boolean selected;
    private String name;

    /**
     * The constructor sets the initial selection, so a list can be built with its default filter
     * already marked.
     */
    public FilterPicInfo(String path, boolean selected, String name) {
        this.path = path;
        this.selected = selected;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
