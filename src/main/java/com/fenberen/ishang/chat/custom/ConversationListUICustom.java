package com.fenberen.ishang.chat.custom;

import com.alibaba.mobileim.aop.Pointcut;

/**
 * 会话列表界面定制，由 YWLoginHelper 绑定到 CONVERSATION_FRAGMENT_UI_POINTCUT。
 * SDK 的替身没有对应的基类，这里保持 SDK 默认的会话列表界面。
 */
public class ConversationListUICustom {

    public ConversationListUICustom(Pointcut pointcut) {
    }
}
