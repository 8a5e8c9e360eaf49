/*
 * Shows one hot-search keyword with its rank number, rank background and click action, all taken
 * from ItemSearchHotData in setData.
 */
package com.fenberen.ishang.discovery.itemview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.discovery.itemdata.ItemSearchHotData;

public class ItemSearchHot extends ItemBase {

    private TextView numIV;
    private TextView keyText;
    public ItemSearchHotData data;

    @Override
    public byte getType() {
        return 11;
    }

    public ItemSearchHot(Context context) {
        super(context);
        inflate(context, R.layout.discovery_search_hot_item, this);
        numIV = (TextView) findViewById(R.id.search_hot_rank);
        keyText = (TextView) findViewById(R.id.search_hot_key);
    }

    @Override
    public void setData(Object mode) {
        if (mode == null)
            return;
        data = (ItemSearchHotData) mode;
        numIV.setBackgroundResource(data.numBgResId);
        // position is printed unchanged, so the data must already hold the rank number to display.
        numIV.setText(String.valueOf(data.position));
        keyText.setText(data.searchKey);
        setOnClickListener(data.clickListener);
        // Dark theme sets the keyword to white at alpha 0xCC, about 80% opaque, and hides the
        // bottom divider. When isDarkTheme is false, neither is touched here.
        if (data.isDarkTheme) {
            keyText.setTextColor(Color.parseColor("#ccffffff"));
            findViewById(R.id.bottom_divider).setVisibility(GONE);
        }
    }
}
