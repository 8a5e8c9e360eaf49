/*
 * Sets rings as the call, alarm and SMS sound through the app's screens and dialogs. Each result
 * is checked against RingtoneManager's defaults, the MediaStoreHost row behind that URI, the saved
 * file under external storage, and the toast text. Before each test, the local server is started,
 * the media host is installed, and RingScreens.authorize runs. hotList opens the catalog list that
 * several tests start from. The failure test shows the ring dialog for rings with no address, a
 * missing file, a name containing "../", and an id that is already taken. It then checks that the
 * ringtone and the rings folder stay unchanged.
 */
package com.fenberen.ishang.mine.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.mine.MediaStoreHost;
import com.fenberen.ishang.mine.RingScreens;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.RingToneSetManager;
import com.telmerex.imusic.controller.diy.RingEditActivity;
import com.telmerex.net.imusic.element.Ring;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneTest {

    private StandInServer server;
    private MediaStoreHost media;
    /**
     * Application context, used to read defaults back through RingtoneManager and Settings.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server = AppDriver.startServer();
        media = MediaStoreHost.install();
        RingScreens.authorize();
    }

    @After
    public void stop() throws Exception {
        server.stop();
        AppDriver.forgetAppState();
    }

    /**
     * Opens the catalog list and waits for "晴天小调"; if it never appears, the assertion fails the
     * test, so callers can tap rows right away.
     */
    private AppDriver hotList() {
        ActivityFuncManager.runtoCatalogDetail(app, "{\"resId\":90021001,\"resType\":3221,\"resName\":\"热门铃声\"}", "test");
        AppDriver list = new AppDriver();
        assertTrue("the list is loaded", TestSteps.waitForText(list, "晴天小调"));
        return list;
    }

    @Test
    public void ringFromListBecomesCallRingtoneAndAlarm() {
        AppDriver list = hotList();
        list.step("tap r_item3_content_lay"); // 晴天小调: the row plays and opens its buttons
        list.waitFor(600); // a row takes one tap per half second
        list.step("tap r_item3_func_setring");
        list.step("tap 来电铃声");
        // The ring is downloaded and then set, so this pause has to cover both steps before the
        // default is read.
        list.waitFor(2000);

        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(ringtone);
        ContentValues row = media.row(ringtone);
        // The expected name is external storage plus "ishang/rings/快玩铃声_" plus the title plus
        // ".mp3"; for 晴天小调 that gives "ishang/rings/快玩铃声_晴天小调.mp3".
        File saved = new File(Environment.getExternalStorageDirectory(), "ishang/rings/快玩铃声_晴天小调.mp3");
        assertEquals(saved.getAbsolutePath(), row.getAsString("_data"));
        assertTrue("downloaded from the stand-in", saved.length() > 0);
        assertEquals("晴天小调", row.getAsString("title"));
        assertEquals(1, (int) row.getAsInteger("is_ringtone"));
        assertEquals("来电铃声设置成功！", TestSteps.toast());

        // The same dialog is tapped again without reopening it, and the alarm must reuse the
        // ringtone's URI and media row, which now also carries is_alarm 1.
        list.step("tap 闹钟铃声"); // the dialog stays open after a ring is set
        list.waitFor(2000);
        assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
        assertEquals(1, (int) media.row(ringtone).getAsInteger("is_alarm"));
        assertEquals("闹钟铃声设置成功！", TestSteps.toast());
    }

    @Test
    public void localSystemSoundBecomesSmsSound() {
        AppDriver screen = TestSteps.open(new Intent(RuntimeEnvironment.getApplication(), com.fenberen.ishang.mine.sms.MineSmsRingActivity.class));
        screen.step("tap 本地");
        assertTrue(TestSteps.waitForText(screen, "Pixie_Dust"));
        RingScreens.tapInRow(screen, "Pixie_Dust", "r_item3_listen_lay");
        screen.waitFor(500);

        Uri sms = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        assertEquals("Pixie_Dust", media.row(sms).getAsString("title"));
        // Besides the notification default, the SMS sound must also be stored under the
        // "sms_received_sound" system setting with the same URI.
        assertEquals(sms.toString(), Settings.System.getString(app.getContentResolver(), "sms_received_sound"));
        assertEquals("短信铃声设置成功", TestSteps.toast());
        assertTrue(screen.screenText().contains("当前使用"));
    }

    @Test
    public void recommendedRingBecomesAlarm() {
        AppDriver screen = TestSteps.open(new Intent(RuntimeEnvironment.getApplication(), com.fenberen.ishang.mine.clock.MineClockRingActivity.class));
        assertTrue("the stand-in's recommended alarm rings", TestSteps.waitForText(screen, "快乐出发"));
        RingScreens.tapInRow(screen, "快乐出发", "r_item3_listen_lay");
        assertTrue(TestSteps.waitForText(screen, "当前使用"));

        Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM);
        ContentValues row = media.row(alarm);
        assertEquals("快乐出发", row.getAsString("title"));
        // A non-empty file at the row's _data path shows that the recommended ring was downloaded
        // and not only registered.
        assertTrue(new File(row.getAsString("_data")).length() > 0);
        assertEquals("闹钟铃声设置成功", TestSteps.toast());
    }

    @Test
    public void ringWithoutDownloadAddressGoesToTheEditor() {
        AppDriver list = hotList();
        Ring ring = new Ring();
        ring.resId = 600003;
        ring.resName = "夏日微风";
        // Only fullUrl is set and zlurl is left empty; "/ishang" in the server URL is replaced, so
        // the address ends in "/files/ring/600003.mp3".
        ring.fullUrl = server.url().replace("/ishang", "/files/ring/600003.mp3");
        // With a null listener, the dialog opens the cutting editor for this ring.
        DialogManager.showRingtonesDialog((FragmentActivity) list.current(), ring, null,
                ((FragmentActivity) list.current()).getSupportFragmentManager());
        // waitUntil is given no driver and polls until an activity has been started.
        assertTrue("the cutting editor is opened", TestSteps.waitUntil(null,
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        // peek only looked; getNext takes the intent off the queue so its extras can be checked.
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RingEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(600003, edit.getIntExtra("resId", 0));
        // musicName is the ring's resName with ".mp3" appended.
        assertEquals("夏日微风.mp3", edit.getStringExtra("musicName"));

        // with a caller listening for the result there is no editor, only the notice
        DialogManager.showRingtonesDialog((FragmentActivity) list.current(), ring, new RingToneSetManager.OnRingToneDownloadingAndSetListener() {
            public void onProgress(RingToneSetManager.RingToneType type, long total, long current) {
            }

            public void onFinish(RingToneSetManager.RingToneType type, Ring r, String url, String path) {
            }

            public void onError(RingToneSetManager.RingToneType type, String msg, String url, String path) {
            }
        }, ((FragmentActivity) list.current()).getSupportFragmentManager());
        // With a listener passed in, the same ring gives only a toast and starts no editor.
        assertEquals("此资源暂不支持振铃设置", TestSteps.toast());
    }

    @Test
    public void ringsThatCannotBeFetchedOrSavedLeaveTheRingtoneAlone() {
        AppDriver list = hotList();
        FragmentActivity host = (FragmentActivity) list.current();
        // Recorded so that every failure case can be checked for leaving the ringtone untouched.
        Uri before = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        File rings = new File(Environment.getExternalStorageDirectory(), "ishang/rings");

        Ring noAddress = new Ring(); // neither address: the dialog opens, setting fails on the address
        noAddress.resId = 1;
        noAddress.resName = "无地址";
        Ring missing = new Ring(); // not on the server
        missing.resId = 2;
        missing.resName = "不存在";
        missing.zlurl = server.url().replace("/ishang", "/files/ring/999999.mp3");
        Ring escaping = new Ring(); // a name that would leave the rings folder
        escaping.resId = 3;
        escaping.resName = "../../outside";
        escaping.zlurl = server.url().replace("/ishang", "/files/ring/600001.mp3");
        // Each ring gets a fresh dialog and a single tap; resName is used as the assertion message
        // so a failure names the case.
        for (Ring r : new Ring[] {noAddress, missing, escaping}) {
            DialogManager.showRingtonesDialog(host, r, null, host.getSupportFragmentManager());
            list.waitFor(300);
            list.step("tap 来电铃声");
            list.waitFor(1500);
            assertEquals(r.resName, "来电铃声下载失败!", TestSteps.toast());
        }
        assertEquals(before, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        // The external root must hold no outside.mp3, and the rings folder must stay empty, so a
        // file may land neither outside nor inside it.
        assertEquals(false, new File(Environment.getExternalStorageDirectory(), "outside.mp3").exists());
        String[] saved = rings.list();
        // list() returns null when the folder was never created, so both null and empty count as
        // nothing saved.
        assertTrue("nothing saved", saved == null || saved.length == 0);

        Ring taken = new Ring(); // fetched, but the media store already has a sound under its id
        taken.resId = 1;
        taken.resName = "晴天小调";
        taken.zlurl = server.url().replace("/ishang", "/files/ring/600001.mp3");
        // The dialog is shown once and tapped twice; the loop labels name the two expected
        // branches, and both must give the failure toast.
        DialogManager.showRingtonesDialog(host, taken, null, host.getSupportFragmentManager());
        list.waitFor(300);
        for (String branch : new String[] {"downloaded", "saved before"}) {
            list.step("tap 来电铃声");
            list.waitFor(1500);
            assertEquals(branch, "来电铃声下载失败!", TestSteps.toast());
        }
        // Neither tap may change the default ringtone.
        assertEquals(before, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }
}
