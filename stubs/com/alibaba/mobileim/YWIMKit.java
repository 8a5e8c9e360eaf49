// Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which no registry serves; chat runs locally (in memory on this phone, nobody replies): one user's IM entry, holding the user's conversations.
package com.alibaba.mobileim;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContactHeadClickListener;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;

import java.util.ArrayList;
import java.util.List;

public class YWIMKit {
    final String userId;
    final String appKey;
    IYWContactHeadClickListener headClickListener;
    /** 有消息的会话，最近的在前 */
    final List<Conversation> conversations = new ArrayList<Conversation>();

    YWIMKit(String userId, String appKey) {
        this.userId = userId;
        this.appKey = appKey;
    }

    /** 登录总是成功，像 SDK 一样在主线程回调 */
    public IYWLoginService getLoginService() {
        return new IYWLoginService() {
            @Override
            public void login(YWLoginParam param, final IWxCallback callback) {
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                }
            }
        };
    }

    public IYWContactService getContactService() {
        return new IYWContactService() {
            @Override
            public void setContactHeadClickListener(IYWContactHeadClickListener listener) {
                headClickListener = listener;
            }
        };
    }

    /** 本用户的会话列表页 */
    public Fragment getConversationFragment() {
        Fragment fragment = new ConversationFragment();
        fragment.setArguments(args(null));
        return fragment;
    }

    /** 与 targetUserId 的聊天页 */
    public Intent getChattingActivityIntent(String targetUserId, String targetAppKey) {
        // targetAppKey is ignored here: the chat page gets this kit's own appKey, whereas the SDK
        // opens the chat with the target in the app key it is given.
        return new Intent(YWChannel.application, ChattingActivity.class).putExtras(args(targetUserId));
    }

    private Bundle args(String targetUserId) {
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putString("appKey", appKey);
        args.putString("targetId", targetUserId);
        return args;
    }

    static YWIMKit of(Bundle args) {
        return YWAPI.getIMKitInstance(args.getString("userId"), args.getString("appKey"));
    }

    /** 与 targetUserId 的会话；还没有消息的会话不在列表里 */
    Conversation conversation(String targetUserId) {
        for (Conversation c : conversations) {
            if (c.targetId.equals(targetUserId)) {
                return c;
            }
        }
        return new Conversation(targetUserId);
    }

    /** 存下本用户发出的一条文本，会话排到最前 */
    void send(Conversation conversation, String text) {
        conversation.messages.add(new Message(userId, text));
        conversations.remove(conversation);
        conversations.add(0, conversation);
    }

    static class Conversation implements YWConversation {
        final String targetId;
        final List<YWMessage> messages = new ArrayList<YWMessage>();

        Conversation(String targetId) {
            this.targetId = targetId;
        }

        @Override
        public String getConversationId() {
            return targetId;
        }
    }

    /** 文本消息（subType 0），内容与摘要都是文本 */
    static class Message implements YWMessage, YWMessageBody {
        private final String author;
        private final String text;

        Message(String author, String text) {
            this.author = author;
            this.text = text;
        }

        @Override
        public String getAuthorUserId() {
            return author;
        }

        @Override
        public int getSubType() {
            return 0;
        }

        @Override
        public YWMessageBody getMessageBody() {
            return this;
        }

        @Override
        public String getContent() {
            return text;
        }

        @Override
        public String getSummary() {
            return text;
        }
    }
}
