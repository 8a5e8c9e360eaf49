/*
 * Routes a share request to one of six social targets and lets callers pick the target from a
 * dialog. The dialog path builds or reuses a ShareModel and records the chosen target on it. When
 * no model or no summary was supplied, it fetches title, summary, links and image from the server
 * by share type, then closes the dialog and calls share(FragmentActivity, ShareModel). That final
 * call dispatches by target, saves the target label with SPUtil and posts a ShareTypeChangeEvent.
 * A static listener list and a static Handler let other code be told of outcomes, and both are
 * shared by all callers.
 */
package com.fenberen.ishang.share;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetAlbumShareUrl;
import com.telmerex.net.imusic.CmdGetClientShareUrl;
import com.telmerex.net.imusic.CmdGetRingShareUrl;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ugc;
import com.fenberen.ishang.R;
import com.fenberen.ishang.blurdialog.BaseDialogFragment;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.event.ShareTypeChangeEvent;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.share.QQ.QQShareActivity;
import com.fenberen.ishang.share.weibo.WeiboShareActivity;
import com.fenberen.ishang.share.weixin.WXShareUtil;
import com.fenberen.ishang.share.yixin.YiXinShareUtil;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.SPUtil;
import com.fenberen.ishang.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ShareManager {

    /**
     * Receives the what=1 message built by sendMessage; while it is null, sendMessage does
     * nothing.
     */
    public static Handler feedBackHandler;


    /**
     * Static, so registrations outlive any single share call; the owner must remove its listener
     * to stop receiving callbacks.
     */
    private static List<OnShareCompleteListener> onShareListeners = new ArrayList<>();
    /**
     * A listener already present (by equals) is not added again, so each listener is called at
     * most once per notification.
     */
    public static void addOnShareCompleteListener(@NonNull OnShareCompleteListener listener){
        if(!onShareListeners.contains(listener)){
            onShareListeners.add(listener);
        }
    }
    /**
     * Removing a listener that was never registered is a no-op.
     */
    public static void removeOnShareCompleteListener(@NonNull OnShareCompleteListener listener){
        if(onShareListeners.contains(listener)){
            onShareListeners.remove(listener);
        }
    }

    /**
     * Implemented by code that wants share outcomes; notifyShareComplete and notifyShareError call
     * the registered listeners in registration order.
     */
    public interface OnShareCompleteListener{
        /**
         * 分享完成后的回调
         * @param shareTo 分享目标
         * @param shareType 分享类型0应用1铃声2栏目3网页
         * @return 是否处理
         */
        public boolean onShareComplete(ShareModel.ShareTo shareTo, ShareModel.ShareType shareType);
        public void onShareError(ShareModel.ShareTo shareTo, ShareModel.ShareType shareType, String error);
    }
    /**
     * The boolean each listener returns is not checked, so every registered listener runs whatever
     * the others return.
     */
    public static void notifyShareComplete(ShareModel.ShareTo shareTo, ShareModel.ShareType shareType){
        for (OnShareCompleteListener listener : onShareListeners) {
            listener.onShareComplete(shareTo, shareType);
        }
    }
    public static void notifyShareError(ShareModel.ShareTo shareTo, ShareModel.ShareType shareType, String error){
        for (OnShareCompleteListener listener : onShareListeners) {
            listener.onShareError(shareTo, shareType, error);
        }
    }

    /**
     * Wraps src in a Bundle under the key "source" and posts it with what=1, so the handler
     * receives it on its own looper's thread.
     */
    public static void sendMessage(String src) {
        if (feedBackHandler != null) {
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putString("source", src);
            msg.setData(b);
            msg.what = 1;
            feedBackHandler.sendMessage(msg);
        }

    }


    private ShareManager() {

    }

    /**
     * Callback the fetch helpers use to hand back the filled model once the server responds; it is
     * not called on a network error.
     */
    public interface OnShare {
        public void share(ShareModel mode);
    }

    /**
     * 分享
     *
     * @param context
     * @param mode
     */
    public static void share(FragmentActivity context, ShareModel mode) {

        // Target and type are both checked before any dispatch, so a bad model fails fast and no
        // last-target label is saved.
        if (mode.shareTo == null) {
            throw new NullPointerException("shareTo空了！这是要分享给谁啊？ ");
        }
        if (mode.shareType == null) {
            throw new NullPointerException("shareType空了！这是分享的应用、栏目、还是铃声呢？ ");
        }

        // Label saved as lastShareTo; each case sets it to its enum constant's name.
        String shareTo = "none";
        switch (mode.shareTo) {
            case Weibo:
                shareTo = "Weibo";
                WeiboShareActivity.share(context, mode);
                break;
            case QQ:
                shareTo = "QQ";

                // QQ and Qzone get a fallback title when none is set (null or empty): a fixed
                // prefix followed by the current user's nickname.
                if (TextUtils.isEmpty(mode.title)) {
                    mode.title = "快玩铃声用户_" + UserInfoManager.getInstance().getUserInfo().nickName;
                }
                QQShareActivity.share(context, mode);
                break;
            case Qzone:
                shareTo = "Qzone";

                if (TextUtils.isEmpty(mode.title)) {
                    mode.title = "快玩铃声用户_" + UserInfoManager.getInstance().getUserInfo().nickName;
                }
                QQShareActivity.share(context, mode);
                break;
            case Weixin:
                shareTo = "Weixin";
                WXShareUtil.doShare(context,mode);
                break;
            case WeixinFriend:
                shareTo = "WeixinFriend";
                WXShareUtil.doShare(context,mode);
                break;
            case Yixin:
                shareTo = "Yixin";
                YiXinShareUtil.doShare(context, mode);
                break;
        }

        // Saved and announced after the target's share call returns, so ShareTypeChangeEvent
        // subscribers can read the new lastShareTo.
        SPUtil.setConfig("lastShareTo", shareTo);
        EventBus.getDefault().post(new ShareTypeChangeEvent());
    }

    /**
     * Passes no resource because the app share request does not use one; with no model given, the
     * content is always fetched.
     */
    public static void shareApp(final FragmentActivity context, final FragmentManager fragmentManager) {
        share(context, null, ShareModel.ShareType.shareApp, fragmentManager);
    }

    /**
     * Shows the target picker. m may be null or partly filled, and a missing model or summary
     * makes the click fetch content from the server first.
     */
    @SuppressLint("InflateParams")
    public static void share(final FragmentActivity context, final ResBase res, final ShareModel.ShareType type, final FragmentManager fragmentManager, ShareModel m) {

        final DialogManager.MyDialog dialog = DialogManager.createDialog(context);
        dialog.setTitle("分享到");


        boolean needGetNetModel = false; // 是否需要从网络获取分享Model

        // Example: a model with summary already set skips the network, while null or a model with
        // no summary triggers the fetch.
        if (m == null) {
            needGetNetModel = true;
            m = new ShareModel();
        }
        if (m.summary == null) {
            needGetNetModel = true;
        }
        // Copied into finals so the anonymous click listener can capture them.
        final boolean needGetModel = needGetNetModel;
        final ShareModel model = m;
        // The type argument always overrides any shareType already in the passed model.
        model.shareType = type;


        final View.OnClickListener onclick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each button sets shareTo first, because the fetch helpers read
                // model.shareTo.name() as the request source. The analytics event is recorded only
                // when both flag fields are set; e.g. value "ring" on the QQ button records
                // "ring_QQ".
                switch (v.getId()) {

                    case R.id.layout_qq:
                        model.shareTo = ShareModel.ShareTo.QQ;
                        if (model.flag_um_name != null && model.flag_um_value != null) {
                            CountlyHelper.recordEvent(context, model.flag_um_name, model.flag_um_value + "_QQ");
                        }
                        break;
                    case R.id.layout_qqzone:
                        model.shareTo = ShareModel.ShareTo.Qzone;
                        if (model.flag_um_name != null && model.flag_um_value != null) {
                            CountlyHelper.recordEvent(context, model.flag_um_name, model.flag_um_value + "_QQ空间");
                        }
                        break;
                    case R.id.layout_weibo:
                        model.shareTo = ShareModel.ShareTo.Weibo;
                        if (model.flag_um_name != null && model.flag_um_value != null) {
                            CountlyHelper.recordEvent(context, model.flag_um_name, model.flag_um_value + "_微博");
                        }
                        break;
                    case R.id.layout_wechat:
                        model.shareTo = ShareModel.ShareTo.Weixin;
                        if (model.flag_um_name != null && model.flag_um_value != null) {
                            CountlyHelper.recordEvent(context, model.flag_um_name, model.flag_um_value + "_微信");
                        }
                        break;
                    case R.id.layout_wechat_friends:
                        model.shareTo = ShareModel.ShareTo.WeixinFriend;
                        if (model.flag_um_name != null && model.flag_um_value != null) {
                            CountlyHelper.recordEvent(context, model.flag_um_name, model.flag_um_value + "_微信朋友圈");
                        }
                        break;
                    case R.id.layout_yixin:
                        model.shareTo = ShareModel.ShareTo.Yixin;
                        if (model.flag_um_name != null && model.flag_um_value != null) {
                            CountlyHelper.recordEvent(context, model.flag_um_name, model.flag_um_value + "_易信");
                        }
                        break;

                }
                // With a fetch, the picker stays open until the server answers; on a network error
                // only the progress dialog is closed. Without a fetch, the picker closes at once.
                if (needGetModel) {
                    getShareModel(context, res, model, type, new ShareManager.OnShare() {
                        @Override
                        public void share(ShareModel model) {
                            DialogManager.closeDialog(dialog.dialog_flag);
                            ShareManager.share(context, model);
                        }
                    });
                } else {

                    DialogManager.closeDialog(dialog.dialog_flag);
                    ShareManager.share(context, model);
                }
            }
        };
        // Inflated with a null parent because the dialog, not a view tree, hosts the view; the
        // lint suppression covers this.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_share_view,
                null);
        dialog.setContentView(contentView);
        contentView.findViewById(R.id.layout_qq).setOnClickListener(onclick);
        contentView.findViewById(R.id.layout_qqzone).setOnClickListener(onclick);
        contentView.findViewById(R.id.layout_weibo).setOnClickListener(onclick);
        contentView.findViewById(R.id.layout_wechat).setOnClickListener(onclick);
        contentView.findViewById(R.id.layout_wechat_friends).setOnClickListener(onclick);
        contentView.findViewById(R.id.layout_yixin).setOnClickListener(onclick);


        // The tag "showShareDialog" is the same string the ring and catalog helpers pass to
        // DialogManager.closeDialog when the resource is null.
        final BaseDialogFragment dialogFragment = new BaseDialogFragment(context, dialog);
        dialogFragment.show(fragmentManager, "showShareDialog");

    }

    @SuppressLint("InflateParams")
    public static void share(final FragmentActivity context, final ResBase res, final ShareModel.ShareType type, final FragmentManager fragmentManager) {
        share(context, res, type, fragmentManager, null);
    }

    /**
     * Dispatches on the type alone; shareWeb and shareEmotion match no case, so no request is made
     * and onShare is never called.
     */
    public static void getShareModel(final FragmentActivity context, ResBase res, ShareModel model, ShareModel.ShareType shareType, OnShare onShare) {

        switch (shareType) {
            case shareApp:
                getShareAppModel(context, model, onShare);
                break;
            case shareCatalog:
                getShareCatalogModel(context, res, model, onShare);
                break;
            case shareRing:
                getShareRingModel(context, res, model, onShare);
                break;
        }
    }

    /**
     * 获取分享应用Model
     *
     * @param context
     * @param model
     * @param onShare
     */
    private static void getShareAppModel(final FragmentActivity context, final ShareModel model, final OnShare onShare) {

        // The request source is the target's enum name, e.g. "Weixin".
        CmdGetClientShareUrl cmd = new CmdGetClientShareUrl();
        cmd.request.source = model.shareTo.name();

        final String tag = LocalDialogManager.showProgressDialog(context, "分享内容获取中...");

        NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {

            @Override
            protected void networkEnd(Object result) {
                // The progress dialog is closed first on both success and error.
                DialogManager.closeDialog(tag);
                CmdGetClientShareUrl cmd = (CmdGetClientShareUrl) result;
                model.targetUrl = cmd.response.shareClientDownUrl;
                model.webUrl = cmd.response.shareWebUrl;
                model.title = cmd.response.shareClientTitle;
                // Every "#input#" occurrence in the server text is deleted, e.g. "Try it#input#"
                // becomes "Try it".
                model.summary = cmd.response.shareClientText.replace("#input#", "");
                model.imageUrls = new String[]{cmd.response.shareClientPic};
                if(onShare != null) {
                    onShare.share(model);
                }
            }

            @Override
            protected void networkError(Object result, String errorCode, String errorMsg) {
                DialogManager.closeDialog(tag);
                ToastUtil.showToast("获取分享信息失败");
            }
        });
    }

    /**
     * 获取分享铃声Model
     *
     * @param context
     * @param model
     * @param onShare
     */
    private static void getShareRingModel(final FragmentActivity context, ResBase res, final ShareModel model, final OnShare onShare) {

        // A null resource shows a toast and closes the picker by its fragment tag before any
        // request is built.
        if (res == null) {
            ToastUtil.showToast("铃声资源为空咯！");
            DialogManager.closeDialog("showShareDialog");
            return;
        }

        CmdGetRingShareUrl cmd = new CmdGetRingShareUrl();
        cmd.request.source = model.shareTo.name();
        cmd.request.resId = res.resId;
        cmd.request.resType = res.resType;

        final String tag = LocalDialogManager.showProgressDialog(context, "分享内容获取中...");

        NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {

            @Override
            protected void networkEnd(Object result) {

                DialogManager.closeDialog(tag);
                CmdGetRingShareUrl cmd = (CmdGetRingShareUrl) result;
                model.targetUrl = cmd.response.shareClientDownUrl;
                model.audioUrl = cmd.response.musicUrl;
                model.webUrl = cmd.response.shareUrl;
                // The title is built as song(singer), e.g. song "A" and singer "B" give "A(B)".
                model.title = cmd.response.song + "(" + cmd.response.singer + ")";
                model.summary = cmd.response.content.replace("#input#", "");
                model.imageUrls = new String[]{cmd.response.pic};
                if(onShare != null) {
                    onShare.share(model);
                }
            }

            @Override
            protected void networkError(Object result, String errorCode, String errorMsg) {
                DialogManager.closeDialog(tag);
                ToastUtil.showToast("获取分享信息失败");
            }
        });

    }

    /**
     * 获取分享栏目Model
     *
     * @param context
     * @param res
     * @param model
     * @param onShare
     */
    private static void getShareCatalogModel(final FragmentActivity context, ResBase res, final ShareModel model, final OnShare onShare) {

        if (res == null) {
            ToastUtil.showToast("栏目资源为空咯！");
            DialogManager.closeDialog("showShareDialog");
            return;
        }

        CmdGetAlbumShareUrl cmd = new CmdGetAlbumShareUrl();
        cmd.request.source = model.shareTo.name();
        cmd.request.albumId = res.resId;
        // resType 82 is cast to Ugc, so a resType 82 resource of another class throws
        // ClassCastException; its fileType 0, 1 or 2 maps to 82, 83 or 84, and any other fileType
        // leaves albumType unset here. resType 84 maps to 84 and every other resType to 1.
        // Example: a Ugc with fileType 1 sends 83.
        if (res.resType == 82) {
            Ugc ugcRes = (Ugc) res;
            if (ugcRes.fileType == 0) {
                cmd.request.albumType = 82;
            } else if (ugcRes.fileType == 1) {
                cmd.request.albumType = 83;
            } else if (ugcRes.fileType == 2) {
                cmd.request.albumType = 84;
            }
        } else if (res.resType == 84) {
            cmd.request.albumType = 84;
        } else {
            cmd.request.albumType = 1;
        }


        final String tag = LocalDialogManager.showProgressDialog(context, "分享内容获取中...");

        NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {

            @Override
            protected void networkEnd(Object result) {

                DialogManager.closeDialog(tag);
                CmdGetAlbumShareUrl cmd = (CmdGetAlbumShareUrl) result;
                model.targetUrl = cmd.response.shareClientDownUrl;
                model.webUrl = cmd.response.shareUrl;
                // Catalog shares set no audioUrl, unlike ring shares.
                model.title = cmd.response.album;
                model.summary = cmd.response.content.replace("#input#", "");
                model.imageUrls = new String[]{cmd.response.pic};
                if(onShare != null) {
                    onShare.share(model);
                }
            }

            @Override
            protected void networkError(Object result, String errorCode, String errorMsg) {
                DialogManager.closeDialog(tag);
                ToastUtil.showToast("获取分享信息失败");
            }
        });
    }

}
