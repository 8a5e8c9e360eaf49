// Stand-in for the Countly SDK (ly.count.android.sdk) in the app's fork with recordEventForLogin, which no registry
// serves (Central's Countly lacks that method). No analytics server is part of this build, so nothing is sent.
package ly.count.android.sdk;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class Countly {
    private static final Countly sharedInstance = new Countly();

    public static Countly sharedInstance() {
        return sharedInstance;
    }

    public synchronized Countly init(Context context, String serverURL, String appKey) {
        return this;
    }

    public void recordEvent(String key, Map<String, String> segmentation, int count) {
    }

    public void recordEventForLogin(String key, Map<String, String> segmentation, int count, double sum) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop() {
    }
}
