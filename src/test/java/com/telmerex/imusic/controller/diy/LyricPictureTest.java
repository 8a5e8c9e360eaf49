/*
 * Drives the lyric picture screen end to end, then draws a TextImageView directly. The first test
 * signs in and opens LyricShowActivity. It picks a song through the music chooser, selects two
 * lyric lines and saves. It then finds the saved file through the last broadcast intent, a media
 * scanner request, and decodes it to check that it is an image as wide as the on-screen view and
 * about 200 KB at most. The second test draws the view under a ContextWrapper with a different
 * package name and looks for lyric pixels. Native graphics mode makes BitmapFactory and Canvas
 * produce real pixels here.
 */
package com.telmerex.imusic.controller.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;

import com.fenberen.imusicdiy.R;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.TestSteps;
import com.welnodor.activity.cat.DIYLyricShowMusicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** E12: a lyric picture made from a song's lyric lines over a background, saved as an image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class LyricPictureTest extends DiyTestBase {

    @Test
    public void lyricLinesOverABackgroundAreSavedAsAPicture() throws Exception {
        TestSteps.signIn(server, "13900000021");
        AppDriver app = TestSteps.open(new Intent(ctx, LyricShowActivity.class));
        app.waitFor(1500);
        // Kept before the chooser opens so the view's width can be compared with the saved image
        // at the end.
        Activity lyricShow = app.current();

        app.step("tap 选择歌曲");
        // The first step must have opened DIYLyricShowMusicActivity, and the song title is awaited
        // so the list is loaded before it is tapped.
        assertTrue(app.waitForActivity(DIYLyricShowMusicActivity.class));
        assertTrue(app.screenText(), TestSteps.waitForText(app, "夏日微风"));
        app.step("tap 夏日微风");
        // The first lyric line appearing shows that the chooser returned and the song's lyrics
        // loaded, with title and singer joined by a hyphen above them.
        assertTrue(app.screenText(), TestSteps.waitForText(app, "微风吹过小河旁"));
        assertTrue(app.screenText().contains("夏日微风-苏晴"));

        app.step("tap 微风吹过小河旁");
        app.step("tap 蝉声唱着夏天长");
        // A short idle between selecting lines and saving.
        app.waitFor(500);
        app.step("tap 保存");
        assertTrue(app.screenText(), TestSteps.waitForText(app, "已保存到相册，请分享至："));

        List<Intent> scans = shadowOf(ctx).getBroadcastIntents();
        // Only the most recent broadcast is read, since the save is expected to be the last one
        // sent.
        Intent scan = scans.get(scans.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // The scan request carries a file URI whose path is the saved picture.
        File picture = new File(Uri.parse(scan.getDataString()).getPath());
        Bitmap image = BitmapFactory.decodeFile(picture.getPath());
        assertNotNull("the saved file is an image", image);
        // The saved picture keeps the on-screen view's width in pixels.
        assertEquals(lyricShow.findViewById(R.id.tiv_lyric_show).getWidth(), image.getWidth());
        // Integer division truncates, so up to 1023 bytes over 200 KB still passes: 205823 bytes
        // gives 200.
        assertTrue(picture.length() / 1024 <= 200);
    }

    @Test
    public void pictureInAHostAppWithNoLogoOfItsOwnIsStillDrawn() {
        // Only getPackageName is overridden, so every other call goes to the test context.
        Context host = new ContextWrapper(ctx) {
            @Override
            public String getPackageName() {
                return "com.example.host"; // none of the three apps with a logo
            }
        };
        TextImageView view = new TextImageView(host);
        view.setSrcDrawable(new ColorDrawable(Color.BLACK));
        view.setSelectedLyricsList(Arrays.asList("微风吹过小河旁"));
        view.setMusicNameAndSingerName("夏日微风", "苏晴");
        // The view is never attached to a window, so it is laid out by hand at the bitmap's size
        // and draw covers the whole picture.
        view.layout(0, 0, 720, 640);
        Bitmap picture = Bitmap.createBitmap(720, 640, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));

        boolean lyricDrawn = false;
        // Scans row 320, the vertical middle of the 640-pixel picture, left to right, and stops at
        // the first pixel with red above 128, which on black can only be drawn text.
        for (int x = 0; x < 720 && !lyricDrawn; x++) {
            lyricDrawn = Color.red(picture.getPixel(x, 320)) > 128; // the light lyric on the black background
        }
        assertTrue("the lyric line is drawn", lyricDrawn);
    }
}
