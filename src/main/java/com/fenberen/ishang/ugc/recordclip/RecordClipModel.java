/*
 * Plain holder pairing an int state with a long time interval.
 */
package com.fenberen.ishang.ugc.recordclip;

public class RecordClipModel {
    public int state;
    public long timeInterval;
}
