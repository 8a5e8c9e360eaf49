// Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which no registry serves; chat runs locally (in memory on this phone, nobody replies): a chat message.
package com.alibaba.mobileim.conversation;

public interface YWMessage {
    String getAuthorUserId();

    /** 消息类型，如 8 地理位置、17/66 自定义 */
    int getSubType();

    YWMessageBody getMessageBody();
}
