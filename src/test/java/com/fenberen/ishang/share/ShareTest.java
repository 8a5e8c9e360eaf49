/*
 * Drives the app's share flows from the settings screen against a local test server. Each test
 * launches the app and reaches settings through main_tab_more and 设置, keeping the SettingsActivity
 * to pass to ShareManager.share. shareTo taps a target in the picker and waits until an activity
 * is started. That intent carries the ShareModel the share was built from, and the tests compare
 * it with the server's data. Targets that cannot complete are checked through the toast or the
 * screen text, with settings still the current screen.
 */
package com.fenberen.ishang.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.more.settings.SettingsActivity;
import com.fenberen.ishang.share.QQ.QQShareActivity;
import com.fenberen.ishang.share.weibo.WeiboShareActivity;
import com.telmerex.net.imusic.element.Catalog;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * I1: sharing the app (settings), a ring and a catalog to the six targets. The share SDKs are
 * stand-ins: WeChat and Yixin are not installed, QQ has no client, Weibo's sign-in ends cancelled;
 * each request is built from what the server gave, and each end shows the code's message.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private StandInServer server;
    private AppDriver app;
    private SettingsActivity settings;

    @Before
    public void openSettings() throws Exception {
        server = AppDriver.startServer();
        app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
        app.step("tap main_tab_more");
        app.waitFor(500);
        app.step("tap 设置");
        settings = (SettingsActivity) app.current();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Taps the target in the shown picker and runs the app until it starts an activity; returns its intent. */
    private Intent shareTo(String target) {
        // Peeks rather than takes, so the returned intent stays queued on the application shadow.
        TestSteps.tapInDialog(target);
        assertTrue("nothing started for " + target, TestSteps.waitUntil(null,
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    private static ShareModel model(Intent shareActivity) {
        // Share activities receive the model as a Serializable extra under the key "shareModel".
        return (ShareModel) shareActivity.getSerializableExtra("shareModel");
    }

    @Test
    public void appShareIsBuiltFromTheServersShareText() {
        app.step("tap 分享给好友");
        Intent qq = shareTo("QQ");
        assertEquals(QQShareActivity.class.getName(), qq.getComponent().getClassName());
        ShareModel m = model(qq);
        assertEquals(ShareModel.ShareTo.QQ, m.shareTo);
        assertEquals(ShareModel.ShareType.shareApp, m.shareType);
        assertEquals("好听的铃声", m.title);
        assertEquals("the server's #input# is left out", "我在这里做了好听的铃声，，快来一起玩吧！", m.summary);
        // Both links are derived from the server address by swapping its /ishang path for a file
        // path. For example, an address ending in /ishang gives the same host with
        // /files/share/app.html.
        assertEquals(server.url().replace("/ishang", "/files/share/app.html"), m.webUrl);
        assertEquals(server.url().replace("/ishang", "/files/img/app.png"), m.imageUrls[0]);
        // with no QQ client the share page says so and closes
        app.waitFor(500);
        assertEquals("未安装QQ，无法使用QQ登录", TestSteps.toast());
        assertTrue(app.current() instanceof SettingsActivity);

        app.step("tap 分享给好友");
        // The same app text serves QQ空间; only the target in the model differs.
        ShareModel zone = model(shareTo("QQ空间"));
        assertEquals(ShareModel.ShareTo.Qzone, zone.shareTo);
        assertEquals("好听的铃声", zone.title);
    }

    @Test
    public void targetsThatAreMissingOrCancelShowTheCodesMessage() {
        // Each row pairs a target's label with the text its failure must show. Both rows run the
        // same tap, check and back.
        String[][] cases = {
                {"易信", "抱歉，您还没有安装易信客户端，无法完成分享！"},
                {"微博", "分享失败，您已取消授权！"}};
        for (String[] c : cases) {
            app.step("tap 分享给好友");
            // The picker, titled 分享到, must be open before the target is tapped.
            assertTrue(app.screenText().contains("分享到"));
            app.step("tap " + c[0]);
            app.waitFor(800);
            String screen = app.screenText();
            // The screen must hold both the shared 分享失败 and this target's own reason.
            assertTrue(c[0] + ": " + screen, screen.contains("分享失败") && screen.contains(c[1]));
            assertTrue(app.current() instanceof SettingsActivity);
            app.step("back");
        }
    }

    @Test
    public void ringAndCatalogSharesTakeTheirTextFromTheServer() {
        // Only the id and type are set; the title, summary and links asserted below all come from
        // the server's answer for 600001.
        Ring ring = new Ring();
        ring.resId = 600001;
        ring.resType = ResBase.RES_TYPE_RING_VOICE;
        ShareModel asked = new ShareModel();
        // This overload also takes a ShareModel, passed blank here; the catalog share further down
        // uses the overload without one.
        ShareManager.share(settings, ring, ShareModel.ShareType.shareRing, settings.getSupportFragmentManager(), asked);
        app.waitFor(300);
        Intent weibo = shareTo("微博");
        assertEquals(WeiboShareActivity.class.getName(), weibo.getComponent().getClassName());
        ShareModel m = model(weibo);
        // The ring's name is followed by 林小夏 in parentheses, the same text that becomes the
        // summary.
        assertEquals("晴天小调(林小夏)", m.title);
        assertEquals("the ring's description from the server", "林小夏", m.summary);
        // Both links end in the resource id, so 600001 gives /files/ring/600001.mp3 and
        // /files/share/600001.html.
        assertTrue(m.audioUrl, m.audioUrl.endsWith("/files/ring/600001.mp3"));
        assertTrue(m.webUrl, m.webUrl.endsWith("/files/share/600001.html"));
        app.waitFor(800);
        app.step("back");

        Catalog catalog = new Catalog();
        catalog.resId = 90021001;
        catalog.resType = ResBase.RES_TYPE_CATALOG_COLUMN;
        // 90021001 with a column catalog type is a catalog the server answers for; its title and
        // page link are taken from that answer.
        ShareManager.share(settings, catalog, ShareModel.ShareType.shareCatalog, settings.getSupportFragmentManager());
        app.waitFor(300);
        ShareModel c = model(shareTo("QQ空间"));
        assertEquals("热门铃声", c.title);
        assertTrue(c.webUrl, c.webUrl.endsWith("/files/share/90021001.html"));
    }

    @Test
    public void ringTheServerDoesNotKnowIsNotShared() {
        Ring ring = new Ring();
        // The server has no entry for id 1, so fetching the share info fails. A toast shows, the
        // picker stays open and no share activity starts.
        ring.resId = 1;
        ring.resType = ResBase.RES_TYPE_RING_VOICE;
        ShareManager.share(settings, ring, ShareModel.ShareType.shareRing, settings.getSupportFragmentManager());
        app.waitFor(300);
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        app.step("tap QQ");
        app.waitFor(800);
        assertEquals("获取分享信息失败", TestSteps.toast());
        assertTrue("the picker stays for another try", picker.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // A null resource gets its own message straight after the tap, with no wait for the
        // server.
        ShareManager.share(settings, null, ShareModel.ShareType.shareRing, settings.getSupportFragmentManager());
        app.waitFor(300);
        TestSteps.tapInDialog("QQ");
        assertEquals("铃声资源为空咯！", TestSteps.toast());
    }
}
