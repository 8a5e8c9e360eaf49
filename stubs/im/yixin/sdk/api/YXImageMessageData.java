// Stand-in for the Yixin share SDK (im.yixin.sdk), which no registry serves; Yixin is not available here: image content.
package im.yixin.sdk.api;

public class YXImageMessageData implements YXMessage.YXMessageData {
    public String imagePath;
}
