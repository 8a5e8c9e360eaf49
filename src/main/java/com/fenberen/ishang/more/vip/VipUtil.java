/*
 * Starts a VIP subscription. orderVip first requires a logged-in user with a non-blank mobile
 * number; otherwise it shows a login dialog and calls itself again after a successful login. Once
 * that check passes, orderVipCmd sends a CmdSubscribeProduct request and shows the server's result
 * text in a dialog, both on success and on an error that still carries a result.
 */
package com.fenberen.ishang.more.vip;

import android.support.v4.app.FragmentActivity;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdSubscribeProduct;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.service.UserInfoManager;

import im.yixin.sdk.util.StringUtil;

/**
 * Description: VIP订阅
 */
public class VipUtil {

    public static void orderVip(final FragmentActivity activity) {
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        // A missing user and a blank mobile number both count as not logged in.
        if (userInfo == null || StringUtil.isBlank(userInfo.mobile)) {
            DialogManager.showLoginDialog(activity, new DialogManager.OnPhoneLoginListener() {
                @Override
                public void onLoginSuccess(UserInfo userInfo) {
                    // Re-runs the whole check against UserInfoManager instead of using the
                    // userInfo passed to this callback.
                    orderVip(activity);
                }

                // A failed login does nothing, so the subscription attempt simply ends.
                @Override
                public void onLoginError(String errorCode, String errorMsg) {

                }
            });
        } else {
            orderVipCmd(activity);
        }
    }

    private static void orderVipCmd(final FragmentActivity activity) {
        CmdSubscribeProduct cmdSubscribeAppMonth = new CmdSubscribeProduct();
        // Every call sends the same fixed priceId and source values.
        cmdSubscribeAppMonth.request.priceId = 0;
        cmdSubscribeAppMonth.request.source = "Side";
        NetworkManager.getInstance().connector(activity, cmdSubscribeAppMonth, new QuietHandler(activity) {
            @Override
            protected void networkEnd(Object obj) {
                // The cast relies on the handler passing back the same command object that was
                // sent.
                CmdSubscribeProduct subscribeCmd = (CmdSubscribeProduct) obj;
                LocalDialogManager.showLocaleDialog(activity, subscribeCmd.response.result, null, null);
            }

            @Override
            protected void networkError(Object obj, String errorCode, String errorMsg) {
                CmdSubscribeProduct subscribeCmd = (CmdSubscribeProduct) obj;
                // Errors can arrive without a response or result; in that case no dialog is shown
                // at all.
                if (subscribeCmd.response != null && subscribeCmd.response.result != null) {
                    LocalDialogManager.showLocaleDialog(activity, subscribeCmd.response.result, null, null);
                }
            }
        });
    }
}
