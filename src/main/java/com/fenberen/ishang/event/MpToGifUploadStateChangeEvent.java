/*
 * Reports an upload state change for a local file and its network URL.
 */
package com.fenberen.ishang.event;

public class MpToGifUploadStateChangeEvent {
    public static final int STATE_START = 0;
    public static final int STATE_SUCCEED = 1;
    public static final int STATE_ERROR = -1;

    /**
     * Meant to hold STATE_START, STATE_SUCCEED or STATE_ERROR, though any int is accepted.
     */
    public int state;

    public String localUrl;
    public String netUrl;

    public MpToGifUploadStateChangeEvent(String localUrl, String netUrl, int state) {
        this.localUrl = localUrl;
        this.netUrl = netUrl;
        this.state = state;
    }
}
