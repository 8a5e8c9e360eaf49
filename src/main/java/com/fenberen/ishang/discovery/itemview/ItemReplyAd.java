/*
 * Shows up to four link labels, each mapped by position to one of the catalog's children: vision
 * to index 0, manyidu to 1, howdo to 2 and question to 3. setData copies each child's resName into
 * its label. Each click listener checks that its index exists, then passes that child to
 * runtoAfter, which picks the destination by resource type. Advertise children open their href;
 * catalog-column children open the hot detail page; other types are ignored.
 */
package com.fenberen.ishang.discovery.itemview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.net.imusic.element.Advertise;
import com.telmerex.net.imusic.element.Catalog;
import com.telmerex.net.imusic.element.ResBase;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.discovery.itemdata.ItemReplyAdData;
import com.fenberen.ishang.util.ActivityFuncManager;

/**
 * @desc 最新回复广告卡片
 *
 */
public class ItemReplyAd extends ItemBase {
    private ItemReplyAdData data;
    private TextView itemVision;
    private TextView itemManyidu;
    private TextView itemHowdo;
    private TextView itemQuestion;


    @Override
    public byte getType() {
        return 26;
    }

    public ItemReplyAd(Context context) {
        super(context, null);
        LinearLayout.inflate(context, R.layout.item_reply_ad, this);
        itemVision = (TextView)findViewById(R.id.comment_vision);
        itemManyidu = (TextView)findViewById(R.id.comment_manyidu);
        itemHowdo = (TextView)findViewById(R.id.comment_howdo);
        itemQuestion = (TextView)findViewById(R.id.comment_question);
        itemVision.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener checks the child count against its own index. A tap on a label
                // with no matching child does nothing.
                if (data != null && data.catalog != null && data.catalog.childrens!=null&&data.catalog.childrens.size()>0) {
                    runtoAfter(data.catalog.childrens.get(0));
                }
            }
        });
        itemManyidu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data != null && data.catalog != null && data.catalog.childrens!=null&&data.catalog.childrens.size()>1) {
                    runtoAfter(data.catalog.childrens.get(1));
                }
            }
        });
        itemHowdo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data != null && data.catalog != null && data.catalog.childrens!=null&&data.catalog.childrens.size()>2) {
                    runtoAfter(data.catalog.childrens.get(2));
                }
            }
        });

        itemQuestion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data != null && data.catalog != null && data.catalog.childrens!=null&&data.catalog.childrens.size()>3) {
                    runtoAfter(data.catalog.childrens.get(3));
                }
            }
        });
    }

    /**
     * Advertises with hrefOpenType 1 open the in-app web activity, titled with resName. Any other
     * value hands the href to doWebUrl.
     */
    private void runtoAfter(ResBase rb){
        switch (rb.resType) {
            case ResBase.RES_TYPE_ADVERTISE:
                Advertise ad = (Advertise)rb;
                if(ad.hrefOpenType.intValue() == 1){
                    ActivityFuncManager.runtoWebActivty(getContext(),ad.resName,ad.href);
                }else{
                    ActivityFuncManager.doWebUrl(getContext(), ad.href);
                }
                break;
            case ResBase.RES_TYPE_CATALOG_COLUMN:
                // Column catalogs are passed as their JSON string together with their name.
                ActivityFuncManager.runtoHotDetail(getContext(), ((Catalog) rb).toJSON(null).toString(), rb.resName);
                break;
            default:
                break;
        }
    }

    @Override
    public void setData(Object obj) {
        if (obj != null) {
            data = (ItemReplyAdData) obj;
            // Labels beyond the child count are not written. For example, with two children only
            // vision and manyidu are updated, and howdo and question keep their earlier text.
            if(data.catalog != null && data.catalog.childrens!=null){
                if(data.catalog.childrens.size()>0){
                    ResBase rb=data.catalog.childrens.get(0);
                    itemVision.setText(rb.resName);
                }
                if(data.catalog.childrens.size()>1){
                    ResBase rb=data.catalog.childrens.get(1);
                    itemManyidu.setText(rb.resName);
                }
                if(data.catalog.childrens.size()>2){
                    ResBase rb=data.catalog.childrens.get(2);
                    itemHowdo.setText(rb.resName);
                }
                if(data.catalog.childrens.size()>3){
                    ResBase rb=data.catalog.childrens.get(3);
                    itemQuestion.setText(rb.resName);
                }
            }
        }
    }
}
