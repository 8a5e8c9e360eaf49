package com.welnodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.fenberen.imusicdiy.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.login.LoginActivity;
import com.fenberen.ishang.quan.QuanFragmentActivity;
import com.telmerex.net.imusic.CmdCrDiyGetMydiysNew;
import com.telmerex.net.imusic.element.DiyProduct;
import com.welnodor.activity.cat.ClipPictureActivity;
import com.welnodor.activity.cat.DIYMusicActivity;
import com.welnodor.activity.cat.MakePostCardModeActivity;
import com.welnodor.activity.cat.MakePostCardPreviewActivity;
import com.welnodor.activity.postcard.PhotoWallActivity;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.mine.MediaStoreHost;
import com.welnodor.activity.cat.MakePostCardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the crop screen decodes the picture file (its path has upper-case letters)
public class PostCardTest {

    /**
     * Started before each test by AppDriver.startServer and stopped after it; its url() is the
     * base from which the song file URL is derived.
     */
    private StandInServer server;
    /**
     * Null until openMaker runs, so stopServer closes it only when set; a test that fails before
     * opening the maker still tears down.
     */
    private AppDriver app;
    /**
     * Installed before each test; photo() registers every written picture with it so the photo
     * wall can list it.
     */
    private MediaStoreHost media;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
        media = MediaStoreHost.install();
    }

    @After
    public void stopServer() {
        if (app != null) {
            app.close();
        }
        // Signing out after each test keeps a user signed in by one test from carrying into the
        // next, whose guest flow expects to be sent to login.
        TestSteps.signOut();
        server.stop();
    }

    /**
     * Writes a 120x90 JPEG filled with one colour and returns what media.addPicture gives for it.
     * With the wall's newest-first order, writing sea then sun puts sun at row 0 and sea at row 1.
     */
    private String photo(String name, int color) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM");
        // The result of mkdirs is ignored because the folder may already exist from an earlier
        // call in the same test.
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap b = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Only the centre pixel's hue matters to yellow(), so JPEG loss on a solid colour does
            // not change the checks.
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return media.addPicture(f);
    }

    /** The player circle's button on its 贴图铃声 page opens the maker. */
    private AppDriver openMaker() {
        // Stored in the field so the helpers and stopServer can reach the driver.
        app = TestSteps.open(new Intent(RuntimeEnvironment.getApplication(), QuanFragmentActivity.class));
        assertTrue(app.waitForActivity(QuanFragmentActivity.class));
        app.step("tap 贴图铃声");
        app.step("tap quan_navi_btn");
        assertTrue(app.waitForActivity(MakePostCardActivity.class));
        return app;
    }

    /** Picks the photos on the photo wall (its rows, newest first), crops them and comes back. */
    private void pickPhotos(Activity maker, int... rows) {
        app.step("tap postcard_preview_add");
        assertTrue(app.waitForActivity(PhotoWallActivity.class));
        for (int row : rows) {
            // Wall items in the step are numbered from 1, so row 0 taps item 1.
            app.step("tap photo_wall_item_iv " + (row + 1));
        }
        // The first main_title_button confirms the choice on the wall; the second, below, confirms
        // the crop page.
        app.step("tap main_title_button");
        assertTrue(app.waitForActivity(ClipPictureActivity.class));
        app.step("tap main_title_button");
        // the crop page goes back with CLEAR_TOP to the (singleTop) maker, which shows the last photo
        assertTrue(app.waitForActivity(MakePostCardActivity.class));
        // Later steps read views through the maker reference passed in, so a recreated maker has
        // to fail here.
        assertSame(maker, app.current());
        // The preview image's tag carries the cropped file's path, which lies under /kkmusic/clip/
        // rather than the DCIM source.
        assertTrue(String.valueOf(maker.findViewById(R.id.postcard_preview_iv).getTag()).contains("/kkmusic/clip/"));
    }

    /** Chooses the first song of the music page, which answers the maker with its result. */
    private void pickSong(Activity maker) {
        app.step("tap postcard_add_music_layout");
        assertTrue(app.waitForActivity(DIYMusicActivity.class));
        // The fixed wait gives the song list time to fill before its first row is read;
        // getChildAt(0) would be null on an empty list.
        app.waitFor(1500);
        Activity music = app.current();
        ListView songs = (ListView) music.findViewById(R.id.lv_background_music);
        // Clicks position 0 with the first visible child; the callers then expect the maker to
        // name that song 晴天小调.
        songs.performItemClick(songs.getChildAt(0), 0, 0);
        app.waitFor(300); // the music page closes and its result goes back to the maker
        assertSame(maker, app.current());
    }

    /**
     * True when the clip's centre pixel has more red than blue. Color.YELLOW has red 255 and blue
     * 0, and Color.BLUE the reverse, so a sun crop gives true and a sea crop gives false.
     */
    private static boolean yellow(String clip) {
        Bitmap b = BitmapFactory.decodeFile(clip);
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Color.red(p) > Color.blue(p);
    }

    private static String read(String path) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    private static String webPage(Activity a) throws Exception {
        String url = shadowOf((WebView) a.findViewById(R.id.mode_webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://"));
        return read(url.substring("file://".length()));
    }

    @Test
    public void postcardOfTwoPhotosAndASongIsPreviewedAndSaved() throws Exception {
        TestSteps.signIn(server, "13400000001");
        photo("sea.jpg", Color.BLUE);
        photo("sun.jpg", Color.YELLOW);
        Activity maker = openMaker().current();
        // Rows 0 and 1 pick both pictures, one yellow and one blue.
        pickPhotos(maker, 0, 1);
        pickSong(maker);
        // screenText lists views as "[id] text", so this checks that the maker's music field shows
        // the picked song.
        assertTrue(app.screenText().contains("[postcard_add_music] 晴天小调"));
        app.step("type postcard_et_title 生日快乐");
        app.step("tap main_title_right");
        assertTrue(app.waitForActivity(MakePostCardModeActivity.class));
        app.waitFor(500);

        // the mode page renders both (cropped) photos into its Mustache page and names the song
        assertTrue(app.screenText().contains("[post_card_mode_song] 晴天小调"));
        // The crop results are collected in the application's static clip path list; two picks
        // must give two files.
        List<String> clips = KKMusicFmApplication.mClipPaths;
        assertEquals(2, clips.size());
        String make = webPage(app.current());
        for (String clip : clips) {
            assertTrue(clip, clip.contains("/kkmusic/clip/") && new File(clip).exists());
            // Each clip must appear in the mode page's HTML as an img tag carrying its exact path.
            assertTrue(make.contains("<img src=\"" + clip + "\">"));
        }
        // Different answers from yellow() mean one clip is blue and one is yellow, so the two
        // crops came from different source pictures.
        assertNotEquals("each photo is cropped from its own picture, the one never shown too", yellow(clips.get(0)), yellow(clips.get(1)));
        ((GridView) app.current().findViewById(R.id.mode_listview)).performItemClick(null, 2, 0); // 旋转木马
        assertEquals("javascript:setEffect('2')", shadowOf((WebView) app.current().findViewById(R.id.mode_webview)).getLastLoadedUrl());

        app.step("tap main_title_button"); // 保存并分享
        assertTrue(app.waitForActivity(MakePostCardPreviewActivity.class));
        app.waitFor(500);
        String preview = webPage(app.current());
        assertTrue(preview.contains("<img src=\"" + clips.get(0) + "\">") && preview.contains("<img src=\"" + clips.get(1) + "\">"));
        // The song URL is derived from the server base by replacing /ishang with
        // /files/ring/600001.mp3, so a base ending in /ishang becomes one ending in
        // /files/ring/600001.mp3.
        assertTrue(preview.contains("src=\"" + server.url().replace("/ishang", "/files/ring/600001.mp3") + "\""));
        // The effect picked on the mode page carries through to the preview as the effect2 class.
        assertTrue(preview.contains("class=\"effect2\""));

        // the stand-in keeps the card as the user's work, with both pictures' first as its picture
        CmdCrDiyGetMydiysNew mine = new CmdCrDiyGetMydiysNew();
        // Queries the works list directly through TestSteps.send for user id "0", page 1 with up
        // to 20 rows; exactly one entry shows that the card was saved once.
        mine.request.userId = "0";
        mine.request.pageNum = 1;
        mine.request.maxRows = 20;
        List<DiyProduct> works = ((CmdCrDiyGetMydiysNew) TestSteps.send(mine)).response.list;
        assertEquals(1, works.size());
        assertEquals("生日快乐", works.get(0).diyName);
        // resId 600001 is the same number as the song file in the preview, which ties the saved
        // work to the picked song.
        assertEquals(Long.valueOf(600001), works.get(0).resId);
    }

    @Test
    public void nextStepAsksForSongThenPhotosThenName() throws Exception {
        // There is no sign-in here, so the test runs as a guest and can reach the login redirect
        // at the end.
        photo("sea.jpg", Color.BLUE);
        Activity maker = openMaker().current();
        // Tapped with nothing set, the maker checks for a song first.
        app.step("tap main_title_right");
        assertEquals("请先添加歌曲", TestSteps.toast());
        pickSong(maker);
        app.step("tap main_title_right");
        assertEquals("请添加图片", TestSteps.toast());

        // the photo wall will not go on with no photo chosen
        app.step("tap postcard_preview_add");
        assertTrue(app.waitForActivity(PhotoWallActivity.class));
        app.step("tap main_title_button");
        assertEquals("请选择图片", TestSteps.toast());
        // main_title_user leaves the wall and returns to the maker without a pick.
        app.step("tap main_title_user");
        assertTrue(app.waitForActivity(MakePostCardActivity.class));

        pickPhotos(maker, 0);
        app.step("tap main_title_right");
        assertEquals("请给音乐卡片命名", TestSteps.toast());
        // A title made only of spaces is treated like no title and gives the same toast.
        app.step("type postcard_et_title    ");
        app.step("tap main_title_right");
        assertEquals("请给音乐卡片命名", TestSteps.toast());
        // Still on the same maker: neither refusal navigated away.
        assertSame(maker, app.current());

        // saving needs a signed-in user: the mode page sends the guest to login and saves nothing
        app.step("type postcard_et_title 小卡片");
        app.step("tap main_title_right");
        assertTrue(app.waitForActivity(MakePostCardModeActivity.class));
        // Saving on the mode page as a guest leads to the login page instead.
        app.step("tap main_title_button");
        assertTrue(app.waitForActivity(LoginActivity.class));
    }
}
