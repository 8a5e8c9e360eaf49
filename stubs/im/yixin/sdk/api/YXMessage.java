// Stand-in for the Yixin share SDK (im.yixin.sdk), which no registry serves; Yixin is not available here: a shared message.
package im.yixin.sdk.api;

public class YXMessage {
    /** 消息内容：网页、音乐、图片 */
    public interface YXMessageData {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public YXMessageData messageData;

    public YXMessage() {
    }

    public YXMessage(YXMessageData messageData) {
        this.messageData = messageData;
    }
}
