package com.telmerex.imusic.controller.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.mine.MediaStoreHost;
import com.fenberen.ishang.ugc.ChooseMusicActivity;
import com.telmerex.net.imusic.element.Ring;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** E11: a song too long for a post is cut first, and the cut goes back to the post's music chooser. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PostMusicCutTest extends DiyTestBase {

    @Test
    public void longSongIsCutAndHandedBackToThePost() throws Exception {
        TestSteps.signIn(server, "13900000061");
        MediaStoreHost media = MediaStoreHost.install();
        File song = Songs.tone(new File(Environment.getExternalStorageDirectory(), "Music/long.mp3"), 60);
        media.addSong(song, "晴天", "周同学", 60000);

        AppDriver app = TestSteps.open(new Intent(ctx, ChooseMusicActivity.class));
        Activity chooser = app.current();
        app.step("tap tab_local");
        assertTrue(app.screenText(), TestSteps.waitForText(app, "晴天"));
        app.step("tap 晴天"); // the row plays and offers 使用
        app.step("tap 使用"); // longer than 51 s: it goes to the cutter first
        assertTrue(app.waitForActivity(RingEditActivityDiy.class));
        assertTrue(app.screenText(), TestSteps.waitForText(app, "更改")); // the song is loaded
        String[] start = ((android.widget.TextView) app.current().findViewById(com.fenberen.imusicdiy.R.id.start_time))
                .getText().toString().split(":");
        int startSeconds = Integer.parseInt(start[0]) * 60 + Integer.parseInt(start[1]);

        app.step("tap button_setring");
        assertTrue(TestSteps.waitUntil(app, chooser::isFinishing));
        assertEquals(1004, shadowOf(chooser).getResultCode());
        Ring ring = (Ring) shadowOf(chooser).getResultIntent().getSerializableExtra("selected_ring");
        assertEquals("DIY-晴天", ring.resName);
        assertEquals(47, (int) ring.playTime);
        double[] heard = Songs.hear(new File(ring.zlurl));
        // a 47 s window from the start marker, ending early at the song's end
        assertEquals(Math.min(47, 60 - startSeconds), heard[0], 1.0);
        assertTrue(heard[1] > 10000);
    }
}
