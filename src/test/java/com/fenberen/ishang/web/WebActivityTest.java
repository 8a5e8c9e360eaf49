/*
 * Drives WebActivity, opened the way ActivityFuncManager.runtoWebActivty opens it, against a local
 * test server. It checks the URL loaded, the title taken from the page, the share panel, and the
 * login JavaScript interface with the user signed in and signed out. startServer and stopServer
 * bracket every test. stopServer closes the driver only if the test created one, then signs out so
 * no session carries into the next test.
 */
package com.fenberen.ishang.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.login.LoginActivity;
import com.fenberen.ishang.util.ActivityFuncManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private StandInServer server;
    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void stopServer() {
        if (app != null) {
            app.close();
        }
        TestSteps.signOut();
        // The server is stopped last, after the driver that was using it has closed.
        server.stop();
    }

    /**
     * Swaps the /ishang path of the server's base URL for a static file path. For example, id
     * 600002 gives …/files/share/600002.html.
     */
    private String page(long id) {
        return server.url().replace("/ishang", "/files/share/" + id + ".html");
    }

    private WebView webView() {
        return (WebView) app.current().findViewById(R.id.web_view);
    }

    private String title() {
        return ((TextView) app.current().findViewById(R.id.base_title_text)).getText().toString();
    }

    @Test
    public void pageCanShareItselfAndItsScriptOpensLoginOnlyWhenSignedOut() {
        // as the gift page opens a shareable gift's page (GiftsActivity:255)
        AppDriver.sign();
        app = new AppDriver();
        ActivityFuncManager.runtoWebActivty(RuntimeEnvironment.getApplication(), "TITLE", page(600002), 1,
                server.url().replace("/ishang", "/files/img/gift.png"));
        assertTrue(app.waitForActivity(WebActivity.class));
        ShadowWebView web = shadowOf(webView());
        // The shadow records the last URL handed to loadUrl, so the test can check which page was
        // requested without any rendering.
        assertEquals(page(600002), web.getLastLoadedUrl());
        // no title given: the page's own title is shown
        web.getWebChromeClient().onReceivedTitle(webView(), "清晨闹钟");
        assertEquals("清晨闹钟", title());

        // The title bar's more button opens the share panel, whose text includes 分享到. Back closes
        // the panel before the script checks.
        app.step("tap base_title_more");
        assertTrue(app.screenText(), app.screenText().contains("分享到"));
        app.step("back");

        // Fetched by the name WebActivity registered it under, so the calls below act as a page
        // script would.
        LoginJsInterface js = (LoginJsInterface) web.getJavascriptInterface(WebActivity.JS_LOGIN);
        TestSteps.signIn(server, "13500000001");
        js.jumpToLogin();
        // While signed in, jumpToLogin must start no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        TestSteps.signOut();
        // The same call after signing out has to open LoginActivity.
        js.jumpToLogin();
        assertTrue(app.waitForActivity(LoginActivity.class));
    }
}
