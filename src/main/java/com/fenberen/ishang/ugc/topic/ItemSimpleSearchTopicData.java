/*
 * List data for one topic search result, read by ItemSimpleSearchTopic: a name, an id and two date
 * strings. Each constructor fills only what it takes, so fields it leaves out keep Java defaults:
 * id 0 and null dates. getType returns 63, matching the row view.
 */
package com.fenberen.ishang.ugc.topic;

import com.fenberen.ishang.adapter.ListData;

public class ItemSimpleSearchTopicData extends ListData {

    public String topicName;
    public long topicId;
    public String topicCreateDate;
    public String topicUpdateDate;

    public ItemSimpleSearchTopicData(final String topicName, long topicId, String topicCreateDate, String topicUpdateDate) {
        this.topicName = topicName;
        this.topicId = topicId;
        this.topicCreateDate = topicCreateDate;
        this.topicUpdateDate = topicUpdateDate;
    }

    public ItemSimpleSearchTopicData(final String topicName) {
        this.topicName = topicName;
    }


    public ItemSimpleSearchTopicData(final String topicName, long topicId) {
        this.topicName = topicName;
        this.topicId = topicId;
    }
    @Override
    public byte getType() {
        return 63;
    }

}
