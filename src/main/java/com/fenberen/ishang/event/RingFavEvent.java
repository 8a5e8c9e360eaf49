/*
 * Pairs a ring resource id with a favourite flag.
 */
package com.fenberen.ishang.event;

public class RingFavEvent {
    public long resId;
    public boolean isFav;

    public RingFavEvent(long resId, boolean isFav) {
        this.resId = resId;
        this.isFav = isFav;
    }
}
