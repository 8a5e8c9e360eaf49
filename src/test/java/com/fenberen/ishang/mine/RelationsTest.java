package com.fenberen.ishang.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.mine.relation.MyFocusOrFansActivity;
import com.fenberen.ishang.mine.relation.itemview.FocusItemView;
import com.fenberen.ishang.mine.visitor.VisitorsActivity;
import com.fenberen.ishang.userinfo.UserPageActivity;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.newcmd.CmdConcernUser;
import com.telmerex.net.imusic.newcmd.CmdGetUserPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** F8 and F9: my following and fans lists, my recent visitors. */
@RunWith(RobolectricTestRunner.class)
public class RelationsTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private static CmdGetUserPage page(String id) {
        CmdGetUserPage cmd = new CmdGetUserPage();
        cmd.request.userNewMemberId = id;
        TestSteps.send(cmd);
        return cmd;
    }

    private static void follow(String id) {
        CmdConcernUser cmd = new CmdConcernUser();
        cmd.request.userNewMemberId = id;
        TestSteps.send(cmd);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private AppDriver launch() {
        AppDriver app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
        return app;
    }

    @Test
    public void fansListShowsTheFollowerWhoIsFollowedBackAndDropped() {
        AppDriver app = launch();
        UserInfo alice = TestSteps.signIn(server, "13900000041");
        UserInfo bob = TestSteps.signIn(server, "13900000042");
        follow(alice.newMemeberId);
        TestSteps.signIn(server, "13900000041");

        app.step("tap 我的");
        Activity main = app.current();
        assertTrue(Members.untilText(app, main, R.id.fans_count, "1"));
        app.step("tap btn_close_hint"); // the hint to complete the profile covers the counts
        app.step("tap fans_lay");
        assertTrue(app.waitForActivity(MyFocusOrFansActivity.class));
        app.waitFor(500);
        Activity fans = app.current();
        assertEquals("我的粉丝", text(fans, R.id.base_title_text));
        assertEquals(bob.nickName, text(fans, R.id.name));
        assertEquals("+关注", text(fans, R.id.btn_focus));

        app.step("tap btn_focus");
        assertTrue(Members.untilText(app, fans, R.id.btn_focus, "取消"));
        assertEquals("alice follows bob back", 1, page(bob.newMemeberId).response.fansCount);
        app.step("back");
        assertTrue(app.waitForActivity(MainActivity.class));
        assertTrue("the follow count is fetched again", Members.untilText(app, main, R.id.focus_count, "1"));

        app.step("tap focus_lay");
        assertTrue(app.waitForActivity(MyFocusOrFansActivity.class));
        app.waitFor(500);
        Activity focus = app.current();
        assertEquals("我的关注", text(focus, R.id.base_title_text));
        assertEquals(bob.nickName, text(focus, R.id.name));
        app.step("tap 取消");
        assertTrue(Members.untilText(app, focus, R.id.btn_focus, "+关注"));
        assertEquals(0, page(bob.newMemeberId).response.fansCount);

        app.step("tap name");
        assertTrue("a row opens the member's page", app.waitForActivity(UserPageActivity.class));
        app.step("back");
        assertTrue(app.waitForActivity(MyFocusOrFansActivity.class));
        focus.findViewById(R.id.base_title_btn_right).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("添加 goes to find people", "jump_discovery_find_user", next.getAction());
        assertTrue(focus.isFinishing());
    }

    @Test
    public void moreThanAPageOfFansLoadsTheNextPageAtTheEnd() {
        AppDriver app = launch();
        UserInfo carol = TestSteps.signIn(server, "13900000043");
        for (int i = 0; i < 21; i++) {
            TestSteps.register(server, String.format("1370000%04d", i), "fan123");
            follow(carol.newMemeberId);
        }
        TestSteps.signIn(server, "13900000043");
        app.step("tap 我的");
        app.waitFor(800);
        app.step("tap btn_close_hint"); // the hint to complete the profile covers the counts
        app.step("tap fans_lay");
        assertTrue(app.waitForActivity(MyFocusOrFansActivity.class));
        app.waitFor(500);
        ListView list = (ListView) app.current().findViewById(R.id.dis_listview);
        assertEquals("20 fans and the progress row", 21, list.getAdapter().getCount());
        list.setSelection(20);
        assertTrue("all 21 fans, the progress row gone", TestSteps.waitUntil(app, () -> list.getAdapter().getCount() == 21
                && list.getAdapter().getItem(20) instanceof com.fenberen.ishang.mine.relation.itemview.FocusItemData));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertTrue(list.getAdapter().getView(i, null, list) instanceof FocusItemView);
        }
    }

    @Test
    public void visitorsShowTheLatestFirstAndOpenTheirPage() {
        AppDriver app = launch();
        UserInfo alice = TestSteps.signIn(server, "13900000051");

        app.step("tap 我的");
        app.waitFor(800);
        app.step("tap mine_last_visitors");
        assertTrue(app.waitForActivity(VisitorsActivity.class));
        assertTrue("nobody yet", TestSteps.waitUntil(app,
                () -> app.current().findViewById(R.id.content_empty).getVisibility() == View.VISIBLE));
        app.step("back");
        assertTrue(app.waitForActivity(MainActivity.class));

        TestSteps.register(server, "13900000052", "bob123");
        page(alice.newMemeberId);
        UserInfo carol = TestSteps.signIn(server, "13900000053");
        page(alice.newMemeberId);
        TestSteps.signIn(server, "13900000051");

        app.step("tap mine_last_visitors");
        assertTrue(app.waitForActivity(VisitorsActivity.class));
        app.waitFor(500);
        GridView grid = (GridView) app.current().findViewById(R.id.visitors_grid);
        assertEquals(View.GONE, app.current().findViewById(R.id.content_empty).getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(carol.nickName, ((UserInfo) grid.getAdapter().getItem(0)).nickName);
        app.step("tap img");
        assertTrue(app.waitForActivity(UserPageActivity.class));
        assertTrue(Members.untilText(app, app.current(), R.id.user_name, carol.nickName));
    }
}
