/*
 * Builds a list row that shows one fixed message, centered on a white block that fills the
 * parent's width and is 300 dp tall. Its type, 50, pairs it with ItemCreateUgcTipData.
 */
package com.fenberen.ishang.mine;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.util.AppUtils;

public class ItemCreateUgcTip extends ItemBase {

    public ItemCreateUgcTip(Context context) {
        super(context);
        TextView textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dip2px(300)));
        textView.setText(Html.fromHtml("喔噢，还没有动态呢！"));
        textView.setTextColor(getResources().getColor(R.color.deep_color));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setBackgroundColor(getResources().getColor(R.color.white));
        textView.setGravity(Gravity.CENTER);
        addView(textView);
    }

    @Override
    public byte getType() {
        return 50;
    }

    /**
     * The row content is fixed, so any data object passed in is ignored.
     */
    @Override
    public void setData(Object obj) {

    }
}
