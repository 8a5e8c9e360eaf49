/*
 * Carries a single follow flag, set at construction.
 */
package com.fenberen.ishang.event;

public class FocusChangeEvent {
    /**
     * true:关注
     */
    public boolean isAdd;

    public FocusChangeEvent(boolean isAdd) {
        this.isAdd = isAdd;
    }
}
