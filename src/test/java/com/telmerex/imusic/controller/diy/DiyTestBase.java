package com.telmerex.imusic.controller.diy;

import android.app.Application;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.service.UserInfoManager;
import com.telmerex.imusic.controller.diy.tools.CrDIYCutManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

import standin.server.StandInServer;

/**
 * What the DIY tests share: the stand-in server, a media player that accepts any file (the JVM
 * plays no sound), and the module's static state put back.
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
}
