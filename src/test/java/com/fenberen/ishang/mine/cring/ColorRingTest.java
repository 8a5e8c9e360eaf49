package com.fenberen.ishang.mine.cring;

import android.content.Intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.RingtoneManager;
import android.support.v4.app.FragmentActivity;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.mine.RingScreens;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.CRingManager;
import com.telmerex.net.imusic.element.ColorRing;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ColorRingTest {

    private static final String PHONE = "18900001234";

    private StandInServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server = AppDriver.startServer();
        RingScreens.authorize();
    }

    @After
    public void stop() throws Exception {
        server.stop();
        AppDriver.forgetAppState();
    }

    private AppDriver list(long catalog, String name, String waitFor) {
        ActivityFuncManager.runtoCatalogDetail(app, "{\"resId\":" + catalog + ",\"resType\":32,\"resName\":\"" + name + "\"}", "test");
        AppDriver list = new AppDriver();
        assertTrue("the list is loaded", TestSteps.waitForText(list, waitFor));
        return list;
    }

    @Test
    public void orderFromListLogsInAndEndsOnTheCarriersRefusal() {
        AppDriver list = list(90021001L, "热门铃声", "晴天小调");
        list.step("tap r_item3_content_lay"); // 晴天小调: the row plays and opens its buttons
        list.waitFor(600); // a row takes one tap per half second
        list.step("tap r_item3_func_setcr");
        assertTrue("no phone number yet: quick login first", RingScreens.inDialogs("textview_phoneNum") != null);
        RingScreens.login(list, server, PHONE);
        assertEquals(PHONE, UserInfoManager.getInstance().getUserInfo().mobile);

        // the order goes on after the login and ends on the stand-in's answer
        assertTrue(TestSteps.waitForText(list, "暂未开通该业务，无法订购。"));
        list.step("tap 知道了");
        assertTrue(!list.screenText().contains("暂未开通该业务"));
        assertNull("nothing was bought: no list refresh", CRingManager.getInstance().getMyCRingList());
    }

    @Test
    public void suitOrderStopsWhereTheServiceCannotBeOpened() {
        AppDriver list = list(90022000L, "百搭套装", "[wild_call] 来电啦");
        DialogManager.showLoginDialog((FragmentActivity) list.current());
        list.waitFor(300);
        RingScreens.login(list, server, PHONE);

        assertTrue(list.screenText().contains("萌宠套装"));
        list.step("tap wild_item_setall");
        assertTrue(TestSteps.waitForText(list, "获取开通彩铃确认信息失败了"));
        list.step("tap 重试开通彩铃");
        assertTrue("opening is refused again", TestSteps.waitForText(list, "获取开通彩铃确认信息失败了"));
        assertNull("no ring of the suit was set", RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void myColorRingsShowTheServersEmptyState() {
        AppDriver screen = TestSteps.open(new Intent(RuntimeEnvironment.getApplication(), MineCringActivity.class));
        assertTrue("recommended colour rings", TestSteps.waitForText(screen, "小猫叫你接电话"));

        screen.step("tap 我的彩铃");
        screen.waitFor(300);
        assertTrue("the phone number is asked for first", RingScreens.inDialogs("textview_phoneNum") != null);
        RingScreens.login(screen, server, PHONE);
        assertTrue(TestSteps.waitForText(screen, "批量"));
        assertEquals("未获取到彩铃数据！", TestSteps.toast());
        assertEquals(0, CRingManager.getInstance().getMyCRingList().size());
        assertTrue(!CRingManager.getInstance().isCringOpen());
        screen.step("tap 批量");
        assertTrue(TestSteps.waitForText(screen, "抱歉，暂无可操作的彩铃，您可以先去订购彩铃哦！"));
    }

    @Test
    public void changesToColorRingsAreRefused() {
        final List<String> errors = new ArrayList<String>();
        CRingManager.OnCringEditListener edits = new CRingManager.OnCringEditListener() {
            public void onCringEditSuccess(CRingManager.cringEditType type, ColorRing cring, int playModel) {
                errors.add("ok " + type);
            }

            public void onCringEditError(CRingManager.cringEditType type, ColorRing cring, String code, String tip) {
                errors.add(type + " " + tip);
            }
        };
        CRingManager crm = CRingManager.getInstance();
        crm.addOnCringEditListener(edits);
        ColorRing ring = new ColorRing();
        ring.resId = 600004;
        ring.resName = "来电啦";
        AppDriver screen = list(90050001L, "推荐彩铃", "来电啦");
        DialogManager.showLoginDialog((FragmentActivity) screen.current());
        screen.waitFor(300);
        RingScreens.login(screen, server, PHONE);
        crm.getCRingFromService(app);
        screen.waitFor(1000);

        crm.setDefaultCring(app, ring);
        screen.waitFor(1000);
        assertEquals(Arrays.asList("setDefault 暂未开通该业务"), errors);
        assertEquals(0, crm.getCurrentCRingType());
        crm.removeOnCringEditListener(edits);
    }
}
