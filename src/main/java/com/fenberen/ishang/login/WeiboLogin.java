/*
 * Signs a user in with a Sina Weibo account and hands the result to ThirdLogin. login(Activity)
 * reuses a stored access token if it is still valid; otherwise it starts SSO authorization, and
 * AuthDialogListener parses the token that comes back. On either path the private login(token)
 * saves the token and asks UsersAPI for the user's profile. mListener then turns that profile into
 * a CmdNewMemberThirdLogin request with account type 2. The activity passed to login(Activity) is
 * kept in a field and used by every later callback, so that method must run first.
 */
package com.fenberen.ishang.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.net.imusic.newcmd.CmdNewMemberThirdLogin;
import com.fenberen.ishang.event.WeiXinLoginEvent;
import com.fenberen.ishang.share.weibo.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博登录
 */
public class WeiboLogin {
    /**
     * ===========================================
     * 1、APP_KEY 微博开放平台分配的应用唯一标识。
     * 2、REDIRECT_URL 授权成功后的回调页面。
     * 3、SCOPE 申请的权限范围。
     */
    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String REDIRECT_URL = "http://www.sina.com/";
    public static final String SCOPE = "statuses_to_me_read,follow_app_official_microblog,invitation_write";

    /**
     * 获取用户信息的API
     */
    private static final int READ_USER = 0;
    /**
     * 通过个性化域名获取用户资料
     */
    private static final int READ_USER_BY_DOMAIN = READ_USER + 1;
    /**
     * 批量获取用户的粉丝数、关注数、微博数
     */
    private static final int READ_USER_COUNT = READ_USER_BY_DOMAIN + 1;

    /**
     * Weibo Open API server 地址。
     */
    protected static final String API_SERVER = "https://api.weibo.com/2";

    private static final String API_BASE_URL = API_SERVER + "/users";

    /**
     * Maps the READ_USER ids to endpoint URLs built from API_BASE_URL; it is filled once by the
     * static block when the class loads.
     */
    private static final SparseArray<String> sAPIList = new SparseArray<String>();

    /**
     * Holds the token from the last stored read or authorization; mListener later reads its uid
     * and token string when it builds the login request.
     */
    Oauth2AccessToken mAccessToken;
    /**
     * 微博授权对象
     */
    public SsoHandler mSsoHandler;
    AuthInfo authInfo;
    String TAG = "WeiboLogin";
    Activity activity;

    /**
     * Returns null when a stored valid token was used directly, and returns the SsoHandler when
     * authorization had to start.
     */
    public SsoHandler login(Activity activity) {
        this.activity = activity;
        mAccessToken = AccessTokenKeeper.readAccessToken(activity);
        if (mAccessToken != null && mAccessToken.isSessionValid()) {
            login(mAccessToken);
            return null;
        } else {
            authInfo = new AuthInfo(activity, APP_KEY, REDIRECT_URL, SCOPE);
            mSsoHandler = new SsoHandler(activity, authInfo);
            mSsoHandler.authorize(new AuthDialogListener(activity));
            return mSsoHandler;
        }
    }

    /**
     * 登录结果回调
     */
    class AuthDialogListener implements WeiboAuthListener {
        private Activity activity;

        public AuthDialogListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onComplete(Bundle values) {
            // If the parsed token is not session-valid, the bundle's code value is shown in a
            // toast and no login happens.
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                login(mAccessToken);
            } else {
                String code = values.getString("code");
                AppUtils.showToast(activity, "授权失败,返回码[" + code + "]");
            }
        }

        @Override
        public void onCancel() {
            AppUtils.showToast(activity, "登录失败，您已取消授权！");
            // Only cancellation posts a WeiXinLoginEvent, with value -1; an authorization
            // exception just shows a toast.
            EventBus.getDefault().post(new WeiXinLoginEvent(-1));
        }

        @Override
        public void onWeiboException(WeiboException e) {
            AppUtils.showToast(activity, "登录失败,授权异常：" + e.getMessage());
        }
    }

    /**
     * The parameter shadows the field of the same name. The token is saved first so the next
     * login(Activity) can skip authorization. The uid must be decimal digits, or parseLong throws
     * NumberFormatException.
     */
    private void login(Oauth2AccessToken mAccessToken) {
        AccessTokenKeeper.writeAccessToken(activity, mAccessToken);
        UsersAPI usersAPI = new UsersAPI(activity, APP_KEY, mAccessToken);
        long uid = Long.parseLong(mAccessToken.getUid());
        usersAPI.show(uid, mListener);
    }

    public RequestListener mListener = new RequestListener() {

        @Override
        public void onComplete(String response) {
            // An empty response is dropped silently: no request is sent and no error is shown.
            if (!TextUtils.isEmpty(response)) {
                try {
                    new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                User user = User.parse(response);
                CmdNewMemberThirdLogin.Request request = new CmdNewMemberThirdLogin.Request();
                // Account id and token come from the mAccessToken field, not from the profile;
                // type 2 selects the case 2 label in ThirdLogin's analytics record.
                request.account_id = mAccessToken.getUid();
                request.access_token = mAccessToken.getToken();
                request.account_type = 2;
                request.headImage = user.profile_image_url;
                request.nickName = user.screen_name;
                // Only the exact value "m" maps to "1"; any other gender value, including null,
                // becomes "0".
                request.gender = "m".equals(user.gender) ? "1" : "0";
                request.city = user.location;
                ThirdLogin.doThirdLogin(activity, request);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Log.e(TAG, e.getMessage());
            Toast.makeText(activity, "获取用户信息错误", Toast.LENGTH_SHORT).show();
        }
    };
    static {
        // add users apis
        sAPIList.put(READ_USER, API_BASE_URL + "/show.json");
        sAPIList.put(READ_USER_BY_DOMAIN, API_BASE_URL + "/domain_show.json");
        sAPIList.put(READ_USER_COUNT, API_BASE_URL + "/counts.json");

    }
}
