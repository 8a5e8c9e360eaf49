/*
 * Robolectric tests of ReplyDetailActivity, the thread screen reached through 更多 → 麻辣吐槽. Each test
 * first calls openWithAComment, which always runs in the same order: sign in as one member, post a
 * comment through the command layer, sign in as a second member, then drive the UI into the
 * thread. The tests then check the screen, and compare it with what the server returns from
 * comments(). A new server is started before each test; after each test the app is closed if it
 * was opened, the member is signed out, and the server is stopped.
 */
package com.fenberen.ishang.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.telmerex.net.imusic.CmdGetCatalogComments;
import com.telmerex.net.imusic.CmdSendCatalogComment;
import com.telmerex.net.imusic.element.CatalogComment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ReplyDetailTest {

    /**
     * Set again before every test by startServer and used for sign-ins.
     */
    private StandInServer server;
    /**
     * Stays null until openFirstThread runs, so stopServer must check it before closing.
     */
    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void stopServer() {
        // A test that fails during sign-in or sending never launches the app, so there may be
        // nothing to close.
        if (app != null) {
            app.close();
        }
        // Signs out after each test so that a later test does not begin as the member this one
        // signed in.
        TestSteps.signOut();
        server.stop();
    }

    /** The 吐槽 threads as 更多 → 麻辣吐槽 lists them, and a tap on the first one. */
    private AppDriver openFirstThread() {
        // Stored in the field before any assertion below, so stopServer can still close the app if
        // one of them fails.
        app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
        app.step("tap main_tab_more");
        // A fixed pause lets the 更多 tab show its entries before one is tapped by its text.
        app.waitFor(800);
        app.step("tap 麻辣吐槽");
        // The thread row appears only once its list has loaded, so this polls for the text instead
        // of tapping straight away.
        assertTrue(TestSteps.waitForText(app, "铃声还不够多？"));
        app.step("tap 铃声还不够多？");
        assertTrue(app.waitForActivity(ReplyDetailActivity.class));
        app.waitFor(800);
        return app;
    }

    /**
     * Reads the first page of a catalog's comments from the server, without going through the UI,
     * so the tests can check what was actually stored.
     */
    static List<CatalogComment> comments(long catalog) {
        CmdGetCatalogComments cmd = new CmdGetCatalogComments();
        cmd.request.resId = catalog;
        cmd.request.pageNum = 1;
        // The command passed in is returned with its response filled, so it is cast back to read
        // the list.
        return ((CmdGetCatalogComments) TestSteps.send(cmd)).response.list;
    }

    private AppDriver openWithAComment() {
        // The first member writes the comment, so the member who later opens the thread replies to
        // someone else's comment.
        TestSteps.signIn(server, "13700000001");
        CmdSendCatalogComment first = new CmdSendCatalogComment();
        // comments() later reads the same catalog id.
        first.request.resId = 90032602L;
        first.request.content = "想要更多动漫铃声";
        TestSteps.send(first);
        // The second sign-in replaces the first, so all later UI steps act as this member.
        TestSteps.signIn(server, "13700000002");
        return openFirstThread();
    }

    @Test
    public void threadShowsItsCommentsAndAReplyUnderItsComment() {
        app = openWithAComment();
        assertTrue(app.screenText().contains("[base_title_text] 铃声还不够多？"));
        // "(1)" counts the single comment sent in openWithAComment.
        assertTrue(app.screenText().contains("[title_count] (1)"));
        // The author's name is read from the row rather than written in, so the hint and quote
        // checks follow whatever name the row shows.
        String author = ((TextView) TestSteps.commentRow(app, "想要更多动漫铃声").findViewById(R.id.comment_item_name)).getText().toString();
        // A top-level comment quotes nothing, so its refer line is hidden.
        assertEquals(View.GONE, TestSteps.commentRow(app, "想要更多动漫铃声").findViewById(R.id.comment_item_refer).getVisibility());

        // Tapping a comment row makes it the target of the next reply, and the hint of the input
        // changes to name its author.
        TestSteps.commentRow(app, "想要更多动漫铃声").performClick();
        app.waitFor(400);
        TextView input = (TextView) app.current().findViewById(R.id.hotdetail_comment_cotent);
        // If the row shows author "X", the expected hint is "回复@X:".
        assertEquals("回复@" + author + ":", input.getHint().toString());
        app.step("type hotdetail_comment_cotent 同求");
        app.step("tap hotdetail_comment_send");
        app.waitFor(1000);

        assertEquals("吐槽成功！", TestSteps.toast());
        // The count goes from (1) to (2) once the reply is listed.
        assertTrue(app.screenText().contains("[title_count] (2)"));
        TextView refer = (TextView) TestSteps.commentRow(app, "同求").findViewById(R.id.comment_item_refer);
        assertEquals(View.VISIBLE, refer.getVisibility());
        // The quote is "@", the author, a tab, then the replied-to text; for author "X" that is
        // "@X\t想要更多动漫铃声".
        assertEquals("@" + author + "\t想要更多动漫铃声", refer.getText().toString());
        // The server holds both the original comment and the reply.
        assertEquals(2, comments(90032602L).size());
    }

    @Test
    public void upVoteCountsOnceAndAnEmptyCommentIsNotSent() {
        app = openWithAComment();
        TextView ding = (TextView) TestSteps.commentRow(app, "想要更多动漫铃声").findViewById(R.id.comment_item_ding);
        // The first tap counts the vote, and the label goes from its earlier value to "1".
        ding.performClick();
        app.waitFor(800);
        assertEquals("1", ding.getText().toString());
        // A second tap by the same member is refused with a toast, and the count stays at 1 both
        // on screen and on the server.
        ding.performClick();
        app.waitFor(800);
        assertEquals("您已经赞过了", TestSteps.toast());
        assertEquals("1", ding.getText().toString());
        // The thread has only one comment, so get(0) is the comment that was voted on.
        assertEquals(1, (int) comments(90032602L).get(0).commentUpCount);

        // Nothing has been typed, so tapping send is refused with a toast and no second comment
        // reaches the server.
        app.step("tap hotdetail_comment_send");
        assertEquals("请输入吐槽内容！", TestSteps.toast());
        assertEquals(1, comments(90032602L).size());
    }
}
