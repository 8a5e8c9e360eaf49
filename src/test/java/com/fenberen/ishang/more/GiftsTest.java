/*
 * Walks through the gift packs reached from the 更多 tab; each test launches the app against a fresh
 * server and signs out afterwards. Ordering a pack from the list, from its detail page or a single
 * ring from the ring pack ends on the refusal dialog "暂未开通该业务，无法订购。". Signed out, ordering leads
 * to the login page first. The web pack opens a page under the server's /files/web path.
 */
package com.fenberen.ishang.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.mine.friend.RingChooseItemData;
import com.fenberen.ishang.more.gifts.GiftDetailActivity;
import com.fenberen.ishang.more.gifts.GiftsActivity;
import com.fenberen.ishang.more.gifts.GiftsCringListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** H5: gift packs from the 更多 tab; ordering ends on the stand-in's refusal. */
@RunWith(RobolectricTestRunner.class)
public class GiftsTest {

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

    /**
     * Taps two labels in turn; the waits give the tab and then the gift list time to load from the
     * server before the screen type is checked.
     */
    private void openGifts() {
        app.step("tap main_tab_more");
        app.waitFor(500);
        app.step("tap 快玩礼包");
        app.waitFor(1000);
        assertTrue(app.current() instanceof GiftsActivity);
    }

    /**
     * Shared check after ordering from the list: it waits for the dialog, dismisses it with 知道了,
     * and confirms the list still offers the unclaimed 5元/月 button, so nothing was subscribed.
     */
    private void assertRefused() {
        app.waitFor(800);
        assertTrue(app.screenText(), app.screenText().contains("暂未开通该业务，无法订购。"));
        app.step("tap 知道了");
        assertTrue("nothing was subscribed", app.screenText().contains("马上领取 5元/月"));
    }

    @Test
    public void subscribingToAGiftEndsOnTheUnpaidAnswer() {
        TestSteps.signIn(server, "13900000501");
        openGifts();
        String list = app.screenText();
        // screenText prints each view as "[view id] text", so both subscribe buttons are matched
        // together with their id.
        assertTrue(list, list.contains("[btn_subscribe] 马上领取 5元/月") && list.contains("[btn_subscribe] 免费领取 3首彩铃"));

        app.step("tap 马上领取 5元/月");
        assertRefused();

        // the pack's picture opens its detail, whose button orders the same way
        app.step("tap r_item4_imgbg");
        assertTrue(app.current() instanceof GiftDetailActivity);
        String detail = app.screenText();
        assertTrue(detail, detail.contains("[product_name] 快玩流量包") && detail.contains("每月100M免费流量")
                && detail.contains("听铃声、看动态不再担心流量"));
        app.step("tap 领取 5元/月");
        app.waitFor(800);
        // The refusal is checked inline rather than with assertRefused, because that helper
        // expects the list's button afterwards while here the detail page stays open.
        assertTrue(app.screenText().contains("暂未开通该业务，无法订购。"));
        app.step("tap 知道了");
        assertTrue(app.current() instanceof GiftDetailActivity);
    }

    @Test
    public void ringPackListsItsRingsAndOrderingOneIsRefused() {
        TestSteps.signIn(server, "13900000502");
        openGifts();
        app.step("tap 免费领取 3首彩铃");
        app.waitFor(1000);
        assertTrue(app.current() instanceof GiftsCringListActivity);
        String screen = app.screenText();
        assertTrue(screen, screen.contains("开通彩铃业务后可领取礼包里的彩铃") && screen.contains("每人限领一次"));
        assertTrue(screen, screen.contains("[r_item3_name] 晴天小调") && screen.contains("[r_item3_listen_lay] 领取"));
        ListView rings = (ListView) app.current().findViewById(R.id.gift_ring_list);
        // The adapter must hold exactly three rings; item 2 is the last, and its name is read from
        // the data object rather than from the screen.
        assertEquals(3, rings.getAdapter().getCount());
        assertEquals("小猫叫你接电话", ((RingChooseItemData) rings.getAdapter().getItem(2)).ring.resName);

        app.step("tap 领取");
        app.waitFor(800);
        assertTrue(app.screenText(), app.screenText().contains("暂未开通该业务，无法订购。"));
    }

    @Test
    public void signedOutSubscribeAsksForALoginFirst() {
        openGifts();
        app.step("tap 马上领取 5元/月");
        assertTrue(app.screenText(), app.screenText().contains("手机快速登录"));
        // a wrong code: the page tells the server's message, not its code
        app.step("type textview_phoneNum 13900000503");
        app.step("type textview_verification_code 000000");
        app.step("tap 登录");
        app.waitFor(800);
        assertEquals("验证码错误或已过期", TestSteps.toast());
    }

    @Test
    public void webPackOpensItsPageOnTheServer() {
        openGifts();
        app.step("scroll"); // the third pack comes up from the fold
        app.step("tap 查看 活动详情");
        // The expected page is derived from the server URL by replacing /ishang with
        // /files/web/gift503.html, so a base ending in /ishang becomes one ending in
        // /files/web/gift503.html.
        assertTrue(app.screenText(), app.screenText().contains("(web) " + server.url().replace("/ishang", "/files/web/gift503.html")));
    }
}
