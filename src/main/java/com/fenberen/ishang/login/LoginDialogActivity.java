/*
 * Shows a dialog-styled login chooser that starts Weibo, WeChat or QQ sign-in, or hands off to the
 * phone login or registration screen. Every button click goes through onClick. The phone, register
 * and cancel buttons finish this screen, and the WeChat path finishes after sending its auth
 * request. The Weibo and QQ paths keep the screen open until their SDK callbacks arrive. QQ runs
 * in two steps, login and then a profile fetch, and passes the token and profile to
 * ThirdLogin.doThirdLogin; the login paths share the progress dialog key in progressFlag, which
 * hiddenProgress closes and finish also calls.
 */
package com.fenberen.ishang.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.net.imusic.newcmd.CmdNewMemberThirdLogin;
import com.fenberen.ishang.R;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.share.weixin.WXShareUtil;
import com.fenberen.ishang.util.JSONUtil;
import com.fenberen.ishang.util.ToastUtil;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class LoginDialogActivity extends FragmentActivity implements View.OnClickListener
{
    private ImageView close;
    /**
     * Set only when the Weibo button is clicked and null until then, so onActivityResult forwards
     * results to it only after a Weibo login has started here.
     */
    private SsoHandler mSsoHandler;
    private RelativeLayout main;
    private LinearLayout progress;
    private ImageView progressBar;
    private TextView progressTxt;
    /**
     * Key returned by LocalDialogManager.showProgressDialog for the last progress dialog opened
     * here; it is null until one is shown, and hiddenProgress uses it to close that dialog.
     */
    private String progressFlag;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login);
        // The full-screen window flag is applied only on API 19 and above.
        if(Build.VERSION.SDK_INT>=19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setTheme(R.style.Transparent);
        // Touches outside the window do not finish it, so the screen closes only through its
        // buttons, a login path or the system back action.
        setFinishOnTouchOutside(false);
        initView();
    }
    
    private void initView()
    {
        Button wb = (Button) findViewById(R.id.weibo_login);
        Button wx = (Button) findViewById(R.id.weixin_login);
        Button qq = (Button)findViewById(R.id.qq_login);
        Button phone = (Button) findViewById(R.id.phone_login);
        TextView register = (TextView) findViewById(R.id.register);
        progress = (LinearLayout) findViewById(R.id.login_progress);
        progressBar = (ImageView) findViewById(R.id.login_progress_bar);
        progressTxt = (TextView) findViewById(R.id.login_progress_msg);
        close = (ImageView) findViewById(R.id.login_dialog_cancel);
        main = (RelativeLayout) findViewById(R.id.login_dialog_main);
        wb.setOnClickListener(this);
        wx.setOnClickListener(this);
        qq.setOnClickListener(this);
        phone.setOnClickListener(this);
        register.setOnClickListener(this);
        close.setOnClickListener(this);
        // Entry animations for the dialog body and the close button start as soon as the views are
        // bound.
        main.startAnimation(AnimationUtils.loadAnimation(this,R.anim.default_dialog_main_in));
        close.startAnimation(AnimationUtils.loadAnimation(this,R.anim.default_dialog_close_btn_in));
    }
    
    @Override
    public void onClick(View v)
    {
        // One Intent is built up front; only the phone-login and register cases use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.weibo_login:
                // The returned handler is kept so that the Weibo result arriving in
                // onActivityResult can be passed back to it.
                mSsoHandler = new WeiboLogin().login(this);
                break;
            case R.id.weixin_login: // 微信登录
                doWeixinLogin(this);
                break;
            case R.id.qq_login: // qq登录
                doQqLogin();
                break;
            case R.id.phone_login: // 手机号登陆
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.register: // 注册
                intent.setClass(this, RegisterActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.login_dialog_cancel:
                finish();
                break;
        }
    }
    
    /**
     * 微信登陆
     */
    private void doWeixinLogin(Activity activity)
    {
        IWXAPI api = WXShareUtil.getWXAPI(activity);
        // If the WeChat app is not installed, only a toast is shown and the screen stays open.
        if(api.isWXAppInstalled()){
            progressFlag = LocalDialogManager.showProgressDialog(this, "数据加载中，请稍候...");
            WXShareUtil.registerApp(activity);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "6666";
            api.sendReq(req);
            // The screen finishes right after the request is sent, and the overridden finish also
            // closes the progress dialog opened above, so the auth reply is handled outside this
            // screen.
            finish();
        }else{
            ToastUtil.showToast("无法登录微信，如果没有安装微信，请安装最新版微信后进行登录!");
        }
    }
    
    /**
     * QQ登陆
     */
    private void doQqLogin()
    {
        final Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",this);
        boolean canLogin = mTencent.isSupportSSOLogin(this);
        // If SSO login is not supported, a tip is shown and no login is attempted.
        if(!canLogin){
            ToastUtil.showToast(getResources().getString(R.string.cannot_loin_qq_tip));
        }else{
            IUiListener listener = new IUiListener() {
                @Override
                public void onComplete(Object o)
                {
                    System.out.println("-=-=-=-=-onComplete.");
                    // Login succeeded, so the profile is fetched with the token mTencent now
                    // holds; the progress dialog stays up until that second call answers.
                    getUserInfo(mTencent);
                } 
                @Override
                public void onError(UiError uiError)
                {
                    hiddenProgress();
                    System.out.println("-=-=-=-=-onError:" + uiError.errorMessage);
                } 
                @Override
                public void onCancel()
                {
                    hiddenProgress();
                    System.out.println("-=-=-=-=-onCancel.");
                } 
            };  
            mTencent.login(this,"all",listener);
            // The progress dialog is shown after the login call is issued and is closed by the
            // error or cancel callbacks here, or by the user-info callbacks.
            progressFlag =  LocalDialogManager.showProgressDialog(this, "数据加载中，请稍候...");
        }
    }
    
    /**
     * Second QQ step: reads the profile with the token from a completed login, then builds a
     * third-party login request from the token's open id, app id and access token plus the
     * profile's nickname, avatar URL, gender and city.
     */
    public void getUserInfo(final Tencent mTencent)
    {
        UserInfo userInfo = new UserInfo(this,mTencent.getQQToken());
        userInfo.getUserInfo(new IUiListener()
        {
            @Override
            public void onComplete(Object o)
            {
                hiddenProgress();
                String jsonStr = o.toString();
                try {
                    JSONObject jsonObject = JSONUtil.getJSONObject(jsonStr);
                    QQToken qqToken = mTencent.getQQToken();
                    String openId = qqToken.getOpenId();
                    String appId = qqToken.getAppId();
                    String token = qqToken.getAccessToken();
                    CmdNewMemberThirdLogin.Request request = new CmdNewMemberThirdLogin.Request();
                    request.account_id = openId;
                    request.access_token = token;
                    request.app_id = appId;
                    request.account_type = 1;
                    // getString throws when a key is missing, which jumps to the catch below so no
                    // login request is sent; city uses optString and becomes an empty string if
                    // absent.
                    request.nickName = jsonObject.getString("nickname");
                    request.headImage = jsonObject.getString("figureurl_qq_2");
                    // Gender "男" maps to "1"; any other value, including an empty one, maps to
                    // "0".
                    request.gender = "男".equals(jsonObject.getString("gender"))?"1":"0";
                    request.city = jsonObject.optString("city");
                    ThirdLogin.doThirdLogin(LoginDialogActivity.this, request);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onError(UiError uiError)
            {
                hiddenProgress();
                ToastUtil.showToast("QQ登录异常，请稍后再试");
            }
            
            @Override
            public void onCancel()
            {
                hiddenProgress();
            }
        });
    }
    
    /**
     * The null check covers calls made before any dialog was shown, for example when the close
     * button finishes the screen straight away.
     */
    public void hiddenProgress() {
        if(progressFlag!=null) {
            LocalDialogManager.closeDialog(progressFlag);
        }
    }
    
    @Override
    public void finish()
    {
        super.finish();
        // Zero animation ids turn off the exit transition, so the dialog-styled window disappears
        // without animating.
        overridePendingTransition(0,0);
        hiddenProgress();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 微博登录
        if (mSsoHandler != null) {
            // Reached only after a Weibo login was started here, since mSsoHandler is set only
            // then; the handler receives the raw request code, result code and data.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
