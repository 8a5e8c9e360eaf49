/*
 * Shows a HotDetailTitleData label in the hot-detail comment title row. The constructor inflates
 * the layout and finds the text view, and setData copies the preformatted commentCount text into
 * it. A null object or one of another class leaves the text unchanged, with the failed cast caught
 * and printed.
 */
package com.fenberen.ishang.discovery;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;

/**
 * 热门详情页 最新吐槽 Item
 */

public class HotDetailTitleItem extends ItemBase {
    private TextView hotCount;
    private HotDetailTitleData data;

    @Override
    public byte getType() {
        return 18;
    }

    @Override
    public void setData(Object obj) {
        if (obj != null) {
            try {
                data = (HotDetailTitleData) obj;
                hotCount.setText(data.commentCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public HotDetailTitleItem(Context context) {
        super(context, null);
        View.inflate(context, R.layout.hotdetail_item_title, this);
        hotCount = (TextView) findViewById(R.id.hotdetail_comment_count);

    }

}
