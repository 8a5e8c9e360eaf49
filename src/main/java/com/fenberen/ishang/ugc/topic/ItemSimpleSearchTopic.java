/*
 * List row view that inflates a topic layout and shows the bound topic name wrapped in hash marks.
 * A tap posts a TopicSelectedEvent with that topic's name and id to the default EventBus. A click
 * does nothing until setData has stored the data it reads. getType returns 63, the same code
 * ItemSimpleSearchTopicData reports.
 */
package com.fenberen.ishang.ugc.topic;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.event.TopicSelectedEvent;

import de.greenrobot.event.EventBus;

public class ItemSimpleSearchTopic extends ItemBase {

    private TextView topicTv;
    private ItemSimpleSearchTopicData data;

    public ItemSimpleSearchTopic(Context context) {
        super(context);
        View.inflate(context, R.layout.item_topic, this);
        topicTv = (TextView) findViewById(R.id.topic_tv);

        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Taps before setData, or after it was given null, are ignored.
                if (data != null) {
                    EventBus.getDefault().post(new TopicSelectedEvent(data.topicName, data.topicId));

                }
            }
        });
    }

    @Override
    public void setData(Object obj) {
        if (obj != null) {
            data = (ItemSimpleSearchTopicData) obj;
            // For example, a topic named cat is shown as "# cat #".
            if (data.topicName != null && topicTv != null)
                topicTv.setText("# " + data.topicName + " #");
        }
    }

    @Override
    public byte getType() {
        return 63;
    }

}
