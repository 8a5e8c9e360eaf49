package com.telmerex.imusic.controller.diy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.service.UserInfoManager;
import com.telmerex.imusic.controller.diy.tools.CrDIYCutManager;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetSmsVerifycode;
import com.telmerex.net.imusic.newcmd.CmdNewMemberLogin;
import com.telmerex.net.imusic.newcmd.CmdNewMemberRegister;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.server.StandInServer;

/**
 * What the DIY tests share: the stand-in server, signing in as the login screen does, a media
 * player that accepts any file (the JVM plays no sound), and the module's static state put back.
 */
public abstract class DiyTestBase {

    protected StandInServer server;
    protected final Application ctx = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
        AppDriver.sign();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        reset(UserInfoManager.class, "instance");
        reset(com.telmerex.imusic.controller.diy.utils.UserInfoManager.class, "instance");
        reset(DIYManager.class, "instance");
        reset(LocalOnlineChosiceActivity.class, "oldDate");
        reset(RingEditActivity.class, "mFile");
        reset(RingEditActivityDiy.class, "mFile");
        reset(com.telmerex.imusic.controller.diy.tools.DiyMusicInfoManager.class, "localMusicList");
        CrDIYCutManager.isDiyUser = false;
    }

    private static void reset(Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** An AppDriver whose first screen is the activity of the intent, started as the app starts it. */
    protected AppDriver open(Intent intent) {
        AppDriver.sign();
        AppDriver app = new AppDriver();
        app.start(intent);
        return app;
    }

    /** The text of the latest toast (the app's toasts carry their text in a custom view). */
    protected static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        if (t.getView() != null) {
            android.view.View v = t.getView().findViewById(com.fenberen.ishang.R.id.toast_text);
            if (v instanceof android.widget.TextView) {
                return ((android.widget.TextView) v).getText().toString();
            }
        }
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Runs the app until the screen shows the text, at most ten seconds. */
    protected static boolean waitForText(AppDriver app, String text) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (app.screenText().contains(text)) {
                return true;
            }
            app.waitFor(100);
        }
        return false;
    }

    /** Registers the phone and signs in with it as LoginActivity does; returns the member id. */
    protected String signIn(String phone) {
        CmdGetSmsVerifycode sms = new CmdGetSmsVerifycode();
        sms.request.phone = phone;
        sms.request.flag = 1;
        send(sms);
        CmdNewMemberRegister reg = new CmdNewMemberRegister();
        reg.request.phone = phone;
        reg.request.password = "secret1";
        reg.request.verifycode = server.lastSmsCode(phone);
        send(reg);
        CmdNewMemberLogin login = new CmdNewMemberLogin();
        login.request.phone = phone;
        login.request.password = "secret1";
        CmdNewMemberLogin done = (CmdNewMemberLogin) send(login);
        assertNotNull("login failed", done);
        UserInfoManager.getInstance().setUserInfo(done.response.result);
        return done.response.result.newMemeberId;
    }

    /** Sends a command through the app's network layer and waits for its answer (null on error). */
    protected Object send(Object cmd) {
        final Object[] result = new Object[1];
        final boolean[] done = new boolean[1];
        NetworkManager.getInstance().connector(ctx, cmd, new QuietHandler(ctx) {
            @Override
            protected void networkEnd(Object cmdObj) {
                result[0] = cmdObj;
                done[0] = true;
            }

            @Override
            public void networkError(Object cmdObj, String resCode, String resInfo) {
                done[0] = true;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue("no answer", done[0]);
        return result[0];
    }
}
