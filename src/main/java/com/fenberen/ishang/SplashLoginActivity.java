/*
 * Offers guest, WeChat, Weibo, QQ and phone sign-in from one screen, and moves to MainActivity
 * once a user is known. The QQ and Weibo paths each fetch the user's profile through the
 * provider's SDK, fill a CmdNewMemberThirdLogin request and hand it to doThirdLogin. doThirdLogin
 * posts the request through NetworkManager and stores the returned UserInfo in UserInfoManager.
 * The WeChat path only sends an authorization request; a listener registered in onCreate moves on
 * when UserInfoManager reports a non-null user. Weibo SSO depends on onActivityResult forwarding
 * results to the SsoHandler before its auth listener runs.
 */
package com.fenberen.ishang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.newcmd.CmdNewMemberThirdLogin;
import com.fenberen.ishang.login.LoginActivity;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.share.weibo.AccessTokenKeeper;
import com.fenberen.ishang.share.weixin.WXShareUtil;
import com.fenberen.ishang.util.JSONUtil;
import com.fenberen.ishang.util.ToastUtil;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Serves as the click listener for all five login buttons, wired up through
 * findViewAndSetListener.
 */
public class SplashLoginActivity extends BaseActivity implements View.OnClickListener{
    /** 微博 Web 授权类，提供登陆等功能  */
    private SsoHandler mSsoHandler;
    /** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能  */
    Oauth2AccessToken mAccessToken;

    /** 授权信息 */
    AuthInfo authInfo;

    /**
     * Log tag used when the Weibo profile request fails.
     */
    String TAG = "WeiboLogin";


