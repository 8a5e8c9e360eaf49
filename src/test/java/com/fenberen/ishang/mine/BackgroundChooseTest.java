package com.fenberen.ishang.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.R;
import com.fenberen.ishang.more.settings.SettingsManager;
import com.fenberen.ishang.more.settings.SettingsManager.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import standin.server.StandInServer;

/**
 * F12: changing my page's background. Only the old mine tab opens the screen, so it is started
 * directly; the test answers for the camera, the gallery and the crop screen, which are other apps.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundChooseTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        Members.forget();
        server = AppDriver.startServer();
        AppDriver.sign();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        Members.forget();
    }

    /** Writes a picture where the other app was asked to put it. */
    private static void writePicture(Intent request) throws Exception {
        File out = new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.getParentFile().mkdirs();
        Bitmap bm = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        try (FileOutputStream s = new FileOutputStream(out)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, s);
        }
    }

    /** Answers the camera (or gallery) and the crop screen the activity opens in turn. */
    private static void takeAndCrop(Activity a, boolean gallery) throws Exception {
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        if (gallery) {
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            File chosen = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
            writePicture(new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(chosen)));
            shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        } else {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.intent.getAction());
            writePicture(pick.intent);
            shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, null);
        }
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(1, crop.intent.getIntExtra("aspectX", 0));
        writePicture(crop.intent);
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void aCroppedPhotoIsUploadedAndKeptAsMyBackground() throws Exception {
        Members.register(server, "13900000091", "alice1");
        Members.login("13900000091", "alice1");
        AppDriver app = new AppDriver();

        Activity a = Robolectric.buildActivity(MineBackgroundChooseActivity.class).setup().get();
        takeAndCrop(a, false);
        a.findViewById(R.id.ok).performClick();
        assertTrue(Members.until(app, a::isFinishing));
        assertEquals("背景图上传成功", Members.lastToast());
        String url = SettingsManager.instance().getStringConfig(Settings.backgroundImageUrl, null);
        assertTrue(url, url.startsWith(server.url().replace("/ishang", "/files/up/back")));
        String local = SettingsManager.instance().getStringConfig(Settings.backgroundImage, null);
        assertTrue(new File(local).length() > 0);
    }

    @Test
    public void loggedOutAGalleryPhotoIsOnlyKeptHereAndNothingHappensWithoutACrop() throws Exception {
        AppDriver app = new AppDriver();
        String uploaded = SettingsManager.instance().getStringConfig(Settings.backgroundImageUrl, null);
        Activity a = Robolectric.buildActivity(MineBackgroundChooseActivity.class,
                new Intent().putExtra(MineBackgroundChooseActivity.EXTRA, 2)).setup().get();
        a.findViewById(R.id.ok).performClick();
        assertTrue("no photo yet: OK does nothing", !a.isFinishing());

        takeAndCrop(a, true);
        a.findViewById(R.id.ok).performClick();
        app.waitFor(200);
        assertTrue(a.isFinishing());
        assertEquals("只有登录后设置的背景图才可上传", Members.lastToast());
        assertEquals("nothing uploaded", uploaded, SettingsManager.instance().getStringConfig(Settings.backgroundImageUrl, null));
        String local = SettingsManager.instance().getStringConfig(Settings.backgroundImage, null);
        assertTrue(new File(local).length() > 0);
    }
}
