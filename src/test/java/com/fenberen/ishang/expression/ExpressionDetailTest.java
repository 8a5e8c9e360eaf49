package com.fenberen.ishang.expression;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.shine.tool.ExpressionRecyclerViewAdapter;
import com.fenberen.ishang.shine.tool.UITools;
import com.fenberen.ishang.ugc.Posts;
import com.fenberen.ishang.ugc.model.VideoInfo;
import com.fenberen.ishang.ugc.utils.UgcUploadManager;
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
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** N2: an expression opened from an expression grid, downloaded to the phone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExpressionDetailTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
        Posts.phone();
    }

    @After
    public void stopServer() {
        TestSteps.signOut();
        server.stop();
    }

    @Test
    public void anExpressionOpensFromItsGridAndIsSavedOnlyOnce() throws Exception {
        TestSteps.signIn(server, "13900000081");
        File gif = Posts.gif("wink.gif");
        VideoInfo info = new VideoInfo();
        info.filePath = gif.getPath();
        info.coverPath = gif.getPath();
        UgcUploadManager.getInstance().uploadExpression("", info, null);
        assertTrue("uploaded", TestSteps.waitUntil(null, () -> !PublishExpressionTest.mine().isEmpty()));
        Ugc expression = (Ugc) PublishExpressionTest.mine().get(0);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<ListData> rows = new ArrayList<>();
        rows.add(new ItemExpressionData(expression));
        new ExpressionRecyclerViewAdapter(host, rows).onItemClick(null, null, 0); // a tap on the grid's first cell
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExpressionDetailDialog && dialog.isShowing());

        File saved = new File(UITools.getExpressionDir(), "expression_" + expression.resId + ".gif");
        saved.delete();
        Posts.tap(dialog.findViewById(R.id.layout_download));
        assertTrue(TestSteps.waitUntil(null, () -> "表情已经保存到手机。".equals(TestSteps.toast())));
        try (InputStream in = new URL(expression.url).openStream()) {
            assertArrayEquals(Posts.readAll(in), Files.readAllBytes(saved.toPath()));
        }
        // a second download finds the saved file
        Posts.tap(dialog.findViewById(R.id.layout_download));
        assertEquals("表情已保存到手机。", TestSteps.toast());
    }
}
