/*
 * Drives sign-in by phone and password or through Weibo, WeChat or QQ, all sharing one progress
 * dialog. The dialog's handle is kept in progressFlag, and dissmissProgressDialog closes it on the
 * failure and cancel paths. The phone path posts CmdNewMemberLogin and stores the returned user
 * info. The QQ path logs in through the Tencent SDK, fetches the profile and passes a third-party
 * request to ThirdLogin. WeChat sends an auth request whose outcome comes back as a
 * WeiXinLoginEvent over EventBus, which is registered in onCreate and unregistered in onDestroy.
 * Weibo relies on onActivityResult forwarding results to the stored SsoHandler.
 */
package com.fenberen.ishang.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.newcmd.CmdNewMemberLogin;
import com.telmerex.net.imusic.newcmd.CmdNewMemberThirdLogin;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.event.WeiXinLoginEvent;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.share.weixin.WXShareUtil;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.JSONUtil;
import com.fenberen.ishang.util.StatusBarUtil;
import com.fenberen.ishang.util.ToastUtil;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    public final static String PHONE = "phone";
    private SsoHandler mSsoHandler;
    private View backView, registerView, forgetPwd, loginBtn;
    private View weibo , weixin , qq ;//第三方登录
    private EditText phoneEdit, pwdEdit;
    /**
     * Handle returned by the latest showProgressDialog call; each login path overwrites it, and it
     * stays null until a dialog has been shown.
     */
    private String progressFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        setTitleHidden();
        init();
        initStatusbarVisibility();
        // Registration lets onEvent receive the WeiXinLoginEvent that follows doWeixinLogin;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);
        AppUtils.onUMengEvent(this, "page_logout", "登录页面");
        CountlyHelper.recordEvent(this, "page_logout", "登录页面");
    }

    private void initStatusbarVisibility() {
        if (Build.VERSION.SDK_INT >= 19){
            View sBar = findViewById(R.id.login_statusbar_lay);
            LinearLayout.LayoutParams sLP = (LinearLayout.LayoutParams) sBar.getLayoutParams();
            sLP.height = AppUtils.getStatusBarHeight(this);
            StatusBarUtil.StatusBarDarkMode(this);
        }
    }

    private void init() {
        backView = findViewById(R.id.login_title_back);
        registerView = findViewById(R.id.login_title_register);
        forgetPwd = findViewById(R.id.login_forgetpwd);
        phoneEdit = (EditText) findViewById(R.id.login_phone);
        pwdEdit = (EditText) findViewById(R.id.login_password);
        loginBtn = findViewById(R.id.login_enter);
        weibo = findViewById(R.id.login_3_weibo);
        weixin = findViewById(R.id.login_3_weixin);
        qq = findViewById(R.id.login_3_qq);


        backView.setOnClickListener(this);
        registerView.setOnClickListener(this);
        forgetPwd.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        weibo.setOnClickListener(this);
        weixin.setOnClickListener(this);
        qq.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_title_register:
                runtoRegisterActivity();
                break;
            case R.id.login_title_back:
                finish();
                break;
            case R.id.login_enter:
                AppUtils.hideInputKeyboard(this);
                doLogin();
                break;
            case R.id.login_forgetpwd:
                runtoForgetPwdActivity();
                break;
            case R.id.login_3_weibo:
                doWeiboLogin();
                break;
            case R.id.login_3_weixin:
                doWeixinLogin();
                break;
            case R.id.login_3_qq:
                doQqLogin();
                break;
        }
    }

    private void doQqLogin(){
        final Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this) ;
        // When SSO login is not supported, only a tip toast appears and no progress dialog opens,
        // so there is nothing to close.
        boolean canLogin = mTencent.isSupportSSOLogin(this) ;
        if(!canLogin){
            ToastUtil.showToast(getResources().getString(R.string.cannot_loin_qq_tip));
        } else {
            IUiListener listener=new IUiListener() {
                @Override
                public void onComplete(Object o) {         //登陆成功
                    System.out.println("-=-=-=-=-onComplete:" + o);
                    // A successful login does not end the flow: the profile is fetched next, and
                    // the progress dialog stays open into that step.
                    getUserInfo(mTencent);
                }

                @Override
                public void onError(UiError uiError) {     //登陆错误
                    dissmissProgressDialog();
                    System.out.println("-=-=-=-=-onError:" + uiError.errorMessage);
                }

                @Override
                public void onCancel() {                   //登陆取消
                    dissmissProgressDialog();
                    System.out.println("-=-=-=-=-onCancel.");
                }
            };
            mTencent.login(this, "all", listener);
            // The dialog is shown right after login starts; its handle replaces any earlier one in
            // progressFlag.
            progressFlag = LocalDialogManager.showProgressDialog(this, "数据加载中，请稍候...");
        }
    }

    /**
     * Reads the QQ profile for the logged-in token and combines it with the token's openId, appId
     * and access token into a CmdNewMemberThirdLogin request with account_type 1. The request is
     * then handed to ThirdLogin.doThirdLogin along with this activity.
     */
    public void getUserInfo(final Tencent mTencent) {
        UserInfo userInfo = new UserInfo(this, mTencent.getQQToken());
        userInfo.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object o) {
                String jsonStr = o.toString() ;
                try {
                    final JSONObject jsonObject = JSONUtil.getJSONObject(jsonStr) ;
                    QQToken qqToken = mTencent.getQQToken();
                    String openId = qqToken.getOpenId();
                    String appId = qqToken.getAppId();
                    String token = qqToken.getAccessToken();

                    CmdNewMemberThirdLogin.Request request = new CmdNewMemberThirdLogin.Request();
                    request.account_id = openId;
                    request.access_token = token ;
                    request.app_id = appId ;
                    request.account_type = 1 ;
                    // getString throws JSONException when nickname, figureurl_qq_2 or gender is
                    // missing; that lands in the catch, which closes the dialog. city uses
                    // optString, which gives an empty string instead of throwing.
                    request.nickName = jsonObject.getString("nickname");
                    request.headImage = jsonObject.getString("figureurl_qq_2");
                    // Gender maps "男" to "1" and every other value, including an empty one, to
                    // "0".
                    request.gender = "男".equals(jsonObject.getString("gender")) ? "1" : "0";
                    request.city = jsonObject.optString("city");

                    ThirdLogin.doThirdLogin(LoginActivity.this , request);
                } catch (Exception e){
                    e.printStackTrace();
                    dissmissProgressDialog();
                }
            }

            @Override
            public void onError(UiError uiError) {
                dissmissProgressDialog();
                ToastUtil.showToast("QQ登录异常，请稍后再试");
            }

            @Override
            public void onCancel() {
                dissmissProgressDialog();
            }
        });
    }

    private void doWeixinLogin() {
        IWXAPI api = WXShareUtil.getWXAPI(getApplicationContext());
        // When WeChat is not installed, only a toast is shown and no dialog opens.
        if(api.isWXAppInstalled()) {
            progressFlag = LocalDialogManager.showProgressDialog(this, "数据加载中，请稍候...");
            WXShareUtil.registerApp(getApplicationContext());
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "6666";
            // The auth result is not returned here; it arrives later through onEvent as a
            // WeiXinLoginEvent.
            api.sendReq(req);
        } else {
            ToastUtil.showToast("无法登录微信，如果没有安装微信，请安装最新版微信后进行登录!");
        }
    }

    private void doWeiboLogin() {
        progressFlag = LocalDialogManager.showProgressDialog(this, "数据加载中，请稍候...");
        // The returned SsoHandler is kept so onActivityResult can pass the authorization result
        // back to it.
        mSsoHandler = new WeiboLogin().login(this) ;
    }

    private void doLogin() {
        String phone = phoneEdit.getText().toString();
        // Same 11-character rule as ForgetPwdActivity.
        if (phone == null || phone.length() != 11) {
            ToastUtil.showToast("请输入11位手机号码！");
            return;
        }

        String password = pwdEdit.getText().toString();
        // Only emptiness is checked, so a password made only of spaces is still sent here.
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast("请输入密码！");
            return;
        }

        CmdNewMemberLogin cmd = new CmdNewMemberLogin();
        cmd.request.phone = phone;
        cmd.request.password = password;
        AppUtils.onUMengEvent(this, "activity_logout_login", phone + "_" + "手机号码");
        CountlyHelper.recordEvent(this, "activity_logout_login", phone + "_" + "手机号码");
        progressFlag = LocalDialogManager.showProgressDialog(this, "数据加载中，请稍候...");
        NetworkManager.getInstance().connector(LoginActivity.this, cmd, new QuietHandler(this) {
            @Override
            protected void networkEnd(Object cmdObj) {
                dissmissProgressDialog();
                CmdNewMemberLogin cmd = (CmdNewMemberLogin)cmdObj;
                // The response result becomes the session user that onActivityResult later checks
                // through isLogin.
                UserInfoManager.getInstance().setUserInfo(cmd.response.result);
                ToastUtil.showToast("登录成功！");
                finish();
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                dissmissProgressDialog();
                ToastUtil.showToast(resInfo == null ? "登录失败！" : resInfo);
            }
        });
    }

    ////关闭登陆页面的等待框
    private void dissmissProgressDialog(){
        // The null check covers calls made before any dialog was shown, such as onDestroy right
        // after an immediate back press.
        if(progressFlag != null)
            LocalDialogManager.closeDialog(progressFlag);
    }

    private void runtoForgetPwdActivity() {
        Intent intent = new Intent(this, ForgetPwdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
        String phone = phoneEdit.getText().toString();
        if(!TextUtils.isEmpty(phone)){
            // Read by ForgetPwdActivity.init to prefill its phone field.
            intent.putExtra("phone", phone);
        }
        startActivity(intent);
    }

    private void runtoRegisterActivity() {
        Intent intent = new Intent(this, RegisterActivity.class);
        String phone = phoneEdit.getText().toString();
        if(!TextUtils.isEmpty(phone)){
            intent.putExtra("phone", phone);
        }
        // Request code 1001 is not tested in onActivityResult; whether this screen finishes on
        // return depends on isLogin or on result code 1002.
        startActivityForResult(intent, 1001);
        AppUtils.onUMengEvent(this, "activity_logout_register", "登录页面_" + "点击注册");
        CountlyHelper.recordEvent(this, "activity_logout_register", "登录页面_" + "点击注册");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dissmissProgressDialog();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded first, whatever the request code, so a Weibo authorization in progress
        // receives every activity result.
        if(mSsoHandler != null){
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data) ;
        }

        // Request code 999 triggers onBackPressed, and the login check below still runs
        // afterwards.
        if(requestCode == 999){
            onBackPressed();
        }

        // Finishes when UserInfoManager now reports a login from any path, or when the returned
        // result code is 1002; otherwise the screen stays open.
        if(UserInfoManager.getInstance().isLogin() || resultCode == 1002){
            Log.i("isLogin" , "login");
            finish();
        } else {
            Log.i("isLogin" , "logout");
        }
    }

    //微信登陆回调
    public void onEvent(WeiXinLoginEvent event){
        System.out.println("===>>>WeiXinLoginEvent :" + event.state);
        // States -1 and -2 only close the dialog, and state 1 finishes the screen; any other state
        // is ignored and leaves the dialog open.
        if(event.state == -1 || event.state == -2){
            dissmissProgressDialog();
        } else if(event.state == 1){
            finish();
        }
    }
}
