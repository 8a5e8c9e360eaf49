package com.fenberen.ishang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.telmerex.net.NetConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launcherAuthorizesAndShowsMain() {
        AppDriver app = new AppDriver().launch();
        assertTrue(app.current() instanceof LoadingActivity);
        assertTrue("MainActivity after the splash", app.waitForActivity(MainActivity.class));
        // the device is authorized with the stand-in server: it handed out a session id
        assertNotEquals(0, NetConfig.getIntConfig("sid", 0));
        // The default false makes a flag that was never written fail the check.
        assertEquals(true, NetConfig.getBooleanConfig("isAuthenticated", false));
        assertTrue(IShangApplication.getInstance().isRunning);
    }
}
