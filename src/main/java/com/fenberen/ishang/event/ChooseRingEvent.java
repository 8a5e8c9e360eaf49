/*
 * Holds the Ring that was chosen, set once at construction.
 */
package com.fenberen.ishang.event;

import com.telmerex.net.imusic.element.Ring;

public class ChooseRingEvent {
    public Ring ring;

    public ChooseRingEvent(Ring ring) {
        this.ring = ring;
    }
}
