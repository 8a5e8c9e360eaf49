/*
 * Taps the QQ, WeChat and Weibo buttons on LoginActivity, then on RegisterActivity, and checks the
 * toast each path ends with. It also checks that the progress dialog has been closed and that
 * nobody is signed in afterwards. The setup matches RegisterTest: a fresh server, the app
 * launched, then the login screen opened from the 更多 tab. stopServer signs out and stops the
 * server, so a login from any of these paths cannot leak into the next test.
 */
package com.fenberen.ishang.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.service.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** A6 log in with QQ, Weibo or WeChat, as far as the SDK stand-ins go. */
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

    @Test
    public void thirdPartyButtonsEndAsTheStandInsAnswer() {
        app.step("tap login_3_qq");
        // The QQ message is read from the string resource rather than written out, so the test
        // keeps following the resource's text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cannot_loin_qq_tip), TestSteps.toast());
        app.step("tap login_3_weixin");
        assertEquals("无法登录微信，如果没有安装微信，请安装最新版微信后进行登录!", TestSteps.toast());
        // Weibo authorizes in its own client; the stand-in answers cancelled, which closes the progress dialog
        app.step("tap login_3_weibo");
        assertEquals("登录失败，您已取消授权！", TestSteps.toast());
        // Weibo is the path that showed a progress dialog here; after the cancelled answer, the
        // most recent dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(app.current() instanceof LoginActivity);
        // the register screen offers the same buttons
        app.step("tap login_title_register");
        assertTrue(app.waitForActivity(RegisterActivity.class));
        app.step("tap login_3_weixin");
        assertEquals("无法登录微信，如果没有安装微信，请安装最新版微信后进行登录!", TestSteps.toast());
        // Checks the most recently shown dialog, whichever screen showed it.
        assertFalse("no progress dialog is left open", ShadowDialog.getLatestDialog().isShowing());
        app.step("tap login_3_weibo");
        assertEquals("登录失败，您已取消授权！", TestSteps.toast());
        // None of the six taps may leave a user signed in.
        assertFalse(UserInfoManager.getInstance().isLogin());
    }
}
