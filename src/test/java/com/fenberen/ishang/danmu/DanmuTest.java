/*
 * Exercises the ring player screen: sending and showing flying comments, refusing empty or
 * signed-out sends, favourites, liking a DIY work, and handing on to share, ring-setting and the
 * cutter. Static helpers here are shared with the all-comments test. One posts a comment on 归途
 * through the command layer, two reach the player (from the 新歌 list or from the player circle),
 * and one reads a ring's comments back from the server. Tests pair screen checks with server-side
 * reads, so each action is checked where it lands. Teardown closes the driver only if a test
 * opened one, then stops the player, signs out and stops the server.
 */
package com.fenberen.ishang.danmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.quan.QuanFragmentActivity;
import com.fenberen.ishang.login.LoginActivity;
import com.fenberen.ishang.player.PlayerHost;
import com.fenberen.ishang.player.PlayerManager;
import com.telmerex.imusic.controller.diy.RingEditActivity;
import com.telmerex.music.service.MusicPlayerService;
import com.telmerex.net.imusic.CmdGetFavoriteList;
import com.telmerex.net.imusic.CmdGetResComments;
import com.telmerex.net.imusic.CmdSendResComment;
import com.telmerex.net.imusic.element.Comment;
import com.telmerex.net.imusic.element.DiyProduct;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.newcmd.CmdCrDiyGetNewestRing;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DanmuTest {

    private StandInServer server;
    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
        AppDriver.phone(); // frames come with the clock, so a bubble fades 5.3 s after it shows, as on a phone
    }

    @After
    public void stopServer() {
        if (app != null) {
            app.close();
        }
        PlayerManager.getInstance().stop();
        TestSteps.signOut();
        server.stop();
    }

    /** A comment on 归途, sent to the server as the given user. */
    static void commentOnGuitu(StandInServer server, String phone, String content) {
        // Signs in first because the command is sent as the current user. The caller is left
        // signed in as this phone and must sign in again to act as someone else.
        TestSteps.signIn(server, phone);
        CmdSendResComment comment = new CmdSendResComment();
        comment.request.resId = 600022L; // 归途
        comment.request.resType = ResBase.RES_TYPE_RING_VOICE;
        comment.request.content = content;
        TestSteps.send(comment);
    }

    /** Plays the ring with a tap on its row in 发现 → 新歌, and opens the player with the row's 弹幕 button. */
    static AppDriver playAndOpen(String ring) {
        // Launches a new driver on each call; the caller keeps it in its app field so teardown can
        // close it.
        AppDriver app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
        app.step("tap 发现");
        app.waitFor(1500);
        app.step("tap 新歌");
        assertTrue(app.screenText(), TestSteps.waitForText(app, ring));
        app.step("tap " + ring);
        app.waitFor(1000);
        // The tap on the row starts playback, and the 弹幕 button on that same row then opens the
        // player.
        app.step("tap r_item3_func_danmu");
        assertTrue(app.waitForActivity(DanmuActivity.class));
        return app;
    }

    /** The player circle's DIY rows (QuanFragment): a tap on the first one plays its work and opens the player. */
    static AppDriver openFirstWork() {
        // Opens the circle screen on its own, without the main activity, and polls until the
        // quan_comment_empty view exists before tapping it.
        AppDriver app = TestSteps.open(new Intent(RuntimeEnvironment.getApplication(), QuanFragmentActivity.class));
        assertTrue(TestSteps.waitUntil(app, () -> app.current().findViewById(R.id.quan_comment_empty) != null));
        app.step("tap quan_comment_empty");
        assertTrue(app.waitForActivity(DanmuActivity.class));
        return app;
    }

    /**
     * Reads page 1 of a ring's comments with at most 50 rows, enough for the one or two comments
     * these tests post.
     */
    static List<Comment> comments(long resId) {
        CmdGetResComments cmd = new CmdGetResComments();
        cmd.request.resId = resId;
        cmd.request.resType = ResBase.RES_TYPE_RING_VOICE;
        cmd.request.pageNum = 1;
        cmd.request.maxRows = 50;
        return ((CmdGetResComments) TestSteps.send(cmd)).response.list;
    }

    /**
     * Assumes the id names a TextView in the current activity; a missing view fails the test with
     * a NullPointerException.
     */
    private static String text(AppDriver app, int id) {
        return ((TextView) app.current().findViewById(id)).getText().toString();
    }

    @Test
    public void commentSentOnARingFliesAndShowsInAllComments() {
        // Posted as another user before this user signs in, so the player opens with a count of 1.
        commentOnGuitu(server, "13800000009", "第一条弹幕");

        TestSteps.signIn(server, "13800000001");
        app = playAndOpen("归途");
        app.waitFor(1000);
        assertEquals("归途", text(app, R.id.danmu_title_name));
        assertEquals("1", text(app, R.id.danmu_count_tv));
        app.step("tap danmu_switch_lay");
        app.waitFor(800);
        assertEquals(View.VISIBLE, app.current().findViewById(R.id.danmu_content_lay).getVisibility());

        app.step("type danmu_comment_cotent 好听的铃声");
        app.step("tap danmu_comment_send");
        app.waitFor(1500);
        // it flies across the player at once and the server keeps it
        assertTrue(app.screenText(), app.screenText().contains("[item_danmu_content_tv] 好听的铃声"));
        // The ring id is taken from the player rather than fixed, so the server read matches what
        // is actually playing.
        long ring = PlayerManager.getInstance().getCurrentRing().resId;
        // Index 0 is expected to hold the new comment, even though the other comment was posted
        // earlier.
        assertEquals("好听的铃声", comments(ring).get(0).content);
        // the count is asked again from the server after sending
        assertEquals("2", text(app, R.id.danmu_count_tv));

        app.step("tap danmu_comment_all");
        assertTrue(app.waitForActivity(AllDanmuActivity.class));
        app.waitFor(1000);
        assertTrue(app.screenText(), app.screenText().contains("[comment_item_content] 好听的铃声"));
        assertTrue(app.screenText(), app.screenText().contains("[comment_item_content] 第一条弹幕"));
    }

    @Test
    public void repeatedCommentsDoNotPileUpInTheDanmuView() {
        commentOnGuitu(server, "13800000006", "一听再听");

        TestSteps.signIn(server, "13800000007");
        // The service controller is destroyed and the file copies removed at the end of this test
        // itself, not in teardown.
        ServiceController<MusicPlayerService> player = PlayerHost.bind(); // the ring really plays, so the danmu runs
        app = playAndOpen("归途"); // with a comment the danmu opens by itself and repeats
        ViewGroup danmu = (ViewGroup) app.current().findViewById(R.id.danmu_content_lay);
        // Polls until the progress hint is gone, and takes the time right after as the first
        // showing.
        assertTrue(TestSteps.waitUntil(null, () -> danmu.findViewById(R.id.danmu_progress_hint).getVisibility() == View.GONE));
        long firstShown = SystemClock.uptimeMillis();
        // the comment is shown again every 6 s: at 0, 6 and 12 s
        assertTrue(TestSteps.waitUntil(null, () -> SystemClock.uptimeMillis() > firstShown + 15000));
        assertEquals(View.VISIBLE, danmu.getVisibility());
        // the hint and the bubble shown last, with its bottom space; the two before it have faded and gone
        assertTrue("children: " + danmu.getChildCount(), danmu.getChildCount() <= 3);
        player.destroy();
        PlayerHost.removeFileCopies();
    }

    @Test
    public void emptyCommentIsRefusedAndASignedOutUserIsSentToLogin() {
        TestSteps.signIn(server, "13800000002");
        app = playAndOpen("归途");
        app.waitFor(800);
        // Nothing has been typed yet, so the send is refused with a toast and the server list
        // stays empty.
        app.step("tap danmu_comment_send");
        assertEquals("请输入弹幕内容！", TestSteps.toast());
        assertTrue(comments(PlayerManager.getInstance().getCurrentRing().resId).isEmpty());

        // Signs out while the player stays open. With text now typed, the send goes to the login
        // screen and still posts nothing.
        TestSteps.signOut();
        app.step("type danmu_comment_cotent 没登录也想说");
        app.step("tap danmu_comment_send");
        assertTrue(app.waitForActivity(LoginActivity.class));
        assertTrue(comments(PlayerManager.getInstance().getCurrentRing().resId).isEmpty());
    }

    @Test
    public void favouriteFromThePlayerIsKeptAndTakenBackOnTheServer() {
        TestSteps.signIn(server, "13800000003");
        app = playAndOpen("归途");
        app.waitFor(800);
        long ring = PlayerManager.getInstance().getCurrentRing().resId;

        app.step("tap danmu_btn_fav");
        app.waitFor(800);
        assertTrue(app.current().findViewById(R.id.danmu_btn_fav).isSelected());
        assertTrue(favourites().contains(ring));

        app.step("tap danmu_btn_fav");
        app.waitFor(800);
        assertFalse(app.current().findViewById(R.id.danmu_btn_fav).isSelected());
        assertFalse(favourites().contains(ring));
    }

    /**
     * Collects the resource ids on page 1 of the signed-in user's favourites, at most 50 rows.
     */
    private static List<Long> favourites() {
        CmdGetFavoriteList cmd = new CmdGetFavoriteList();
        cmd.request.pageNum = 1;
        cmd.request.maxRows = 50;
        List<Long> ids = new ArrayList<>();
        for (com.telmerex.net.imusic.element.ResBase r : ((CmdGetFavoriteList) TestSteps.send(cmd)).response.resList) {
            ids.add(r.resId);
        }
        return ids;
    }

    @Test
    public void aDiyWorkIsLikedOnceAndStaysLiked() {
        // a work the player circle plays; the player then offers 打赏
        TestSteps.signIn(server, "13800000004");
        // Reads the newest DIY rings with ringType 1 from the server first, and takes the head of
        // the list as the work the circle's first row will play.
        CmdCrDiyGetNewestRing newest = new CmdCrDiyGetNewestRing();
        newest.request.ringType = 1;
        newest.request.pageNum = 1;
        newest.request.maxRows = 20;
        DiyProduct work = ((CmdCrDiyGetNewestRing) TestSteps.send(newest)).response.list.get(0);
        app = openFirstWork();
        app.waitFor(1000);
        // The player title equals that work's name, which ties the circle row to it.
        assertEquals(work.diyName, text(app, R.id.danmu_title_name));
        assertEquals(View.VISIBLE, app.current().findViewById(R.id.danmu_btn_dashang).getVisibility());
        assertEquals("打赏", text(app, R.id.danmu_btn_dashang_tv));

        app.step("tap danmu_btn_dashang");
        app.waitFor(1500);
        assertEquals("已打赏", text(app, R.id.danmu_btn_dashang_tv));
        // Reads the like count back from the server: it is one after the tap.
        assertEquals(1, zans(work.diyId));
        app.waitFor(800);
        app.step("tap danmu_btn_dashang"); // already liked: nothing is sent again
        app.waitFor(800);
        assertEquals(1, zans(work.diyId));

        // Closes the driver and opens the circle afresh. The label still reads 已打赏, so the liked
        // state outlives the closed screen.
        app.close();
        app = openFirstWork();
        app.waitFor(1000);
        assertEquals("已打赏", text(app, R.id.danmu_btn_dashang_tv));
    }

    /**
     * Finds the like count of the given work in the same newest-ring list, skipping rows with no
     * diyId. A work missing from the first 20 rows fails with an AssertionError carrying its id.
     */
    private static int zans(long diyId) {
        CmdCrDiyGetNewestRing newest = new CmdCrDiyGetNewestRing();
        newest.request.ringType = 1;
        newest.request.pageNum = 1;
        newest.request.maxRows = 20;
        for (DiyProduct d : ((CmdCrDiyGetNewestRing) TestSteps.send(newest)).response.list) {
            if (d.diyId != null && d.diyId == diyId) {
                return d.zans;
            }
        }
        throw new AssertionError(diyId);
    }

    @Test
    public void playerHandsOnToSharingRingSettingAndCutting() {
        TestSteps.signIn(server, "13800000005");
        app = playAndOpen("归途");
        app.waitFor(800);
        // Share and ring-setting each open a sheet that is detected by its text, and back closes
        // it before the next tap.
        app.step("tap danmu_title_share");
        assertTrue(app.screenText(), app.screenText().contains("分享到"));
        app.step("back");
        app.step("tap danmu_btn_zl");
        assertTrue(app.screenText(), app.screenText().contains("设为铃声"));
        app.step("back");

        // 剪铃声 asks the server for the ring's file, then opens the cutter on it
        app.current().findViewById(R.id.danmu_btn_diy).performClick();
        // Polls the application shadow until an activity start is recorded. Peek leaves it queued
        // for the get that follows.
        assertTrue(TestSteps.waitUntil(null, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent cut = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RingEditActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(server.url().replace("/ishang", "/files/ring/600022.mp3"), cut.getDataString());
        assertEquals("归途.mp3", cut.getStringExtra("musicName"));
    }
}
