/*
 * Robolectric tests of a feed post's video page. Each test works against a server started before
 * it, and after it the test signs out and then stops that server. The first test registers decode
 * info for the post's URL with ShadowMediaPlayer and opens the page. It waits for playback and a
 * counted view, then sends a comment and checks that the comment shows again on a freshly opened
 * page. The second test checks that a favourite undone as the page is destroyed still leaves the
 * favourite list. The third opens the page with no intent and expects a toast and the page
 * finishing.
 */
package com.fenberen.ishang.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.ugc.model.VideoInfo;
import com.telmerex.net.imusic.element.Ugc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import standin.server.StandInServer;

/** D7: a video post's page (the feed's), played, with its comments. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchVideoPostTest {

    /**
     * Created in startServer and stopped in stopServer, so each test gets its own server.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
        AppDriver.phone();
    }

    @After
    public void stopServer() {
        // Sign-out runs while the server is still up; the server is stopped only after it.
        TestSteps.signOut();
        server.stop();
    }

    /** A short video file, as the editor leaves one (the stand-in SDK cannot encode, so its bytes are made here). */
    static VideoInfo video(String name) throws Exception {
        // Fills 6000 bytes from a Random seeded with 3, so every run writes identical bytes, then
        // overwrites the first 12 with the fixed header shown.
        byte[] mp4 = new byte[6000];
        new java.util.Random(3).nextBytes(mp4);
        System.arraycopy(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'}, 0, mp4, 0, 12);
        // Video and cover both land in the app's cache dir, as name.mp4 and name.jpg, the cover
        // filled dark grey.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".mp4");
        Files.write(f.toPath(), mp4);
        VideoInfo info = new VideoInfo();
        info.filePath = f.getPath();
        info.coverPath = Posts.picture(name + ".jpg", Color.DKGRAY).getPath();
        info.duration = 8;
        return info;
    }

    @Test
    public void theFeedsVideoPlaysOnItsPageAndTakesComments() throws Exception {
        TestSteps.signIn(server, "13900000041");
        Ugc post = ViewPicturePostTest.feedPost("海边的浪花");
        // The post read from the feed must have fileType 1 before it is opened as a video.
        assertEquals(1, post.fileType);
        // the phone can decode it: eight seconds long
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(post.url), new ShadowMediaPlayer.MediaInfo(8000, 0));

        // The MediaInfo registered above gives a duration of 8000 ms and a preparation delay of 0,
        // so prepare does not wait.
        VideoShowActivity page = ViewPicturePostTest.open(post, VideoShowActivity.class);
        assertEquals("海边的浪花", Posts.text(page, R.id.video_show_describe));
        // The progress view turning GONE is what the test takes as prepared and playing.
        assertTrue("prepared and playing", TestSteps.waitUntil(null, () -> page.findViewById(R.id.progress).getVisibility() == View.GONE));
        // Re-reads the post from the feed each poll until its pv reaches 1, one count for this
        // single play.
        assertTrue("the play is counted", TestSteps.waitUntil(null, () -> ViewPicturePostTest.feedPost("海边的浪花").pv == 1));

        Posts.tap(page.findViewById(R.id.btn_comment));
        ((EditText) page.findViewById(R.id.danmu_comment_et)).setText("浪好大");
        Posts.tap(page.findViewById(R.id.danmu_comment_refer_btn));
        ListView list = page.findViewById(R.id.comment_list_view);
        // Sending hides the panel, so list.isShown turns false; the second btn_comment tap reopens
        // it to look for the new row.
        assertTrue("sending closes the panel", TestSteps.waitUntil(null, () -> !list.isShown()));
        Posts.tap(page.findViewById(R.id.btn_comment));
        assertTrue(TestSteps.waitUntil(null, () -> Posts.row(list, "浪好大") != null));
        // The second page is opened with a freshly fetched post, so the row found there was
        // reloaded rather than left over from the first page.
        page.finish();

        VideoShowActivity again = ViewPicturePostTest.open(ViewPicturePostTest.feedPost("海边的浪花"), VideoShowActivity.class);
        Posts.tap(again.findViewById(R.id.btn_comment));
        ListView comments = again.findViewById(R.id.comment_list_view);
        assertTrue(TestSteps.waitUntil(null, () -> Posts.row(comments, "浪好大") != null));
    }

    @Test
    public void aFavouriteTakenBackAsThePageClosesIsStillTakenBack() {
        TestSteps.signIn(server, "13900000042");
        Ugc post = ViewPicturePostTest.feedPost("海边的浪花");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(post.url), new ShadowMediaPlayer.MediaInfo(8000, 0));
        // opened gives the controller rather than the activity, so the lifecycle can be driven by
        // hand below.
        ActivityController<VideoShowActivity> page = ViewPicturePostTest.opened(post, VideoShowActivity.class);
        Posts.tap(page.get().findViewById(R.id.btn_fav));
        // favList holds resIds as strings, hence the concatenation with an empty string.
        assertTrue(TestSteps.waitUntil(null, () -> ItemBase.favList.contains("" + post.resId)));
        // taken back, and the page closed before the answer comes
        page.get().findViewById(R.id.btn_fav).performClick();
        page.pause().stop().destroy();
        // Passes only if the reply that arrives after destroy still removes the resId from
        // favList.
        assertTrue(TestSteps.waitUntil(null, () -> !ItemBase.favList.contains("" + post.resId)));
    }

    @Test
    public void aPageOpenedWithoutAVideoSaysSoAndCloses() {
        // No intent extras, so the page has no video; only create runs before the toast and
        // finishing are checked.
        ActivityController<VideoShowActivity> page = Robolectric.buildActivity(VideoShowActivity.class).create();
        assertEquals("此资源不支持播放", TestSteps.toast());
        assertTrue(page.get().isFinishing());
        page.destroy();
    }
}
