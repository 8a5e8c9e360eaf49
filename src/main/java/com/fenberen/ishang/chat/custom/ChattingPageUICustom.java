package com.fenberen.ishang.chat.custom;

import com.alibaba.mobileim.aop.Pointcut;

/**
 * 聊天窗口界面定制，由 YWLoginHelper 绑定到 CHATTING_FRAGMENT_UI_POINTCUT。
 * SDK 的替身没有对应的基类，这里保持 SDK 默认的聊天界面；消息点击与自定义消息见 ChattingOperationCustom。
 */
public class ChattingPageUICustom {

    public ChattingPageUICustom(Pointcut pointcut) {
    }
}
