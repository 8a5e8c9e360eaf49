/*
 * Robolectric tests of the works posted by followed members, shown in the home 关注 tab and in
 * FocusActivity. Follows are created through CmdConcernUser after a TestSteps sign-in, with member
 * ids looked up by nickname through FeedSupport.memberId. works() reads the adapter rows of the
 * content_view list as "author:text". tapAndTakeStart clicks a view and takes the intent it
 * started from Robolectric's record. The tests also cover the finder tip, shown when the member
 * follows few or no people, which leads to the user finder.
 */
package com.fenberen.ishang.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.telmerex.net.imusic.newcmd.CmdConcernUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

/** B2: the works of the people I follow, in the home tab 关注 and in FocusActivity. */
@RunWith(RobolectricTestRunner.class)
public class FocusFeedTest {

    /**
     * Started in start() and stopped in stop().
     */
    private StandInServer server;
    /**
     * Launched in start(); each test signs in, if it does, while the app is already running.
     */
    private AppDriver app;

    @Before
    public void start() throws Exception {
        server = AppDriver.startServer();
        app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
        app.waitFor(500);
    }

    @After
    public void stop() {
        server.stop();
    }

    private List<String> shown(int id) {
        return FeedSupport.texts(app.current().getWindow().getDecorView(), id);
    }

    private void follow(String nickName) {
        CmdConcernUser cmd = new CmdConcernUser();
        // FeedSupport.memberId throws AssertionError when the finder list has no member with this
        // nickname.
        cmd.request.userNewMemberId = FeedSupport.memberId(nickName);
        // Follows on behalf of whoever is signed in, so each test signs in before following.
        TestSteps.send(cmd);
    }

    /** Author and text of the works in the focus list under the view. */
    private static List<String> works(View root) {
        List<String> out = new java.util.ArrayList<>();
        // Takes the first view with id content_view under root, which must be a ListView; if there
        // is none, reading its rows fails.
        android.widget.ListView list = (android.widget.ListView) root.findViewById(R.id.content_view);
        for (Object row : FeedSupport.rows(list)) {
            if (row instanceof com.fenberen.ishang.home.itemdata.ItemUgcContentData) {
                com.telmerex.net.imusic.element.Ugc u = ((com.fenberen.ishang.home.itemdata.ItemUgcContentData) row).ugc;
                // For example, a work by 小橙子 described as 我家猫咪 becomes "小橙子:我家猫咪".
                out.add(u.userName + ":" + u.resDesc);
            }
        }
        return out;
    }

    /** Taps a view and takes the activity it starts before the driver would open it. */
    private Intent tapAndTakeStart(View v) {
        v.performClick();
        // Returns null if the click started nothing, so the assertions that read the intent would
        // fail.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void focusTabListsTheWorksOfFollowedPeople() {
        TestSteps.signIn(server, "13900000201");
        follow("小橙子");
        app.step("tap 关注");
        app.waitFor(1500);
        // Only the followed member's two works appear, in the order the server lists them.
        assertEquals(Arrays.asList("小橙子:我家猫咪", "小橙子:周末去公园啦"), works(app.current().getWindow().getDecorView()));
        // following fewer than five people brings up the finder tip; it leads to the user finder
        app.waitFor(3200);
        View focus = FeedSupport.find(app.current().getWindow().getDecorView(), FocusView.class);
        // The tip shows only after the extra 3200 ms of waiting.
        assertEquals(View.VISIBLE, focus.findViewById(R.id.notify_layout).getVisibility());
        Intent intent = tapAndTakeStart(focus.findViewById(R.id.notify_layout));
        // The tip reopens MainActivity with an action that asks it to jump to the user finder.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("jump_discovery_find_user", intent.getAction());
    }

    @Test
    public void headerCountsFollowsAndOpensFocusActivity() {
        TestSteps.signIn(server, "13900000202");
        follow("阿杰");
        TestSteps.signIn(server, "13900000202"); // signing in again refreshes the header
        app.waitFor(800);
        // The whole screen text is the failure message, so a failing check shows what was on
        // screen; one follow reads 最近关注1人.
        assertTrue(app.screenText(), app.screenText().contains("[focus_count_tv] 最近关注1人"));
        app.step("tap focus_count_tv");
        assertTrue(app.waitForActivity(FocusActivity.class));
        app.waitFor(1500);
        // FocusActivity lists all three of 阿杰's works, in the order the server returns them.
        assertEquals(Arrays.asList("阿杰:捂脸笑", "阿杰:海边的浪花", "阿杰:新做的起床铃，大家听听"), works(app.current().getWindow().getDecorView()));
    }

    @Test
    public void withoutFollowsTheTabShowsTheFinderButton() {
        // No sign-in happens here, so the tab is opened signed out.
        app.step("tap 关注");
        app.waitFor(1500);
        // signed out the server refuses the list; the empty tip offers the user finder
        View focus = FeedSupport.find(app.current().getWindow().getDecorView(), FocusView.class);
        // The empty tip is visible when the list is refused.
        assertEquals(View.VISIBLE, focus.findViewById(R.id.focus_empty_tip).getVisibility());
        // Its button leads to the same finder action as the tip in the first test.
        Intent intent = tapAndTakeStart(focus.findViewById(R.id.btn_see_more));
        assertEquals("jump_discovery_find_user", intent.getAction());
    }
}
