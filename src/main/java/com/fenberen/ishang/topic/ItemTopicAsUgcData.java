/*
 * Wraps the single Topic for one UGC-style recommendation row, and reports type 65, the same value
 * ItemTopicAsUgc returns.
 */
package com.fenberen.ishang.topic;

import com.telmerex.net.imusic.element.Topic;
import com.fenberen.ishang.adapter.ListData;

/**
 * 推荐以UGC的样式来呈现的数据类
 */
public class ItemTopicAsUgcData extends ListData {
	public Topic topic;
    public int index = 0;
    public ItemTopicAsUgcData(final Topic topic) {
        super();
        this.topic = topic;
    }
	@Override
	public byte getType() {
		return 65;
	}

}
