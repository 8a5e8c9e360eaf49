/*
 * Sends a third-party account login request to the server and applies the result. On success the
 * user record returned by the server is tagged with the account id and type from the request. It
 * is then stored in UserInfoManager, recorded to both analytics helpers, and the calling activity
 * is finished. The two-argument doThirdLogin also reports WeChat outcomes through EventBus. The
 * three-argument form either delegates to it or, with autoFinish false, runs the same request
 * without finishing the activity or posting events.
 */
package com.fenberen.ishang.login;

import android.app.Activity;
import android.util.Log;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.newcmd.CmdNewMemberThirdLogin;
import com.fenberen.ishang.event.WeiXinLoginEvent;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.ToastUtil;
import com.fenberen.ishang.wxapi.WXEntryActivity;

import de.greenrobot.event.EventBus;

/**
 * 第三方登录类
 */
public class ThirdLogin {
    private static String progressFlag = null;

    /**
     * The activity is captured by the QuietHandler callbacks so it can be finished, or given an
     * event, once the server answers.
     */
    public static void doThirdLogin(final Activity activity,
                                    CmdNewMemberThirdLogin.Request request) {
        CmdNewMemberThirdLogin cmd = new CmdNewMemberThirdLogin();
        cmd.request = request;
        // connector sends the command and later calls back exactly one of networkEnd or
        // networkError on the handler below.
        NetworkManager.getInstance().connector(
                activity,
                cmd,
                new QuietHandler(activity) {
                    @Override
                    protected void networkEnd(Object cmdObj) {
                        CmdNewMemberThirdLogin cmd = (CmdNewMemberThirdLogin) cmdObj;
                        // The response carries no third-party identity, so the id and type are
                        // copied from the request before the record is stored; a null result would
                        // make these writes throw.
                        UserInfo userInfo = cmd.response.result;
                        userInfo.thirdAccountId = cmd.request.account_id;
                        userInfo.thirdAccountType = cmd.request.account_type;
                        UserInfoManager.getInstance().setUserInfo(userInfo);
                        doUmengRecord(activity, userInfo.thirdAccountId,userInfo.thirdAccountType);
                        // Only the WeChat entry activity gets an event: value 1 marks success,
                        // against -2 in networkError.
                        if (activity instanceof WXEntryActivity) {
                            EventBus.getDefault().post(new WeiXinLoginEvent(1));
                        }
                        // Every successful caller of this form is finished, but only after the
                        // user record is stored and the event is posted.
                        activity.finish();
                        ThirdLogin.progressFlag = null;
                    }

                    @Override
                    protected void networkError(Object cmdObj,
                                                String resCode, String resInfo) {
                        Log.d("NetworkHandler", "network error:" + resCode
                                + " resInfo:" + resInfo);
                        // On failure only the WeChat entry activity is closed; other callers stay
                        // open with the toast shown.
                        if (activity instanceof WXEntryActivity) {
                            EventBus.getDefault().post(new WeiXinLoginEvent(-2));
                            activity.finish();
                        }
                        ToastUtil.showToast(resInfo);

                    }
                });
    }

    /**
     * With autoFinish true this delegates to the two-argument form, so the activity is finished
     * and WeChat events are posted.
     */
    public static void doThirdLogin(final Activity activity,
                                    CmdNewMemberThirdLogin.Request request, final boolean autoFinish) {
        // With autoFinish false the user is stored and recorded, but the activity stays open and
        // no WeiXinLoginEvent is posted on either outcome.
        if (!autoFinish) {
            CmdNewMemberThirdLogin cmd = new CmdNewMemberThirdLogin();
            cmd.request = request;
            NetworkManager.getInstance().connector(
                    activity,
                    cmd,
                    new QuietHandler(activity) {
                        @Override
                        protected void networkEnd(Object cmdObj) {
                            CmdNewMemberThirdLogin cmd = (CmdNewMemberThirdLogin) cmdObj;
                            UserInfo userInfo = cmd.response.result;
                            userInfo.thirdAccountId = cmd.request.account_id;
                            userInfo.thirdAccountType = cmd.request.account_type;
                            UserInfoManager.getInstance().setUserInfo(userInfo);
                            doUmengRecord(activity, userInfo.thirdAccountId,userInfo.thirdAccountType);
                            if (autoFinish) {
                                activity.finish();
                            }
                        }

                        @Override
                        protected void networkError(Object cmdObj,
                                                    String resCode, String resInfo) {
                            Log.d("NetworkHandler", "network error:" + resCode
                                    + " resInfo:" + resInfo);
                            ToastUtil.showToast(resInfo);
                        }
                    });
        } else {
            ThirdLogin.doThirdLogin(activity, request);
        }
    }

    /**
     * Maps account types 1 to 4 to fixed labels; any other value leaves type null, so an id "123"
     * with type 7 produces the value "123_null".
     */
    private static void doUmengRecord(Activity activity, String thirdAccountId, int thirdAccountType) {
        String type = null;
        switch(thirdAccountType) {
            case 1:
                type = "QQ";
                break;
            case 2:
                type = "新浪微博";
                break;
            case 3:
                type = "天翼";
                break;
            case 4:
                type = "微信";
                break;

        }
        // Both analytics helpers receive the same event id and the same id_label value.
        AppUtils.onUMengEvent(activity,"activity_logout_login",thirdAccountId+"_"+type);
        CountlyHelper.recordEvent(activity,"activity_logout_login",thirdAccountId+"_"+type);
    }
}
