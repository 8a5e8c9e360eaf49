/*
 * Drives the app under Robolectric against a server started fresh for each test, checking the
 * favourites screen end to end and then the local favourite tables directly. The first test builds
 * its state in order. Alice posts a work and visits bob's page. Bob, signed in last, favours a
 * ring by command, then favours alice's work from her page, which he reaches through his visitors.
 * The test then checks both favourites lists and the ids kept in shared preferences, and that
 * removing the last favourite empties the works list. The second test uses no screens, only the
 * database.
 */
package com.fenberen.ishang.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.database.DBTableFileFav;
import com.fenberen.ishang.database.TableFavourite;
import com.fenberen.ishang.mine.fav.FavActivity;
import com.fenberen.ishang.mine.visitor.VisitorsActivity;
import com.fenberen.ishang.userinfo.UserPageActivity;
import com.fenberen.ishang.util.SPUtil;
import com.telmerex.net.imusic.CmdDelFavorite;
import com.telmerex.net.imusic.CmdFavorite;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ugc;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.newcmd.CmdGetUserPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** F10: my favourites, one of them made in a member's works list. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * Set before each test and stopped after it; the first test's members, visit and favourites
     * are all made on it.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void aWorkFavouredOnAMembersPageAndARingShowInMyFavourites() {
        AppDriver app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
        UserInfo alice = TestSteps.signIn(server, "13900000071");
        Ugc work = Members.post("夜晚的星空");
        UserInfo bob = TestSteps.signIn(server, "13900000072");
        TestSteps.signIn(server, "13900000071");
        CmdGetUserPage visit = new CmdGetUserPage();
        // Alice is signed in when this visit to bob's page is sent, which puts her among bob's
        // recent visitors: the only route the test takes to her page below.
        visit.request.userNewMemberId = bob.newMemeberId;
        TestSteps.send(visit);
        // Bob is signed in last, so the screens that follow show his favourites and his visitors.
        TestSteps.signIn(server, "13900000072");

        app.step("tap 我的");
        app.waitFor(500);
        app.step("tap mine_fav");
        assertTrue(app.waitForActivity(FavActivity.class));
        // Checked before any favourite exists, so the counts of one found later can only come from
        // the two favourites made below.
        assertTrue("nothing favoured yet", TestSteps.waitUntil(app,
                () -> app.current().findViewById(R.id.dis_content_empty).getVisibility() == View.VISIBLE));
        app.step("back");
        assertTrue(app.waitForActivity(MainActivity.class));

        CmdFavorite ring = new CmdFavorite();
        // The ring is favoured by command, with no screen, so the rings list gets exactly one
        // entry without a trip through a ring page.
        ring.request.resId = 600003L;
        ring.request.resType = ResBase.RES_TYPE_RING_VOICE;
        TestSteps.send(ring);

        app.step("tap mine_last_visitors");
        assertTrue(app.waitForActivity(VisitorsActivity.class));
        assertTrue(TestSteps.waitUntil(app, () -> app.current().findViewById(R.id.img) != null));
        app.step("tap img");
        assertTrue(app.waitForActivity(UserPageActivity.class));
        Activity page = app.current();
        assertTrue(TestSteps.waitUntil(app, () -> page.findViewById(R.id.ugc_pic_img) != null));
        // The long click is made on the view itself, not through a step, and it opens the menu of
        // the work alice posted.
        page.findViewById(R.id.ugc_pic_img).performLongClick();
        // the menu slides up (last row last) and away
        assertTrue(TestSteps.waitUntil(app, () -> app.screenText().contains("[cancel]")));
        app.step("tap item_fav");
        // The test waits for the menu to be gone as well as for the toast, so the next back step
        // is not spent on the menu.
        assertTrue(TestSteps.waitUntil(app, () -> "收藏成功".equals(TestSteps.toast()) && !app.screenText().contains("[cancel]")));

        app.step("back");
        assertTrue(app.waitForActivity(VisitorsActivity.class));
        app.step("back");
        assertTrue(app.waitForActivity(MainActivity.class));
        app.step("tap mine_fav");
        assertTrue(app.waitForActivity(FavActivity.class));
        Activity fav = app.current();
        // Looked up once; the condition below reads the adapter again on each poll until the list
        // has arrived.
        ListView rings = (ListView) fav.findViewById(R.id.rings_list_view);
        assertTrue(TestSteps.waitUntil(app, () -> rings.getAdapter().getCount() == 1));
        assertTrue(app.screenText().contains("夏日微风"));
        app.step("tap tab_ugc");
        ListView works = (ListView) fav.findViewById(R.id.ugc_list_view);
        assertEquals(View.VISIBLE, works.getVisibility());
        // Counted right after the tab switch with no wait, so the works list must already be
        // loaded when the screen opens.
        assertEquals(1, works.getAdapter().getCount());
        assertTrue(app.screenText().contains("夜晚的星空"));
        // The kept string is each favourite's id followed by a comma, with the work first: for a
        // work id of 42 it reads "42,600003,".
        assertEquals("the ids are kept for the lists", work.resId + ",600003,",
                SPUtil.getStringConfig(RuntimeEnvironment.getApplication(), "myFavourite", ""));

        // The ring is removed on the server by command first, which leaves the work as the only
        // favourite for the tap below.
        CmdDelFavorite unRing = new CmdDelFavorite();
        unRing.request.resId = 600003L;
        unRing.request.resType = ResBase.RES_TYPE_RING_VOICE;
        TestSteps.send(unRing);
        app.step("tap ugc_item_fav"); // the last favourite goes: the list reloads empty
        assertTrue("the removed work leaves the list", TestSteps.waitUntil(app, () -> works.getAdapter().getCount() == 0));
        // With nothing left, the empty tip comes back in place of the list, as it was at the
        // start.
        assertEquals(View.VISIBLE, fav.findViewById(R.id.dis_content_empty).getVisibility());
        assertFalse(app.screenText().contains("夜晚的星空"));
    }

    @Test
    public void theLocalFavouriteTablesExistOnAFreshDatabase() {
        // On a fresh database the table exists and is empty, and deleting an id that is not there
        // returns false rather than failing.
        assertTrue(TableFavourite.instance().getAllFavs().isEmpty());
        assertFalse(TableFavourite.instance().delFav(600003));
        ResBase ring = new ResBase();
        ring.resId = 600003;
        ring.resName = "晴天小调";
        ring.resType = ResBase.RES_TYPE_UGC;
        // addFav returns the id of the resource it stored, here 600003, and the row reads back
        // with its name.
        assertEquals(600003, TableFavourite.instance().addFav(ring));
        assertEquals("晴天小调", TableFavourite.instance().getAllFavs().get(0).resName);
        assertTrue(TableFavourite.instance().delFav(600003));
        DBTableFileFav files = new DBTableFileFav();
        // The file favourites table accepts a row and returns a positive row id, and then counts
        // exactly one row.
        assertTrue(files.insert("晴天小调.mp3", 1024, 1500000000L, 1, "/sdcard/ishang/rings/晴天小调.mp3") > 0);
        assertEquals(1, files.getAllCount());
    }
}
