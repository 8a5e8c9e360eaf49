/*
 * Checks the all-comments screen reached from the ring player: replying to a comment and up-voting
 * one, each checked on screen and through the server's comment list. A helper posts one comment as
 * a first user, signs in as a second user, plays the ring and opens the screen. Each test starts
 * from that point. Teardown closes the driver if one was opened, stops the player, signs out and
 * stops the server, in that order.
 */
package com.fenberen.ishang.danmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.player.PlayerManager;
import com.telmerex.net.imusic.element.Comment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AllDanmuTest {

    private StandInServer server;
    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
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

    /** Someone else's comment on the playing ring, then all comments opened from the player as this user. */
    private AppDriver openWithAComment() {
        // Posting signs in as the commenter, so the second sign-in is needed to act as a different
        // user.
        DanmuTest.commentOnGuitu(server, "13900000001", "第一条弹幕");
        TestSteps.signIn(server, "13900000002");
        app = DanmuTest.playAndOpen("归途");
        app.waitFor(1000);
        app.step("tap danmu_comment_all");
        assertTrue(app.waitForActivity(AllDanmuActivity.class));
        app.waitFor(1000);
        return app;
    }

    @Test
    public void replyShowsUnderTheCommentItAnswers() {
        app = openWithAComment();
        // The author's name is read from the row rather than assumed, since both the reply hint
        // and the quoted text embed it.
        String author = ((TextView) TestSteps.commentRow(app, "第一条弹幕").findViewById(R.id.comment_item_name)).getText().toString();

        TestSteps.commentRow(app, "第一条弹幕").performClick();
        app.waitFor(300);
        TextView input = (TextView) app.current().findViewById(R.id.hotdetail_comment_cotent);
        assertEquals("回复@" + author + ":", input.getHint().toString());
        app.step("type hotdetail_comment_cotent 我也觉得好听");
        app.step("tap hotdetail_comment_send");
        app.waitFor(1000);

        TextView refer = (TextView) TestSteps.commentRow(app, "我也觉得好听").findViewById(R.id.comment_item_refer);
        assertEquals(View.VISIBLE, refer.getVisibility());
        // The reply row quotes its target as @author, two tabs, then the answered text.
        assertEquals("@" + author + "\t\t第一条弹幕", refer.getText().toString());
        List<Comment> onServer = DanmuTest.comments(PlayerManager.getInstance().getCurrentRing().resId);
        assertEquals(2, onServer.size());
        // The server holds two comments, and the one at index 0 carries the answered comment as
        // its first refer entry.
        assertEquals("第一条弹幕", onServer.get(0).refer.get(0).content);
    }

    @Test
    public void upVoteCountsOnceAndEmptyInputIsNotSent() {
        app = openWithAComment();
        TextView ding = (TextView) TestSteps.commentRow(app, "第一条弹幕").findViewById(R.id.comment_item_ding);
        assertEquals("0", ding.getText().toString());
        ding.performClick();
        app.waitFor(800);
        assertEquals("1", ding.getText().toString());
        assertTrue(ding.isSelected());

        // A second tap is refused with a toast, and the count stays 1 both on screen and in the
        // server's commentUpCount.
        ding.performClick();
        app.waitFor(800);
        assertEquals("您已经赞过了", TestSteps.toast());
        assertEquals("1", ding.getText().toString());
        assertEquals(1, (int) DanmuTest.comments(PlayerManager.getInstance().getCurrentRing().resId).get(0).commentUpCount);

        // Input of spaces only is refused like an empty one, and the server still holds one
        // comment.
        app.step("type hotdetail_comment_cotent    ");
        app.step("tap hotdetail_comment_send");
        assertEquals("请输入弹幕！", TestSteps.toast());
        assertEquals(1, DanmuTest.comments(PlayerManager.getInstance().getCurrentRing().resId).size());
    }
}