    private static final String APP_KEY      = "YOUR_WEIBO_APP_KEY";
    private static final String REDIRECT_URL = "http://www.sina.com/";
    public static final String SCOPE = "statuses_to_me_read,follow_app_official_microblog,invitation_write"; // 授权范围
    /**
     * Set to true only by doQQLogin. It is cleared by the QQ profile callbacks, by a successful
     * doThirdLogin and by onActivityResult.
     */
    private boolean isLogining;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleHidden();
        setContentView(R.layout.activity_splash_login);
        findViewAndSetListener(R.id.btn_visitor_login);
        findViewAndSetListener(R.id.btn_weixin_login);
        findViewAndSetListener(R.id.btn_sina_login);
        findViewAndSetListener(R.id.btn_qq_login);
        findViewAndSetListener(R.id.btn_phone_login);
        // When any code sets a non-null user in UserInfoManager, this hides progress, opens the
        // main screen and then removes itself from the singleton.
        onUserInfoChangeListener = new UserInfoManager.OnUserInfoChangeListener() {
            @Override
            public void change(UserInfo userInfo) {
                if (userInfo!=null)
                {
                    hiddenProgress();
                    gotoMainActivity();
                    UserInfoManager.getInstance().removeUserInfoChangeListener(onUserInfoChangeListener);
                    finish();
                }
            }
        };
        UserInfoManager.getInstance().setOnUserInfoChangeListener(onUserInfoChangeListener);

    }

    /**
     * Kept in a field so that the same instance passed to setOnUserInfoChangeListener can be
     * removed later.
     */
    private UserInfoManager.OnUserInfoChangeListener onUserInfoChangeListener;
    private void findViewAndSetListener(int id)
    {
        findViewById(id).setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Ignores every button while a login is in flight. Only the QQ path raises the flag, so
        // Weibo and WeChat taps are not blocked by their own attempts.
        if (isLogining) return;
        switch (v.getId()) {

            //游客登录
            case R.id.btn_visitor_login:
                gotoMainActivity();
                break;

            //微信登录
            case R.id.btn_weixin_login:
                doWeixinLogin();
                break;

            //微博登录
            case R.id.btn_sina_login:
                doWeiboLogin();
                break;

            //qq登录
            case R.id.btn_qq_login:
                doQQLogin();
                break;

            //手机登录
            case R.id.btn_phone_login:
                doPhoneLogin();
                break;
        }
    }

    /**
     * 前往主页
     */
    private void gotoMainActivity()
    {
        Intent mainIntent = new Intent(SplashLoginActivity.this, MainActivity.class);
        // Passes on any data URI this screen was started with, so it still reaches MainActivity.
        mainIntent.setData(getIntent().getData());
        startActivity(mainIntent);
        finish();
    }

    /**
     * 手机登录
     */
    private void doPhoneLogin(){
        // Does not finish this screen, so pressing back in LoginActivity returns here.
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * 微信登录
     */
    private void doWeixinLogin() {
        // The failure branch below hides this progress. On success nothing in this method hides
        // it; that is left to the user-info listener from onCreate.
        showProgress("正在使用微信登录...");
        IWXAPI api = WXShareUtil.getWXAPI(getApplicationContext());
        if (api.isWXAppInstalled())
        {
            WXShareUtil.registerApp(getApplicationContext());
            SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo asks for access to profile data, not only the user's identity.
            req.scope = "snsapi_userinfo";
            req.state = "9999";
            //第三方向微信终端发送一个SendAuth.Req消息结构
            api.sendReq(req);

        }else{
            hiddenProgress();
            ToastUtil.showToast("无法登录微信，如果没有安装微信，请安装最新版微信后进行登录!");
        }

    }

    /**
     * 登录qq
     */
    private void doQQLogin() {
        isLogining = true;
        showProgress("正在使用QQ登录...");
        // Creates a new Tencent instance for each tap. The listener captures it, so the profile
        // request uses the token from this same login.
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",this);
        // Without SSO support, progress and the flag are reset at once and no login starts.
        boolean canLogin = mTencent.isSupportSSOLogin(this);
        if (!canLogin) {
            hiddenProgress();
            isLogining = false;
            ToastUtil.showToast(getResources().getString(R.string.cannot_loin_qq_tip));
        }else{
            IUiListener listener = new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    // Login only leaves the token inside mTencent. getQQUserInfo turns it into the
                    // server login request.
                    getQQUserInfo(mTencent);
                }

                @Override
                public void onError(UiError uiError) {
                    System.out.println("===>>>onError uiErrot:" + uiError.errorMessage);
                    hiddenProgress();
                }

                @Override
                public void onCancel() {
                    System.out.println("===>>>onCancel");
                    hiddenProgress();
                }
            };
            mTencent.login(this, "all", listener);
        }
    }

    public void getQQUserInfo(final Tencent mTencent) {
        com.tencent.connect.UserInfo userInfo = new com.tencent.connect.UserInfo(this, mTencent.getQQToken());
        userInfo.getUserInfo(new IUiListener() {

            @Override
            public void onComplete(Object o) {
                String str = o.toString();
                try {
                    // The profile arrives as an object whose toString is JSON. nickname,
                    // figureurl_qq_2 and gender are read with getString, which throws if a key is
                    // missing and sends control to the catch block.
                    JSONObject jsonObject = JSONUtil.getJSONObject(str);
                    QQToken qqToken = mTencent.getQQToken();
                    String openId = qqToken.getOpenId();// 这是登陆用的id
                    String clientId = qqToken.getAppId();// 这是登陆用的appid
                    String token = qqToken.getAccessToken();
                    CmdNewMemberThirdLogin.Request request=new CmdNewMemberThirdLogin.Request();
                    request.account_id=openId;
                    request.access_token=token;
                    request.app_id=clientId;
                    // Type 1 is used for QQ here and 2 for Weibo in mListener. doThirdLogin copies
                    // this value into the stored UserInfo.
                    request.account_type=1;
                    request.nickName=jsonObject.getString("nickname");
                    request.headImage=jsonObject.getString("figureurl_qq_2");
                    String gender = jsonObject.getString("gender");
                    // Gender becomes "1" only for the male string; any other value, including a
                    // missing match, yields "0".
                    if("男".equals(gender)) {
                        request.gender="1";
                    }else {
                        request.gender="0";
                    }
                    // Uses optString, so a missing city does not abort the login.
                    request.city=jsonObject.optString("city");
                    doThirdLogin(request);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
            @Override
            public void onError(UiError uiError) {
                hiddenProgress();
                ToastUtil.showToast("QQ登录异常，请稍后再试");
                isLogining = false;
            }

            @Override
            public void onCancel() {
                hiddenProgress();
                isLogining = false;
            }
        });
    }

    /**
     * 微博登录
     */
    private void doWeiboLogin(){
        showProgress("正在使用微博登录...");

        // 读取上次已保存好的 AccessToken 等信息
        mAccessToken = AccessTokenKeeper.readAccessToken(this);
        // A saved, unexpired token skips the SSO dialog and goes straight to the profile request.
        if (mAccessToken != null && mAccessToken.isSessionValid()) {
            login(mAccessToken);
        } else {
            authInfo=new AuthInfo(this, APP_KEY, REDIRECT_URL, SCOPE);
            mSsoHandler = new SsoHandler(this, authInfo);
            // The result comes back through onActivityResult, which forwards it to mSsoHandler;
            // that in turn calls AuthDialogListener.
            mSsoHandler.authorize(new AuthDialogListener(this));
        }
    }


    private void login(Oauth2AccessToken mAccessToken) {
        // 保存 Token
        AccessTokenKeeper.writeAccessToken(SplashLoginActivity.this, mAccessToken);

        // 调用 Weibo API
        UsersAPI usersAPI=new UsersAPI(SplashLoginActivity.this,APP_KEY,mAccessToken);
        // UsersAPI.show takes a numeric id, so the uid string is parsed. A non-numeric uid would
        // throw NumberFormatException here.
        long uid = Long.parseLong(mAccessToken.getUid());
        // The reply goes to mListener, which builds the server login request.
        usersAPI.show(uid, mListener);
    }

    /** 微博认证授权回调类 */
    class AuthDialogListener implements WeiboAuthListener {
        private Activity activity;
        public AuthDialogListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onComplete(Bundle values) {
            // Replaces the field so that mListener later reads the uid and token from the newly
            // authorised session.
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
               login(mAccessToken);
            } else {
                // The bundle's "code" value is put into the toast. When the key is absent, string
                // concatenation shows it as null, e.g. 授权失败,返回码[null].
                String code = values.getString("code");
                AppUtils.showToast(activity, "授权失败,返回码[" + code + "]");
            }
        }
        @Override
        public void onCancel() {
            hiddenProgress();
            AppUtils.showToast(activity, "登录失败，您已取消授权！");
        }
        @Override
        public void onWeiboException(WeiboException e) {
            hiddenProgress();
            AppUtils.showToast(activity,"登录失败,授权异常：" + e.getMessage());
        }
    }

    /** 微博 OpenAPI 回调接口。 */
    public  RequestListener mListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            // Only a non-empty response is parsed. Weibo gender "m" maps to "1" and anything else
            // to "0", the same convention as the QQ path.
            if (!TextUtils.isEmpty(response)) {
                User user= User.parse(response);
                CmdNewMemberThirdLogin.Request request=new CmdNewMemberThirdLogin.Request();
                // The uid and token come from mAccessToken, which was set either from storage in
                // doWeiboLogin or by AuthDialogListener.
                request.account_id=mAccessToken.getUid();
                request.access_token=mAccessToken.getToken();
                request.account_type=2;
                request.headImage=user.profile_image_url;
                request.nickName=user.screen_name;
                request.gender=  "m".equals(user.gender) ? "1" : "0";
                request.city=user.location;
                doThirdLogin(request);
            }
        }
        @Override
        public void onWeiboException(WeiboException e) {
            Log.e(TAG, e.getMessage());
            Toast.makeText(SplashLoginActivity.this, "获取用户信息错误", Toast.LENGTH_SHORT).show();
        }
    };

    private void doThirdLogin(CmdNewMemberThirdLogin.Request request) {
        CmdNewMemberThirdLogin cmd=new CmdNewMemberThirdLogin();
        cmd.request=request;
        NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {
            @Override
            protected void networkEnd(Object cmdObj) {
                isLogining = false;
                hiddenProgress();
                CmdNewMemberThirdLogin cmd = (CmdNewMemberThirdLogin) cmdObj;
                ToastUtil.showToast("登录成功");
                UserInfo userInfo = cmd.response.result;
                userInfo.thirdAccountId = cmd.request.account_id;
                userInfo.thirdAccountType = cmd.request.account_type;
                UserInfoManager.getInstance().setUserInfo(userInfo);
                gotoMainActivity();
            }

            @Override
            protected void networkError(Object cmd, String resCode, String resInfo) {
                Log.d("NetworkHandler", "network error:" + resCode + " resInfo:" + resInfo);
                hiddenProgress();
                // Shows the server's resInfo text to the user.
                ToastUtil.showToast(resInfo);
            }
        });
    }


    /**
     * 当 SSO 授权 Activity 退出时，该函数被调用。
     *
     * @see {@link Activity#onActivityResult}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must run first so that a Weibo SSO result reaches AuthDialogListener. mSsoHandler is
        // null unless the Weibo authorize path ran.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }if (requestCode == 999) {
            onBackPressed();
        }
        // Every result clears the progress and the isLogining flag, whichever login path started
        // it.
        hiddenProgress();
        isLogining = false;
        // Goes to MainActivity when UserInfoManager already reports a login, or when the result
        // code is 1002.
        if (UserInfoManager.getInstance().isLogin()||resultCode== 1002) {
            //登录成功
            gotoMainActivity();
        }

    }



}
