/*
 * Shares a ShareModel to QQ or Qzone through the Tencent SDK, inside a short-lived activity that
 * closes itself once the outcome is known. The static share() serializes the model into the launch
 * intent. onCreate reads it back, checks that QQ single sign-on is available, and picks the QQ or
 * Qzone builder from model.shareTo. Each builder turns the model into an SDK parameter Bundle and
 * posts the SDK call to the main handler. The SDK answer comes back through onActivityResult into
 * shareListener, which reports to ShareManager and finishes. model and mTencent are set in
 * onCreate before any of these paths can run.
 */
package com.fenberen.ishang.share.QQ;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenberen.ishang.R;
import com.fenberen.ishang.share.ShareManager;
import com.fenberen.ishang.share.ShareModel;
import com.fenberen.ishang.util.ToastUtil;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

public class QQShareActivity extends Activity {
    private final String APP_ID = "YOUR_QQ_APP_ID";

    /**
     * Key shared by share() and onCreate; the model travels as a Serializable extra under it.
     */
    private static final String SHARE_MODEL_KEY = "shareModel";

    /**
     * QQ 开放平台对象，通过此对象进行分享
     */
    private Tencent mTencent;

    private ShareModel model;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The posted runnables and shareListener both rely on this instance; the runnables skip
        // the SDK call if it is null.
        mTencent = Tencent.createInstance(APP_ID, this);

        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // The intent must carry the model under SHARE_MODEL_KEY, as share() does, because every
        // later step dereferences model.
        model = (ShareModel) bundle.getSerializable(SHARE_MODEL_KEY);
        System.out.println("===>>>QQ shareModel:" + model);

        if (!mTencent.isSupportSSOLogin(this)) {
            ToastUtil.showToast(getResources().getString(R.string.cannot_loin_qq_tip));
            finish();
        } else {
            // A shareTo value other than QQ or Qzone matches neither case, so nothing is sent and
            // the activity is not finished here.
            switch (model.shareTo) {
                case QQ:
                    this.doShareToQQ();
                    break;
                case Qzone:
                    this.doShareToQzone();
                    break;
            }
        }
    }

    public static void share(Context context, ShareModel model) {
        Intent it = new Intent(context, QQShareActivity.class);
        it.putExtra(SHARE_MODEL_KEY, model);
        // This flag lets a Context that is not an Activity, such as an application context, start
        // the activity.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    /**
     * QQ分享
     */
    private void doShareToQQ() {
        final Bundle params = new Bundle();
        params.putString("title", model.title);// 标题
        params.putString("summary", model.summary);// 摘要
        // Share types not listed below keep 0 as the request type.
        int reqType = 0;
        switch (model.shareType) {
            case shareApp:
                reqType = 6; // 应用分享
                break;
            case shareCatalog:
            case shareWeb:
                reqType = 1; // 图文分享
                break;
            case shareRing:
                reqType = 2; // 音乐分享
                params.putString("audio_url", model.audioUrl);
                break;
            case shareEmotion:
                // An empty emotion path reports an error to ShareManager and finishes before
                // anything is sent.
                if (TextUtils.isEmpty(model.emotionPath)) {
                    ShareManager.notifyShareError(model.shareTo, model.shareType, "分享失败");
                    finish();
                    return;
                }
                File f = new File(model.emotionPath);
                // If the file is missing, no local image is attached, but the request still goes
                // out as an image share (type 5).
                if (f.exists()) {
                    params.putString("imageLocalUrl", f.getAbsolutePath());//本地上传
                }
                reqType = 5; // 纯图片分享
                break;
        }
        // targetUrl is set for every type, including image shares, and may be null.
        params.putString("targetUrl", model.webUrl); // 内容地址
        // Image shares already carry a local file, so only the other types attach the first remote
        // image URL.
        if (model.shareType != ShareModel.ShareType.shareEmotion) {
            if (model.imageUrls != null && model.imageUrls.length > 0) {
                String url = model.imageUrls[0];
                if (url != null) {
                    params.putString("imageUrl", url);
                }
            }
        }
        params.putString("appName", "快玩铃声");
        params.putInt("req_type", reqType);
        params.putInt("cflag", 2);
        this.doShareToQQ(params);
    }

    private void doShareToQQ(final Bundle params) {
        // The SDK call runs later on the main thread, so params must be complete before posting.
        ThreadManager.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                if (null != mTencent) {
                    mTencent.shareToQQ(QQShareActivity.this, params, shareListener);
                }
            }
        });
    }

    /**
     * QQ空间分享
     */
    private void doShareToQzone() {
        final Bundle params = new Bundle();
        // shareEmotion and any unlisted type keep 0 here.
        int shareType = 0;
        switch (model.shareType) {
            case shareCatalog:
            case shareWeb:
            case shareRing:
                shareType = 1; // 图文分享
                break;
            case shareApp:
                shareType = 6; // 应用分享
                params.putString("site", model.webUrl);
                break;
        }
        params.putInt("req_type", shareType);
        params.putString("appName", "快玩铃声");
        params.putString("title", model.title);
        params.putString("summary", model.summary);
        // App shares send webUrl as "site" instead, so targetUrl is only added for the other
        // types.
        if (shareType != 6) {
            if (model.webUrl != null)
                params.putString("targetUrl", model.webUrl);
        }
        ArrayList<String> imgs = new ArrayList<String>();
        // Null entries are dropped. The list is attached whenever the array is non-empty, so it
        // can be an empty list if every entry is null.
        if (model.imageUrls != null && model.imageUrls.length > 0) {
            for (String url : model.imageUrls) {
                if (url != null) imgs.add(url);
            }
            params.putStringArrayList("imageUrl", imgs);
        }
        doShareToQzone(params);
    }

    private void doShareToQzone(final Bundle params) {
        ThreadManager.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                if (null != mTencent) {
                    mTencent.shareToQzone(QQShareActivity.this, params, shareListener);
                }
            }
        });
    }

    /**
     * One listener serves both QQ and Qzone. Each callback reports the outcome to ShareManager and
     * then closes the activity.
     */
    IUiListener shareListener = new IUiListener() {
        @Override
        public void onCancel() {
            ShareManager.notifyShareError(model.shareTo, model.shareType, "已取消分享");
            finish();
        }

        @Override
        public void onError(UiError e) {
            ShareManager.notifyShareError(model.shareTo, model.shareType, e.errorMessage);
            finish();
        }

        @Override
        public void onComplete(Object response) {
            ShareManager.notifyShareComplete(model.shareTo, model.shareType);
            finish();
        }
    };

    /**
     * A non-OK result for either share request finishes the activity without notifying
     * ShareManager or the listener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        System.out.println(intent + " resultCode === " + resultCode + " reqcode==" + requestCode);
        String imagePath = null;
        // 10104：QQ空间分享回调，10103：QQ分享回调
        if (requestCode == 10104) {
            if (resultCode == RESULT_OK) {
                Tencent.handleResultData(intent, shareListener);
            } else {
                finish();
            }
        } else if (requestCode == 10103) {
            if (resultCode == RESULT_OK) {
                Tencent.handleResultData(intent, shareListener);
            } else {
                finish();
            }
        } else {
            if (resultCode == RESULT_OK && null != intent) {
                Uri uri = intent.getData();
                if (null != uri) {
                    imagePath = Util.getPath(this, uri);
                }
            }
        }
    }
}
