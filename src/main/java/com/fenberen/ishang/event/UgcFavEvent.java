/*
 * Pairs a Ugc resource id with a favourite flag.
 */
package com.fenberen.ishang.event;

public class UgcFavEvent {
    public long resId;
    public boolean isFav;

    public UgcFavEvent(long resId, boolean isFav) {
        this.resId = resId;
        this.isFav = isFav;
    }
}
