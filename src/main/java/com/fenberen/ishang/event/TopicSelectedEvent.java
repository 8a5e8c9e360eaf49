/*
 * Carries a topic's name and id, set together at construction.
 */
package com.fenberen.ishang.event;

public class TopicSelectedEvent {
    public String topicName;
    public long topicId;

    public TopicSelectedEvent(String topicName, long topicId) {
        this.topicName = topicName;
        this.topicId = topicId;
    }
}
