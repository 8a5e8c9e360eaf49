/*
 * Caches one search-history row's name text and delete icon for reuse.
 */
package com.telmerex.imusic.controller.diy;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 搜索历史列表项
 */
public class HistoryViewHolder {
    public TextView textview_diy_history_name;
    public ImageView iv_history_item_delete;
}
