/*
 * An end-to-end Robolectric test of publishing a GIF from the gallery as an expression. The test
 * signs in, opens RecordVideoActivity, picks a generated GIF, finishes on
 * ExpressionFinishedActivity, then polls the server through mine() until the upload appears. It
 * checks the stored type and bytes, and finally polls the main screen's expression list until its
 * first row is the new upload. Setup also registers the gif MIME type; teardown clears the upload
 * manager, signs out and stops the server.
 */
package com.fenberen.ishang.expression;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.webkit.MimeTypeMap;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.shine.fragment.UgcFragment;
import com.fenberen.ishang.shine.tool.ExpressionListHelper;
import com.fenberen.ishang.ugc.Posts;
import com.fenberen.ishang.ugc.RecordVideoActivity;
import com.fenberen.ishang.ugc.utils.UgcUploadManager;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ugc;
import com.telmerex.net.imusic.newcmd.CmdGetUserUgc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.server.StandInServer;

/** N1: a GIF from the gallery published as an expression; it shows among my expressions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishExpressionTest {

    /**
     * Started fresh for each test and stopped in stopServer.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
        AppDriver.phone();
        // Robolectric's MimeTypeMap has no mappings unless some are added, so without this line
        // the picked file's extension would not resolve to image/gif.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("gif", "image/gif");
    }

    @After
    public void stopServer() {
        // UgcUploadManager is a process-wide singleton, so its queue is cleared before the next
        // test runs.
        UgcUploadManager.getInstance().clear();
        // Signing out here means the next test does not start as this test's member.
        TestSteps.signOut();
        server.stop();
    }

    /** My expressions on the stand-in, newest first. */
    static List<ResBase> mine() {
        CmdGetUserUgc cmd = new CmdGetUserUgc();
        // Queries the member who is signed in at the time of the call, read from UserInfoManager.
        cmd.request.userNewMemberId = UserInfoManager.getInstance().getUserInfo().newMemeberId;
        // Only expressions are asked for, so other kinds of posts by the same member are not
        // counted.
        cmd.request.resType = ResBase.RES_TYPE_EXPRESSION;
        cmd.request.pageNum = 1;
        cmd.request.maxRows = 20;
        // The command passed in comes back with its response filled, so it is cast back to read
        // resList.
        return ((CmdGetUserUgc) TestSteps.send(cmd)).response.resList;
    }

    @Test
    public void aGalleryGifIsPublishedAsAnExpressionAndShowsInMyExpressions() throws Exception {
        AppDriver app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
        // Signing in after launch and before the record screen opens ties the upload to this
        // member, the same member mine() asks about.
        TestSteps.signIn(server, "13900000071");
        // RecordVideoActivity is started directly from the current activity instead of through a
        // menu.
        RecordVideoActivity.startActivity(app.current());
        assertTrue(app.waitForActivity(RecordVideoActivity.class));
        app.step("tap btn_gallery");
        // Posts.gif writes a GIF file; its bytes are compared later with what the server stores.
        File gif = Posts.gif("smile.gif");
        // The pick step hands the file's path to the gallery screen that btn_gallery opened.
        app.step("pick " + gif);
        assertTrue(app.waitForActivity(ExpressionFinishedActivity.class));
        app.waitFor(500); // a person looks at the screen (its filters come up 200 ms after it opens)
        // Finishing the edit publishes the expression and returns to MainActivity.
        app.step("tap edit_finish_btn");
        assertTrue(app.waitForActivity(MainActivity.class));
        // The upload runs after the screen closes, so this polls the server until the member has
        // at least one expression.
        assertTrue("uploaded", TestSteps.waitUntil(null, () -> !mine().isEmpty()));
        // mine() returns newest first and only this test's member has uploaded, so the first entry
        // is the new expression.
        Ugc expression = (Ugc) mine().get(0);
        assertEquals(84, expression.resType);
        // The server must serve at the expression's url exactly the bytes of the picked file.
        assertArrayEquals(Files.readAllBytes(gif.toPath()), TestSteps.fetch(expression.url));
        MainActivity main = (MainActivity) app.current();
        // The main screen's list refreshes on its own schedule, so this polls until its first row
        // has the uploaded resId.
        assertTrue("first of my expressions", TestSteps.waitUntil(null, () -> expression.resId == firstOfMyExpressions(main)));
    }

    /**
     * Looks through all of MainActivity's fragments for a UgcFragment whose helper is an
     * ExpressionListHelper, and returns the resId of that list's first row.
     */
    private static long firstOfMyExpressions(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only a UgcFragment with an ExpressionListHelper holds expressions; UgcFragments with
            // other helpers are skipped.
            if (f instanceof UgcFragment && ((UgcFragment) f).ugcListHelper instanceof ExpressionListHelper) {
                List<?> rows = ((UgcFragment) f).ugcListHelper.getDatas();
                // An empty list, or a first row of another type, makes the loop go on to the next
                // fragment.
                if (!rows.isEmpty() && rows.get(0) instanceof ItemExpressionData) {
                    return ((ItemExpressionData) rows.get(0)).ugc.resId;
                }
            }
        }
        // Returns 0 when no fragment offers an expression row, so the waitUntil in the test keeps
        // polling.
        return 0;
    }
}
