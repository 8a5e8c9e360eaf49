/*
 * Holds one shared instance that prepares the instant-messaging SDK and keeps the kit for the
 * signed-in user. initSDK binds the UI and operation customization classes to their pointcuts,
 * then initializes the SDK with APP_KEY, then builds the kit only when a stored user has a usable
 * member id. Other code reads the kit through getIMKit. It stays null until initSDK or initIMKit
 * has built one. An auto-login state, starting at idle, is kept alongside it.
 */
package com.fenberen.ishang.chat.utils;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.login.YWLoginState;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.ishang.chat.custom.ChattingOperationCustom;
import com.fenberen.ishang.chat.custom.ChattingPageUICustom;
import com.fenberen.ishang.chat.custom.ConversationListOperationCustom;
import com.fenberen.ishang.chat.custom.ConversationListUICustom;
import com.fenberen.ishang.chat.custom.YWNotificationCustom;
import com.fenberen.ishang.service.UserInfoManager;

public class YWLoginHelper {
    public static String APP_KEY = "YOUR_APP_KEY";
    public static String lastUserId;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static YWLoginHelper sInstance = new YWLoginHelper();

    public static YWLoginHelper getInstance() {
        return sInstance;
    }

    private Application mApp;
    private YWIMKit mIMKit;
    /**
     * Only read and written through the getter and setter below; nothing in this class changes it
     * on its own.
     */
    private YWLoginState mAutoLoginState = YWLoginState.idle;

    public YWIMKit getIMKit() {
        return mIMKit;
    }
    public void setIMKit(YWIMKit imKit) {
        mIMKit = imKit;
    }
    /**
     * Overwrites any kit held before with the one YWAPI returns for this user id and app key.
     */
    public void initIMKit(String userId, String appkey) {
    	mIMKit = YWAPI.getIMKitInstance(userId, appkey);
    }


    public YWLoginState getAutoLoginState(){return mAutoLoginState;}
    public void setAutoLoginState(YWLoginState loginState){mAutoLoginState = loginState;}

    /**
     * 注册自定义的消息提醒，自定义UI等
     */
    public void initSDK(Application app) {
        mApp = app;
        // Runs before YWAPI.init, so the advice bindings are already in place when the SDK is
        // initialized.
        initCustom();
        YWAPI.init(mApp, APP_KEY);

        // 自动初始化mIMkit,会话列表上显示
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        // 如果没有登录，则不初始化
        if (userInfo != null) {
            // A member id that is null, empty or the literal text "null" leaves the kit untouched,
            // so on a first start getIMKit keeps returning null.
            if (userInfo.newMemeberId != null && !"null".equals(userInfo.newMemeberId) && !TextUtils.isEmpty(userInfo.newMemeberId)) {
                YWLoginHelper.getInstance().initIMKit(userInfo.newMemeberId, YWLoginHelper.APP_KEY);
            }
        }
    }

    /**
     * 对会话界面，聊天窗口界面按业务需求定制，详细见定制文档
     */
    private void initCustom() {
        // Each call maps one pointcut to the class that customizes it: two for the conversation
        // list, two for the chat page and one for notifications.
        AdviceBinder.bindAdvice(PointCutEnum.CONVERSATION_FRAGMENT_UI_POINTCUT,ConversationListUICustom.class);
        AdviceBinder.bindAdvice(PointCutEnum.CONVERSATION_FRAGMENT_OPERATION_POINTCUT,ConversationListOperationCustom.class);
        AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT,ChattingPageUICustom.class);
        AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT,ChattingOperationCustom.class);
        AdviceBinder.bindAdvice(PointCutEnum.NOTIFICATION_POINTCUT,YWNotificationCustom.class);
    }

    private void addPushMessageListener() {
    }
}
