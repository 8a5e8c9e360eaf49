/*
 * Opens the VIP page by its class name from the main screen and checks that subscribing ends on
 * the refusal dialog when signed in and on the login page when signed out. Each test gets a fresh
 * server and app and signs out afterwards.
 */
package com.fenberen.ishang.more;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.more.vip.VipActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** H6: the VIP page, opened by its class name as the DIY screens name it; billing ends refused. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    private StandInServer server;
    private AppDriver app;

    @Before
    public void start() throws Exception {
        server = AppDriver.startServer();
        app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
        app.step("tap main_tab_more"); // leave the home tab: later sign-ins refresh its lists even after this test
    }

    @After
    public void stop() {
        TestSteps.signOut();
        server.stop();
    }

    private void openVip() {
        MainActivity main = (MainActivity) app.current();
        // The class is given as a string rather than a Class object, so the test depends on that
        // name resolving to VipActivity.
        main.startActivity(new Intent().setClassName(main, "com.fenberen.ishang.more.vip.VipActivity"));
        assertTrue(app.waitForActivity(VipActivity.class));
    }

    @Test
    public void subscribingEndsOnTheRefusal() {
        TestSteps.signIn(server, "13900000601");
        openVip();
        app.step("tap 开通会员");
        app.waitFor(800);
        assertTrue(app.screenText(), app.screenText().contains("暂未开通该业务，无法订购。"));
        app.step("tap 知道了");
        // 返回 is the page's own back button; it must lead back to the main screen the page was
        // started from.
        app.step("tap 返回");
        assertTrue(app.current() instanceof MainActivity);
    }

    @Test
    public void signedOutSubscribeAsksForALoginFirst() {
        openVip();
        app.step("tap 开通会员");
        assertTrue(app.screenText(), app.screenText().contains("手机快速登录"));
    }
}
