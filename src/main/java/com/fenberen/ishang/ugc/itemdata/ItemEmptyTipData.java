/*
 * Row model of type 45 for an empty-state tip, with an optional background color and height.
 */
package com.fenberen.ishang.ugc.itemdata;

import com.fenberen.ishang.adapter.ListData;

/**
 * 空状态提示行（ItemEmptyTip，类型45）
 */
public class ItemEmptyTipData extends ListData {
    /** 背景色，如 "#3c232321"；为空时 ItemEmptyTip 用白色 */
    public String bgColor;
    /** 高度(dp)，不大于0时保持布局自身的高度 */
    public int height;

    public ItemEmptyTipData() {
    }

    /**
     * This constructor leaves height at 0, so the row keeps its layout height.
     */
    public ItemEmptyTipData(String bgColor) {
        this.bgColor = bgColor;
    }

    @Override
    public byte getType() {
        return 45;
    }
}
