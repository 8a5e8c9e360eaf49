/*
 * Checks the update flow of the settings screen, where the server offers version 2.0. Tapping 马上升级
 * starts a service that downloads the package to external storage, reports success to the server,
 * and asks another app to install the file. Tapping 以后再说 reports the version as ignored and
 * downloads nothing. Setup lives in openSettings, which marks storage mounted before the server
 * and app start, and stop shuts the server down.
 */
package com.fenberen.ishang.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.telmerex.net.NetConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.server.StandInServer;

/** H3: checking for an update from the settings screen, downloading the package the server offers. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Used only to resolve the upgrade folder string resource.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private AppDriver app;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Storage is marked mounted first because the package is written under the external storage
     * directory; then the server and app start and settings opens.
     */
    private void openSettings() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage
        server = AppDriver.startServer();
        app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
        app.step("tap main_tab_more");
        app.waitFor(500);
        app.step("tap 设置");
    }

    /**
     * Builds the expected download location: external storage root, then the path_ishang_upgrade
     * resource, then ishang_<version>.apk, e.g. ishang_2.0.apk for "2.0".
     */
    private File packageFile(String version) {
        return new File(Environment.getExternalStorageDirectory(), context.getString(R.string.path_ishang_upgrade)
                + "ishang_" + version + ".apk");
    }

    /** Lets the app run while the service it started downloads, until the server hears of the result. */
    private List<String> runUpdateService(String report) {
        // waitUntil keeps the app running until the server has at least one report under that
        // name, so results are read only after the service finished.
        TestSteps.waitUntil(app, () -> !server.reports(report).isEmpty());
        return server.reports(report);
    }

    @Test
    public void offeredUpdateDownloadsTheServersPackageAndOffersToInstall() throws Exception {
        openSettings();
        assertTrue(app.current().findViewById(R.id.update_point).isShown());
        app.step("tap 检查更新");
        String dialog = app.screenText();
        assertTrue(dialog, dialog.contains("升级提示") && dialog.contains("新版快玩铃声：更好听的铃声"));
        app.step("tap 马上升级");

        List<String> done = runUpdateService("update_success_notify");
        assertEquals(1, done.size());
        assertEquals("2.0", new JSONObject(done.get(0)).getString("version"));
        // The offered URL comes from the newerApp config the app stored from the server. The test
        // fetches it itself and compares the bytes with the downloaded file.
        JSONObject offered = new JSONObject(NetConfig.getStringConfig("newerApp", ""));
        assertArrayEquals("the file the server holds", TestSteps.fetch(offered.getString("url")), Files.readAllBytes(packageFile("2.0").toPath()));
        // The install request is the last intent the app sent to another app: a VIEW of the file
        // with the package-archive type.
        Intent install = app.toOtherApps().get(app.toOtherApps().size() - 1);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("ishang_2.0.apk"));

        // a second check finds the package already there and offers to install it
        app.step("tap 检查更新");
        assertTrue(app.screenText().contains("升级包已经准备好，请点击立即安装。"));
        app.step("tap 立即安装");
        assertEquals("application/vnd.android.package-archive", app.toOtherApps().get(app.toOtherApps().size() - 1).getType());
    }

    @Test
    public void laterTellsTheServerTheVersionWasPassedOver() throws Exception {
        openSettings();
        app.step("tap 检查更新");
        app.step("tap 以后再说");
        app.waitFor(500);
        List<String> ignored = server.reports("update_ignore_notify");
        assertEquals(1, ignored.size());
        assertEquals("2.0", new JSONObject(ignored.get(0)).getString("version"));
        // Passing over the update starts no download, so no package file exists.
        assertFalse(packageFile("2.0").exists());
    }
}
