/*
 * Covers registration with its profile step and the forgotten-password reset, all starting from
 * LoginActivity, which openLogin reaches through the 更多 tab. Verification codes come from
 * server.lastSmsCode after the get-code tap. State is checked through toasts, UserInfoManager and
 * CmdGetNewMemberInfo. The register, profile and reset screens reuse the login_* view ids for
 * other fields: on CompleteInfoActivity, login_phone shows the nickname, login_verif the sex and
 * login_password the birthday. A step's id therefore has to be read against the screen that is
 * current when it runs.
 */
package com.fenberen.ishang.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.userinfo.SexSelectActivity;
import com.telmerex.net.imusic.newcmd.CmdGetNewMemberInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** A8 register and complete the profile, A9 reset the password: from the login screen of the 更多 tab. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private StandInServer server;
    private AppDriver app;

    @Before
    public void openLogin() throws Exception {
        server = AppDriver.startServer();
        app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
        app.step("tap 更多");
        app.step("tap more_logout");
        // Every test starts on the login screen with nobody signed in.
        assertTrue(app.waitForActivity(LoginActivity.class));
    }

    @After
    public void stopServer() {
        TestSteps.signOut();
        server.stop();
    }

    private String text(int id) {
        // Reads the view in the current activity only; EditText is a TextView, so input fields
        // work too.
        return ((TextView) app.current().findViewById(id)).getText().toString();
    }

    @Test
    public void registerAndCompleteTheProfile() {
        // Kept so the test can later check that the login screen finishes by itself.
        Activity login = app.current();
        app.step("type login_phone 13700000001");
        app.step("tap login_title_register");
        assertTrue(app.waitForActivity(RegisterActivity.class));
        Activity register = app.current();
        // The phone typed on the login screen is passed on to the register screen.
        assertEquals("13700000001", text(R.id.login_phone));
        app.step("tap login_phone_send");
        app.waitFor(1000);
        assertEquals("验证码已发送，请注意查收.", TestSteps.toast());
        app.step("type login_verif " + server.lastSmsCode("13700000001"));
        app.step("type login_password secret1");
        app.step("tap login_title_next");

        assertTrue(app.waitForActivity(CompleteInfoActivity.class));
        assertEquals("注册成功！", TestSteps.toast());
        assertTrue(UserInfoManager.getInstance().isLogin());
        // waitUntil polls login::isFinishing, because the login screen closes some time after
        // registration succeeds rather than at once.
        assertTrue("the login screen closes once the user is logged in", TestSteps.waitUntil(app, login::isFinishing));
        Activity complete = app.current();

        app.step("tap login_phone_send"); // random nickname from the server
        app.waitFor(1000);
        // On this screen the login_phone view holds the nickname fetched by the previous tap.
        String nick = text(R.id.login_phone);
        assertFalse(nick.isEmpty());
        // On the profile screen login_verif opens the sex picker.
        app.step("tap login_verif");
        assertTrue(app.waitForActivity(SexSelectActivity.class));
        Activity sex = app.current();
        app.step("tap 萝莉");
        // The title bar's right button confirms the choice and finishes the picker, which sends
        // the chosen sex back to the profile screen.
        app.step("tap base_title_btn_right");
        app.waitFor(1000);
        assertTrue(sex.isFinishing());
        // Read through the saved profile activity rather than app.current(), so the check holds
        // however long the finishing picker stays current.
        assertEquals("萝莉", ((EditText) complete.findViewById(R.id.login_verif)).getText().toString());
        app.step("tap login_password");
        // login_password opens the birthday picker, and birth_ok accepts the date it offers, which
        // gives 1990-1-1.
        app.step("tap birth_ok");
        assertEquals("1990-1-1", text(R.id.login_password));
        app.step("tap login_enter");

        assertTrue(app.waitForActivity(MainActivity.class));
        assertEquals(nick, UserInfoManager.getInstance().getUserInfo().nickName);
        // The server's copy of the profile must match everything chosen on screen.
        CmdGetNewMemberInfo me = (CmdGetNewMemberInfo) TestSteps.send(new CmdGetNewMemberInfo());
        assertEquals("13700000001", me.response.result.mobile);
        assertEquals(nick, me.response.result.nickName);
        assertEquals("1990-1-1", me.response.result.birthday);
        assertEquals("萝莉", me.response.result.sex);
    }

    @Test
    public void registerRefusesWithoutTheRightCode() {
        // Registers 13700000002 beforehand, so the "already registered" path is reached when that
        // number asks for a code.
        TestSteps.register(server, "13700000002", "secret2");
        app.step("tap login_title_register");
        assertTrue(app.waitForActivity(RegisterActivity.class));

        // No phone has been typed, so the app refuses the request on the device.
        app.step("tap login_phone_send");
        assertEquals("请输入11位手机号码！", TestSteps.toast());
        // a phone that has an account gets no code
        app.step("type login_phone 13700000002");
        app.step("tap login_phone_send");
        app.waitFor(1000);
        assertEquals("该手机号已注册", TestSteps.toast());
        // No code was sent, so no countdown started and the button stays enabled.
        assertTrue(app.current().findViewById(R.id.login_phone_send).isEnabled());

        app.step("type login_phone 13700000003");
        app.step("type login_password secret3");
        app.step("tap login_title_next");
        assertEquals("请输入验证码！", TestSteps.toast());
        app.step("tap login_phone_send");
        app.waitFor(1000);
        assertFalse("counting down", app.current().findViewById(R.id.login_phone_send).isEnabled());
        String code = server.lastSmsCode("13700000003");
        // Same choice as in the quick-login test: a code that is certain to differ from the issued
        // one.
        app.step("type login_verif " + (code.equals("000000") ? "111111" : "000000"));
        app.step("tap login_title_next");
        app.waitFor(1000);
        assertEquals("验证码错误或已过期", TestSteps.toast());
        assertTrue(app.current() instanceof RegisterActivity);
        assertFalse(UserInfoManager.getInstance().isLogin());
    }

    @Test
    public void resetThePasswordThenLogInWithIt() {
        TestSteps.register(server, "13700000004", "oldpwd4");
        app.step("type login_phone 13700000004");
        app.step("tap login_forgetpwd");
        assertTrue(app.waitForActivity(ForgetPwdActivity.class));
        assertEquals("13700000004", text(R.id.login_phone));
        app.step("tap login_phone_send");
        app.waitFor(1000);
        assertEquals("验证码已发送，请注意查收.", TestSteps.toast());
        app.step("type login_verif " + server.lastSmsCode("13700000004"));
        app.step("type login_password newpwd4");
        app.step("tap login_enter");

        assertTrue(app.waitForActivity(LoginActivity.class));
        assertEquals("密码修改成功！", TestSteps.toast());
        // The server rejects the old password after the reset.
        app.step("type login_password oldpwd4");
        app.step("tap login_enter");
        app.waitFor(1000);
        assertEquals("密码错误", TestSteps.toast());
        app.step("type login_password newpwd4");
        app.step("tap login_enter");
        assertTrue(app.waitForActivity(MainActivity.class));
        assertTrue(UserInfoManager.getInstance().isLogin());
    }

    @Test
    public void resetRefusesAnUnknownPhoneAndABlankPassword() {
        // 13700000005 was never registered, so the server will not send a reset code to it.
        app.step("tap login_forgetpwd");
        assertTrue(app.waitForActivity(ForgetPwdActivity.class));
        app.step("type login_phone 13700000005");
        app.step("tap login_phone_send");
        app.waitFor(1000);
        assertEquals("该手机号尚未注册", TestSteps.toast());

        TestSteps.register(server, "13700000006", "oldpwd6");
        app.step("type login_phone 13700000006");
        app.step("tap login_phone_send");
        app.waitFor(1000);
        app.step("type login_verif " + server.lastSmsCode("13700000006"));
        // The typed password is only spaces, and the screen has to treat it as no password at all.
        app.step("type login_password    ");
        app.step("tap login_enter");
        assertEquals("请输入密码！", TestSteps.toast());
        assertTrue(app.current() instanceof ForgetPwdActivity);
    }
}
