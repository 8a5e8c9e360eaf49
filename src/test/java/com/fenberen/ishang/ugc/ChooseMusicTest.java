/*
 * Drives the music picker the way the create screen opens it, and checks where the chosen song
 * ends up: on the create screen as its selected ring, or in the server's copy of a published post.
 * Each test builds the create screen from one generated picture and clicks its add-music button.
 * It then builds the picker from the intent that click started, listens to a song and chooses it;
 * the private choose helper does all of this for a given tab and list. The activities are built
 * separately, so the picker's result is passed back to the create screen by hand. The server is
 * started before each test and stopped after it, and the upload manager and the sign-in are reset
 * at the same point.
 */
package com.fenberen.ishang.ugc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.mine.MediaStoreHost;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.ugc.utils.UgcUploadManager;
import com.telmerex.net.imusic.CmdFavorite;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.telmerex.net.imusic.element.Ugc;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import standin.server.StandInServer;

/** D3: background music for a picture post, from the music picker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooseMusicTest {

    /**
     * The server the app talks to in one test; setup replaces it each time.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Starts the server before any screen is built, so requests made while screens are created
        // find it running.
        server = AppDriver.startServer();
        AppDriver.phone();
    }

    @After
    public void stopServer() {
        // Clears the upload manager singleton, so a ring or photo list left by one test cannot
        // leak into the next.
        UgcUploadManager.getInstance().clear();
        TestSteps.signOut();
        server.stop();
    }

    @Test
    public void aRecommendedSongChosenInThePickerBecomesThePostsMusic() throws Exception {
        UgcCreatePlusActivity create = create("m.jpg", Color.CYAN);
        // Tab 0 leaves the picker on its first tab, where the recommended list is.
        ChooseMusicActivity choose = choose(create, 0, R.id.recommend_list_view, "追梦人");
        assertTrue(choose.isFinishing());
        // The picker reports its choice with the create screen's request code as its result code,
        // not with RESULT_OK.
        assertEquals(UgcCreatePlusActivity.REQUEST_CODE_CHOOSE_MUSIC, shadowOf(choose).getResultCode());
        // it is now the create screen's chosen music, first in its strip and marked
        assertEquals(600011, create.getSelectedRing().resId);
        android.support.v7.widget.RecyclerView strip = create.findViewById(R.id.add_music_recycler_view);
        // The strip fills in asynchronously, so this polls until it has rows and the row showing
        // the song is child 0, not just any child.
        assertTrue(TestSteps.waitUntil(null, () -> strip.getChildCount() > 0 && Posts.row(strip, "追梦人") == strip.getChildAt(0)));
        assertEquals(android.view.View.VISIBLE, strip.getChildAt(0).findViewById(R.id.btn_checked).getVisibility());
    }

    @Test
    public void favouredSongsAreOfferedInThePickersFavouritesTab() throws Exception {
        // Signing in first means the favourites sent below belong to this member, so the picker's
        // favourites tab can list them.
        TestSteps.signIn(server, "13900000012");
        // Each id is favoured directly against the server as a ring-voice resource, one request
        // per id.
        for (long id : new long[] {600004L, 600006L}) {
            CmdFavorite fav = new CmdFavorite();
            fav.request.resId = id;
            fav.request.resType = ResBase.RES_TYPE_RING_VOICE;
            TestSteps.send(fav);
        }
        UgcCreatePlusActivity create = create("f.jpg", Color.YELLOW);
        ChooseMusicActivity choose = choose(create, R.id.tab_fav, R.id.fav_list_view, "来电啦");
        // The other favoured song must also be listed, found by its title.
        assertTrue(Posts.row(choose.findViewById(R.id.fav_list_view), "小猫叫你接电话") != null);
        // Choosing 来电啦 must give resId 600004, the first id favoured above.
        assertEquals(600004, create.getSelectedRing().resId);
    }

    @Test
    public void aSongFoundBySearchIsTakenForThePost() throws Exception {
        UgcCreatePlusActivity create = create("s.jpg", Color.LTGRAY);
        // The picker is opened by hand here, not through choose, because the song is taken from
        // the search screen that the picker starts.
        create.findViewById(R.id.btn_add_music).performClick();
        Intent open = shadowOf(create).getNextStartedActivity();
        ChooseMusicActivity choose = Robolectric.buildActivity(ChooseMusicActivity.class, open).setup().get();
        choose.findViewById(R.id.et_search_music).performClick();
        UgcSearchMusicActivity search = Robolectric.buildActivity(UgcSearchMusicActivity.class,
                shadowOf(choose).getNextStartedActivity()).setup().get();
        android.widget.EditText box = search.findViewById(R.id.et_search_music);
        // Setting the text alone does not search; the search action sent to the box starts it.
        box.setText("苏晴");
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        android.widget.ListView results = search.findViewById(R.id.result_list_view);
        assertTrue(TestSteps.waitUntil(null, () -> Posts.row(results, "安静的午后") != null));
        // As in choose, the row is listened to before its choose button is pressed.
        Posts.row(results, "安静的午后").findViewById(R.id.music_choose_item_content_lay).performClick();
        Posts.row(results, "安静的午后").findViewById(R.id.choose_btn).performClick();
        // the chosen song closes the search, and the picker hands it to the create screen
        assertTrue(search.isFinishing());
        // Choosing a song in search must close the search screen and the picker both.
        assertTrue(choose.isFinishing());
        // The picker's result carries the chosen song as a serializable Ring under selected_ring.
        Ring ring = (Ring) shadowOf(choose).getResultIntent().getSerializableExtra("selected_ring");
        assertEquals(600009, ring.resId);
    }

    @Test
    public void aSongOfThePhoneGoesUpWithThePost() throws Exception {
        // A signed-in member is needed for the upload at the end.
        TestSteps.signIn(server, "13900000011");
        File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "yequ.mp3");
        byte[] audio = new byte[4096];
        // A fixed seed gives the same 4096 bytes on every run; the download at the end is compared
        // with them byte for byte.
        new java.util.Random(7).nextBytes(audio);
        // The first three bytes spell ID3, the tag header an MP3 file can begin with.
        audio[0] = 'I';
        audio[1] = 'D';
        audio[2] = '3';
        Files.write(song.toPath(), audio);
        MediaStoreHost media = MediaStoreHost.install();
        // Registers the file as a song on the phone titled 夜曲, which the picker's local tab then
        // lists.
        media.addSong(song, "夜曲", "本机", 40000);
        UgcCreatePlusActivity create = create("n.jpg", Color.MAGENTA);
        choose(create, R.id.tab_local, R.id.local_list_view, "夜曲");
        // Finish on the create screen starts the publish screen, which is built from that started
        // intent.
        create.findViewById(R.id.btn_finish).performClick();
        UgcPublishActivity publish = Robolectric.buildActivity(UgcPublishActivity.class,
                shadowOf(create).getNextStartedActivity()).setup().get();
        ((android.widget.EditText) publish.findViewById(R.id.et_input)).setText("本机的歌");
        publish.findViewById(R.id.base_title_btn_right).performClick();
        // Polls the server's list of this member's posts until the upload arrives.
        assertTrue("uploaded", TestSteps.waitUntil(null, () -> !PublishPicturePostTest.mine().isEmpty()));
        Ugc post = PublishPicturePostTest.mine().get(0);
        assertEquals("夜曲", post.songName);
        // The post's music URL must end in .mp3 and serve exactly the bytes written above, so the
        // phone's own file went up unchanged.
        assertTrue(post.url.endsWith(".mp3"));
        assertArrayEquals("the song's own bytes", audio, TestSteps.fetch(post.url));
    }

    /** A create screen made from one picture of that colour. */
    private static UgcCreatePlusActivity create(String name, int colour) throws Exception {
        // The create screen takes its pictures as file paths in the photoList extra; here it gets
        // one 160 by 120 JPEG of the given colour.
        Intent photos = new Intent().putStringArrayListExtra("photoList",
                new ArrayList<>(Arrays.asList(Posts.picture(name, colour).getPath())));
        return Robolectric.buildActivity(UgcCreatePlusActivity.class, photos).setup().get();
    }

    /**
     * Opens the picker from the create screen, shows the tab (0: the first one), listens to the song in that tab's
     * list, chooses it and hands the picker's result back to the create screen.
     */
    private static ChooseMusicActivity choose(UgcCreatePlusActivity create, int tab, int listId, String song) {
        // Under Robolectric the click only records the intent it started; the picker is built from
        // that intent next.
        create.findViewById(R.id.btn_add_music).performClick();
        Intent open = shadowOf(create).getNextStartedActivity();
        ChooseMusicActivity choose = Robolectric.buildActivity(ChooseMusicActivity.class, open).setup().get();
        // 0 means stay on the picker's first tab; any other value is a view id that is clicked to
        // switch tabs.
        if (tab != 0) {
            choose.findViewById(tab).performClick();
        }
        android.widget.ListView list = choose.findViewById(listId);
        // The list loads asynchronously, so the helper waits for a row that shows the song's title
        // before clicking.
        assertTrue(TestSteps.waitUntil(null, () -> Posts.row(list, song) != null));
        Posts.row(list, song).findViewById(R.id.music_choose_item_content_lay).performClick(); // listen first
        Posts.row(list, song).findViewById(R.id.choose_btn).performClick();
        // Feeds the picker's result code and intent to the create screen, with the intent that
        // opened the picker as the request, the way a return from the picker would.
        shadowOf(create).receiveResult(open, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        return choose;
    }
}
