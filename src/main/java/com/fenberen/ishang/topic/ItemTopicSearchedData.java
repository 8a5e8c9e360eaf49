/*
 * Holds the single Topic shown by one ItemTopicSearched row; index starts at 0, and getType
 * reports 64.
 */
package com.fenberen.ishang.topic;

import com.telmerex.net.imusic.element.Topic;
import com.fenberen.ishang.adapter.ListData;

public class ItemTopicSearchedData extends ListData {
	public Topic topic;
    public int index = 0;
    public ItemTopicSearchedData(final Topic topic) {
        super();
        this.topic = topic;
    }
	@Override
	public byte getType() {
		return 64;
	}

}
