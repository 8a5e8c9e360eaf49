package com.telmerex.imusic.controller.diy.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;

import com.telmerex.imusic.controller.diy.DIYManager;
import com.telmerex.imusic.controller.diy.Lib_Discover_Hot;
import com.telmerex.imusic.controller.diy.record.Settings;
import com.telmerex.imusic.utils.CountlyAgent;
import com.telmerex.net.imusic.CmdCrDiyIsOpen;
import com.telmerex.net.imusic.element.DiyProduct;
import com.telmerex.net.imusic.element.UserInfo;

/**
 * DIY作品的公共操作：登录检查、设为彩铃
 */
public class FunctionUtil {

    public interface CallBack {
        void success();
    }

    /**
     * 有手机号（至少11位）或已登录时回调 success，否则去登录
     */
    public void callLogin(Activity activity, CallBack callBack) {
        UserInfo info = UserInfoManager.getInstance().getUserInfo(activity);
        if (info != null && ((info.mobile != null && info.mobile.length() >= 11) || UserInfoManager.getInstance().isLogin())) {
            callBack.success();
        } else {
            Settings.jumpLogin(activity);
        }
    }

    /**
     * 把DIY作品设为彩铃：彩铃和DIY彩铃都已开通时确认后设置（结果交给 setDiyHandler）；
     * 未开通时取开通对话框（结果交给 dialogHandler，what 0 为 DialogElement）。
     *
     * @param from 来源，用于统计
     */
    public void functionDiyColouring(final Activity activity, final DiyProduct product,
            final Lib_Discover_Hot.ProgressImpl progress, final Handler dialogHandler, final Handler setDiyHandler,
            final String from) {
        callLogin(activity, new CallBack() {
            @Override
            public void success() {
                AppUtils.onUMengEvent(activity, "activity_diy_set_rbt", from);
                CountlyAgent.onEvent(activity, "activity_diy_set_rbt", from);
                progress.showPregressImpl("请稍等...", true);
                DIYManager.getInstance().DiyOpenCheck(activity, new DIYManager.CallBackIsOpenDataImpl() {
                    @Override
                    public void callBackSuccess(CmdCrDiyIsOpen cmd) {
                        progress.closePregressImpl();
                        if (cmd.response.crOpen == 1 && cmd.response.crDiyOpen == 1) {
                            confirmColouring(activity, product, progress, setDiyHandler, from);
                        } else {
                            DIYManager.getInstance().getDIYWidows(activity, dialogHandler);
                        }
                    }

                    @Override
                    public void callBackfaile(String resInfo) {
                        progress.closePregressImpl();
                        DIYManager.getInstance().getDIYWidows(activity, dialogHandler);
                    }

                    @Override
                    public void errorBack(String resInfo) {
                        progress.closePregressImpl();
                        AppUtils.showToast(activity, "请您检查网络再试！");
                    }
                });
            }
        });
    }

    private void confirmColouring(final Activity activity, final DiyProduct product,
            final Lib_Discover_Hot.ProgressImpl progress, final Handler setDiyHandler, final String from) {
        DialogManager.showAlertDialog(activity, "DIY提示", "是否把 \"" + product.diyName + "\" 设置为彩铃？", "确定",
                new DialogManager.IClickListener() {
                    @Override
                    public boolean click(Dialog dlg, View view) {
                        AppUtils.onUMengEvent(activity, "activity_diy_set_rbt_1", "1|" + from);
                        CountlyAgent.onEvent(activity, "activity_diy_set_rbt_1", "1|" + from);
                        progress.showPregressImpl("请稍等......", true);
                        DIYManager.getInstance().setDiyCustomConfig(activity, product.diyId, product.diyType, setDiyHandler);
                        return true;
                    }
                }, "取消", null);
    }
}
