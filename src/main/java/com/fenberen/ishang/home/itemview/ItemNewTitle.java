/*
 * Renders a section title row from ItemNewTitleData. setData shows the catalog name, hides or
 * shows the description and right button according to hiddenMore, and fills the description from
 * the catalog's updateperchn property when a property map exists. Tapping anywhere on the row
 * opens the catalog detail, passing the catalog as JSON together with flag_um, and records
 * analytics events only when flag_um is non-null.
 */
package com.fenberen.ishang.home.itemview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.home.itemdata.ItemNewTitleData;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;

public class ItemNewTitle extends ItemBase {
    private TextView descTv;
    private TextView nameTv;
    private View bgView;
    private ImageView rightBtn;
    private ItemNewTitleData data;

    public ItemNewTitle(Context context) {
        super(context, null);

        inflate(context, R.layout.item_new_title, this);
        findViews();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // data stays null until setData runs, so taps before then do nothing.
                if (data != null && data.catalog != null) {
                    ActivityFuncManager.runtoCatalogDetail(getContext(), data.catalog.toJSON(null).toString(),
                            data.flag_um);
                    // Navigation happens even when flag_um is null. Only the two analytics events
                    // need it.
                    if (data.flag_um != null) {
                        AppUtils.onUMengEvent(getContext(), "page_recommendation_more", data.flag_um);
                        CountlyHelper.recordEvent(getContext(), "activity_rank_more", data.flag_um);
                    }
                }
            }
        });
    }


    private void findViews() {
        descTv = (TextView) findViewById(R.id.desc_text);
        nameTv = (TextView) findViewById(R.id.title_name);
        bgView = findViewById(R.id.bg_view);
        rightBtn = (ImageView) findViewById(R.id.right_btn);
    }


    @Override
    public void setData(Object obj) {
        if (null != obj) {
            data = (ItemNewTitleData)obj;
            // catalog must be non-null here; unlike the click handler, this path does not check
            // it.
            nameTv.setText(data.catalog.resName);
            // Both branches set visibility explicitly, so a reused row never keeps the state left
            // by an earlier entry.
            if (data.hiddenMore) {
                descTv.setVisibility(GONE);
                findViewById(R.id.right_btn).setVisibility(GONE);
            } else {
                descTv.setVisibility(VISIBLE);
                findViewById(R.id.right_btn).setVisibility(VISIBLE);
            }
            // Without a property map the description keeps whatever text it last showed.
            if (data.catalog.property != null) {
                descTv.setText(data.catalog.property.get("updateperchn"));
            }

        }
    }

    @Override
    public byte getType() {
        return 44;
    }
}
