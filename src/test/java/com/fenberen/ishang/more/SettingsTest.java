/*
 * Exercises the settings screen reached from the 更多 tab. It covers switches stored through
 * SettingsManager, clearing CacheManager's folders, the partner and about pages, and the account
 * row, which logs in when signed out and logs out when signed in. Each test launches the app
 * against a fresh server and signs out at the end. openSettings waits for the switches to settle
 * before tests read them. cacheDir reads CacheManager's private folder paths by reflection, so a
 * test can put files there before the screen measures the cache.
 */
package com.fenberen.ishang.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fenberen.cache.CacheManager;
import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.login.LoginActivity;
import com.fenberen.ishang.more.settings.AboutUsActivity;
import com.fenberen.ishang.more.settings.SettingsActivity;
import com.fenberen.ishang.more.settings.SettingsManager;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.widget.SwitchOnOff;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import standin.server.StandInServer;

/** H2: the settings screen opened from the 更多 tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private StandInServer server;
    private AppDriver app;

    @Before
    public void start() throws Exception {
        server = AppDriver.startServer();
        app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
    }

    @After
    public void stop() {
        TestSteps.signOut();
        server.stop();
    }

    private SettingsActivity openSettings() {
        app.step("tap main_tab_more");
        app.waitFor(500);
        app.step("tap 设置");
        app.waitFor(600); // the switches slide to their state
        // The cast holds only if the tap opened settings; the wait matters because callers read
        // isOn right away.
        return (SettingsActivity) app.current();
    }

    @Test
    public void switchTurnedOffStaysOffAfterReopening() {
        SettingsActivity settings = openSettings();
        SwitchOnOff continuePlay = (SwitchOnOff) settings.findViewById(R.id.more_settings_continue_play_switch);
        SwitchOnOff notification = (SwitchOnOff) settings.findViewById(R.id.more_settings_notification_switch);
        assertTrue(continuePlay.isOn());
        assertTrue(notification.isOn());

        app.step("tap more_settings_continue_play_switch");
        app.waitFor(600); // the switch slides to its state
        assertFalse(continuePlay.isOn());
        // The tap writes through to SettingsManager at once, not only when the screen closes.
        assertFalse(SettingsManager.instance().getBooleanConfig(SettingsManager.Settings.continuePlay));
        // a setting without a default, never stored, reads as off
        assertFalse(SettingsManager.instance().getBooleanConfig(SettingsManager.Settings.randomPlayCring));

        // Going back and tapping 设置 again builds a new activity, so its switch state must come
        // from the stored setting rather than the old view.
        app.step("back");
        app.step("tap 设置");
        app.waitFor(600);
        assertFalse(((SwitchOnOff) app.current().findViewById(R.id.more_settings_continue_play_switch)).isOn());
        assertTrue(((SwitchOnOff) app.current().findViewById(R.id.more_settings_notification_switch)).isOn());
    }

    @Test
    public void clearingTheCacheEmptiesItsFolders() throws Exception {
        // One 2048-byte file in each folder makes 4096 bytes, which the screen shows as 4.0KB.
        File cache = new File(cacheDir("cache"), "ring1.tmp");
        File music = new File(cacheDir("musicCache"), "song1.mp3");
        for (File f : new File[]{cache, music}) {
            // mkdirs creates the folders, which a fresh app may not have yet.
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[2048]);
            }
        }
        SettingsActivity settings = openSettings();
        TextView size = (TextView) settings.findViewById(R.id.more_settings_cache_size);
        assertEquals("4.0KB", size.getText().toString());

        app.step("tap 清除缓存");
        app.step("tap 取消"); // the dialog's left button keeps everything
        assertTrue(cache.exists());
        app.step("tap 清除缓存");
        app.step("tap 是的");
        app.waitFor(300);
        // After clearing, the screen shows 0KB while CacheManager.fileCacheSize reports 0B, so
        // each is checked in its own format.
        assertEquals("0KB", size.getText().toString());
        assertFalse(cache.exists());
        assertFalse(music.exists());
        assertEquals("0B", CacheManager.fileCacheSize());
    }

    @Test
    public void aboutShowsTheVersionAndGoesBack() {
        openSettings();
        app.step("tap 合作伙伴"); // the server's partner_url: its page on the stand-in
        assertTrue(app.current() instanceof com.fenberen.ishang.web.WebActivity);
        assertEquals(server.url().replace("/ishang", "/files/web/partner.html"), org.robolectric.Shadows.shadowOf(
                (android.webkit.WebView) app.current().findViewById(R.id.web_view)).getLastLoadedUrl());
        app.step("back");
        app.step("tap 关于我们");
        assertTrue(app.current() instanceof AboutUsActivity);
        assertTrue(app.screenText(), app.screenText().contains("[version_code] 版本号：1.0"));
        // 返回 is the about page's own back button; it closes the page and leaves settings on top.
        app.step("tap 返回");
        assertTrue(app.current() instanceof SettingsActivity);
    }

    @Test
    public void signedOutRowOpensLoginAndSignedInRowLogsOut() {
        SettingsActivity settings = openSettings();
        TextView exit = (TextView) settings.findViewById(R.id.exit_app);
        assertEquals("手机快速登录", exit.getText().toString());
        app.step("tap 手机快速登录");
        assertTrue(app.current() instanceof LoginActivity);
        app.step("back");

        TestSteps.signIn(server, "13900000201");
        // a log-in closes the settings page (change listener); open it again signed in
        app.waitFor(300);
        // The settings instance from the first open is kept to prove that the login closed it.
        assertTrue(settings.isFinishing());
        settings = openSettingsAgain();
        exit = (TextView) settings.findViewById(R.id.exit_app);
        assertEquals("退出当前账号", exit.getText().toString());
        app.step("tap 退出当前账号");
        app.waitFor(800);
        assertFalse(UserInfoManager.getInstance().isLogin());
        // exit belongs to the second settings screen; its label flips back even though the login
        // page now covers it.
        assertEquals("手机快速登录", exit.getText().toString());
        assertTrue("then it offers to log in", app.current() instanceof LoginActivity);
    }

    /**
     * Used after a login has closed settings: the main screen is still on the 更多 tab, so only 设置
     * is tapped.
     */
    private SettingsActivity openSettingsAgain() {
        app.waitFor(300);
        app.step("tap 设置");
        app.waitFor(600);
        return (SettingsActivity) app.current();
    }

    /**
     * Reads a private static String field of CacheManager by its name ("cache" or "musicCache"
     * here) and wraps the path in a File. It throws if no field has that name.
     */
    private static File cacheDir(String field) throws Exception {
        Field f = CacheManager.class.getDeclaredField(field);
        f.setAccessible(true);
        return new File((String) f.get(null));
    }
}
