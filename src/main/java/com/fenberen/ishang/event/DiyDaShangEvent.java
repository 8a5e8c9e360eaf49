/*
 * Carries one DIY id as a boxed Long, which may be null.
 */
package com.fenberen.ishang.event;

public class DiyDaShangEvent {
    public Long diyId;

    public DiyDaShangEvent(Long diyId) {
        this.diyId = diyId;
    }
}
