/*
 * Plays rings from the hot catalog list with the player service bound through PlayerHost. It
 * checks the media player's state, the ongoing notification and its buttons, the server's listen
 * count and the listen history. It also covers how unplayable rings fail and how the player reacts
 * to audio focus changes. start binds the service before any test opens the list. stop destroys
 * PlayerManager, then the service, then the server, then clears app state and the played-file
 * copies. playIcon renders the notification's views to see which icon the play button shows.
 */
package com.fenberen.ishang.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.database.DBTableListenHistory;
import com.fenberen.ishang.mine.RingScreens;
import com.fenberen.ishang.notification.NotificationUtil;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.telmerex.music.Status;
import com.telmerex.music.service.MusicPlayerService;
import com.telmerex.music.service.MusicPlayerServiceManager;
import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundPlayerTest {

    /**
     * hotList opens this catalog and listenCount queries it, so both see the same rows in the same
     * order.
     */
    private static final long HOT = 90021001L; // 热门铃声: 600001 晴天小调, 600004 来电啦, ...

    private StandInServer server;
    private ServiceController<MusicPlayerService> service;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server = AppDriver.startServer();
        RingScreens.authorize();
        service = PlayerHost.bind();
    }

    @After
    public void stop() throws Exception {
        PlayerManager.getInstance().destory();
        service.destroy();
        server.stop();
        AppDriver.forgetAppState();
        PlayerHost.removeFileCopies();
    }

    private AppDriver hotList() {
        // Opens the catalog detail from a JSON resource description; waitForText then blocks until
        // 晴天小调 appears, meaning the list arrived from the server.
        ActivityFuncManager.runtoCatalogDetail(app, "{\"resId\":" + HOT + ",\"resType\":3221,\"resName\":\"热门铃声\"}", "test");
        AppDriver list = new AppDriver();
        assertTrue("the list is loaded", TestSteps.waitForText(list, "晴天小调"));
        return list;
    }

    private Notification shown() {
        // Looked up by the app's fixed notification id; it returns null once the notification is
        // cancelled.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationUtil.NOTIFICATION_ID);
    }

    /** The icon of the notification's play/pause button. */
    private int playIcon() {
        // Applies the notification's RemoteViews into a throwaway parent so its views can be
        // searched like a layout.
        View v = shown().contentView.apply(app, new FrameLayout(app));
        ImageView play = (ImageView) v.findViewById(R.id.notification_play_pause_tv);
        // getCreatedFromResId gives the drawable resource the icon was built from, so it can be
        // compared with R.drawable constants.
        return shadowOf(play.getDrawable()).getCreatedFromResId();
    }

    /** Presses a button of the shown notification, as the shade does. */
    private void press(AppDriver list, String button) {
        list.step("shade " + button);
        // The wait lets the service handle the button before the test reads its state.
        list.waitFor(700);
    }

    /**
     * Asks the server for the HOT catalog column directly and returns the listenCount of the ring
     * with that id; it fails the test if no ring has that id.
     */
    private long listenCount(long ringId) {
        CmdGetCatalog cmd = new CmdGetCatalog();
        cmd.request.resId = HOT;
        cmd.request.resType = ResBase.RES_TYPE_CATALOG_COLUMN;
        for (ResBase r : ((CmdGetCatalog) TestSteps.send(cmd)).response.resList) {
            if (r.resId == ringId) {
                return ((Ring) r).listenCount;
            }
        }
        throw new AssertionError("no ring " + ringId);
    }

    @Test
    public void ringFromListPlaysInBackgroundAndNotificationButtonsWork() throws Exception {
        // Read before playing, so the test can expect exactly one more listen after one play.
        long before = listenCount(600001);
        AppDriver list = hotList();
        list.step("tap r_item3_content_lay"); // the first row: 晴天小调
        list.waitFor(1500);

        ShadowMediaPlayer media = PlayerHost.mediaPlayer(service.get());
        assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());
        assertEquals("晴天小调", PlayerManager.getInstance().getCurrentRing().resName);
        Notification n = shown();
        assertNotNull("ongoing player notification", n);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(R.drawable.notification_pause, playIcon());
        // One play raises the server's count by exactly one, e.g. 41 before gives 42 after.
        assertEquals(before + 1, listenCount(600001));
        // getLastDatas(1) returns the newest history entry, which must be the ring just played.
        assertEquals(600001, DBTableListenHistory.instance().getLastDatas(1).get(0).resId);

        // The same button toggles: first it pauses, then it resumes, and its icon flips each time.
        press(list, "notification_play_pause_tv");
        assertEquals(Status.paused, MusicPlayerServiceManager.getPlayerStatus());
        assertEquals(R.drawable.notification_play, playIcon());
        assertEquals(ShadowMediaPlayer.State.PAUSED, PlayerHost.mediaPlayer(service.get()).getState());

        press(list, "notification_play_pause_tv");
        assertEquals(ShadowMediaPlayer.State.STARTED, PlayerHost.mediaPlayer(service.get()).getState());

        // Next moves from the first row to the following one, 来电啦; the extra wait covers its
        // download and prepare.
        press(list, "notification_next_ring_tv");
        list.waitFor(1500);
        assertEquals("来电啦", PlayerManager.getInstance().getCurrentRing().resName);
        assertEquals(ShadowMediaPlayer.State.STARTED, PlayerHost.mediaPlayer(service.get()).getState());

        // Close both cancels the notification and stops the player.
        press(list, "notification_close_btn");
        assertNull("closed", shown());
        assertEquals(Status.stopped, MusicPlayerServiceManager.getPlayerStatus());
    }

    @Test
    public void ringsThatCannotBePlayedEndInTheCodesError() throws Exception {
        AppDriver list = hotList();
        PlayerManager pm = PlayerManager.getInstance();

        // the file is not on the server: the download fails and the player is in error, nothing plays
        Ring missing = new Ring();
        // The id is a listed ring's, but the URL names a file the server lacks, so only the
        // download fails.
        missing.resId = 600001;
        missing.resName = "不存在的铃声";
        missing.zlurl = server.url().replace("/ishang", "/files/ring/999999.mp3");
        pm.playRing(missing);
        list.waitFor(2000);
        assertEquals(Status.error, MusicPlayerServiceManager.getPlayerStatus());
        // IDLE shows no track was set up, and the notification's button falls back to play.
        assertEquals(ShadowMediaPlayer.State.IDLE, PlayerHost.mediaPlayer(service.get()).getState());
        assertEquals("the notification offers play again", R.drawable.notification_play, playIcon());

        // no address at all, or one too short to be a file
        Ring none = new Ring();
        none.resName = "无地址";
        // A ring without zlurl is refused with its own toast.
        pm.playRing(none);
        assertEquals("此资源不支持试听！", TestSteps.toast());
        Ring shortUrl = new Ring();
        // A URL this short gets a different toast than a missing one, so both checks run apart.
        shortUrl.zlurl = "http://a";
        pm.playRing(shortUrl);
        assertEquals("铃音地址不正确！", TestSteps.toast());
    }

    @Test
    public void otherAppsTakingAudioFocusPauseThePlayer() throws Exception {
        AppDriver list = hotList();
        list.step("tap r_item3_content_lay");
        list.waitFor(1500);
        assertEquals(Status.started, MusicPlayerServiceManager.getPlayerStatus());
        // The listener is the one the player last gave AudioManager; calling it directly plays the
        // part of the system's focus changes.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT); // e.g. a navigation prompt
        assertEquals(Status.paused, MusicPlayerServiceManager.getPlayerStatus());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(Status.started, MusicPlayerServiceManager.getPlayerStatus());

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS); // another player took over for good
        assertEquals(Status.paused, MusicPlayerServiceManager.getPlayerStatus());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // A brief loss pauses and resumes when focus returns; a lasting loss pauses and stays
        // paused after focus returns, both in the service status and in the media player.
        assertEquals("no resume after a lasting loss", Status.paused, MusicPlayerServiceManager.getPlayerStatus());
        assertEquals(ShadowMediaPlayer.State.PAUSED, PlayerHost.mediaPlayer(service.get()).getState());
    }
}
