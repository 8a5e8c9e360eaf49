package com.telmerex.imusic.controller.diy;

import android.app.Application;

import com.fenberen.ishang.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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
        AppDriver.forgetAppState();
    }
}
