/*
 * Opens the 更多 tab of the main screen while online and checks its header, the update dot, and that
 * each menu entry opens its own screen, going back to the tab between entries. With the network
 * up, the feedback entry opens the catalog detail page rather than the form that FeedbackTest
 * reaches offline.
 */
package com.fenberen.ishang.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.discovery.CatalogDetailActivity;
import com.fenberen.ishang.login.LoginActivity;
import com.fenberen.ishang.more.feedback.FeedbackActivity;
import com.fenberen.ishang.more.gifts.GiftsActivity;
import com.fenberen.ishang.more.settings.SettingsActivity;
import com.fenberen.ishang.service.UserInfoManager;
import com.telmerex.net.NetConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** H1: the 更多 tab of MainActivity and its entries. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

    private StandInServer server;
    private AppDriver app;

    @Before
    public void start() throws Exception {
        server = AppDriver.startServer();
        app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
    }

    @After
    public void stop() {
        TestSteps.signOut();
        server.stop();
    }

    private void openMore() {
        app.step("tap main_tab_more");
        // The wait gives the tab time to load its server data, such as the newer-version flag and
        // the feedback catalog, before the screen is read.
        app.waitFor(800);
    }

    @Test
    public void moreTabShowsTheMenuAndOpensEachEntry() {
        openMore();
        String screen = app.screenText();
        assertTrue(screen, screen.contains("[more_comment_count] 麻辣指数："));
        assertTrue(screen, screen.contains("[more_logout] 手机快速登录"));
        assertTrue("the server offers a newer version", app.current().findViewById(R.id.update_point).isShown());

        // the server's gameCenterUrl: its page on the stand-in
        app.step("tap 游戏中心");
        assertTrue(app.current() instanceof com.fenberen.ishang.web.WebActivity);
        // The loaded URL comes from the WebView shadow. It must equal the server URL with /ishang
        // replaced by /files/web/gamecenter.html.
        assertEquals(server.url().replace("/ishang", "/files/web/gamecenter.html"), org.robolectric.Shadows.shadowOf(
                (android.webkit.WebView) app.current().findViewById(R.id.web_view)).getLastLoadedUrl());
        // Each back returns to the tab, so the next entry is tapped there.
        app.step("back");

        app.step("tap 设置");
        assertTrue(app.current() instanceof SettingsActivity);
        app.step("back");
        app.step("tap 快玩礼包");
        assertTrue(app.current() instanceof GiftsActivity);
        app.step("back");
        // the server holds the feedback catalog: feedback opens its detail page
        app.step("tap 麻辣吐槽");
        assertTrue(String.valueOf(app.current()), app.current() instanceof CatalogDetailActivity);
        app.step("back");
        // The row reads 手机快速登录 because this test never signs in; stop signs out after every test.
        app.step("tap 手机快速登录");
        assertTrue(app.current() instanceof LoginActivity);
    }
}
