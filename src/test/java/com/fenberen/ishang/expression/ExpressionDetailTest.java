/*
 * Robolectric tests of ExpressionDetailDialog. The first test follows the app from the 表情 tab of
 * 首页 to the dialog, then checks that its download button writes the GIF served at the expression's
 * url into the expression directory, and that a second tap finds the file already there. The
 * second test builds the dialog directly on a bare FragmentActivity for a still picture, then
 * checks that cancelling it leaves no startAni callback queued on its handler. A server is started
 * before each test and stopped after it.
 */
package com.fenberen.ishang.expression;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.home.FeedSupport;
import com.fenberen.ishang.shine.tool.UITools;
import com.fenberen.ishang.ugc.Posts;
import com.telmerex.net.imusic.element.Ugc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.server.StandInServer;

/** N2: an expression opened from the 表情 grid of 首页, downloaded to the phone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExpressionDetailTest {

    /**
     * Started fresh for each test and stopped in stopServer.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
        AppDriver.phone();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void anExpressionOpensFromItsGridAndIsSavedOnlyOnce() throws Exception {
        // This test never signs in, so the download runs as a signed-out user.
        AppDriver app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
        assertTrue(TestSteps.waitForText(app, "表情"));
        app.step("tap 表情");
        // The grid is searched from the top of the window, not from one known list.
        View decor = app.current().getWindow().getDecorView();
        // The grid fills asynchronously, so this polls until an ItemExpression is present anywhere
        // in the view tree.
        assertTrue(TestSteps.waitUntil(app, () -> FeedSupport.find(decor, ItemExpression.class) != null));
        // FeedSupport.find walks the tree depth-first and returns its first match, so this is the
        // first cell.
        ItemExpression tile = (ItemExpression) FeedSupport.find(decor, ItemExpression.class);
        tile.performClick(); // a tap on the grid's first cell
        app.waitFor(300);
        // getLatestDialog returns the dialog the tap most recently created.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExpressionDetailDialog && dialog.isShowing());

        // The cell's Ugc supplies the resId used for the file name and the url whose bytes the
        // saved file must match.
        Ugc expression = tile.data.ugc;
        // The expected path is expression_<resId>.gif in the expression directory; resId 7, for
        // example, gives expression_7.gif.
        File saved = new File(UITools.getExpressionDir(), "expression_" + expression.resId + ".gif");
        // Deleting the file first makes the first tap take the download path rather than the
        // already-saved path. If no file exists, delete just returns false.
        saved.delete();
        Posts.tap(dialog.findViewById(R.id.layout_download));
        // Saving finishes after a download, so this polls for the toast.
        assertTrue(TestSteps.waitUntil(app, () -> "表情已经保存到手机。".equals(TestSteps.toast())));
        // The saved file must hold exactly the bytes the server serves at the expression's url.
        assertArrayEquals(TestSteps.fetch(expression.url), Files.readAllBytes(saved.toPath()));
        // a second download finds the saved file
        Posts.tap(dialog.findViewById(R.id.layout_download));
        // No wait is needed here: the file already exists, so this toast's wording (已保存) differs
        // from the first one (已经保存).
        assertEquals("表情已保存到手机。", TestSteps.toast());
    }

    @Test
    public void aClosedDialogStopsWaitingForItsPictureToAnimate() throws Exception {
        // A plain red JPEG made by Posts.picture gives the dialog a picture that never starts to
        // animate.
        Ugc still = new Ugc();
        still.url = Uri.fromFile(Posts.picture("still.jpg", Color.RED)).toString(); // not animated
        // A bare host activity is enough, because the dialog is built and shown directly, without
        // launching the app.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ExpressionDetailDialog dialog = new ExpressionDetailDialog(host, still, 1);
        dialog.showDialog();
        // Robolectric's main looper runs only the work that falls due within the 700 ms it is
        // advanced, so whatever showDialog schedules later than that is still queued when the
        // dialog is cancelled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // After cancel and a further 300 ms, the startAni Runnable must no longer be queued on the
        // dialog's handler.
        assertFalse(dialog.mHandler.hasCallbacks(dialog.startAni));
    }
}
