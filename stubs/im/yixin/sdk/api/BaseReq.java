// Stand-in for the Yixin share SDK (im.yixin.sdk), which no registry serves; Yixin is not available here: a request.
package im.yixin.sdk.api;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
