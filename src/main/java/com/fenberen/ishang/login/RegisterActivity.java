/*
 * Phone-number registration screen: requesting an SMS code disables the send button and starts a
 * 60-second countdown, then phone, code and password are submitted to the register command. A
 * successful registration stores the returned user info and moves to CompleteInfoActivity. The
 * screen also offers Weibo, WeChat and QQ sign-in, and QQ uses the same two-step login and profile
 * fetch as the login dialog. progressFlag holds the key of the current progress dialog, which
 * every network and login path shares and dissmissProgressDialog closes. The timer handler owns
 * the countdown state and is cleared in onDestroy, and different result codes are set depending on
 * which path ends the screen.
 */
package com.fenberen.ishang.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetSmsVerifycode;
import com.telmerex.net.imusic.newcmd.CmdNewMemberRegister;
import com.telmerex.net.imusic.newcmd.CmdNewMemberThirdLogin;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.share.weixin.WXShareUtil;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.GetNewSms;
import com.fenberen.ishang.util.JSONUtil;
import com.fenberen.ishang.util.StatusBarUtil;
import com.fenberen.ishang.util.ToastUtil;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener
{
    private View backView;
    private View nextView;
    private View weibo;
    private View weixin;
    private View qq;
    private TextView sendVerifCode;
    private EditText verifEdit;
    private EditText pwdEdit;
    private EditText phoneEdit;
    private Context mContext;
    /**
     * Key of the last progress dialog shown; it is null until the first one and is closed through
     * dissmissProgressDialog.
     */
    private String progressFlag;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_register);
        setTitleHidden();
        mContext = this;
        init();
        initStatusbarVisibility();
    }
    
    private void initStatusbarVisibility()
    {
        // Only on KitKat and up, the placeholder view at the top is sized to the status bar height
        // and the status bar is switched to dark mode.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            View sBar = findViewById(R.id.login_statusbar_lay);
            LinearLayout.LayoutParams sLP = (LinearLayout.LayoutParams) sBar.getLayoutParams();
            sLP.height = AppUtils.getStatusBarHeight(this);
            StatusBarUtil.StatusBarDarkMode(this);
        }
    }
    
    private void init()
    {
        backView = findViewById(R.id.login_title_back);
        verifEdit = (EditText) findViewById(R.id.login_verif);
        phoneEdit = (EditText) findViewById(R.id.login_phone);
        pwdEdit = (EditText) findViewById(R.id.login_password);
        sendVerifCode = (TextView) findViewById(R.id.login_phone_send);
        nextView = findViewById(R.id.login_title_next);
        weibo = findViewById(R.id.login_3_weibo);
        weixin = findViewById(R.id.login_3_weixin);
        qq = findViewById(R.id.login_3_qq);
        backView.setOnClickListener(this);
        sendVerifCode.setOnClickListener(this);
        nextView.setOnClickListener(this);
        weibo.setOnClickListener(this);
        weixin.setOnClickListener(this);
        qq.setOnClickListener(this);
        // INVISIBLE rather than GONE, so the share area is hidden but still takes up its space in
        // the layout.
        findViewById(R.id.share_content).setVisibility(View.INVISIBLE);
        // 获取手机号
        String phone = getIntent().getStringExtra("phone");
        // Prefills the phone field only when the caller passed a non-empty "phone" extra.
        if(!TextUtils.isEmpty(phone)){
            phoneEdit.setText(phone);
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.login_title_back: // back
                finish();
                break;
            case R.id.login_title_next: // next
                doNext();
                break;
            case R.id.login_phone_send: // 发送验证码
                doSendVerifCode();
                break;
            case R.id.login_3_weibo: // 微博
                doWeiboLogin();
                break;
            case R.id.login_3_weixin: // 微信
                doWeixinLogin();
                break;
            case R.id.login_3_qq: // qq
                doQqLogin();
                break;
        }
    }
    
    private void doSendVerifCode()
    {
        String phone = phoneEdit.getText().toString();
        // Only input of exactly 11 characters is sent; any other length, including empty, shows
        // the toast in the else branch.
        if(phone!=null && phone.length()==11){
            progressFlag = LocalDialogManager.showProgressDialog(this, "数据加载中，请稍候...");
            CmdGetSmsVerifycode cmd =new CmdGetSmsVerifycode();
            cmd.request.flag = 1;
            cmd.request.phone = phone;
            // The send button stays disabled while the request runs; on success the countdown
            // takes it over, and on error it is turned back on.
            sendVerifCode.setEnabled(false);
            NetworkManager.getInstance().connector(this,cmd,new QuietHandler(this) {
                @Override
                protected void networkEnd(Object cmdObj)
                {
                    dissmissProgressDialog();
                    // Message 1 starts the countdown in timer, which re-enables the button when
                    // the countdown runs out.
                    timer.sendEmptyMessage(1);
                    ToastUtil.showToast("验证码已发送，请注意查收.");
                    new GetNewSms().doSmsObserver(context,verifEdit);
                }
                @Override
                protected void networkError(Object cmdObj, String resCode, String resInfo)
                {
                    dissmissProgressDialog();
                    sendVerifCode.setEnabled(true);
                    // Shows the server message when there is one, otherwise a generic retry text.
                    ToastUtil.showToast(resInfo==null?"请求错误，请重试":resInfo);
                }
            });
        }else{
            ToastUtil.showToast("请输入11位手机号码！");
        }
    }
    
    /**
     * QQ登陆
     */
    private void doQqLogin()
    {
        // Same QQ flow as the login dialog: check SSO support, log in with scope "all", then fetch
        // the profile in getUserInfo on success.
        final Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",this);
        boolean canLogin = mTencent.isSupportSSOLogin(this);
        if(!canLogin){
            ToastUtil.showToast(getResources().getString(R.string.cannot_loin_qq_tip));
        }else{
            IUiListener listener = new IUiListener() {
                @Override
                public void onComplete(Object o)
                {
                    System.out.println("-=-=-=-=-onComplete.");
                    getUserInfo(mTencent);
                } 
                @Override
                public void onError(UiError uiError)
                {
                    dissmissProgressDialog();
                    System.out.println("-=-=-=-=-onError:" + uiError.errorMessage);
                } 
                @Override
                public void onCancel()
                {
                    dissmissProgressDialog();
                    System.out.println("-=-=-=-=-onCancel.");
                } 
            };  
            mTencent.login(this,"all",listener);
            // Shown after the login call is issued; closed by the error or cancel callbacks here,
            // or by the user-info callbacks.
            progressFlag = LocalDialogManager.showProgressDialog(this, "数据加载中，请稍候...");
        }
    }
    
    /**
     * Second QQ step: fetches the profile and sends a third-party login built from the token's
     * open id, app id and access token plus nickname and avatar URL; unlike the login dialog, no
     * gender or city is set.
     */
    public void getUserInfo(final Tencent mTencent)
    {
        UserInfo userInfo = new UserInfo(this,mTencent.getQQToken());
        userInfo.getUserInfo(new IUiListener()
        {
            @Override
            public void onComplete(Object o)
            {
                dissmissProgressDialog();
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
                    // getString throws if nickname or figureurl_qq_2 is missing; the catch below
                    // then only prints the trace, and ThirdLogin is never called.
                    request.nickName = jsonObject.getString("nickname");
                    request.headImage = jsonObject.getString("figureurl_qq_2");
                    ThirdLogin.doThirdLogin(RegisterActivity.this, request);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onError(UiError uiError)
            {
                dissmissProgressDialog();
                ToastUtil.showToast("QQ登录异常，请稍后再试");
            }
            
            @Override
            public void onCancel()
            {
                dissmissProgressDialog();
            }
        });
    }
    
    private void doWeixinLogin()
    {
        IWXAPI api = WXShareUtil.getWXAPI(this);
        if(api.isWXAppInstalled()){
            progressFlag =  LocalDialogManager.showProgressDialog(this, "数据加载中，请稍候...");
            WXShareUtil.registerApp(this);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "6666";
            api.sendReq(req);
            // Result 1002 is set before finishing, so the caller receives this code when the
            // WeChat path ends the screen.
            setResult(1002);
            finish();
        }else{
            ToastUtil.showToast("无法登录微信，如果没有安装微信，请安装最新版微信后进行登录!");
        }
    }
    
    private void doWeiboLogin()
    {
        new WeiboLogin().login(this);
    }
    
    /**
     * Main-thread handler driving the resend countdown. Its own seconds field starts at 60, and
     * each message 1 counts down one second and posts the next tick 1000 ms later. The message
     * that arrives after seconds reaches 0 resets it to 60 and restores the button.
     */
    final Handler timer = new Handler(Looper.getMainLooper()) {
        private int seconds = 60;
        
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case 1:
                    // Trace: the first message turns 60 into 59 and shows "59秒后重新获取"; after 60
                    // messages seconds is 0 with "0秒后重新获取", and the 61st message, about 60 seconds
                    // after the first, restores "发送验证码" and re-enables the button.
                    if (seconds == 0) {
                        seconds=60;
                        sendVerifCode.setText("发送验证码");
                        sendVerifCode.setEnabled(true);
                    } else {
                        if (seconds <= 60 && seconds > 0) {
                            seconds--;
                            sendVerifCode.setText(seconds + "秒后重新获取");
                            sendEmptyMessageDelayed(1, 1000);
                        }
                    }
                    break;
            }
        }
    };
    
    /**
     * Checks run in order: a phone of exactly 11 characters, a code of at least 4 characters, then
     * a non-empty password. The first failing check shows its toast and nothing is sent; for
     * example, a 10-digit phone shows the 11-digit toast even when the other fields are empty.
     */
    private void doNext()
    {
        final String phone = phoneEdit.getText().toString();
        if(phone!=null && phone.length()==11){
            String verifCode = verifEdit.getText().toString();
            if(verifCode!=null && verifCode.length()>=4){
                String password = pwdEdit.getText().toString();
                if(TextUtils.isEmpty(password)){
                    ToastUtil.showToast("请输入密码！");
                }else{
                    CmdNewMemberRegister cmd = new CmdNewMemberRegister();
                    cmd.request.phone = phone;
                    cmd.request.verifycode = verifCode;
                    cmd.request.password = password;
                    progressFlag = LocalDialogManager.showProgressDialog(this, "数据加载中，请稍候...");
                    NetworkManager.getInstance().connector(this, cmd,new QuietHandler(this) {
                        @Override
                        protected void networkEnd(Object cmdObj)
                        {
                            dissmissProgressDialog();
                            CmdNewMemberRegister cmd = (CmdNewMemberRegister)cmdObj;
                            ToastUtil.showToast("注册成功！");
                            // Stores the register response's result as the current user info
                            // before leaving for the profile screen.
                            UserInfoManager.getInstance().setUserInfo(cmd.response.result);
                            runtoCompleteInfoActivity();
                        }
                        @Override
                        protected void networkError(Object cmdObj, String resCode, String resInfo)
                        {
                            dissmissProgressDialog();
                            ToastUtil.showToast(resInfo==null?"请求错误，请重试":resInfo);
                        }
                    });
                }
            }else{
                ToastUtil.showToast("请输入验证码！");
            }
        }else{
            ToastUtil.showToast("请输入11位手机号码！");
        }
    }
    
    /**
     * 完善资料页面
     */
    public void runtoCompleteInfoActivity() {
        Intent intent = new Intent(RegisterActivity.this, CompleteInfoActivity.class);
        // The profile screen starts as a new task with request code 999, and this screen then sets
        // result 1000 and finishes immediately.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, 999);
        Intent i = new Intent();
        setResult(1000,i);
        finish();
    }
    
    /**
     * Closes the dialog keyed by progressFlag and does nothing before any dialog has been shown.
     */
    private void dissmissProgressDialog() {
        if(progressFlag!=null) {
            LocalDialogManager.closeDialog(progressFlag);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request 999, the profile screen, is handled here: it sets result 1000 and finishes.
        if (requestCode == 999) {
            Intent intent = new Intent();
            setResult(1000,intent);
            finish();
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        setResult(1001);
        // Drops pending countdown ticks so the handler stops updating views once the activity is
        // gone, then closes any progress dialog still open.
        timer.removeCallbacksAndMessages(null);
        dissmissProgressDialog();
    }
}
