// Stand-in for the Yixin share SDK (im.yixin.sdk), which no registry serves; Yixin is not available here: an answer.
package im.yixin.sdk.api;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();
}
