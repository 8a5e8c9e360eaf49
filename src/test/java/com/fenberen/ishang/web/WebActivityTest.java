package com.fenberen.ishang.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.LoadingActivity;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.login.LoginActivity;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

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
        SPUtil.removeConfig(RuntimeEnvironment.getApplication(), "loadingPath");
        SPUtil.removeConfig(RuntimeEnvironment.getApplication(), "loadingPicHref");
        SPUtil.removeConfig(RuntimeEnvironment.getApplication(), "loadingContent");
        TestSteps.signOut();
        server.stop();
    }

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
    public void splashAdOpensItsPageAndBackGoesOnToTheMainScreen() throws Exception {
        File ad = new File(RuntimeEnvironment.getApplication().getFilesDir(), "loading_ad.png");
        try (FileOutputStream out = new FileOutputStream(ad)) {
            out.write(new byte[64]);
        }
        SPUtil.setConfig("loadingPath", ad.getAbsolutePath());
        SPUtil.setConfig("loadingPicHref", page(600001));
        SPUtil.setConfig("loadingContent", "新歌上线");

        app = new AppDriver().launch();
        assertTrue(app.current() instanceof LoadingActivity);
        app.step("tap loading_img");
        assertTrue(app.waitForActivity(WebActivity.class));
        assertEquals(page(600001), shadowOf(webView()).getLastLoadedUrl());
        assertTrue(new String(TestSteps.fetch(page(600001)), "UTF-8").contains("<title>晴天小调</title>")); // the stand-in serves that page
        assertEquals("新歌上线", title());
        app.waitFor(2000);
        // the splash has closed itself and opened no main screen: the page is what is shown
        assertTrue(app.current() instanceof WebActivity);

        app.step("back");
        assertTrue(app.waitForActivity(MainActivity.class));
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
        assertEquals(page(600002), web.getLastLoadedUrl());
        // no title given: the page's own title is shown
        web.getWebChromeClient().onReceivedTitle(webView(), "清晨闹钟");
        assertEquals("清晨闹钟", title());

        app.step("tap base_title_more");
        assertTrue(app.screenText(), app.screenText().contains("分享到"));
        app.step("back");

        LoginJsInterface js = (LoginJsInterface) web.getJavascriptInterface(WebActivity.JS_LOGIN);
        TestSteps.signIn(server, "13500000001");
        js.jumpToLogin();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        TestSteps.signOut();
        js.jumpToLogin();
        assertTrue(app.waitForActivity(LoginActivity.class));
    }
}
