package com.fenberen.ishang.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.mine.fav.FavActivity;
import com.fenberen.ishang.mine.visitor.VisitorsActivity;
import com.fenberen.ishang.userinfo.UserPageActivity;
import com.fenberen.ishang.util.SPUtil;
import com.telmerex.net.imusic.CmdFavorite;
import com.telmerex.net.imusic.element.Ugc;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.newcmd.CmdGetUserPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** F10: my favourites, one of them made in a member's works list. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        Members.forget();
        server = AppDriver.startServer();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        Members.forget();
    }

    @Test
    public void aWorkFavouredOnAMembersPageAndARingShowInMyFavourites() {
        AppDriver app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
        Members.register(server, "13900000071", "alice1");
        UserInfo alice = Members.login("13900000071", "alice1");
        Ugc work = Members.post("夜晚的星空");
        Members.register(server, "13900000072", "bob123");
        UserInfo bob = Members.login("13900000072", "bob123");
        Members.login("13900000071", "alice1");
        CmdGetUserPage visit = new CmdGetUserPage();
        visit.request.userNewMemberId = bob.newMemeberId;
        Members.send(visit);
        Members.login("13900000072", "bob123");

        app.step("tap 我的");
        app.waitFor(500);
        app.step("tap mine_fav");
        assertTrue(app.waitForActivity(FavActivity.class));
        assertTrue("nothing favoured yet", Members.until(app,
                () -> app.current().findViewById(R.id.dis_content_empty).getVisibility() == View.VISIBLE));
        app.step("back");
        assertTrue(app.waitForActivity(MainActivity.class));

        CmdFavorite ring = new CmdFavorite();
        ring.request.resId = 600003L;
        ring.request.resType = 5;
        Members.send(ring);

        app.step("tap mine_last_visitors");
        assertTrue(app.waitForActivity(VisitorsActivity.class));
        assertTrue(Members.until(app, () -> app.current().findViewById(R.id.img) != null));
        app.step("tap img");
        assertTrue(app.waitForActivity(UserPageActivity.class));
        Activity page = app.current();
        assertTrue(Members.until(app, () -> page.findViewById(R.id.ugc_pic_img) != null));
        page.findViewById(R.id.ugc_pic_img).performLongClick();
        Dialog more = ShadowDialog.getLatestDialog();
        more.findViewById(R.id.item_fav).performClick();
        assertTrue(Members.until(app, () -> "收藏成功".equals(Members.lastToast())));
        assertEquals(alice.newMemeberId, work.newMemberId);

        app.step("back");
        assertTrue(app.waitForActivity(VisitorsActivity.class));
        app.step("back");
        assertTrue(app.waitForActivity(MainActivity.class));
        app.step("tap mine_fav");
        assertTrue(app.waitForActivity(FavActivity.class));
        Activity fav = app.current();
        ListView rings = (ListView) fav.findViewById(R.id.rings_list_view);
        assertTrue(Members.until(app, () -> rings.getAdapter().getCount() == 1));
        assertTrue(app.screenText().contains("夏日微风"));
        app.step("tap tab_ugc");
        ListView works = (ListView) fav.findViewById(R.id.ugc_list_view);
        assertEquals(View.VISIBLE, works.getVisibility());
        assertEquals(1, works.getAdapter().getCount());
        assertTrue(app.screenText().contains("夜晚的星空"));
        assertEquals("the ids are kept for the lists", work.resId + ",600003,",
                SPUtil.getStringConfig(RuntimeEnvironment.getApplication(), "myFavourite", ""));
    }
}
