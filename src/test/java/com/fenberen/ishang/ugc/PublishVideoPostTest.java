/*
 * Drives the video post flow from the recorder's gallery button through the trim and edit screens,
 * and separately checks how stickers are drawn on the edit screen. Each screen is built with
 * Robolectric from the intent the previous one started, and Posts.tap idles the main looper for
 * 100 ms after each click. ShadowMediaPlayer is given the clip's media info first, so the players
 * on these screens accept the clip's path. The first test ends when composing reports failure and
 * the finish button is usable again; centre reads a view's middle pixel to tell whether a sticker
 * is drawn.
 */
package com.fenberen.ishang.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.ugc.model.VideoInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import standin.server.StandInServer;

/**
 * D1: a video post from the gallery, trimmed and edited. The KSY short-video SDK is a stand-in here:
 * its preview plays, but it cannot encode, so the job ends where composing reports its failure.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishVideoPostTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
        AppDriver.phone();
        // Lets the .mp4 extension resolve to video/mp4 through Robolectric's MimeTypeMap.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
    }

    @After
    public void stopServer() {
        TestSteps.signOut();
        server.stop();
    }

    @Test
    public void aPickedVideoIsTrimmedAndEditedUntilTheStandInCannotCompose() throws Exception {
        TestSteps.signIn(server, "13900000051");
        VideoInfo clip = WatchVideoPostTest.video("clip");
        // Registers a 12000 ms duration and no preparation delay for the clip's path, as
        // ShadowMediaPlayer needs media info for a data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.filePath), new ShadowMediaPlayer.MediaInfo(12000, 0));
        // Started from the application context, so the start intent is read from the application's
        // shadow.
        RecordVideoActivity.startActivity(RuntimeEnvironment.getApplication());
        RecordVideoActivity record = Robolectric.buildActivity(RecordVideoActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Posts.tap(record.findViewById(R.id.btn_gallery));
        AppDriver.pick(record, shadowOf(record).getNextStartedActivity(), new File(clip.filePath));
        Intent cut = shadowOf(record).getNextStartedActivity();
        // Picking a video leads straight to the trim screen, which gets the file path under
        // src_url.
        assertEquals(CutVideoActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(clip.filePath, cut.getStringExtra("src_url"));
        CutVideoActivity trim = Robolectric.buildActivity(CutVideoActivity.class, cut).setup().get();
        // the preview is ready: the strip of frames under the range bar is laid out
        android.support.v7.widget.RecyclerView frames = trim.findViewById(R.id.hlistview);
        // The frame strip's adapter is set and filled only once the preview is ready, so both are
        // polled.
        assertTrue(TestSteps.waitUntil(null, () -> frames.getAdapter() != null && frames.getAdapter().getItemCount() > 0));
        Posts.tap(trim.findViewById(R.id.edit_finish_btn));
        EditVideoActivity edit = Robolectric.buildActivity(EditVideoActivity.class, shadowOf(trim).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.publish_content_input_et)).setText("海边");
        Posts.tap(edit.findViewById(R.id.edit_finish_btn));
        // Composing reports asynchronously, so the test polls for this failure toast.
        assertTrue(TestSteps.waitUntil(null, () -> "视频合成失败:-4000".equals(TestSteps.toast())));
        assertTrue("the user can try again", edit.findViewById(R.id.edit_finish_btn).isEnabled());
    }

    /** 贴纸 lists the assets' stickers: one goes onto the preview, the item named 0 clears it. */
    @Test
    public void aChosenStickerShowsOnThePreviewAndZeroClearsIt() throws Exception {
        VideoInfo clip = WatchVideoPostTest.video("clip");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.filePath), new ShadowMediaPlayer.MediaInfo(12000, 0));
        // Opens the edit screen directly with the clip's path, without going through the record
        // and trim screens.
        EditVideoActivity.startActivity(RuntimeEnvironment.getApplication(), clip.filePath);
        EditVideoActivity edit = Robolectric.buildActivity(EditVideoActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Posts.tap(edit.findViewById(R.id.item_tab_sticker));
        ViewGroup stickers = edit.findViewById(R.id.stickers_list);
        View panel = edit.findViewById(R.id.sticker_panel);
        // Sticker rows are found by their label text: 1 places a sticker and 0 clears it.
        Posts.tap(Posts.row(stickers, "1"));
        // After sticker 1 is placed, the panel's centre pixel must be exactly the opaque ARGB
        // value 0xFFE53935.
        assertEquals(0xFFE53935, centre(panel));
        Posts.tap(Posts.row(stickers, "0"));
        // 0 is a fully transparent pixel, so nothing is drawn at the centre any more.
        assertEquals(0, centre(panel));
    }

    private static int centre(View v) {
        // The view must already be laid out, because createBitmap throws for a zero width or
        // height.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // Integer halving picks the middle: a 101 by 51 view is read at pixel (50, 25).
        return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }
}
