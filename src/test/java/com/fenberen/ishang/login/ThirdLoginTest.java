package com.fenberen.ishang.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.newcmd.CmdGetNewMemberInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** A6 log in with QQ, Weibo or WeChat, as far as the SDK stand-ins go; A10 bind a phone to such an account. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {

    private StandInServer server;
    private AppDriver app;

    @Before
    public void openLogin() throws Exception {
        server = AppDriver.startServer();
        app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
        app.step("tap 更多");
        app.step("tap more_logout");
        assertTrue(app.waitForActivity(LoginActivity.class));
    }

    @After
    public void stopServer() {
        TestSteps.signOut();
        server.stop();
    }

    /** The Weibo SDK's answers to WeiboLogin: a token from the authorization, then the user's profile. */
    private void weiboAnswers(String uid) {
        WeiboLogin weibo = new WeiboLogin();
        weibo.activity = app.current();
        Bundle values = new Bundle();
        values.putString("uid", uid);
        values.putString("access_token", "token" + uid);
        values.putString("expires_in", "3600");
        weibo.mAccessToken = Oauth2AccessToken.parseAccessToken(values);
        weibo.mListener.onComplete("{\"screen_name\":\"微博网友\",\"gender\":\"f\",\"location\":\"杭州\"}");
    }

    @Test
    public void thirdPartyButtonsEndAsTheStandInsAnswer() {
        app.step("tap login_3_qq");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cannot_loin_qq_tip), TestSteps.toast());
        app.step("tap login_3_weixin");
        assertEquals("无法登录微信，如果没有安装微信，请安装最新版微信后进行登录!", TestSteps.toast());
        // Weibo authorizes in its own client; the stand-in answers cancelled, which closes the progress dialog
        app.step("tap login_3_weibo");
        assertEquals("登录失败，您已取消授权！", TestSteps.toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(app.current() instanceof LoginActivity);
        // the register screen offers the same buttons
        app.step("tap login_title_register");
        assertTrue(app.waitForActivity(RegisterActivity.class));
        app.step("tap login_3_weixin");
        assertEquals("无法登录微信，如果没有安装微信，请安装最新版微信后进行登录!", TestSteps.toast());
        assertFalse("no progress dialog is left open", ShadowDialog.getLatestDialog().isShowing());
        app.step("tap login_3_weibo");
        assertEquals("登录失败，您已取消授权！", TestSteps.toast());
        assertFalse(UserInfoManager.getInstance().isLogin());
    }

    @Test
    public void weiboAnswerLogsInThroughTheServer() {
        weiboAnswers("5550001");
        assertTrue("login closes", app.waitForActivity(MainActivity.class));
        UserInfo user = UserInfoManager.getInstance().getUserInfo();
        assertTrue(UserInfoManager.getInstance().isLogin());
        assertEquals(2, user.thirdAccountType);
        assertEquals("5550001", user.thirdAccountId);
        CmdGetNewMemberInfo me = (CmdGetNewMemberInfo) TestSteps.send(new CmdGetNewMemberInfo());
        assertEquals("微博网友", me.response.result.nickName);
        assertEquals(1, me.response.thirdBindFlag.xinlangFlag);
        assertEquals(0, me.response.thirdBindFlag.phoneFlag);
    }

    @Test
    public void bindAPhoneToTheWeiboAccount() {
        weiboAnswers("5550002");
        assertTrue(app.waitForActivity(MainActivity.class));
        ActivityFuncManager.runtoBindPhone(app.current()); // as the colour-ring entries do for an account without a phone
        assertTrue(app.waitForActivity(BindPhoneActivity.class));
        app.waitFor(500); // the form shows 300 ms after the screen

        app.step("type bind_phone 13600000001");
        app.step("tap bind_phone_send");
        app.waitFor(1000);
        assertEquals("验证码已发送，请注意查收.", TestSteps.toast());
        app.step("type bind_verif " + server.lastSmsCode("13600000001"));
        app.step("tap bind_enter");

        assertTrue(app.waitForActivity(MainActivity.class));
        assertEquals("绑定成功！", TestSteps.toast());
        assertEquals("13600000001", UserInfoManager.getInstance().getUserInfo().mobile);
        CmdGetNewMemberInfo me = (CmdGetNewMemberInfo) TestSteps.send(new CmdGetNewMemberInfo());
        assertEquals("13600000001", me.response.result.mobile);
        assertEquals(1, me.response.thirdBindFlag.phoneFlag);
    }

    @Test
    public void bindRefusesATakenPhoneAndAMissingCode() {
        TestSteps.register(server, "13600000002", "secret2");
        weiboAnswers("5550003");
        assertTrue(app.waitForActivity(MainActivity.class));
        ActivityFuncManager.runtoBindPhone(app.current());
        assertTrue(app.waitForActivity(BindPhoneActivity.class));
        app.waitFor(500); // the form shows 300 ms after the screen

        app.step("tap bind_phone_send");
        assertEquals("请输入11位手机号码！", TestSteps.toast());
        app.step("type bind_phone 13600000002");
        app.step("tap bind_phone_send");
        app.waitFor(1000);
        assertEquals("该手机号已绑定其他账号", TestSteps.toast());
        app.step("tap bind_enter");
        assertEquals("请输入验证码！", TestSteps.toast());
        assertTrue(app.current() instanceof BindPhoneActivity);
        assertTrue(UserInfoManager.getInstance().getUserInfo().mobile.isEmpty());
    }
}
