package com.fenberen.ishang.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.LoadingActivity;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.userinfo.TagsSelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** A2 re-enter the running app from a link (a chat message's "ishang" link) or from the player notification. */
@RunWith(RobolectricTestRunner.class)
public class ReEntryTest {

    private StandInServer server;
    private AppDriver app;

    @Before
    public void startApp() throws Exception {
        server = AppDriver.startServer();
        app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts LoadingActivity as ChattingOperationCustom and NotificationUtil do. */
    private void reEnter(Uri link) {
        Activity from = app.current();
        Intent intent = new Intent(from, LoadingActivity.class);
        intent.setData(link);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(intent);
    }

    @Test
    public void linkWithAnActionOpensItsScreen() {
        // as on a phone, an intent no screen takes throws (the action's filter takes no ishang: data,
        // so MainActivity opens the action without the link)
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        reEnter(Uri.parse("ishang://open?action=com.fenberen.ishang.userinfo.TagsSelectActivity"));
        assertTrue(app.waitForActivity(TagsSelectActivity.class));
        app.waitFor(1000);
        String screen = app.screenText();
        assertTrue(screen, screen.contains("流行") && screen.contains("摇滚")); // the tags come from the server
    }

    @Test
    public void notificationOnlyReturnsToTheApp() {
        Activity main = app.current();
        reEnter(null);
        app.waitFor(1000);
        assertTrue(app.current() == main);
        reEnter(Uri.parse("ishang://open?id=5"));
        app.waitFor(1000);
        assertTrue("a link without action has nothing to open", app.current() == main);
    }
}
