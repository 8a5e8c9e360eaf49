/*
 * Reports an upload state for a Ugc, using the STATE_ constants, optionally with the target it is
 * shared to.
 */
package com.fenberen.ishang.event;

import com.telmerex.net.imusic.element.Ugc;
import com.fenberen.ishang.share.ShareModel;

public class UgcUploadStateChangeEvent {
    public static final int STATE_START = 0;
    public static final int STATE_SUCCEED = 1;
    public static final int STATE_ERROR = -1;

    public int state;
    public Ugc ugc;
    public ShareModel.ShareTo shareTo;

    /**
     * With this constructor, shareTo stays null.
     */
    public UgcUploadStateChangeEvent(Ugc ugc, int state) {
        this.ugc = ugc;
        this.state = state;
    }

    public UgcUploadStateChangeEvent(Ugc ugc, int state, ShareModel.ShareTo shareTo) {
        this.ugc = ugc;
        this.state = state;
        this.shareTo = shareTo;
    }
}
