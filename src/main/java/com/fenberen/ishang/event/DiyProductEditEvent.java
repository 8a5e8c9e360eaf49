/*
 * Carries a DIY product id and its name, both of which may be null.
 */
package com.fenberen.ishang.event;

public class DiyProductEditEvent {
    public Long diyId;
    public String diyName;

    public DiyProductEditEvent(Long diyId, String diyName) {
        this.diyId = diyId;
        this.diyName = diyName;
    }
}
