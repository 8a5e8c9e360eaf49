/*
 * Shows one reply-category row: setData takes an ItemReplyContentData and copies its catalog's
 * resName, read count and picture into the inflated item_reply_content layout. It also keeps the
 * data so the row-wide click listener can use it later. A click after binding opens the reply
 * detail screen with the catalog serialized to JSON plus flag_um, and records an analytics event
 * labelled with the catalog name. hiddennDivider lets the caller hide the divider view.
 */
package com.fenberen.ishang.discovery.itemview;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.discovery.itemdata.ItemReplyContentData;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.CountlyHelper;

public class ItemReplyContent extends ItemBase {
    private TextView itemName;
    private TextView itemDesc;
    private SimpleDraweeView itemIcon;
    private View divider;
    private ItemReplyContentData data;

    @Override
    public byte getType() {
        return 28;
    }

    public ItemReplyContent(final Context context) {
        super(context, null);
        // The layout is inflated with this view as root, so the findViewById lookups below search
        // its children.
        LinearLayout.inflate(context, R.layout.item_reply_content, this);
        itemName = (TextView) findViewById(R.id.comment_name);
        itemDesc = (TextView) findViewById(R.id.comment_des);
        itemIcon = (SimpleDraweeView) findViewById(R.id.comment_icon);
        divider=findViewById(R.id.divider);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // data is only assigned in setData, so clicks before binding, or with no catalog,
                // do nothing.
                if (data != null && data.catalog != null) {
                    ActivityFuncManager.runtoReplyDetail(context, data.catalog.toJSON(null).toString(), data.flag_um);
                    CountlyHelper.recordEvent(context, "activity_complaints_classification", data.catalog.resName);
                }
            }
        });
    }

    public void hiddennDivider(){
        divider.setVisibility(GONE);
    }

    public void setName(String name) {
        if (name != null) {
            itemName.setText(name);
        }
    }

    @Override
    public void setData(Object mode) {
        if (mode != null) {
            data = (ItemReplyContentData) mode;
            if (data.catalog != null) {
                setName(data.catalog.resName);
                if (data.catalog.property != null) {
                    // Counts default to "0", so a property map without the key still shows text: a
                    // missing readCount gives 阅读0.
                    String readCount = "0";
                    String replyCount = "0";
                    if (data.catalog.property.get("readCount") != null) {
                        readCount = data.catalog.property.get("readCount");
                    }
                    if (data.catalog.property.get("replyCount") != null) {
                        replyCount = data.catalog.property.get("replyCount");
                    }
                    // The description is the 阅读 prefix plus the raw string, so readCount "12"
                    // shows 阅读12.
                    itemDesc.setText("阅读" + readCount);
                }
                // Without a pic the icon keeps whatever image it already has.
                if (data.catalog.pic != null)
                    itemIcon.setImageURI(Uri.parse(data.catalog.pic));
            }
        }
    }
}
