/*
 * Robolectric tests of another member's page and basic-info screens, against a server started for
 * each test. Members are set up by signing in with different numbers in turn and by sending
 * commands directly. The page helper sends CmdGetUserPage for an id and returns that command with
 * its response. The first test reaches alice's page from bob's visitor list, then follows, reports
 * and unfollows her, checking fan counts and the stored report. The second reads the info tab and
 * the basic-info screen; the third opens a page while logged out and follows.
 */
package com.fenberen.ishang.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.mine.Members;
import com.fenberen.ishang.mine.visitor.VisitorsActivity;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.newcmd.CmdGetUserPage;
import com.telmerex.net.imusic.newcmd.CmdUpdateMemberPublicInfo;
import com.telmerex.net.imusic.newcmd.CmdUpdateUserTag;
import com.flyco.tablayout.CommonTabLayout;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** F5 and F6: another member's page and basic info. */
@RunWith(RobolectricTestRunner.class)
public class UserPageActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the same command that was sent, whose response callers read.
     */
    private static CmdGetUserPage page(String id) {
        CmdGetUserPage cmd = new CmdGetUserPage();
        cmd.request.userNewMemberId = id;
        TestSteps.send(cmd);
        return cmd;
    }

    @Test
    public void aVisitorsPageShowsTheirWorksAndIsFollowedAndReported() {
        AppDriver app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
        // alice posts a work, bob signs in, alice signs in again to view bob's page, then bob
        // signs back in to find her among his visitors.
        UserInfo alice = TestSteps.signIn(server, "13900000031");
        Members.post("山顶的日出");
        UserInfo bob = TestSteps.signIn(server, "13900000032");
        TestSteps.signIn(server, "13900000031");
        page(bob.newMemeberId); // alice opens bob's page
        TestSteps.signIn(server, "13900000032");

        app.step("tap 我的");
        app.waitFor(800);
        app.step("tap mine_last_visitors");
        assertTrue(app.waitForActivity(VisitorsActivity.class));
        app.waitFor(500);
        app.step("tap img");
        assertTrue(app.waitForActivity(UserPageActivity.class));
        Activity page = app.current();
        assertTrue(Members.untilText(app, page, R.id.user_name, alice.nickName));
        assertTrue(TestSteps.waitUntil(app, () -> app.screenText().contains("山顶的日出")));
        // On another member's page the fans label reads Ta的粉丝 and the bottom bar with the follow
        // button is shown.
        assertEquals("Ta的粉丝", text(page, R.id.text_fans));
        assertEquals(View.VISIBLE, page.findViewById(R.id.bottom_layout).getVisibility());
        assertEquals("关注", text(page, R.id.btn_focus));

        app.step("tap btn_focus");
        assertTrue(Members.untilText(app, page, R.id.btn_focus, "取消关注"));
        // Fan count is read from the server for alice's page while bob is signed in.
        assertEquals("bob follows alice", 1, page(alice.newMemeberId).response.fansCount);

        app.step("tap title_right");
        // title_right opens a menu; [cancel] appearing in the screen text shows it is up.
        assertTrue(TestSteps.waitUntil(app, () -> app.screenText().contains("[cancel]")));
        app.step("tap item_jubao");
        // The stored report must start with kind member_report and bob's id as from, and end with
        // type "2" and alice's id as mid; the middle is not checked.
        String report = "{\"kind\":\"member_report\",\"from\":" + bob.newMemeberId;
        assertTrue("the server keeps the report", TestSteps.waitUntil(app, () -> server.reports().size() == 1));
        assertTrue(server.reports().get(0), server.reports().get(0).startsWith(report)
                && server.reports().get(0).endsWith("\"type\":\"2\",\"mid\":\"" + alice.newMemeberId + "\"}"));

        app.step("tap btn_focus");
        assertTrue(Members.untilText(app, page, R.id.btn_focus, "关注"));
        // Unfollowing brings alice's fan count back to 0.
        assertEquals(0, page(alice.newMemeberId).response.fansCount);

        // a drag up the works, then a tap on the maker's name left of where it ended: no back swipe
        app.step("scroll");
        app.step("tap ugc_username");
        assertFalse("the page stays open", page.isFinishing());
    }

    @Test
    public void infoTabAndBasicInfoShowTheMembersProfile() {
        // AppDriver.sign is called and the app is not launched; both screens are built directly
        // with Robolectric.
        AppDriver.sign();
        UserInfo carol = TestSteps.signIn(server, "13900000033");
        CmdUpdateMemberPublicInfo profile = new CmdUpdateMemberPublicInfo();
        profile.request.sex = "御姐";
        profile.request.constellation = "双鱼座";
        profile.request.birthday = "2000-02-02";
        TestSteps.send(profile);
        CmdUpdateUserTag tags = new CmdUpdateUserTag();
        // Tags are sent with type 2 and the ids 1 and 3 in a comma list with a trailing comma; two
        // tags are expected back.
        tags.request.type = 2;
        tags.request.tags = "1,3,";
        TestSteps.send(tags);
        // A second member signs in, so carol's page is viewed by someone else.
        TestSteps.signIn(server, "13900000034");

        Activity page = Robolectric.buildActivity(UserPageActivity.class,
                new Intent().putExtra("newMemberId", carol.newMemeberId)).setup().get();
        AppDriver app = new AppDriver();
        app.waitFor(800);
        ((CommonTabLayout) page.findViewById(R.id.uc_tablayout)).getChildAt(UserPageActivity.INDEX_INFO).performClick();
        assertTrue(Members.untilText(app, page, R.id.userinfo_sexcontent, "御姐"));
        assertEquals("双鱼座", text(page, R.id.userinfo_xinzuocontent));
        // Age is checked only as digits followed by 岁, so the result does not depend on today's
        // date.
        assertTrue(text(page, R.id.userinfo_birthcontent).matches("\\d+岁"));

        Activity info = Robolectric.buildActivity(CommonUserInfoActivity.class,
                new Intent().putExtra("newMemberId", carol.newMemeberId)).setup().get();
        assertTrue(Members.untilText(app, info, R.id.base_title_text, carol.nickName));
        assertEquals("御姐", text(info, R.id.userinfo_sexcontent));
        assertEquals("双鱼座", text(info, R.id.userinfo_xinzuocontent));
        assertTrue(text(info, R.id.userinfo_birthcontent).matches("\\d+岁"));
        // No city was sent in the profile, yet 快玩星球 is expected.
        assertEquals("快玩星球", text(info, R.id.userinfo_citycontent));
        RecyclerView rv = (RecyclerView) info.findViewById(R.id.userinfo_biaoqiancontent);
        // Tags are counted through the adapter, not through laid-out children.
        assertEquals("two tags", 2, rv.getAdapter().getItemCount());
    }

    @Test
    public void loggedOutAPageOpensAndFollowingAsksToLogIn() {
        AppDriver app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
        UserInfo erin = TestSteps.signIn(server, "13900000035");
        Members.post("一个人的旅行");
        // Logs out in process and waits until isLogin turns false.
        com.fenberen.ishang.service.UserInfoManager.getInstance().logout();
        assertTrue(TestSteps.waitUntil(app, () -> !com.fenberen.ishang.service.UserInfoManager.getInstance().isLogin()));

        // Opens the page through runToUserPage from the current activity rather than from a tap.
        com.fenberen.ishang.util.ActivityFuncManager.runToUserPage(app.current(), erin.newMemeberId, "test");
        assertTrue(app.waitForActivity(UserPageActivity.class));
        Activity page = app.current();
        assertTrue(Members.untilText(app, page, R.id.user_name, erin.nickName));
        assertTrue(TestSteps.waitUntil(app, () -> app.screenText().contains("一个人的旅行")));
        app.step("tap btn_focus");
        // Following while logged out leads to LoginActivity instead.
        assertTrue(app.waitForActivity(com.fenberen.ishang.login.LoginActivity.class));
    }
}
