/*
 * Drives the friend-ringtone screens through AppDriver taps and checks the results in the contacts
 * and media rows that ContactsHost and MediaStoreHost expose. Before each test, a local server is
 * started, both hosts are installed, three contacts are added, and RingScreens.authorize runs. The
 * first test sets a ring from the hot list for two friends, then cancels one of them. The second
 * test seeds an existing custom ringtone, signs in, and opens the friend ring screen. It then
 * gives one friend a recommended ring and tries a colour-ring gift that ends on a refusal message.
 */
package com.fenberen.ishang.mine.friend;

import android.content.Intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.blurdialog.DialogManager;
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
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp") // a tall phone: every contact row is on screen
public class FriendRingtoneTest {

    private StandInServer server;
    private MediaStoreHost media;
    private ContactsHost contacts;
    /**
     * Row ids returned by contacts.add, used to read each contact's ringtone back; wang is the
     * control that the first test never touches.
     */
    private long zhang, li, wang;
    /**
     * In the first test this field is shadowed after the local AppDriver named app is declared, so
     * only the catalog call before it uses the Context.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server = AppDriver.startServer();
        media = MediaStoreHost.install();
        contacts = ContactsHost.install();
        // Contacts are added before any screen opens, so the friend lists load all three rows.
        zhang = contacts.add("张三", "13800000001");
        li = contacts.add("李四", "18900000002");
        wang = contacts.add("王五", "13300000003");
        RingScreens.authorize();
    }

    @After
    public void stop() throws Exception {
        server.stop();
        AppDriver.forgetAppState();
    }

    @Test
    public void ringFromListBecomesTwoFriendsRingtone() {
        // Opens the catalog detail from a JSON descriptor; the list counts as loaded once "晴天小调"
        // is visible.
        ActivityFuncManager.runtoCatalogDetail(app, "{\"resId\":90021001,\"resType\":3221,\"resName\":\"热门铃声\"}", "test");
        AppDriver app = new AppDriver();
        assertTrue(TestSteps.waitForText(app, "晴天小调"));
        app.step("tap r_item3_content_lay"); // 晴天小调: the row plays and opens its buttons
        app.waitFor(600); // a row takes one tap per half second
        app.step("tap r_item3_func_setring");
        app.step("tap 设置给好友");
        assertTrue(app.current() instanceof FriendChooseToSetRingToneActivity);
        assertTrue(TestSteps.waitForText(app, "王五"));

        RingScreens.tapInRow(app, "张三", "mine_friend_ring_all_item_right_btn");
        assertTrue(TestSteps.waitForText(app, "已设置"));
        assertEquals("铃声设置成功！", TestSteps.toast());
        RingScreens.tapInRow(app, "李四", "mine_friend_ring_all_item_right_btn");
        // This tap has no text to wait for, so a fixed pause lets the write finish before the rows
        // are read.
        app.waitFor(1500);

        String uri = contacts.ringtone(zhang);
        assertNotNull(uri);
        // Both friends must point at the same media row, and wang must stay null because he was
        // never chosen.
        assertEquals(uri, contacts.ringtone(li));
        assertNull(contacts.ringtone(wang));
        assertEquals("晴天小调", media.row(Uri.parse(uri)).getAsString("title"));
        String screen = app.screenText();
        // screenText prefixes each text with its view id in brackets, so this matches the names in
        // the set-friends list, not in the all-contacts list.
        assertTrue(screen, screen.contains("[star_item_friend_name] 张三") && screen.contains("[star_item_friend_name] 李四"));

        // cancelling one gives the contact the phone's default ringtone again
        RingScreens.tapInRow(app, "李四", "mine_friend_star_item_right_btn");
        app.waitFor(500);
        // Cancelling writes the phone's default ringtone URI rather than clearing the value, and
        // the other friend keeps the shared ring.
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString(), contacts.ringtone(li));
        assertEquals(uri, contacts.ringtone(zhang));
        assertTrue(!app.screenText().contains("[star_item_friend_name] 李四"));
    }

    @Test
    public void friendsRingsShowAndGetARingtoneOrAColourRing() {
        // 张三 already rings with a phone sound
        Uri classic = ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, 1);
        ContentValues cv = new ContentValues();
        cv.put(ContactsContract.Contacts.CUSTOM_RINGTONE, classic.toString());
        // Written straight through the content resolver before any screen opens, so the friend
        // screen finds it on its first load.
        app.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, cv, "_id=?", new String[] {String.valueOf(zhang)});
        ActivityFuncManager.runtoCatalogDetail(app, "{\"resId\":90021001,\"resType\":3221,\"resName\":\"热门铃声\"}", "test");
        AppDriver host = new AppDriver();
        assertTrue(TestSteps.waitForText(host, "晴天小调"));
        // Sign-in happens on the list activity before the friend ring screen is opened by intent.
        DialogManager.showLoginDialog((FragmentActivity) host.current());
        host.waitFor(300);
        RingScreens.login(host, server, "18900001234");

        AppDriver screen = TestSteps.open(new Intent(RuntimeEnvironment.getApplication(), MineFriendRingActivity.class));
        assertTrue(TestSteps.waitForText(screen, "王五"));
        String calls = screen.screenText();
        // The seeded internal media id 1 must be shown with the title "Ring_Classic".
        assertTrue(calls, calls.contains("[star_item_friend_name] 张三") && calls.contains("[star_item_song_name] Ring_Classic"));

        // a ring from the recommended list for 王五
        RingScreens.tapInRow(screen, "王五", "mine_friend_ring_all_item_right_btn");
        assertTrue(screen.current() instanceof RingChooseForFriendActivity);
        assertTrue(TestSteps.waitForText(screen, "清晨闹钟"));
        // Picking a ring in RingChooseForFriendActivity returns to MineFriendRingActivity, where
        // wang now appears among the set friends.
        RingScreens.tapInRow(screen, "清晨闹钟", "r_item3_listen_lay");
        assertTrue(TestSteps.waitForText(screen, "[star_item_friend_name] 王五"));
        assertTrue(screen.current() instanceof MineFriendRingActivity);
        assertEquals("清晨闹钟", media.row(Uri.parse(contacts.ringtone(wang))).getAsString("title"));

        // colour rings: only the telecom numbers, and a gift ends on the carrier's refusal
        screen.step("tap 朋友彩铃");
        assertTrue(TestSteps.waitForText(screen, "已设置彩铃的电信号码联系人"));
        // Index 1 is the text after the tab header, so names shown earlier on the screen cannot
        // satisfy the checks.
        String cr = screen.screenText().split("已设置彩铃的电信号码联系人")[1]; // the page of this tab
        assertTrue(cr, cr.contains("李四") && cr.contains("王五") && !cr.contains("张三"));
        RingScreens.tapInRow(screen, "李四", "mine_friend_ring_all_item_right_btn");
        assertTrue(TestSteps.waitForText(screen, "来电啦"));
        RingScreens.tapInRow(screen, "来电啦", "r_item3_listen_lay");
        assertTrue(TestSteps.waitForText(screen, "暂未开通该业务，无法订购。"));
        assertTrue(screen.screenText().contains("赠送给:18900000002(李四)"));
        screen.step("tap 赠送");
        screen.waitFor(1000);
        // After the refusal message and the tap on 赠送, 李四 must still have no custom ringtone.
        assertNull("nothing given to 李四", contacts.ringtone(li));
    }
}
