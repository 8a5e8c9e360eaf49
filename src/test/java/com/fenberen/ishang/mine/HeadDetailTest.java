/*
 * Checks a member's avatar screen under Robolectric against a local server. Your own avatar offers
 * no report button, while another member's can be liked once and reported. Bob first visits
 * alice's page, so that alice, once signed in again, reaches bob's page through her recent
 * visitors and opens his avatar from there. The like is tapped twice, and the report is checked as
 * the server received it. Reopening the screen then shows that the like is kept.
 */
package com.fenberen.ishang.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.mine.headdetails.HeadDetailActivity;
import com.fenberen.ishang.mine.visitor.VisitorsActivity;
import com.fenberen.ishang.userinfo.UserPageActivity;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.newcmd.CmdGetUserPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** F7: a member's avatar, liked once and reported. */
@RunWith(RobolectricTestRunner.class)
public class HeadDetailTest {

    /**
     * Set before each test and stopped after it; the members, the visit, the like and the report
     * are all made on it.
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

    @Test
    public void anotherMembersAvatarIsLikedOnceAndReported() {
        AppDriver app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
        UserInfo alice = TestSteps.signIn(server, "13900000061");
        UserInfo bob = TestSteps.signIn(server, "13900000062");
        CmdGetUserPage visit = new CmdGetUserPage();
        visit.request.userNewMemberId = alice.newMemeberId;
        // Sent while bob is signed in, so bob is recorded as a visitor of alice; alice then signs
        // in again for the screens.
        TestSteps.send(visit);
        TestSteps.signIn(server, "13900000061");

        // my own picture: no report
        app.step("tap 我的");
        assertTrue(Members.untilText(app, app.current(), R.id.user_name, alice.nickName));
        app.step("tap user_name");
        assertTrue(app.waitForActivity(HeadDetailActivity.class));
        // On your own avatar the right title button, the report entry, stays hidden.
        assertEquals(View.GONE, app.current().findViewById(R.id.base_title_btn_right).getVisibility());
        app.step("back");
        assertTrue(app.waitForActivity(MainActivity.class));

        // bob's picture, from bob's page
        app.step("tap mine_last_visitors");
        assertTrue(app.waitForActivity(VisitorsActivity.class));
        assertTrue(TestSteps.waitUntil(app, () -> app.current().findViewById(R.id.img) != null));
        app.step("tap img");
        assertTrue(app.waitForActivity(UserPageActivity.class));
        assertTrue(Members.untilText(app, app.current(), R.id.user_name, bob.nickName));
        app.step("tap user_name");
        assertTrue(app.waitForActivity(HeadDetailActivity.class));
        // The half-second pause lets the screen load the like state before the first check, so
        // "not liked yet" is not read too early.
        app.waitFor(500);
        Activity head = app.current();
        // Kept as one reference: the taps below change this same view, so its selected state shows
        // each result.
        View zan = head.findViewById(R.id.btn_head_zan);
        assertFalse("not liked yet", zan.isSelected());

        app.step("tap btn_head_zan");
        assertTrue(TestSteps.waitUntil(app, zan::isSelected));
        // A second tap on an avatar that is already liked only brings a toast and leaves the like
        // selected.
        app.step("tap btn_head_zan");
        assertTrue(TestSteps.waitUntil(app, () -> "您已经赞过了".equals(TestSteps.toast())));
        assertTrue(zan.isSelected());

        app.step("tap 举报");
        String report = "{\"kind\":\"member_report\",\"from\":" + alice.newMemeberId;
        assertTrue("the server keeps the report", TestSteps.waitUntil(app, () -> server.reports().size() == 1));
        // The report text is the failure message, so a mismatch prints it. Only its start (kind
        // and reporter) and its end (type and reported member) are pinned, whatever lies between.
        assertTrue(server.reports().get(0), server.reports().get(0).startsWith(report)
                && server.reports().get(0).endsWith("\"type\":\"1\",\"mid\":\"" + bob.newMemeberId + "\"}"));
        assertTrue(TestSteps.waitUntil(app, () -> "成功".equals(TestSteps.toast())));

        app.step("back");
        assertTrue(app.waitForActivity(UserPageActivity.class));
        app.step("tap user_name");
        assertTrue(app.waitForActivity(HeadDetailActivity.class));
        Activity again = app.current();
        // A new screen shows the like again, so the like is not held only by the first screen's
        // view.
        assertTrue("the like is kept", TestSteps.waitUntil(app, () -> again.findViewById(R.id.btn_head_zan).isSelected()));
    }
}
