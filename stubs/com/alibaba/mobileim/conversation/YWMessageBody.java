// Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which no registry serves; the chat service is not available here: a message's content.
package com.alibaba.mobileim.conversation;

public interface YWMessageBody {
    String getContent();

    String getSummary();
}
