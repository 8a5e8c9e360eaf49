/*
 * Carries the resId of one deleted Ugc.
 */
package com.fenberen.ishang.event;

public class UgcDeleteEvent {
    public long resId;

    public UgcDeleteEvent(long resId) {
        this.resId = resId;
    }
}
