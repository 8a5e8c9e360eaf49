// Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which no registry serves; chat runs locally (in memory on this phone, nobody replies): a conversation.
package com.alibaba.mobileim.conversation;

public interface YWConversation {
    String getConversationId();
}
