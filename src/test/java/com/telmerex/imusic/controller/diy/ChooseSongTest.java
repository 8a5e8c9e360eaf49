/*
 * Walks the DIY song choice through AppDriver step strings against the server that DiyTestBase
 * starts. A song is picked from the online catalog, from a search, or from the local media store
 * and then swapped through the cutting catalog, and separately an online song is previewed. Every
 * path that opens a song must land in RingEditActivity with its waveform initialized, which
 * loaded() waits for. Each test signs in a different number so no account state is shared.
 */
package com.telmerex.imusic.controller.diy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenberen.imusicdiy.R;
import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.mine.MediaStoreHost;
import com.telmerex.imusic.controller.diy.crdiy_0.WaveformView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** E10: choosing the song to cut from the online catalogs or by searching. */
@RunWith(RobolectricTestRunner.class)
public class ChooseSongTest extends DiyTestBase {

    /**
     * Reads the waveform from the current screen and polls isInitialized through waitUntil. It
     * returns false if the waveform never initializes within that wait.
     */
    private static boolean loaded(AppDriver app) {
        WaveformView view = (WaveformView) app.current().findViewById(R.id.waveform);
        return TestSteps.waitUntil(app, view::isInitialized);
    }

    @Test
    public void onlineCatalogSongOpensInTheEditor() throws Exception {
        TestSteps.signIn(server, "13900000051");
        AppDriver app = TestSteps.open(new Intent(ctx, com.fenberen.ishang.quan.MymadeActivity.class));
        app.step("tap btn_diy"); // my works' DIY button
        assertTrue(app.waitForActivity(LocalOnlineChosiceActivity.class));
        app.step("tap 在线音乐");
        // The catalog arrives from the server after the tab opens, so the test waits for a song
        // title rather than reading the screen at once.
        assertTrue(app.screenText(), TestSteps.waitForText(app, "故乡的云"));
        String list = app.screenText();
        assertTrue(list, list.contains("影视金曲") && list.contains("安静的午后"));

        app.step("tap 故乡的云");
        assertTrue(app.waitForActivity(RingEditActivity.class));
        assertTrue("the catalog song is downloaded and drawn", loaded(app));
        String editor = app.screenText();
        assertTrue(editor, editor.contains("故乡的云") && editor.contains("李雨"));
    }

    @Test
    public void searchedSongOpensInTheEditor() throws Exception {
        TestSteps.signIn(server, "13900000052");
        AppDriver app = TestSteps.open(new Intent(ctx, LocalOnlineChosiceActivity.class));
        Activity chooser = app.current();
        app.step("tap 在线音乐");
        chooser.findViewById(R.id.edittext_searchbox).requestFocus(); // the search box opens the search screen
        assertTrue(app.waitForActivity(DIYSearchActivity.class));
        app.step("type edittext_searchbox 城市");
        // Typing 城市 first shows a suggestion. Tapping it shows result rows, and tapping the
        // artist's row opens the song.
        assertTrue(app.screenText(), TestSteps.waitForText(app, "城市夜色")); // the suggestion
        app.step("tap 城市夜色");
        assertTrue(app.screenText(), TestSteps.waitForText(app, "周子航")); // the result row
        app.step("tap 周子航");
        assertTrue(app.waitForActivity(RingEditActivity.class));
        assertTrue(loaded(app));
        assertTrue(app.screenText(), app.screenText().contains("城市夜色"));
    }

    @Test
    public void songChangedInTheEditorComesFromTheCuttingCatalog() throws Exception {
        TestSteps.signIn(server, "13900000053");
        MediaStoreHost media = MediaStoreHost.install();
        // The song is put in the media store before the chooser opens, so the chooser's local list
        // shows 晚风.
        media.addSong(Songs.tone(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Music/a.mp3"), 3),
                "晚风", "周同学", 0);
        AppDriver app = TestSteps.open(new Intent(ctx, LocalOnlineChosiceActivity.class));
        assertTrue(TestSteps.waitForText(app, "晚风"));
        app.step("tap 晚风");
        assertTrue(app.waitForActivity(RingEditActivity.class));
        Activity editor = app.current();
        assertTrue(loaded(app));

        // 更改 leaves the editor for CuttingActivity. Picking a song there returns to a
        // RingEditActivity that shows the new song's title and artist.
        app.step("tap 更改");
        assertTrue(app.waitForActivity(CuttingActivity.class));
        assertTrue(app.screenText(), TestSteps.waitForText(app, "晴天小调")); // the first catalog's songs
        app.step("tap 晴天小调");
        assertTrue(app.waitForActivity(RingEditActivity.class));
        assertTrue(app.screenText(), TestSteps.waitForText(app, "林小夏"));
        assertTrue(app.screenText().contains("晴天小调"));
        assertTrue(loaded(app));
    }

    @Test
    public void previewOfAnOnlineSongMovesItsProgressRing() throws Exception {
        TestSteps.signIn(server, "13900000054");
        AppDriver app = TestSteps.open(new Intent(ctx, LocalOnlineChosiceActivity.class));
        app.step("tap 在线音乐");
        assertTrue(app.screenText(), TestSteps.waitForText(app, "故乡的云"));
        app.step("tap imageview_play");
        // Gives playback three seconds so the progress has time to move.
        app.waitFor(3000);

        // findShown searches the window for a roundProgressBar that is shown. Its progress field
        // is read by reflection and must be above 0.
        View ring = AppDriver.findShown(app.current().getWindow().getDecorView(), R.id.roundProgressBar, null);
        assertNotNull("the playing row shows its ring", ring);
        assertTrue((Integer) ReflectionHelpers.getField(ring, "progress") > 0);
    }
}
