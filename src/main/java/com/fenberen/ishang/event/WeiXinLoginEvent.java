/*
 * Reports a login outcome: succeeded, cancelled by the user or error, as given by the STATE_
 * constants.
 */
package com.fenberen.ishang.event;

public class WeiXinLoginEvent {
    public static final int STATE_LOGIN_SUCCEED = 1;
    public static final int STATE_USER_CANCEL = -1;
    public static final int STATE_ERROR = -2;

    public int state;

    public WeiXinLoginEvent(int state) {
        this.state = state;
    }
}
