/*
 * Robolectric tests of the user finder reached through the 找人 tab. Setup starts the server,
 * launches the app and taps 找人, so each test begins on the finder list while signed out. names()
 * reads every row held by each shown content_view list, using FeedSupport. The tests cover the sex
 * filter and how it is remembered, following someone (which needs a login), and the invite-friends
 * share sheet.
 */
package com.fenberen.ishang.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioGroup;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

/** B3: finding people with filters, following them, inviting friends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the share dialog blurs a picture of the screen
public class FindUserTest {

    /**
     * Started in start() and stopped in stop().
     */
    private StandInServer server;
    /**
     * Left on the 找人 tab by start(), so every test begins there.
     */
    private AppDriver app;

    @Before
    public void start() throws Exception {
        server = AppDriver.startServer();
        app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
        // The pauses let the home tabs and then the finder's list load before they are read.
        app.waitFor(500);
        app.step("tap 找人");
        app.waitFor(1500);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Nicknames in the finder's list (all its rows, not only those on screen). */
    private List<String> names() {
        List<String> out = new java.util.ArrayList<>();
        // Every shown view with id content_view is cast to ListView, so a view of another type
        // with that id would throw ClassCastException.
        for (android.view.View v : FeedSupport.all(app.current().getWindow().getDecorView(), R.id.content_view)) {
            // Reads the adapter rows, so rows scrolled off screen are counted too.
            for (Object row : FeedSupport.rows((android.widget.ListView) v)) {
                // Rows of other types are skipped.
                if (row instanceof com.fenberen.ishang.discovery.itemdata.ItemFindUserData) {
                    out.add(((com.fenberen.ishang.discovery.itemdata.ItemFindUserData) row).userInfo.nickName);
                }
            }
        }
        return out;
    }

    @Test
    public void filterNarrowsThePeopleAndIsKeptForNextTime() {
        // Without a filter the finder lists all three members, in the order the server returns
        // them.
        assertEquals(Arrays.asList("夏天的风", "阿杰", "小橙子"), names());
        app.step("tap user_filter_enter");
        assertTrue(app.waitForActivity(FindUserFilterActivity.class));
        // Choosing girls only removes 阿杰 from the list.
        app.step("tap wish_user_girl");
        app.step("tap btn_finish");
        assertTrue(app.waitForActivity(MainActivity.class));
        // The list reloads after returning to MainActivity, so it is read only after this pause.
        app.waitFor(1000);
        assertEquals(Arrays.asList("夏天的风", "小橙子"), names());
        // the choice is saved and shown again
        app.step("tap user_filter_enter");
        assertTrue(app.waitForActivity(FindUserFilterActivity.class));
        app.waitFor(300);
        // When the filter screen opens again, the saved choice is the checked button of sex_radio.
        assertEquals(R.id.wish_user_girl,
                ((RadioGroup) app.current().findViewById(R.id.sex_radio)).getCheckedRadioButtonId());
        // Closes the filter without changing anything.
        app.step("tap btn_close");
    }

    @Test
    public void followingSomeoneNeedsLoginAndReachesTheServer() {
        // While signed out, tapping the first +关注 opens the login screen instead of following.
        app.step("tap +关注");
        assertTrue("not signed in: the login screen", app.waitForActivity(LoginActivity.class));
        app.step("back");
        // Signs in through TestSteps rather than through the login screen, which was left with
        // back.
        TestSteps.signIn(server, "13900000301");
        app.waitFor(600);
        // 夏天的风 is the first row of the unfiltered list, so this tap follows that member.
        app.step("tap +关注");
        app.waitFor(1000);
        assertTrue(app.screenText().contains("[focus_btn] 已关注"));
        // The server's follow list must now hold exactly that member.
        assertEquals(Arrays.asList("夏天的风"), FeedSupport.following());
    }

    @Test
    public void inviteFriendsSharesTheApp() {
        app.step("tap invite_friends");
        // The share sheet appears at once, without a wait.
        assertTrue(app.screenText().contains("分享到"));
        // The share link is fetched first, then the WeChat check fails and shows the toast below.
        app.step("tap layout_wechat");
        app.waitFor(1000);
        // the share link comes from the server; WeChat is not on this device
        assertEquals("抱歉，您还没有安装微信客户端。", TestSteps.toast());
    }
}
