// Stand-in for the Yixin share SDK (im.yixin.sdk), which no registry serves; Yixin is not available here: web page content.
package im.yixin.sdk.api;

public class YXWebPageMessageData implements YXMessage.YXMessageData {
    public String webPageUrl;
}
