/*
 * Shows a landscape topic card with the catalog's name and an image. The image comes from the
 * catalog's own pic, or from its first child when that child is a Topic. A tap serialises that
 * first child to JSON and starts TopicActivity with it under the "topic" extra. The tap does
 * nothing unless the first child is a Topic. getType reports 66.
 */
package com.fenberen.ishang.discovery.itemview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Topic;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.discovery.itemdata.ItemLandscapeTopicData;
import com.fenberen.ishang.topic.TopicActivity;
import com.fenberen.ishang.util.AppUtils;

/**
 * @desc：耳朵精选专辑
 */
public class ItemLandscapeTopic  extends ItemBase {
    private SimpleDraweeView topicImg;
    private TextView topicName;

    private ItemLandscapeTopicData data;
    public ItemLandscapeTopic(Context context) {
        super(context);
        inflate(context, R.layout.item_landspace_topic_layout, this);
        topicImg = (SimpleDraweeView) findViewById(R.id.topic_img);
        topicName = (TextView) findViewById(R.id.topic_name);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first child is considered; any later children are ignored.
                if(data != null && data.catalog.childrens.size() > 0 && data.catalog.childrens.get(0) != null && data.catalog.childrens.get(0).resType == ResBase.RES_TYPE_TOPIC){
                    Topic topic = (Topic)data.catalog.childrens.get(0);
                    Intent intent = new Intent(getContext(), TopicActivity.class);
                    intent.putExtra("topic", topic.toJSON(null).toString());
                    getContext().startActivity(intent);
                }
            }
        });
    }

    @Override
    public void setData(Object obj) {
        if(obj != null) {
            data = (ItemLandscapeTopicData) obj;
            topicName.setText(data.catalog.resName);
            // The catalog's pic takes priority; the child Topic's pic is used only when the
            // catalog pic is empty.
            if(!AppUtils.isEmpty(data.catalog.pic)){
                topicImg.setImageURI(Uri.parse(data.catalog.pic));
            }else if(data.catalog.childrens != null && data.catalog.childrens.size() > 0){
                ResBase res= data.catalog.childrens.get(0);
                // If the first child is not a Topic, no image is set and the view keeps its
                // previous one.
                if(res.resType == ResBase.RES_TYPE_TOPIC){
                    Topic topic = (Topic)res;
                    topicImg.setImageURI(Uri.parse(topic.pic));
                }
            }
        }
    }

    @Override
    public byte getType() {
        return 66;
    }
}
