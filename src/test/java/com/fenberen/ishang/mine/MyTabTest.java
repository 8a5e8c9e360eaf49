/*
 * Tests the 我的 tab of MainActivity under Robolectric, with a local server started for each test.
 * Logged out, the tab shows its entries and sends works and favourites to login. Logged in, it
 * shows the profile, fans, visitors and works the server holds, and each entry opens its screen
 * and comes back. Offline, the tab refuses to switch pages. Members are signed in and made to
 * visit and follow by commands, and the first member signs in again before the tab is opened, so
 * the screens show that member's data.
 */
package com.fenberen.ishang.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.discovery.CatalogDetailActivity;
import com.fenberen.ishang.login.LoginActivity;
import com.fenberen.ishang.quan.MymadeActivity;
import com.fenberen.ishang.mine.fav.FavActivity;
import com.fenberen.ishang.mine.relation.MyFocusOrFansActivity;
import com.fenberen.ishang.mine.ring.MineRingActivity;
import com.fenberen.ishang.mine.visitor.VisitorsActivity;
import com.fenberen.ishang.more.settings.SettingsActivity;
import com.fenberen.ishang.userinfo.UserInfoActivity;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.newcmd.CmdConcernUser;
import com.telmerex.net.imusic.newcmd.CmdGetUserPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.server.StandInServer;

/** F1: the 我的 tab of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

    /**
     * Set before each test and stopped after it; the members, works, visits and follows are made
     * on it.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Launches the app, waits for MainActivity and opens 我的 with a one-second pause for it to
     * load. Only the logged-out test uses it, since the others sign in first.
     */
    private AppDriver openMine() {
        AppDriver app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
        app.step("tap 我的");
        app.waitFor(1000);
        return app;
    }

    /**
     * Reads a view's text; the view must exist and be a TextView, or the cast or the call throws.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The index of the tab's current page, compared with MyTab's INDEX_ constants to tell whether
     * a tap switched pages.
     */
    private static int page(Activity a) {
        return ((ViewPager) a.findViewById(R.id.uc_viewpager)).getCurrentItem();
    }

    @Test
    public void loggedOutShowsTheEntriesAndSendsWorksAndFavouritesToLogin() {
        AppDriver app = openMine();
        assertEquals("0", text(app.current(), R.id.fans_count));
        assertTrue(app.screenText().contains("最近访客"));

        app.step("tap 作品");
        assertTrue(app.waitForActivity(LoginActivity.class));
        app.step("back");
        assertTrue(app.waitForActivity(MainActivity.class));
        // The pager stays on the 我的 page: a logged-out tap on 作品 opens login instead of switching.
        assertEquals(MyTab.INDEX_MINE, page(app.current()));

        app.step("tap mine_fav");
        assertTrue(app.waitForActivity(LoginActivity.class));
    }

    @Test
    public void loggedInShowsTheServersProfileFansVisitorsAndWorks() {
        AppDriver app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
        UserInfo alice = TestSteps.signIn(server, "13900000001");
        Members.post("海边的晚霞");
        // The visit and the follow below are sent right after this register, as bob, so alice ends
        // up with one visitor and one fan.
        TestSteps.register(server, "13900000002", "bob123");
        CmdGetUserPage visit = new CmdGetUserPage();
        visit.request.userNewMemberId = alice.newMemeberId;
        TestSteps.send(visit);
        CmdConcernUser follow = new CmdConcernUser();
        follow.request.userNewMemberId = alice.newMemeberId;
        TestSteps.send(follow);
        // Alice signs in again before 我的 is tapped, so the tab loads her profile.
        TestSteps.signIn(server, "13900000001");

        app.step("tap 我的");
        Activity main = app.current();
        assertTrue(Members.untilText(app, main, R.id.user_name, alice.nickName));
        assertTrue(Members.untilText(app, main, R.id.fans_count, "1"));
        // The visitors row holds one head per recent visitor, so bob's single visit gives one
        // child view.
        assertTrue("one visitor's head", TestSteps.waitUntil(app,
                () -> ((android.view.ViewGroup) main.findViewById(R.id.visitor_head_icons)).getChildCount() == 1));

        app.step("tap 作品");
        // Checked without waiting: tapping 作品 switches the pager at once, while its content
        // arrives later.
        assertEquals(MyTab.INDEX_UGC, page(main));
        assertTrue(TestSteps.waitUntil(app, () -> app.screenText().contains("海边的晚霞")));

        // 表情 is empty; 我的 drops its page and 作品 makes it again, its empty tip a header
        app.step("tap 表情");
        assertTrue(TestSteps.waitUntil(app, () -> app.screenText().contains("暂无内容")));
        app.step("tap 我的");
        app.step("tap 作品");
        assertTrue(TestSteps.waitUntil(app, () -> app.screenText().contains("海边的晚霞")));
        app.step("tap 表情");
        assertTrue(TestSteps.waitUntil(app, () -> app.screenText().contains("暂无内容")));
    }

    @Test
    public void entriesOpenTheirScreens() {
        AppDriver app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
        TestSteps.signIn(server, "13900000003");
        app.step("tap 我的");
        app.waitFor(1000);
        // the tests' plain text metrics make the header's rows taller than a phone's, so there the hint covers the counts
        app.step("tap btn_close_hint");
        // Each pair is a step target, either an id or a shown label, and the activity it should
        // open. Every entry is tapped, awaited and left with back, in this order.
        Object[][] entries = {
                {"fans_lay", MyFocusOrFansActivity.class},
                {"btn_edit", UserInfoActivity.class},
                {"btn_setting", SettingsActivity.class},
                {"mine_last_visitors", VisitorsActivity.class},
                {"mine_fav", FavActivity.class},
                {"来电铃声", MineRingActivity.class},
                {"mine_diys", MymadeActivity.class},
                {"mine_feedback", CatalogDetailActivity.class},
        };
        for (Object[] e : entries) {
            if (e[0].equals("mine_feedback")) {
                app.step("scroll"); // the header collapses, the last entry comes up from under the bottom bar
            }
            app.step("tap " + e[0]);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) e[1];
            assertTrue(e[0] + " opens " + cls.getSimpleName(), app.waitForActivity(cls));
            app.step("back");
            assertTrue("back from " + cls.getSimpleName(), app.waitForActivity(MainActivity.class));
        }
    }

    @Test
    public void offlineTabSwitchIsRefusedAndAnIncompleteProfileIsHintedFor6s() {
        AppDriver app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
        TestSteps.signIn(server, "13900000005");
        app.step("tap 我的");
        app.waitFor(500);
        View hint = app.current().findViewById(R.id.layout_info);
        // Read right after the tab opens; the same view is checked again below, once six seconds
        // have passed.
        assertEquals("no birthday, sex, voice...: the hint shows", View.VISIBLE, hint.getVisibility());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app counts as offline for the tap below.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.step("tap 作品");
        // The tap is refused: the page stays on 我的 and a toast asks the user to check the network.
        assertEquals(MyTab.INDEX_MINE, page(app.current()));
        assertEquals("请检查网络是否打开", TestSteps.toast());

        // Running the main looper six seconds ahead lets the hint's timer expire without waiting
        // in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(View.GONE, hint.getVisibility());
    }
}
