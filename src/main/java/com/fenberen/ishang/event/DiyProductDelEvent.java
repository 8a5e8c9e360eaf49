/*
 * Carries a DIY product id as a boxed Long, which may be null.
 */
package com.fenberen.ishang.event;

public class DiyProductDelEvent {
    public Long diyId;

    public DiyProductDelEvent(Long diyId) {
        this.diyId = diyId;
    }
}
