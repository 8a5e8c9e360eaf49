/*
 * Shows two entries filled from the first and second children of the bound ItemReplyUserData's
 * catalog. setData writes a child's resName and resDesc into its slot only if that child exists,
 * so a slot with no child keeps its earlier text. Both click listeners read the data field that
 * setData stores. The first listener opens the catalog detail of child 0. The second opens
 * QuanFragmentActivity without passing any catalog content. Each listener does nothing until its
 * matching child exists.
 */
package com.fenberen.ishang.discovery.itemview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.net.imusic.element.Catalog;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.discovery.itemdata.ItemReplyUserData;
import com.fenberen.ishang.quan.QuanFragmentActivity;
import com.fenberen.ishang.util.ActivityFuncManager;

public class ItemReplyUser extends ItemBase {
    private View item1;
    private View item2;
    private TextView itemName1;
    private TextView itemDesc1;
    private TextView itemCount1;
    private TextView itemName2;
    private TextView itemDesc2;
    private TextView itemCount2;
    private ItemReplyUserData data;

    @Override
    public byte getType() {
        return 24;
    }

    public ItemReplyUser(final Context context) {
        super(context);
        LinearLayout.inflate(context, R.layout.item_replyuser, this);
        item1 = findViewById(R.id.replyuser_1);
        item2 = findViewById(R.id.replyuser_2);

        itemName1 = (TextView) findViewById(R.id.replyuser_1_1);
        itemDesc1 = (TextView) findViewById(R.id.replyuser_1_2);
        itemCount1 = (TextView) findViewById(R.id.replyuser_1_3);
        itemName2 = (TextView) findViewById(R.id.replyuser_2_1);
        itemDesc2 = (TextView) findViewById(R.id.replyuser_2_2);
        itemCount2 = (TextView) findViewById(R.id.replyuser_2_3);

        // Needs at least one child. That child's JSON and flag_um go to the detail screen, with
        // false as the final argument.
        item1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data != null && data.catalog != null && data.catalog.childrens != null && data.catalog.childrens.size() > 0) {
                    ActivityFuncManager.runtoCatalogDetail(context, data.catalog.childrens.get(0).toJSON(null).toString(), data.flag_um, false);
                }
            }
        });
        item2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second child only has to exist; none of its content is passed, and the
                // intent carries no extras.
                if (data != null && data.catalog != null && data.catalog.childrens != null && data.catalog.childrens.size() > 1) {
                    Intent intent = new Intent(context, QuanFragmentActivity.class);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void setData(Object mode) {
        if (mode != null) {
            data = (ItemReplyUserData) mode;
            if (data.catalog != null && data.catalog.childrens != null) {
                if (data.catalog.childrens.size() > 0) {
                    // Children are cast to Catalog, so the list must hold Catalog instances for
                    // both slots.
                    Catalog catalog = (Catalog) data.catalog.childrens.get(0);
                    itemName1.setText(catalog.resName);
                    itemDesc1.setText(catalog.resDesc);
                }
                if (data.catalog.childrens.size() > 1) {
                    Catalog catalog = (Catalog) data.catalog.childrens.get(1);
                    itemName2.setText(catalog.resName);
                    itemDesc2.setText(catalog.resDesc);
                }
            }
        }
    }
}
