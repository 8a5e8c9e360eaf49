// Stand-in for the PhoneGap/Cordova 1.x API (org.apache.cordova.api), not served (Central's Cordova has no .api package): the host a plugin runs in.
package org.apache.cordova.api;

import android.content.Context;

public interface CordovaInterface {
    Context getContext();

    void runOnUiThread(Runnable action);
}
