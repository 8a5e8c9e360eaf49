/*
 * Dialog-style screen that links a phone number to an account signed in through a third-party
 * login. The third-party type and id come from the user info JSON passed as the "userinfo" intent
 * extra. The user first requests an SMS code, which disables the send button and, on success,
 * starts the timer handler's 60-second countdown. The confirm button then sends phone, code, type
 * and id in a bind request. On success the phone is written into the parsed UserInfo, that object
 * is stored in UserInfoManager, and the screen closes without a transition animation.
 */
package com.fenberen.ishang.login;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetSmsVerifycode;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.newcmd.CmdBindThirdPhone;
import com.fenberen.ishang.R;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.GetNewSms;
import com.fenberen.ishang.util.JSONUtil;
import com.fenberen.ishang.util.ToastUtil;

/**
 * 第三方登录后没有绑定手机的用户
 *
 */

public class BindPhoneActivity extends FragmentActivity implements View.OnClickListener {

    private RelativeLayout main;
    private ImageView close;
    private EditText phoneEdit;
    private EditText verifEdit;
    private Button sendVerifCode;
    private Button sureBtn;

    private LinearLayout progress;
    private ImageView progressBar;
    private TextView progressTxt;
    private String progressFlag;

    private UserInfo userinfo;
    private int account_type;
    private String account_id;

