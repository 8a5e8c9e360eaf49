/*
 * Exercises the ring cut editor, RingEditActivity, from two entry points. One is
 * CrDIYCutManager.jumpToDIY with a ring id, launched from a bare FragmentActivity. The other is
 * the local song page, reached after a song is registered with MediaStoreHost. Each test reaches
 * the editor and calls waveform before reading seconds off the WaveformView. Steps tap by visible
 * text. Results are checked through toasts, RingtoneManager defaults, the media store row behind
 * the ringtone URI, audio decoded by Songs.hear, and a command sent to the server. Visitor and
 * signed-in paths differ: a visitor saving an online ring is sent to LoginActivity, but setting a
 * local cut still works.
 */
package com.telmerex.imusic.controller.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.fenberen.imusicdiy.R;
import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.login.LoginActivity;
import com.fenberen.ishang.mine.MediaStoreHost;
import com.fenberen.ishang.quan.MymadeActivity;
import com.telmerex.imusic.controller.diy.crdiy_0.WaveformView;
import com.telmerex.imusic.controller.diy.tools.CrDIYCutManager;
import com.telmerex.net.imusic.CmdCrDiyGetMydiysNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** E9: cutting a ringtone from a song in the editor, saving it, setting it and publishing it. */
@RunWith(RobolectricTestRunner.class)
public class RingCutTest extends DiyTestBase {

    /**
     * Waits until the view reports it is initialized, then idles another 500 ms before handing it
     * back.
     */
    private static WaveformView waveform(AppDriver app) {
        WaveformView view = (WaveformView) app.current().findViewById(R.id.waveform);
        TestSteps.waitUntil(app, view::isInitialized);
        app.waitFor(500);
        return view;
    }

    /** Opens the local song in the editor the way the song chooser does: its local page, a tap. */
    private AppDriver editLocalSong(File song, String title) throws Exception {
        // Registers the file in the installed media store under the given title with duration 0,
        // so the local page lists it.
        MediaStoreHost media = MediaStoreHost.install();
        media.addSong(song, title, "周同学", 0);
        AppDriver app = TestSteps.open(new Intent(ctx, LocalOnlineChosiceActivity.class));
        assertTrue(app.screenText(), TestSteps.waitForText(app, title));
        app.step("tap " + title);
        assertTrue(app.waitForActivity(RingEditActivity.class));
        return app;
    }

    @Test
    public void ringFromAListIsLoadedIntoTheEditorAndItsCutWaitsForTheVipCheck() throws Exception {
        TestSteps.signIn(server, "13900000041");
        AppDriver app = TestSteps.open(new Intent(ctx, FragmentActivity.class));
        // jumpToDIY starts from the given activity and is expected to load the ring with this id
        // into the editor.
        CrDIYCutManager.jumpToDIY(app.current(), 600004); // a ring list's scissors button

        assertTrue(app.waitForActivity(RingEditActivity.class));
        WaveformView wave = waveform(app);
        assertTrue("the downloaded ring is drawn", wave.isInitialized());
        // pixelsToSeconds(maxPos()) turns the waveform's last pixel into the ring's length,
        // allowed half a second either way.
        assertEquals(15, wave.pixelsToSeconds(wave.maxPos()), 0.5); // the 15 s ring
        String screen = app.screenText();
        assertTrue(screen, screen.contains("来电啦") && screen.contains("王乐乐"));

        app.step("tap 彩铃与铃声设置");
        app.waitFor(1000);
        assertTrue(app.screenText().contains("暂未开通该业务")); // the stand-in sells nothing: no subscription, no cut
        CmdCrDiyGetMydiysNew mine = (CmdCrDiyGetMydiysNew) TestSteps.send(new CmdCrDiyGetMydiysNew());
        // No cut was made, so the user's DIY list on the server is still empty.
        assertEquals(0, mine.response.list.size());
    }

