// Stand-in for the Yixin share SDK (im.yixin.sdk), which no registry serves; Yixin is not available here: music content.
package im.yixin.sdk.api;

public class YXMusicMessageData implements YXMessage.YXMessageData {
    public String musicUrl;
    public String musicDataUrl;
}
