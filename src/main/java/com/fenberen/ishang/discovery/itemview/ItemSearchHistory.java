/*
 * Shows one search-history keyword bound from ItemSearchHistoryData, with a tappable row area and
 * a delete icon.
 */
package com.fenberen.ishang.discovery.itemview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.discovery.itemdata.ItemSearchHistoryData;

public class ItemSearchHistory extends ItemBase {

    public View historyLay;
    private TextView keyText;
    public ImageView delBtn;
    public ItemSearchHistoryData data;

    @Override
    public byte getType() {
        return 12;
    }

    public ItemSearchHistory(Context context) {
        super(context);
        inflate(context, R.layout.discovery_search_history_item, this);
        delBtn = (ImageView) findViewById(R.id.search_history_delete);
        keyText = (TextView) findViewById(R.id.search_history_key);
        historyLay = findViewById(R.id.search_history_lay);
    }

    @Override
    public void setData(Object mode) {
        // A null item leaves the previous key and listeners in place.
        if (mode == null)
            return;
        data = (ItemSearchHistoryData) mode;
        keyText.setText(data.searchKey);
        // The listener from the data is set on both the delete icon and the row, so one handler
        // receives both clicks. The clicked View, delBtn or historyLay, is the only thing that
        // separates them.
        delBtn.setOnClickListener(data.clickListener);
        historyLay.setOnClickListener(data.clickListener);
    }
}
