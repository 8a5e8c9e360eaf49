/*
 * Row model of type 43 that wraps a Ring; the constructor stores the ring as given, null included.
 */
package com.fenberen.ishang.ugc.itemdata;

import com.telmerex.net.imusic.element.Ring;
import com.fenberen.ishang.adapter.ListData;

/**
 * 选择配乐的一行（MusicChooseItem，类型43）；isShowing、progressPercent 继承自 ListData
 */
public class MusicChooseItemData extends ListData {
    public Ring ring;

    public MusicChooseItemData(Ring ring) {
        this.ring = ring;
    }

    @Override
    public byte getType() {
        return 43;
    }
}
