// Stand-in for the PhoneGap/Cordova 1.x API (org.apache.cordova.api), not served (Central's Cordova has no .api package): a plugin call's result.
package org.apache.cordova.api;

public class PluginResult {
    public enum Status {
        OK, ERROR
    }

    private final Status status;
    /** 交给页面的 JSON 值，没有时为 null */
    private final String message;

    public PluginResult(Status status) {
        this.status = status;
        this.message = null;
    }

    public PluginResult(Status status, boolean value) {
        this.status = status;
        this.message = String.valueOf(value);
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
