// Stand-in for the PhoneGap/Cordova 1.x API (org.apache.cordova.api), not served (Central's Cordova has no .api package): a native plugin.
package org.apache.cordova.api;

import org.json.JSONArray;

public abstract class Plugin {
    /** 插件所在的宿主，由宿主在调用 execute 之前设置 */
    public CordovaInterface ctx;

    public void setContext(CordovaInterface ctx) {
        this.ctx = ctx;
    }

    public abstract PluginResult execute(String action, JSONArray args, String callbackId);
}
