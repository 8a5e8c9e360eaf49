/*
 * Only ringJsonString is set by the constructor; ringName, ringResId and ringUrl stay null or 0
 * until assigned.
 */
package com.fenberen.ishang.event;

public class RingChangeEvent {
    public String ringJsonString;
    public String ringName;
    public int ringResId;//本地铃声，需要加载本地资源
    public String ringUrl;

    public RingChangeEvent(String ringJsonString) {
        this.ringJsonString = ringJsonString;
    }
}
