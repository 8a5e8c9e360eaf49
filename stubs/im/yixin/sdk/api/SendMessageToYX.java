// Stand-in for the Yixin share SDK (im.yixin.sdk), which no registry serves; Yixin is not available here: share request and answer (type 1).
package im.yixin.sdk.api;

public final class SendMessageToYX {
    public static class Req extends BaseReq {
        public YXMessage message;
        /** 0 好友，1 朋友圈 */
        public int scene;

        @Override
        public int getType() {
            return 1;
        }
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return 1;
        }
    }
}
