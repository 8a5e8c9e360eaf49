/*
 * Lets a user reset a forgotten password by phone: the number can arrive prefilled from the
 * launching Intent, a verification code is requested through NetworkManager, and the new password
 * is then submitted with the phone and code. Requesting a code disables the send label. On success
 * the timer Handler counts down once a second on the main looper and then re-enables the label; on
 * failure the label is re-enabled at once. onDestroy clears the timer's queued messages, so no
 * countdown tick touches the views after the activity is gone.
 */
package com.fenberen.ishang.login;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetSmsVerifycode;
import com.telmerex.net.imusic.newcmd.CmdNewMemberUpdatePwd;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.GetNewSms;
import com.fenberen.ishang.util.StatusBarUtil;
import com.fenberen.ishang.util.ToastUtil;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
    private View backView;
    private EditText verifEdit, phoneEdit , pwdEdit;
    private TextView sendVerifCode;
    private Button sureBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_forgetpwd);
        setTitleHidden();
        // init runs first so phoneEdit is bound before setPhoneNum writes to it; because
        // setPhoneNum runs later, a "mobile" extra longer than one character replaces any "phone"
        // extra that init already put in the field.
        init();
        initStatusbarVisibility();
        setTitleName();
        setPhoneNum();
    }

    private void setPhoneNum(){
        String mobile = getIntent().getStringExtra("mobile");
        if(mobile != null && mobile.length() > 1) {
            phoneEdit.setText(mobile);
            // Moves the cursor to the end of the prefilled number, for example to index 11 for an
            // 11-digit number.
            phoneEdit.setSelection(mobile.length());
        }
    }

    private void setTitleName() {
        String title = getIntent().getStringExtra("title");
        if(title != null){
            ((TextView)findViewById(R.id.login_title_text)).setText(title);
        }
    }
    private void initStatusbarVisibility() {
        // From API 19 the status-bar placeholder view is given the real status-bar height and the
        // dark status-bar mode is applied; below that level the placeholder keeps its layout
        // height.
        if (Build.VERSION.SDK_INT >= 19){
            View sBar = findViewById(R.id.login_statusbar_lay);
            LinearLayout.LayoutParams sLP = (LinearLayout.LayoutParams) sBar.getLayoutParams();
            sLP.height = AppUtils.getStatusBarHeight(this);
            StatusBarUtil.StatusBarDarkMode(this);
        }
    }

    private void init() {
        backView = findViewById(R.id.login_title_back);
        verifEdit = (EditText) findViewById(R.id.login_verif);
        phoneEdit = (EditText) findViewById(R.id.login_phone);
        pwdEdit = (EditText) findViewById(R.id.login_password);
        sendVerifCode = (TextView) findViewById(R.id.login_phone_send);
        sureBtn = (Button) findViewById(R.id.login_enter);

        backView.setOnClickListener(this);
        sendVerifCode.setOnClickListener(this);
        sureBtn.setOnClickListener(this);

        // LoginActivity puts this extra only when its own phone field is non-empty.
        String phone = getIntent().getStringExtra("phone");
        if(!TextUtils.isEmpty(phone)){
            phoneEdit.setText(phone);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_title_back:
                finish();
                break;
            case R.id.login_phone_send:
                doSendVerifCode();
                break;
            case R.id.login_enter:
                doSure();
                break;
        }
    }

    private void doSendVerifCode() {
        String phone = phoneEdit.getText().toString();
        // Only the length is checked, so any 11-character text passes, whether or not it is all
        // digits.
        if (phone == null || phone.length() != 11) {
            ToastUtil.showToast("请输入11位手机号码！");
            return;
        }

        CmdGetSmsVerifycode cmd = new CmdGetSmsVerifycode();
        cmd.request.phone = phone;
        cmd.request.flag = 2;
        showProgress("数据加载中，请稍等...");
        // Disabled before the request so further taps cannot send again; networkError re-enables
        // it, while on success the timer re-enables it at the end of the countdown.
        sendVerifCode.setEnabled(false);
        NetworkManager.getInstance().connector(this, cmd, new QuietHandler(ForgetPwdActivity.this) {
            @Override
            protected void networkEnd(Object cmdObj) {
                hiddenProgress();
                // Message 1 starts the countdown that the timer shows on sendVerifCode.
                timer.sendEmptyMessage(1);
                ToastUtil.showToast("验证码已发送，请注意查收.");
                new GetNewSms().doSmsObserver(context,verifEdit);
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                hiddenProgress();
                sendVerifCode.setEnabled(true);
                ToastUtil.showToast(resInfo == null ? "请求错误，请重试" : resInfo);
            }
        });
    }


    private void doSure() {
        String phone = phoneEdit.getText().toString();
        if (phone == null || phone.length() != 11) {
            ToastUtil.showToast("请输入11位手机号码！");
            return;
        }

        String verifCode = verifEdit.getText().toString();
        // A code shorter than four characters is rejected; there is no upper bound.
        if (verifCode == null || verifCode.length() < 4) {
            ToastUtil.showToast("请输入验证码！");
            return;
        }

        String password = pwdEdit.getText().toString();
        // The trim check also rejects passwords made only of spaces, such as "   ".
        if (TextUtils.isEmpty(password) || "".equals(password.trim())) {
            ToastUtil.showToast("请输入密码！");
            return;
        }

        final CmdNewMemberUpdatePwd cmd = new CmdNewMemberUpdatePwd();
        cmd.request.phone = phone;
        cmd.request.verifycode = verifCode;
        cmd.request.newpwd = password;
        showProgress("数据加载中，请稍等...");
        NetworkManager.getInstance().connector(ForgetPwdActivity.this, cmd, new QuietHandler(this) {
            @Override
            protected void networkEnd(Object cmdObj) {
                ToastUtil.showToast("密码修改成功！");
                finish();
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                hiddenProgress();
                ToastUtil.showToast(resInfo == null ? "请求错误，请重试" : resInfo);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops pending delayed ticks so the timer stops rescheduling itself and never updates
        // sendVerifCode after destruction.
        timer.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 计时器
     */
    final Handler timer = new Handler(Looper.getMainLooper()) {
        // Shared across sends and counts down from 60; it returns to 60 only when it reaches zero.
        private int seconds = 60;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Trace: the first message turns 60 into 59 and reschedules itself. After the
                    // sixtieth message the label shows 0. The sixty-first message finds zero,
                    // restores the label text, re-enables it and stops rescheduling, about 60
                    // seconds after the send.
                    if (seconds == 0) {
                        seconds = 60;
                        sendVerifCode.setText("发送验证码");
                        sendVerifCode.setEnabled(true);
                    } else if (seconds > 0 && seconds <= 60) {
                        seconds -= 1;
                        sendVerifCode.setText(seconds + "秒后重新获取");
                        this.sendEmptyMessageDelayed(1, 1 * 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
