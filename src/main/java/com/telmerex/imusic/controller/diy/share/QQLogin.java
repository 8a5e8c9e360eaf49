/*
 * Shares DIY works through the QQ SDK, either as a link card with an image or as a local image, to
 * QQ friends or to Qzone. Each public share method first checks that a QQ client is installed. It
 * then fills a parameter Bundle and passes it, with the one shared listener, to the Tencent
 * instance. The Context arguments of the link methods are not read; the constructor's activity is
 * used instead.
 */
package com.telmerex.imusic.controller.diy.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * DIY作品分享到QQ好友、QQ空间（图文链接或本地图片）
 */
public class QQLogin {
    private static final String APP_ID = "YOUR_QQ_APP_ID";

    private final Activity activity;
    private final Tencent tencent;
    private final IUiListener listener;

    /**
     * @param listener 分享结果，为null时只提示
     */
    public QQLogin(Activity activity, IUiListener listener) {
        this.activity = activity;
        // The SDK instance gets the application context, while shares are launched from the
        // activity.
        this.tencent = Tencent.createInstance(APP_ID, activity.getApplicationContext());
        // With no listener given, success, error and cancel each just show a toast.
        this.listener = listener != null ? listener : new IUiListener() {
            @Override
            public void onComplete(Object response) {
                AppUtils.showToast(QQLogin.this.activity, "分享成功");
            }

            @Override
            public void onError(UiError e) {
                AppUtils.showToast(QQLogin.this.activity, "分享失败");
            }

            @Override
            public void onCancel() {
                AppUtils.showToast(QQLogin.this.activity, "已取消分享");
            }
        };
    }

    /**
     * 没有QQ客户端时提示并返回false
     */
    private boolean checkClient() {
        // isSupportSSOLogin serves as the installed-client test; when it fails, no Bundle is built
        // and nothing is sent.
        if (!tencent.isSupportSSOLogin(activity)) {
            AppUtils.showToast(activity, "请先安装QQ客户端");
            return false;
        }
        return true;
    }

    /**
     * 图文链接分享给QQ好友
     */
    public void shareMessage(Context context, String title, String summary, String imageUrl, String targetUrl) {
        if (!checkClient()) {
            return;
        }
        Bundle params = new Bundle();
        // req_type 1 marks link shares here and in the Qzone method, while local-image shares use
        // 5.
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        params.putString("imageUrl", imageUrl);
        tencent.shareToQQ(activity, params, listener);
    }

    /**
     * 图文链接分享到QQ空间
     */
    public void shareMessageToQzone(Context context, String title, String summary, String imageUrl, String targetUrl) {
        if (!checkClient()) {
            return;
        }
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        // Qzone takes images as a list, so the one URL is wrapped; a null URL gives an empty list,
        // not a null entry.
        ArrayList<String> images = new ArrayList<String>();
        if (imageUrl != null) {
            images.add(imageUrl);
        }
        params.putStringArrayList("imageUrl", images);
        tencent.shareToQzone(activity, params, listener);
    }

    /**
     * 本地图片分享给QQ好友
     */
    public void shareLocalImage(String title, String summary, String imagePath) {
        shareLocalImage(title, summary, imagePath, false);
    }

    /**
     * 本地图片分享到QQ空间（经QQ好友分享页的“分享到空间”）
     */
    public void shareLocalImageToQzone(String title, String summary, String imagePath) {
        shareLocalImage(title, summary, imagePath, true);
    }

    /**
     * Both local-image entry points end here and both go through shareToQQ. toQzone only adds
     * cflag 1 to an otherwise identical Bundle.
     */
    private void shareLocalImage(String title, String summary, String imagePath, boolean toQzone) {
        if (!checkClient()) {
            return;
        }
        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("imageLocalUrl", imagePath);
        if (toQzone) {
            params.putInt("cflag", 1);
        }
        tencent.shareToQQ(activity, params, listener);
    }
}
