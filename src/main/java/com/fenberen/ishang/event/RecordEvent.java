/*
 * Holds a save path and a record time; the constructor takes the path first.
 */
package com.fenberen.ishang.event;

public class RecordEvent {
    public long recordTime;
    public String savePath;

    public RecordEvent(String savePath, long recordTime) {
        this.recordTime = recordTime;
        this.savePath = savePath;
    }
}
