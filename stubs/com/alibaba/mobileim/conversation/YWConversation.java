// Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which no registry serves; the chat service is not available here: a conversation.
package com.alibaba.mobileim.conversation;

public interface YWConversation {
    String getConversationId();
}
