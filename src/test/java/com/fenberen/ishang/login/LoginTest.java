/*
 * Drives the 更多 tab's phone-and-password login and its logout through AppDriver text steps, and
 * checks each result in three places: the toast, the UserInfoManager singleton, and a
 * CmdGetNewMemberInfo round trip to the server. Every test gets a fresh server and app in
 * startApp. stopServer signs out after every test, because UserInfoManager outlives a single test
 * and a user left signed in would change what the next test sees. The label of the more_logout
 * button is the visible sign of login state: it shows one text when nobody is signed in and
 * another after login.
 */
package com.fenberen.ishang.login;

import com.fenberen.ishang.TestSteps;
import com.telmerex.net.imusic.newcmd.CmdGetNewMemberInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.service.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** A5 log in with phone and password, A11 log out, from the 更多 tab. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * A new server per test, started in startApp and stopped in stopServer.
     */
    private StandInServer server;
    private AppDriver app;

    @Before
    public void startApp() throws Exception {
        // The server is started before the app is launched.
        server = AppDriver.startServer();
        app = new AppDriver().launch();
        // waitForActivity returns a boolean, so asserting it stops the test at once if the main
        // screen never appears.
        assertTrue(app.waitForActivity(MainActivity.class));
        app.step("tap 更多");
    }

    @After
    public void stopServer() {
        TestSteps.signOut(); // nobody signed in for the next test
        server.stop();
    }

    /**
     * Reads the label of more_logout on whatever activity is current, so it only works while the
     * 更多 tab is showing; a view that is not a TextView would throw ClassCastException.
     */
    private String moreButton() {
        return ((TextView) app.current().findViewById(R.id.more_logout)).getText().toString();
    }

    @Test
    public void logInWithPhoneAndPassword() {
        // Creates the account directly with the server, so this test covers only login and not
        // registration.
        TestSteps.register(server, "13900000001", "secret1");
        assertEquals("手机快速登录", moreButton());
        app.step("tap more_logout");
        assertTrue(app.waitForActivity(LoginActivity.class));
        app.step("type login_phone 13900000001");
        app.step("type login_password secret1");
        app.step("tap login_enter");

        // The first argument is only the message shown when the assertion fails.
        assertTrue("login closes", app.waitForActivity(MainActivity.class));
        assertEquals("登录成功！", TestSteps.toast());
        assertTrue(UserInfoManager.getInstance().isLogin());
        assertEquals("13900000001", UserInfoManager.getInstance().getUserInfo().mobile);
        assertEquals("注销登录", moreButton());
        // Checks the server's session as well as the app's own state: a member-info request
        // answered with this mobile means the server knows who is signed in.
        assertEquals("13900000001", ((CmdGetNewMemberInfo) TestSteps.send(new CmdGetNewMemberInfo())).response.result.mobile);
    }

    @Test
    public void loginRefusesWhatTheCodeRefuses() {
        TestSteps.register(server, "13900000002", "secret2");
        app.step("tap more_logout");
        assertTrue(app.waitForActivity(LoginActivity.class));

        // an empty or short phone is refused before any request
        app.step("tap login_enter");
        // Nothing has been typed yet, so this is the empty-phone case, refused on the device.
        assertEquals("请输入11位手机号码！", TestSteps.toast());
        app.step("type login_phone 1390000");
        app.step("tap login_enter");
        assertEquals("请输入11位手机号码！", TestSteps.toast());
        // a password is required
        app.step("type login_phone 13900000002");
        app.step("tap login_enter");
        assertEquals("请输入密码！", TestSteps.toast());
        // a wrong password shows the server's message and leaves the screen open
        app.step("type login_password wrong22");
        app.step("tap login_enter");
        // A server answer takes longer than the local checks above, so the test waits 1500 ms
        // before reading the toast, while local refusals are read straight after the tap.
        app.waitFor(1500);
        assertEquals("密码错误", TestSteps.toast());
        assertTrue(app.current() instanceof LoginActivity);
        assertFalse(UserInfoManager.getInstance().isLogin());
        // an unknown phone too
        app.step("type login_phone 13900000009");
        app.step("tap login_enter");
        app.waitFor(1500);
        assertEquals("用户不存在", TestSteps.toast());
        assertTrue(app.current() instanceof LoginActivity);
    }

    @Test
    public void logOutClearsTheUser() {
        // Puts a signed-in user in place without going through the login screen; the 300 ms wait
        // lets the tab's label catch up.
        TestSteps.signIn(server, "13900000003");
        app.waitFor(300);
        assertEquals("注销登录", moreButton());

        app.step("tap more_logout");
        app.waitFor(1500);
        assertEquals("已注销登录", TestSteps.toast());
        assertFalse(UserInfoManager.getInstance().isLogin());
        assertEquals("手机快速登录", moreButton());
        // TestSteps.send yields null once the server no longer has a session for this device.
        assertNull("the server session is signed out", ((CmdGetNewMemberInfo) TestSteps.send(new CmdGetNewMemberInfo())));
    }
}
