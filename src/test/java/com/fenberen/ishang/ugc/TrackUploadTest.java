package com.fenberen.ishang.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.home.itemdata.ItemUgcSmallData;
import com.fenberen.ishang.mine.MyTab;
import com.fenberen.ishang.shine.fragment.UgcFragment;
import com.fenberen.ishang.shine.tool.UgcListHelper;
import com.fenberen.ishang.ugc.utils.UgcUploadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import standin.server.StandInServer;

/** D8: the 我的 tab follows an upload: a placeholder while it runs, the post after, and the share bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackUploadTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
        AppDriver.phone();
    }

    @After
    public void stopServer() {
        UgcUploadManager.getInstance().clear();
        TestSteps.signOut();
        server.stop();
    }

    @Test
    public void anUploadShowsAPlaceholderThenThePostOfferedForSharing() throws Exception {
        AppDriver app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
        TestSteps.signIn(server, "13900000061");
        RecordVideoActivity.startActivity(app.current());
        assertTrue(app.waitForActivity(RecordVideoActivity.class));
        app.step("tap btn_gallery");
        app.step("pick " + Posts.picture("u.jpg", Color.BLUE));
        assertTrue(app.waitForActivity(UgcCreatePlusActivity.class));
        assertTrue(TestSteps.waitUntil(null, () -> app.screenText().contains("晴天小调")));
        app.step("tap singer_pic");
        app.step("tap btn_finish");
        assertTrue(app.waitForActivity(UgcPublishActivity.class));
        app.step("type et_input 好天气");
        app.current().findViewById(R.id.base_title_btn_right).performClick(); // my works first, then the upload
        assertTrue(app.waitForActivity(MainActivity.class));
        MainActivity main = (MainActivity) app.current();
        assertTrue("a placeholder while it uploads", TestSteps.waitUntil(null, () -> works(main) != null && firstId(main) == -1));
        assertTrue(TestSteps.waitUntil(null, () -> firstId(main) > 0));
        assertEquals("好天气", ((ItemUgcSmallData) works(main).getDatas().get(0)).ugc.resDesc);
        assertEquals("offered for sharing", View.VISIBLE, main.findViewById(R.id.tag_ocreate_ll).getVisibility());
        assertFalse(MyTab.isUploading);
    }

    private static UgcListHelper works(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof UgcFragment && ((UgcFragment) f).ugcListHelper instanceof UgcListHelper) {
                return (UgcListHelper) ((UgcFragment) f).ugcListHelper;
            }
        }
        return null;
    }

    /** resId of the first row of my works, 0 when there is none. */
    private static long firstId(MainActivity main) {
        List<?> rows = works(main).getDatas();
        return !rows.isEmpty() && rows.get(0) instanceof ItemUgcSmallData ? ((ItemUgcSmallData) rows.get(0)).ugc.resId : 0;
    }
}
