// Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim), which no registry serves; the chat service is not available here: one user's IM entry.
package com.alibaba.mobileim;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContactHeadClickListener;
import com.alibaba.mobileim.contact.IYWContactService;

public class YWIMKit {
    /** IWxCallback.onError 的错误码：服务不可用 */
    public static final int ERROR_SERVICE_UNAVAILABLE = -1;

    private final String userId;
    private final String appKey;
    private IYWContactHeadClickListener headClickListener;

    YWIMKit(String userId, String appKey) {
        this.userId = userId;
        this.appKey = appKey;
    }

    public IYWLoginService getLoginService() {
        return new IYWLoginService() {
            @Override
            public void login(YWLoginParam param, IWxCallback callback) {
                if (callback != null) {
                    callback.onError(ERROR_SERVICE_UNAVAILABLE, "聊天服务不可用");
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

    /** 没有会话服务，返回 null */
    public Fragment getConversationFragment() {
        return null;
    }

    /** 没有会话服务，返回 null */
    public Intent getChattingActivityIntent(String targetUserId, String targetAppKey) {
        return null;
    }
}
