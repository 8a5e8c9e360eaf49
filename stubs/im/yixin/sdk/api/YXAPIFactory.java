// Stand-in for the Yixin share SDK (im.yixin.sdk), which no registry serves; Yixin is not available here: makes API handles that report Yixin as not installed.
package im.yixin.sdk.api;

import android.content.Context;

public final class YXAPIFactory {
    public static IYXAPI createYXAPI(Context context, String appId) {
        return new IYXAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean isYXAppInstalled() {
                return false;
            }

            @Override
            public boolean sendRequest(BaseReq req) {
                return false;
            }
        };
    }
}
