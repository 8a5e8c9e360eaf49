/*
 * Row view for ReplyDetailHeadData: one full-size TextView with a light background and 10dp/15dp
 * padding that renders the catalog's resDesc as HTML. Its getType returns the same value as
 * ReplyDetailHeadData.getType.
 */
package com.fenberen.ishang.discovery;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.widget.TextView;

import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.util.AppUtils;

public class ReplyDetailHeadItem extends ItemBase {
    private TextView textView;
    private int dp10, dp15;
    private ReplyDetailHeadData data;

    public ReplyDetailHeadItem(Context context) {
        super(context, null);
        textView = new TextView(context);
        dp10 = AppUtils.dip2px(10);
        dp15 = AppUtils.dip2px(15);
        textView.setBackgroundColor(Color.parseColor("#f2f4f6"));
        textView.setPadding(dp10, dp15, dp10, dp15);
        addView(textView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public byte getType() {
        return 29;
    }

    @Override
    public void setData(Object object) {
        // A null row leaves the previous text in place.
        if (object == null) {
            return;
        }
        try {
            data = (ReplyDetailHeadData) object;
            textView.setText(Html.fromHtml(data.catalog.resDesc));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
