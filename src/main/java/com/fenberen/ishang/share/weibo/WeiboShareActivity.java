/*
 * Posts a ShareModel to Weibo as a status update, first making sure a valid OAuth token is
 * available. After the launch intent is checked, access() reuses a stored token or starts SSO
 * authorization. AuthDialogListener saves a new token and calls share(token), which picks an
 * upload method by image source and reports to mListener. If mListener sees that the authorization
 * was revoked, it clears the stored token and calls access() again. Otherwise it reports success
 * or failure to ShareManager. A non-cancelable progress dialog covers the request, and
 * finishShare() closes it before ending the activity.
 */
package com.fenberen.ishang.share.weibo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.share.ShareManager;
import com.fenberen.ishang.share.ShareModel;
import com.fenberen.ishang.util.ToastUtil;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;

import java.io.File;

public class WeiboShareActivity extends FragmentActivity {
    /**
     * 与新浪微博开放平台共享的App Key
     */
    private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";

    /**
     * 新浪微博开放平台中心创建应用时候填写的重定向链接
     */
    private static final String REDIRECT_URL = "http://www.sina.com/";

    /**
     * 微博授权范围
     */
    public static final String SCOPE = "statuses_to_me_read,follow_app_official_microblog,invitation_write";

    /**
     * Key shared by share() and onCreate.
     */
    private static final String SHARE_MODEL_KEY = "shareModel";

    /**
     * 微博应用授权信息
     */
    private AuthInfo mAuthInfo;

    /**
     * 微博登录时，获取到的token对象，保存在本地，下次授权时，校验是否有token文件，如果
     * 存在，则用该token，否则走微博授权认证流程
     */
    private Oauth2AccessToken mAccessToken;

    /**
     * 微博登录对象
     */
    private SsoHandler mSsoHandler;

    private ShareModel model;
    private String lat = "";
    private String lon = "";
    private StatusesAPI mStatusesAPI;
    private LocalDialogManager.LocalProgressDialog progress;

    public static void share(Context activity, ShareModel model) {
        // A null context makes the call do nothing; no error is reported.
        if (activity == null) return;
        Intent it = new Intent(activity, WeiboShareActivity.class);
        it.putExtra(SHARE_MODEL_KEY, model);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        model = (ShareModel) getIntent().getSerializableExtra(SHARE_MODEL_KEY);
        // A missing model ends the activity with a toast; ShareManager is not told.
        if (model == null) {
            ToastUtil.showToast("数据绑定失败，无法分享！");
            finish();
        } else {
            access();
        }
    }

    private void access() {
        /**
         * 检查是否已经登录过
         */
        try {
            // Any exception while reading the token or starting authorization ends the share
            // through finishShare without notifying ShareManager.
            mAccessToken = AccessTokenKeeper.readAccessToken(this);
            if (mAccessToken != null && mAccessToken.isSessionValid()) {

                share(mAccessToken);

            } else {
                // The SSO handler is only created on this path, so onActivityResult forwards
                // callbacks only after authorization has started.
                mAuthInfo = new AuthInfo(this, CONSUMER_KEY, REDIRECT_URL, null);
                mSsoHandler = new SsoHandler(WeiboShareActivity.this, mAuthInfo);

                mSsoHandler.authorize(new AuthDialogListener());
            }

        } catch (Exception e) {
            e.printStackTrace();
            finishShare();
        }
    }

