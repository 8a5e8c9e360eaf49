/*
 * Shows a section title with an optional count, both taken from an ItemReplyTitleData bound
 * through setData into the item_reply_title layout.
 */
package com.fenberen.ishang.discovery.itemview;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.discovery.itemdata.ItemReplyTitleData;

public class ItemReplyTitle extends ItemBase {

    private TextView itemName;
    private TextView itemCount;
    private ItemReplyTitleData data;

    @Override
    public byte getType() {
        return 27;
    }

    public ItemReplyTitle(Context context) {
        super(context, null);
        LinearLayout.inflate(context, R.layout.item_reply_title, this);
        itemName = (TextView) findViewById(R.id.title_name);
        itemCount = (TextView) findViewById(R.id.title_count);
    }

    /**
     * A null name leaves the previous title in place rather than clearing it.
     */
    public void setName(String name){
        if(name != null){
            itemName.setText(name);
        }
    }

    /**
     * Positive counts show in parentheses, so 5 becomes "(5)". Zero or a negative count clears the
     * text, so "(0)" never appears.
     */
    public void setCount(long count){
        if(count > 0){
            itemCount.setText("(" + count + ")");
        }else{
            itemCount.setText("");
        }
    }

    @Override
    public void setData(Object mode) {
        if(mode != null){
            data = (ItemReplyTitleData) mode;
            setName(data.name);
            setCount(data.count);
        }
    }
}
