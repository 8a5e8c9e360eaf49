// Stand-in for the Yixin share SDK (im.yixin.sdk), which no registry serves; Yixin is not available here: authorisation answer (type 2).
package im.yixin.sdk.api;

public final class SendAuthToYX {
    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return 2;
        }
    }
}
