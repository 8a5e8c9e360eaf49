/*
 * Robolectric tests of recording, saving and playing a voice signature from the profile editor.
 * Each test stops playback left over from before and starts a server; afterwards it stops the
 * player and the server. openRecorder taps btn_record, checks that RECORD_AUDIO is asked for
 * first, grants or denies it, and delivers the answer to the activity. It returns the dialog only
 * when permission is granted. The first test records, saves, and checks the uploaded URL, bytes,
 * shown length and playback in the editor and on my page; the second covers a denied microphone
 * and saving nothing.
 */
package com.fenberen.ishang.userinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.player.PlayerHost;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.userinfo.dialog.VoiceSignDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.telmerex.music.Status;
import com.telmerex.music.service.MusicPlayerServiceManager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import standin.server.StandInServer;

/** F4: recording a voice signature in my profile, uploading it and playing it back. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSignTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // the player may still be bound to the service of an earlier test's app: this app binds its own
        PlayerManager.getInstance().stopPlayMusic(true);
        server = AppDriver.startServer();
    }

    @After
    public void stopServer() throws Exception {
        // Playback is stopped before the server goes away.
        PlayerManager.getInstance().stop();
        server.stop();
    }

    private AppDriver openUserInfo(String phone) {
        AppDriver app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
        TestSteps.signIn(server, phone);
        app.step("tap 我的");
        app.waitFor(800);
        app.step("tap btn_edit");
        assertTrue(app.waitForActivity(UserInfoActivity.class));
        app.waitFor(500);
        return app;
    }

    /** Taps 录制 and answers the permission prompt as the user would. */
    private static VoiceSignDialog openRecorder(AppDriver app, boolean grant) {
        Activity info = app.current();
        app.step("tap btn_record");
        // Permissions requested by the tap are read from the activity's shadow; the first must be
        // RECORD_AUDIO.
        String[] asked = shadowOf(info).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);
        int answer = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        if (grant) {
            // A grant is recorded on the application shadow before the callback is called by hand.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        // Request code 1 is passed with the same answer in both result entries.
        info.onRequestPermissionsResult(1, asked, new int[] {answer, answer});
        // the recorder slides down, its top line last
        assertTrue(!grant || TestSteps.waitUntil(app, () -> app.screenText().contains("长按录制语音签名")));
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when permission is denied.
        return grant ? (VoiceSignDialog) d : null;
    }

    @Test
    public void recordedSignIsUploadedShownAndPlaysBack() throws Exception {
        AppDriver app = openUserInfo("13900000021");
        Activity info = app.current();
        // The player host is bound before the recorder opens; the checks below read PlayerManager
        // state.
        PlayerHost.bind();
        VoiceSignDialog dialog = openRecorder(app, true);
        assertTrue(dialog.isShowing());

        File take = new File(Environment.getExternalStorageDirectory(), "Android/data/com.fenberen.ishang/record/sign_temp.aac");
        // Holding btn_voice_record for 2000 records the take; its bytes are read right away for
        // comparison with the upload.
        app.step("hold btn_voice_record 2000"); // recording starts at the long press
        byte[] voice = Files.readAllBytes(take.toPath()); // the phone's microphone wrote it
        // Right after recording, the current ring points at the local take file and is playing.
        assertEquals("the take plays at once", take.getPath(), PlayerManager.getInstance().getCurrentRing().zlurl);
        assertTrue(PlayerManager.getInstance().isPlaying());

        app.step("tap btn_save_record");
        // Waits for both conditions: voiceSignature set and the dialog closed.
        assertTrue(TestSteps.waitUntil(app, () -> UserInfoManager.getInstance().getUserInfo().voiceSignature != null
                && !dialog.isShowing()));
        String sign = UserInfoManager.getInstance().getUserInfo().voiceSignature;
        // The upload URL is the server URL with /ishang swapped for /files/, and fetching it must
        // return the recorded bytes.
        assertTrue(sign, sign.startsWith(server.url().replace("/ishang", "/files/")));
        assertArrayEquals("the server keeps the recording", voice, TestSteps.fetch(sign));
        // The 2000 hold is shown as 0:01 in record_time_tv.
        assertEquals("0:01", ((TextView) info.findViewById(R.id.record_time_tv)).getText().toString());

        app.step("tap btn_record_play_pause");
        // The editor's play button sets play type 4 and the uploaded URL as the current ring.
        assertEquals(4, PlayerManager.getInstance().getPlayType());
        assertEquals(sign, PlayerManager.getInstance().getCurrentRing().zlurl);

        app.waitFor(300);
        // After a 300 wait, both PlayerManager and the service status report playback started.
        assertTrue("the uploaded sign plays", PlayerManager.getInstance().isPlaying());
        assertEquals(Status.started, MusicPlayerServiceManager.getPlayerStatus());
        // my page offers it too
        app.step("back");
        assertTrue(app.waitForActivity(MainActivity.class));
        // The editor's playback is stopped before the speaker on my page is tried.
        PlayerManager.getInstance().stop();
        View speaker = app.current().findViewById(R.id.voice_btn);
        // voice_btn is polled until visible, and clicking it sets the same uploaded URL as the
        // current ring.
        assertTrue(TestSteps.waitUntil(app, () -> speaker.getVisibility() == View.VISIBLE));
        speaker.performClick();
        assertEquals(sign, PlayerManager.getInstance().getCurrentRing().zlurl);
    }

    @Test
    public void nothingRecordedIsNotSavedAndADeniedMicrophoneIsToldOf() {
        AppDriver app = openUserInfo("13900000022");
        // Denied: no dialog is returned, only the toast.
        openRecorder(app, false);
        assertEquals("录音权限被禁用，请在设置里打开!", TestSteps.toast());

        VoiceSignDialog dialog = openRecorder(app, true);
        // Saving with nothing recorded is refused with a toast, and the dialog stays open.
        app.step("tap btn_save_record");
        assertEquals("未录制语音签名", TestSteps.toast());
        assertTrue(dialog.isShowing());
        app.step("tap dialog_close");
        assertTrue(TestSteps.waitUntil(app, () -> !dialog.isShowing()));
        // Closing without a take leaves voiceSignature null.
        assertEquals(null, UserInfoManager.getInstance().getUserInfo().voiceSignature);
    }
}
