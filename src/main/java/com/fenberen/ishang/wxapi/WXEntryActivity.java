/*
 * Receives WeChat callbacks and routes each response by its type. For a login authorisation, a
 * background chain trades the code for an access token and openid, fetches the user profile, and
 * hands a login request to ThirdLogin on the UI thread. For a share, the response is mapped to a
 * share target and share type and reported to ShareManager. Requests from WeChat only store the
 * transaction extras. Every path except a successful login finishes the activity here; on success
 * this class does not finish it.
 */
package com.fenberen.ishang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.fenberen.ishang.event.WeiXinLoginEvent;
import com.fenberen.ishang.login.ThirdLogin;
import com.fenberen.ishang.share.ShareManager;
import com.fenberen.ishang.share.ShareModel;
import com.fenberen.ishang.share.weixin.WXShareUtil;
import com.fenberen.ishang.util.SPUtil;
import com.fenberen.ishang.util.ToastUtil;
import com.telmerex.net.imusic.newcmd.CmdNewMemberThirdLogin;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import de.greenrobot.event.EventBus;

/**
 * 微信回调入口（微信按 包名.wxapi.WXEntryActivity 查找）：处理微信登录授权和分享的结果。
 * 登录：用授权码换 access_token 和 openid，取微信用户资料后交给 ThirdLogin 登录，
 * 结果经 WeiXinLoginEvent 通知登录页（成功1，取消-1，失败-2）。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

    /** BaseResp.getType()：1 登录授权，2 分享消息 */
    private static final int TYPE_SEND_AUTH = 1;
    private static final int TYPE_SEND_MESSAGE = 2;
    /** 帐号类型4：微信（见 ThirdLogin 的统计） */
    private static final int ACCOUNT_TYPE_WEIXIN = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content view is set; this activity sets none, so it shows no title
        // bar while it waits for WeChat.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An intent that did not come from WeChat has nothing to handle, so the screen closes.
        if (!WXShareUtil.getWXAPI(this).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent current, and onReq reads its extras from
        // getIntent.
        setIntent(intent);
        WXShareUtil.getWXAPI(this).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Stores the extras of the intent that delivered the request through WXShareUtil, then
        // closes without answering WeChat.
        WXShareUtil.setTransaction(getIntent().getExtras());
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Auth responses are not finished here, because the login chain may still need the
        // activity after its network calls.
        if (resp.getType() == TYPE_SEND_AUTH) {
            onAuthResp(resp);
        } else {
            // A response type other than 1 or 2 just finishes the activity without reporting
            // anything.
            if (resp.getType() == TYPE_SEND_MESSAGE) {
                onShareResp(resp);
            }
            finish();
        }
    }

    private void onAuthResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // On ERR_OK the response is a SendAuth.Resp, and its code is what the token
                // request exchanges for an access token.
                getTokenAndLogin(((SendAuth.Resp) resp).code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                ToastUtil.showToast("您已取消微信登录");
                EventBus.getDefault().post(new WeiXinLoginEvent(WeiXinLoginEvent.STATE_USER_CANCEL));
                finish();
                break;
            default:
                ToastUtil.showToast("微信登录失败");
                EventBus.getDefault().post(new WeiXinLoginEvent(WeiXinLoginEvent.STATE_ERROR));
                finish();
                break;
        }
    }

    /**
     * 分享结果；目标取 ShareManager 记下的最近一次分享目标，类型取交易串的前缀（见 WXShareUtil.buildTransaction）
     */
    private void onShareResp(BaseResp resp) {
        // The target comes from the stored config, not from the response: only the exact value
        // "WeixinFriend" selects WeixinFriend, and a missing or different value falls back to
        // Weixin.
        ShareModel.ShareTo shareTo = "WeixinFriend".equals(SPUtil.getStringConfig("lastShareTo", ""))
                ? ShareModel.ShareTo.WeixinFriend : ShareModel.ShareTo.Weixin;
        // Stays null when no type's prefix matches, and is then passed on to ShareManager as null.
        ShareModel.ShareType shareType = null;
        String transaction = resp.transaction == null ? "" : resp.transaction;
        // "ring123..." -> shareRing, "catalog..." -> shareCatalog, and so on.
        for (ShareModel.ShareType type : ShareModel.ShareType.values()) {
            // The prefix is the enum name with its first five characters removed and the rest
            // lowercased. Matching stops at the first type in declaration order, so if one prefix
            // begins another, the earlier-declared type wins.
            if (transaction.startsWith(type.name().substring("share".length()).toLowerCase())) {
                shareType = type;
                break;
            }
        }
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                ToastUtil.showToast("分享成功");
                // Only success shows a toast here; the failure branches hand their message to
                // ShareManager instead.
                ShareManager.notifyShareComplete(shareTo, shareType);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                ShareManager.notifyShareError(shareTo, shareType, "您已取消分享");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                ShareManager.notifyShareError(shareTo, shareType, "分享失败，拒绝验证");
                break;
            default:
                ShareManager.notifyShareError(shareTo, shareType, "抱歉，分享失败，" + resp.errStr);
                break;
        }
    }

    /**
     * 后台换取 access_token、openid 并取用户资料，回到主线程登录；任何一步失败都按登录失败处理
     */
    private void getTokenAndLogin(final String code) {
        // A plain thread keeps both HTTPS round trips off the main thread, and the result returns
        // through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null if any step throws, including a missing access_token or openid key,
                // and the UI step treats null as a failed login.
                CmdNewMemberThirdLogin.Request request = null;
                try {
                    // The app id, secret and code are URL-encoded so reserved characters cannot
                    // break the query string.
                    JSONObject token = httpGetJson("https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                            + Uri.encode(WXShareUtil.WX_APP_ID) + "&secret=" + Uri.encode(WX_APP_SECRET)
                            + "&code=" + Uri.encode(code) + "&grant_type=authorization_code");
                    String accessToken = token.getString("access_token");
                    String openId = token.getString("openid");
                    JSONObject user = httpGetJson("https://api.weixin.qq.com/sns/userinfo?access_token="
                            + Uri.encode(accessToken) + "&openid=" + Uri.encode(openId));
                    request = new CmdNewMemberThirdLogin.Request();
                    request.account_type = ACCOUNT_TYPE_WEIXIN;
                    request.account_id = openId;
                    request.app_id = WXShareUtil.WX_APP_ID;
                    request.access_token = accessToken;
                    // optString returns an empty string for missing profile fields, so an
                    // incomplete profile still produces a login request.
                    request.nickName = user.optString("nickname");
                    request.headImage = user.optString("headimgurl");
                    // WeChat sex: 1 male, 2 female, 0 unknown; the same codes the server takes.
                    request.gender = String.valueOf(user.optInt("sex", 0));
                    request.city = user.optString("city");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the inner Runnable can capture it.
                final CmdNewMemberThirdLogin.Request loginRequest = request;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loginRequest != null) {
                            // ThirdLogin posts the result event and finishes this activity.
                            ThirdLogin.doThirdLogin(WXEntryActivity.this, loginRequest);
                        } else {
                            ToastUtil.showToast("微信登录失败，请稍后再试");
                            EventBus.getDefault().post(new WeiXinLoginEvent(WeiXinLoginEvent.STATE_ERROR));
                            finish();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * GET 取JSON；微信返回 errcode 非0时抛出
     */
    private static JSONObject httpGetJson(String url) throws Exception {
        // Both timeouts are 10 seconds: a call can wait up to 10 s to connect, and up to 10 s for
        // each stalled read.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            // HttpURLConnection throws here for HTTP error statuses, and the caller counts that as
            // a failed login.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            // The whole body is buffered before being decoded as UTF-8, so multi-byte characters
            // split across reads stay intact.
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            // WeChat reports errors inside the JSON body, so a nonzero errcode is turned into an
            // exception; a missing errcode counts as 0.
            if (json.optInt("errcode", 0) != 0) {
                throw new Exception("weixin error " + json.optInt("errcode") + ": " + json.optString("errmsg"));
            }
            return json;
        } finally {
            // disconnect runs even when reading or parsing throws.
            conn.disconnect();
        }
    }
}
