/*
 * Carries one string, ringJsonString, set at construction.
 */
package com.fenberen.ishang.event;

public class PlayStateChangeEvent {
    public String ringJsonString;

    public PlayStateChangeEvent(String ringJsonString) {
        this.ringJsonString = ringJsonString;
    }
}
