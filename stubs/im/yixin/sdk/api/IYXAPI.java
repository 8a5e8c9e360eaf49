// Stand-in for the Yixin share SDK (im.yixin.sdk), which no registry serves; Yixin is not available here: the API handle.
package im.yixin.sdk.api;

public interface IYXAPI {
    boolean registerApp();

    boolean isYXAppInstalled();

    boolean sendRequest(BaseReq req);
}