    @Test
    public void fiveSecondCutIsSavedAsMp3AndSetAsTheRingtone() throws Exception {
        TestSteps.signIn(server, "13900000042");
        // A 5.25 s tone, long enough for its length to be read back from the waveform within 0.2
        // s.
        File song = Songs.tone(new File(Environment.getExternalStorageDirectory(), "Music/qingtian.mp3"), 5.25);
        AppDriver app = editLocalSong(song, "晴天");
        WaveformView wave = waveform(app);
        assertEquals(5.25, wave.pixelsToSeconds(wave.maxPos()), 0.2);

        app.step("tap 铃声设置");
        assertTrue(app.screenText(), TestSteps.waitForText(app, "来电铃声"));
        app.step("tap 来电铃声");
        assertEquals("设置来电铃声成功！", TestSteps.toast());

        // Setting the call ringtone should make the cut the system default, found through a media
        // store URI.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(ringtone);
        File cut;
        try (Cursor c = ctx.getContentResolver().query(ringtone, new String[] {MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.IS_RINGTONE}, null, null, null)) {
            assertTrue(c.moveToFirst());
            cut = new File(c.getString(0));
            // The row's IS_RINGTONE flag is set to 1.
            assertEquals(1, c.getInt(1));
        }
        assertEquals("DIY-晴天.mp3", cut.getName());
        double[] heard = Songs.hear(cut);
        // the cut runs from the first pixel under the start marker to the song's end: 5 s
        assertEquals(5.25 - wave.pixelsToSeconds(1), heard[0], 0.06);
        // If one pixel were 0.25 s, the first check would expect 5.25 − 0.25 = 5.0, the same
        // length this one asks for.
        assertEquals(5.0, heard[0], 0.1);
        assertTrue("the cut is the tone, not silence", heard[1] > 10000);

        // the same cut as message and alarm sound: one media row keeps all three flags
        app.step("tap 短信铃声");
        // No toast is read for the message sound, only the alarm's after it.
        app.step("tap 闹钟铃声");
        assertEquals("设置闹钟铃声成功！", TestSteps.toast());
        // All three defaults share one URI, so one file and one row serve call, message and alarm.
        assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_NOTIFICATION));
        assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_ALARM));
        try (Cursor c = ctx.getContentResolver().query(ringtone, new String[] {MediaStore.Audio.Media.IS_RINGTONE,
                MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("1 1 1", c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2));
        }
    }

    @Test
    public void publishedCutIsUploadedToMyWorks() throws Exception {
        TestSteps.signIn(server, "13900000043");
        File song = Songs.tone(new File(Environment.getExternalStorageDirectory(), "Music/yutian.mp3"), 12);
        AppDriver app = editLocalSong(song, "雨天");
        waveform(app);

        app.step("tap 发布铃声");
        // The popup's counter reads 2 because the two-character title prefills the name.
        assertTrue(app.screenText(), TestSteps.waitForText(app, "2/20")); // the name popup, filled with the song's name
        app.step("type name_input 我的雨天");
        app.step("tap 确定");
        // Publishing ends on MymadeActivity, whose list must show the new name.
        assertTrue(app.waitForActivity(MymadeActivity.class));
        assertTrue(app.screenText(), TestSteps.waitForText(app, "我的雨天"));
    }

    @Test
    public void visitorsCutOfALocalSongIsSetAndAnOnlineRingsSaveAsksToSignIn() throws Exception {
        // No sign-in here, so the test runs as a visitor.
        AppDriver app = TestSteps.open(new Intent(ctx, FragmentActivity.class));
        CrDIYCutManager.jumpToDIY(app.current(), 600004);
        assertTrue(app.waitForActivity(RingEditActivity.class));
        waveform(app);
        app.step("tap 保存并分享");
        // An online ring's save as a visitor leads to the login screen instead.
        assertTrue(app.waitForActivity(LoginActivity.class));

        File song = Songs.tone(new File(Environment.getExternalStorageDirectory(), "Music/chenguang.mp3"), 4);
        // app now drives a newly opened editor for a local song.
        app = editLocalSong(song, "晨光");
        waveform(app);
        app.step("tap 铃声设置");
        assertTrue(app.screenText(), TestSteps.waitForText(app, "来电铃声"));
        app.step("tap 来电铃声");
        assertEquals("设置来电铃声成功！", TestSteps.toast());
    }

    @Test
    public void ringTheServerDoesNotKnowIsRefusedWithItsReason() throws Exception {
        AppDriver app = TestSteps.open(new Intent(ctx, FragmentActivity.class));
        // An id the server does not know; the server's reason is shown and the editor must not
        // open.
        CrDIYCutManager.jumpToDIY(app.current(), 699999);
        assertTrue(app.screenText(), TestSteps.waitForText(app, "铃声不存在"));
        app.waitFor(500);
        // After the wait the launching FragmentActivity is still current.
        assertTrue(app.current() instanceof FragmentActivity && !(app.current() instanceof RingEditActivity));
    }

    @Test
    public void leavingTheEditorAsksFirstInTheAppsOwnDialog() throws Exception {
        TestSteps.signIn(server, "13900000044");
        File song = Songs.tone(new File(Environment.getExternalStorageDirectory(), "Music/wanfeng.mp3"), 3);
        AppDriver app = editLocalSong(song, "晚风");
        // Kept so its finishing state can be read after the dialogs close.
        RingEditActivity editor = (RingEditActivity) app.current();
        waveform(app);

        app.step("back");
        assertTrue(app.screenText(), TestSteps.waitForText(app, "您正在制作DIY，确定退出吗？"));
        assertFalse("the back key only asks", editor.isFinishing());
        // Cancel keeps the editor open; the on-screen back button then asks the same question
        // again.
        app.step("tap imageview_dialog_cancel");
        app.step("tap imagebutton_back");
        assertTrue(app.screenText(), TestSteps.waitForText(app, "您正在制作DIY，确定退出吗？"));
        app.step("tap 退出");
        // Only confirming exit finishes the editor.
        assertTrue(editor.isFinishing());
    }
}
