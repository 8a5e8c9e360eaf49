package com.fenberen.ishang.mine.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.RingtoneManager;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.mine.ContactsHost;
import com.fenberen.ishang.mine.MediaStoreHost;
import com.fenberen.ishang.mine.RingScreens;
import com.fenberen.ishang.util.ActivityFuncManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FriendRingtoneTest {

    private StandInServer server;
    private MediaStoreHost media;
    private ContactsHost contacts;
    private long zhang, li, wang;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server = AppDriver.startServer();
        media = MediaStoreHost.install();
        contacts = ContactsHost.install();
        zhang = contacts.add("张三", "13800000001");
        li = contacts.add("李四", "18900000002");
        wang = contacts.add("王五", "13300000003");
        RingScreens.authorize();
    }

    @After
    public void stop() {
        server.stop();
        RingScreens.resetSingletons();
    }

    @Test
    public void ringFromListBecomesTwoFriendsRingtone() {
        ActivityFuncManager.runtoCatalogDetail(app, "{\"resId\":90021001,\"resType\":3221,\"resName\":\"热门铃声\"}", "test");
        AppDriver app = new AppDriver();
        assertTrue(RingScreens.waitForText(app, "晴天小调"));
        app.step("tap r_item3_func_setring");
        app.step("tap 设置给好友");
        assertTrue(app.current() instanceof FriendChooseToSetRingToneActivity);
        assertTrue(RingScreens.waitForText(app, "王五"));

        RingScreens.tapInRow(app, "张三", "mine_friend_ring_all_item_right_btn");
        assertTrue(RingScreens.waitForText(app, "已设置"));
        assertEquals("铃声设置成功！", RingScreens.toast());
        RingScreens.tapInRow(app, "李四", "mine_friend_ring_all_item_right_btn");
        app.waitFor(1500);

        String uri = contacts.ringtone(zhang);
        assertNotNull(uri);
        assertEquals(uri, contacts.ringtone(li));
        assertNull(contacts.ringtone(wang));
        assertEquals("晴天小调", media.row(android.net.Uri.parse(uri)).getAsString("title"));
        String screen = app.screenText();
        assertTrue(screen, screen.contains("[star_item_friend_name] 张三") && screen.contains("[star_item_friend_name] 李四"));

        // cancelling one gives the contact the phone's default ringtone again
        RingScreens.tapInRow(app, "李四", "mine_friend_star_item_right_btn");
        app.waitFor(500);
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString(), contacts.ringtone(li));
        assertEquals(uri, contacts.ringtone(zhang));
        assertTrue(!app.screenText().contains("[star_item_friend_name] 李四"));
    }
}
