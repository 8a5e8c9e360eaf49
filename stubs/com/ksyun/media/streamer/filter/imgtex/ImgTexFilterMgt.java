// Stand-in for the Kingsoft short-video SDK (com.ksyun.media), which no registry serves: holds the filter chain of a kit.
package com.ksyun.media.streamer.filter.imgtex;

import java.util.ArrayList;
import java.util.List;

public class ImgTexFilterMgt {
    private final List<ImgTexFilterBase> filters = new ArrayList<ImgTexFilterBase>();

    /** null 表示不用滤镜 */
    public void setFilter(ImgTexFilterBase filter) {
        filters.clear();
        if (filter != null) {
            filters.add(filter);
        }
    }

    public void setFilter(List<? extends ImgTexFilterBase> filterList) {
        filters.clear();
        if (filterList != null) {
            filters.addAll(filterList);
        }
    }
}
