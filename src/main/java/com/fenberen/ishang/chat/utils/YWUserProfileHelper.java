/*
 * Registers a head-click listener on the chat kit's contact service, so that tapping an avatar in
 * a chat screen opens a user page or shows a toast. initProfileCallback reads the kit from the
 * YWLoginHelper singleton. It only registers anything after that helper has built a kit, and
 * before that it returns without effect. The nested UserInfo class is a plain IYWContact holding a
 * nick, avatar, user id and app key.
 */
package com.fenberen.ishang.chat.utils;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactHeadClickListener;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.fenberen.ishang.util.ActivityFuncManager;

import java.util.HashMap;
import java.util.Map;

public class YWUserProfileHelper {
    private static final String TAG = YWUserProfileHelper.class.getSimpleName();

    /**
     * Gate for initProfileCallback; while it is false the listener is never registered.
     */
    private static boolean enableUseLocalUserProfile = true;

    private static Map<String, IYWContact> mUserInfo = new HashMap<String, IYWContact>();


    /**
     * 注册头像点击回调
     */
    public static void initProfileCallback() {
        if (enableUseLocalUserProfile) {

            YWIMKit mIMKit = YWLoginHelper.getInstance().getIMKit();
            // With no kit yet, nothing is registered; only a later call made once the kit exists
            // attaches the listener.
            if (mIMKit == null) {
                return;
            }
            IYWContactService contactManager = mIMKit.getContactService();
            /**
             * 设置头像点击回调
             */
            contactManager.setContactHeadClickListener(new IYWContactHeadClickListener() {
                // Any user id containing the substring "ishang" is treated as a system account and
                // the tap does nothing; for example "ishang_admin" is ignored, while "u123" opens
                // that user's page with a fixed source label.
                @Override
                public void onUserHeadClick(Fragment fragment, YWConversation conversation, final String userId, final String appKey, boolean isConversationListPage) {
                    // 非系统账号时打开用户信息页
                    if (!userId.contains("ishang")) {
                        ActivityFuncManager.runToUserPage(fragment.getContext(), userId, "聊天");
                    }
                }

                @Override
                public void onTribeHeadClick(Fragment fragment, YWConversation conversation, long tribeId) {
                    // A group avatar tap only shows a toast naming the tribe id.
                    IMNotificationUtils.getInstance().showToast(fragment.getActivity(), "你点击了群 " + tribeId + " 的头像" );
                }

                @Override
                public void onCustomHeadClick(Fragment fragment, YWConversation conversation) {
                    // A custom conversation's avatar tap only shows a toast with the conversation
                    // id.
                    IMNotificationUtils.getInstance().showToast(fragment.getActivity(), "你点击了自定义会话 " + conversation.getConversationId() + " 的头像" );
                }
            });
        }
    }

    private static boolean isNeedSpecialHandleAccount(String userid,String appkey) {
        return false;
    }

    /**
     * Value holder for a contact; all four strings are set once in the constructor and read back
     * unchanged by the getters.
     */
    private static class UserInfo implements IYWContact {
        private String mUserNick;
        private String mAvatarPath;
        private String mUserId;
        private String mAppKey;

        private int mLocalResId;

        public UserInfo(String nick, String avatar, String userId, String appKey) {
            mUserNick = nick;
            mAvatarPath = avatar;
            mUserId = userId;
            mAppKey = appKey;
        }

        @Override
        public String getAppKey() {
            return mAppKey;
        }

        @Override
        public String getAvatarPath() {
            // A non-zero local resource id takes priority and is returned as its decimal string,
            // for example 42 gives "42"; with 0 the stored avatar path is returned, which may be
            // null.
            if (mLocalResId != 0) {
                return mLocalResId + "";
            }
            return mAvatarPath;
        }

        @Override
        public String getShowName() {
            return mUserNick;
        }

        @Override
        public String getUserId() {
            return mUserId;
        }

        @Override
        public String toString() {
            return "UserInfo{" +
                    "mUserNick='" + mUserNick + '\'' +
                    ", mAvatarPath='" + mAvatarPath + '\'' +
                    ", mUserId='" + mUserId + '\'' +
                    ", mAppKey='" + mAppKey + '\'' +
                    ", mLocalResId=" + mLocalResId +
                    '}';
        }
    }
}