    private LinearLayout bg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_bingphone);
        // Touches outside the window do not close the screen.
        setFinishOnTouchOutside(false);
        // Views and click listeners are set up after the intent extra is parsed.
        String jsonString = getIntent().getStringExtra("userinfo");
        if (jsonString != null) {
            userinfo = new UserInfo();
            userinfo.fromJSON(JSONUtil.getJSONObject(jsonString));
        } else {
            finish();
        }

        // If userinfo was never set, the field reads throw into the catch, which closes the
        // screen. finish() does not return from onCreate, so initView still runs afterwards.
        try {
            account_type = userinfo.thirdAccountType;
            account_id = userinfo.thirdAccountId;
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        initView();
    }

    private void initView() {
        main = (RelativeLayout) findViewById(R.id.bind_dialog_main);
        close = (ImageView) findViewById(R.id.bind_dialog_cancel);
        phoneEdit = (EditText) findViewById(R.id.bind_phone);
        verifEdit = (EditText) findViewById(R.id.bind_verif);
        sendVerifCode = (Button) findViewById(R.id.bind_phone_send);
        sureBtn = (Button) findViewById(R.id.bind_enter);
        progress = (LinearLayout) findViewById(R.id.bind_progress);
        progressBar = (ImageView) findViewById(R.id.bind_progress_bar);
        progressTxt = (TextView) findViewById(R.id.bind_progress_msg);
        bg = (LinearLayout) findViewById(R.id.background);

        close.setOnClickListener(this);
        sendVerifCode.setOnClickListener(this);
        sureBtn.setOnClickListener(this);

        // Type 4 plays the entrance animations at once with the background shown. Every other type
        // hides the background and plays them through showDialogTask 300 ms later.
        if(account_type == 4){
            main.startAnimation(AnimationUtils.loadAnimation(this, R.anim.default_dialog_main_in));
            close.startAnimation(AnimationUtils.loadAnimation(this, R.anim.default_dialog_close_btn_in));
        }else {
            bg.setVisibility(View.GONE);

            // new Handler() binds to the looper of the calling thread, which here is the main
            // thread running onCreate.
            new Handler().postDelayed(showDialogTask, 300);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_phone_send:
                doSendVerifCode();
                break;
            case R.id.bind_enter:
                doSure();
                break;
            case R.id.bind_dialog_cancel:
                finish();
                break;
        }
    }

    /**
     * Reveals the background and starts the same entrance animations used for type 4.
     */
    Runnable showDialogTask = new Runnable() {
        @Override
        public void run() {
            bg.setVisibility(View.VISIBLE);
            main.startAnimation(AnimationUtils.loadAnimation(BindPhoneActivity.this, R.anim.default_dialog_main_in));
            close.startAnimation(AnimationUtils.loadAnimation(BindPhoneActivity.this, R.anim.default_dialog_close_btn_in));
        }
    };

    private void doSendVerifCode() {
        /* 获取验证码 */
        final String phone = phoneEdit.getText().toString();
        // Requires exactly 11 characters without checking for digits; e.g. a 10- or 12-character
        // entry gets the toast and no request is sent.
        if (phone == null || phone.length() != 11) {
            ToastUtil.showToast("请输入11位手机号码！");
            return;
        }
        CmdGetSmsVerifycode cmd = new CmdGetSmsVerifycode();
        cmd.request.phone = phone;
        cmd.request.flag = 3;
        progressFlag = LocalDialogManager.showProgressDialog(this, "数据加载中，请稍候...");
        // Stays disabled for the whole request. The error path re-enables it, while the success
        // path leaves it disabled until the countdown in timer reaches zero.
        sendVerifCode.setEnabled(false);
        NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {
            @Override
            protected void networkEnd(Object rev) {
                LocalDialogManager.closeDialog(progressFlag);
                timer.sendEmptyMessage(1);
                ToastUtil.showToast("验证码已发送，请注意查收.");
                // Hands the verification code field to GetNewSms's SMS observer once the code has
                // been sent.
                new GetNewSms().doSmsObserver(context, verifEdit);
            }

            @Override
            protected void networkError(Object req, String errId, String errInfo) {
                LocalDialogManager.closeDialog(progressFlag);
                sendVerifCode.setEnabled(true);
                ToastUtil.showToast(errInfo == null ? "请求错误，请重试" : errInfo);
            }
        });
    }

    private void doSure() {
        AppUtils.hideInputKeyboard(this);
        final String phone = phoneEdit.getText().toString();
        // Repeats the send-code rule, so a bind request never goes out with a number that is not
        // 11 characters long.
        if (phone == null || phone.length() != 11) {
            ToastUtil.showToast("请输入11位手机号码！");
            return;
        }
        final String verifCode = verifEdit.getText().toString();
        // Accepts any code of 4 or more characters.
        if (verifCode == null || verifCode.length() < 4) {
            ToastUtil.showToast("请输入验证码！");
            return;
        }
        // The returned key is what closeDialog needs to dismiss this dialog in either callback.
        progressFlag = LocalDialogManager.showProgressDialog(this, "数据加载中，请稍候...");

        CmdBindThirdPhone cmd = new CmdBindThirdPhone();
        cmd.request.phone = phone;
        cmd.request.vcode = verifCode;
        cmd.request.account_type = account_type;
        cmd.request.account_id = account_id;

        // Uses the application context for both the request and its handler, unlike the send-code
        // request, which uses the activity.
        NetworkManager.getInstance().connector(getApplicationContext(), cmd, new QuietHandler(getApplicationContext()) {
            @Override
            protected void networkEnd(Object rev) {
                LocalDialogManager.closeDialog(progressFlag);
                ToastUtil.showToast("绑定成功！");
                // Only the mobile field changes; the rest is the object parsed in onCreate, which
                // then becomes the stored user info.
                userinfo.mobile = phone;
                UserInfoManager.getInstance().setUserInfo(userinfo);
                finish(); // 绑定成功
            }

            @Override
            protected void networkError(Object req, String errId, String errInfo) {
                LocalDialogManager.closeDialog(progressFlag);
                ToastUtil.showToast(errInfo == null ? "请求错误，请重试" : errInfo);
            }
        });
    }


    /**
     * Inline progress panel, separate from LocalDialogManager. The progress bar's background must
     * be an AnimationDrawable, or the cast throws ClassCastException.
     */
    public void showProgress(CharSequence text) {
        progress.setVisibility(View.VISIBLE);
        ((AnimationDrawable) progressBar.getBackground()).start();
        progressTxt.setText(text);
    }

    public void hiddenProgress() {
        progress.setVisibility(View.GONE);
        progressBar.clearAnimation();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Applies to every finish path, including close, bind success and the exits in onCreate.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown messages so that no delayed tick updates the send button after
        // the activity is destroyed.
        timer.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Main-looper countdown driven by messages with what == 1. The first tick turns 60 into 59 and
     * shows "59秒后重新获取", and each later tick, one second apart, lowers the count by one. The tick
     * that finds 0 resets it to 60, restores the text and re-enables the button, about 60 seconds
     * after the first tick.
     */
    final Handler timer = new Handler(Looper.getMainLooper()) {
        // Kept inside the handler, so it persists across countdowns and returns to 60 only when a
        // countdown completes.
        private int seconds = 60;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (seconds == 0) {
                        seconds = 60;
                        sendVerifCode.setText("发送验证码");
                        sendVerifCode.setEnabled(true);
                    } else if (seconds > 0 && seconds <= 60) {
                        seconds--;
                        sendVerifCode.setText(seconds + "秒后重新获取");
                        this.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
