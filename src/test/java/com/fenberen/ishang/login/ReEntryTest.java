package com.fenberen.ishang.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.LoadingActivity;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.web.WebActivity;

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
        // The intent carries NEW_TASK as those callers' intents do; its data is null on the
        // notification path.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(intent);
    }

    @Test
    public void linkWithAnActionOpensItsScreenWithTheLinksValues() {
        // as on a phone, an intent no screen takes throws
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Builds the page address from the server's base URL by swapping its /ishang path for a
        // static file path, so the WebView gets a URL the server serves.
        String page = server.url().replace("/ishang", "/files/share/600001.html");
        // url and title are encoded so that the page URL's own ':', '/' and '?' and the Chinese
        // title survive as single query values; LoadingActivity reads action, url and title from
        // the link.
        reEnter(Uri.parse("ishang://open?action=com.fenberen.ishang.web.WebActivity&url=" + Uri.encode(page)
                + "&title=" + Uri.encode("新歌上线")));
        assertTrue(app.waitForActivity(WebActivity.class));
        // The WebView's shadow records the last URL it was asked to load, which has to equal the
        // decoded page address.
        assertEquals(page, shadowOf((WebView) app.current().findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("新歌上线", ((TextView) app.current().findViewById(R.id.base_title_text)).getText().toString());
    }

    @Test
    public void notificationOnlyReturnsToTheApp() {
        Activity main = app.current();
        reEnter(null);
        app.waitFor(1000);
        // A reference comparison: the same MainActivity object, not a new one started by the
        // re-entry.
        assertTrue(app.current() == main);
        // Has a parameter but no action, so LoadingActivity has no screen to name.
        reEnter(Uri.parse("ishang://open?id=5"));
        app.waitFor(1000);
        assertTrue("a link without action has nothing to open", app.current() == main);
    }
}
