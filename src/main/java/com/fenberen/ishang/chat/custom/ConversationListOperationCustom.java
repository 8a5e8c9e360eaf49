package com.fenberen.ishang.chat.custom;

import com.alibaba.mobileim.aop.Pointcut;

/**
 * 会话列表操作定制，由 YWLoginHelper 绑定到 CONVERSATION_FRAGMENT_OPERATION_POINTCUT。
 * SDK 的替身没有对应的基类，这里保持 SDK 默认的点击、长按处理。
 */
public class ConversationListOperationCustom {

    public ConversationListOperationCustom(Pointcut pointcut) {
    }
}