    private RequestListener mListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            // An empty response only closes the activity, with no completion report. A response
            // that begins with created_at also triggers ShareManager.sendMessage. Any other
            // non-empty text is shown as a toast, and success is still reported.
            if (!TextUtils.isEmpty(response)) {
                if (response.startsWith("{\"created_at\"")) {
                    ShareManager.sendMessage("Weibo");
                } else {
                    ToastUtil.showToast(response);
                }
                ToastUtil.showToast("微博分享成功");
                ShareManager.notifyShareComplete(model.shareTo, model.shareType);
            }
            finishShare();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            ErrorInfo info = ErrorInfo.parse(e.getMessage());
            String msg;
            String error = info.error;
            // Stays 0 when the error has no code, which falls through to the default handling
            // below.
            int errorCode = 0;
            if (info.error_code != null) {
                errorCode = Integer.valueOf(info.error_code);
            }
            // Code 21332 clears the stored token and reruns access(), which starts a fresh
            // authorization. The activity and its dialog stay open.
            if (errorCode == 21332) {
                msg = "您的授权已注销，请重新授权";
                ToastUtil.showToast(msg);
                AccessTokenKeeper.clear(WeiboShareActivity.this);
                access();
            } else {
                // If no field was parsed, the error is treated as a network failure. Otherwise
                // errorMsg maps the code; for example, "10013" becomes the invalid-user message.
                if (info.error != null || info.error_code != null || info.request != null) {
                    msg = errorMsg(errorCode, info.toString());
                } else {
                    msg = "网络异常，无法分享";
                }
                ToastUtil.showToast(msg);
                ShareManager.notifyShareError(model.shareTo, model.shareType, msg);
                finishShare();
            }
        }
    };

    /**
     * 微博登录回调
     */
    class AuthDialogListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // This local variable shadows the field, so only the saved copy and share() receive
            // the new token.
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                // 保存 Token 到本地
                AccessTokenKeeper.writeAccessToken(
                        WeiboShareActivity.this, mAccessToken);

                share(mAccessToken);

            } else {
                // 以下几种情况，您会收到 Code：
                // 1. 当您未在平台上注册的应用程序的包名与签名时；
                // 2. 当您注册的应用程序包名与签名不正确时；
                // 3. 当您在平台上注册的包名和签名与您当前测试的应用的包名和签名不匹配时。
                int code = values.getInt("code");
                String msg = "返回码[" + code + "]";
                switch (code) {
                    case 1:
                        msg = "[快玩铃声]应用程序的包名与签名没有在微博平台注册";
                        break;
                    case 2:
                        msg = "[快玩铃声]的包名与签名在微博平台不正确";
                        break;
                    case 3:
                        msg = "[快玩铃声]在微博平台上注册的包名和签名与您当前测试的应用的包名和签名不匹配";
                        break;
                }
                ShareManager.notifyShareError(model.shareTo, model.shareType, "授权失败," + msg);
                ToastUtil.showToast("授权失败," + msg);
                finishShare();
            }
        }

        @Override
        public void onCancel() {
            ShareManager.notifyShareError(model.shareTo, model.shareType, "分享失败，您已取消授权！");
            ToastUtil.showToast("分享失败，您已取消授权！");
            finishShare();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            ShareManager.notifyShareError(model.shareTo, model.shareType, "分享失败,授权异常：" + e.getMessage());
            ToastUtil.showToast("分享失败,授权异常：" + e.getMessage());
            finishShare();
        }
    }

    private void share(Oauth2AccessToken mAccessToken) {
        // 执行微博 API 接口调用
        mStatusesAPI = new StatusesAPI(this, CONSUMER_KEY, mAccessToken);
        // The dialog is shown before the empty-summary check, so the early return relies on
        // finishShare to close it.
        showProgressDialog();

        if (TextUtils.isEmpty(model.summary)) {
            ShareManager.notifyShareError(model.shareTo, model.shareType, "分享内容为空咯");
            ToastUtil.showToast("分享内容为空咯");
            finishShare();
            return;
        }
        String imageUrl = null;
        if (model.imageUrls != null && model.imageUrls.length > 0) {
            imageUrl = model.imageUrls[0];
        }
        String content = model.summary;
        // webUrl is appended directly after the summary, with no separator, unless the summary
        // already contains "http".
        if (!content.contains("http") && !TextUtils.isEmpty(model.webUrl)) {
            content = model.summary + model.webUrl;
        }
        // Image source decides the call: a URL starting with http is passed by URL, an existing
        // local file is decoded and uploaded as a Bitmap, and anything else falls back to a
        // text-only update.
        if (!TextUtils.isEmpty(imageUrl)) {
            File f = new File(imageUrl);
            if (imageUrl.startsWith("http")) {
                mStatusesAPI.uploadUrlText(content, imageUrl, null, lat, lon, mListener);
            } else if (f.exists()) {
                Bitmap btm = BitmapFactory.decodeFile(f.getAbsolutePath());
                mStatusesAPI.upload(content, btm, lat, lon, mListener);
            } else {
                mStatusesAPI.update(content, lat, lon, mListener);
            }
        } else {
            mStatusesAPI.update(content, lat, lon, mListener);
        }
    }

    /**
     * Code 20034 also deletes the stored token, so the next share asks for authorization again.
     */
    private String errorMsg(int code, String e) {
        switch (code) {
            case 20034:
                AccessTokenKeeper.clear(this);
                return "您的微博账号被锁定了，请使用其他微博账号分享吧";
            case 10013:
                return "不合法的微博用户";
            case 10014:
                return "应用的接口访问权限受限";
            default:
                return "未知异常：" + e;
        }
    }

    private void showProgressDialog() {
        // The dialog is created only once and reused afterwards. It ignores normal cancel, but any
        // key event, including Back, is consumed and ends the share.
        if (progress == null) {
            progress = new LocalDialogManager.LocalProgressDialog(this);
            progress.setProgressText("正在分享，请稍等！");
            progress.setCancelable(false);
            progress.show();
            progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    finishShare();
                    return true;
                }
            });
        } else if (!progress.isShowing()) {
            progress.setProgressText("正在分享，请稍等！");
            progress.show();
        }
    }

    private void finishShare() {
        // The dialog is closed before finish() so that it does not outlive the activity window.
        if (progress != null && progress.isShowing()) LocalDialogManager.closeDialog(progress);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is also closed here in case the activity is destroyed by another path, and
        // the reference is dropped.
        if (progress != null && progress.isShowing()) LocalDialogManager.closeDialog(progress);
        progress = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
