package com.fenberen.ishang.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.R;
import com.fenberen.ishang.home.itemdata.ItemUgcSmallData;
import com.fenberen.ishang.mine.popular.PopularActivity;
import com.telmerex.net.imusic.CmdFavorite;
import com.telmerex.net.imusic.element.Ugc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** F11: the popular list (only the old mine tab opens it, so the screen is started directly). */
@RunWith(RobolectricTestRunner.class)
public class PopularTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        Members.forget();
        server = AppDriver.startServer();
        AppDriver.sign();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        Members.forget();
    }

    private static boolean emptyTipShown(Activity a) {
        return a.findViewById(R.id.base_empty_tip).getVisibility() == View.VISIBLE;
    }

    @Test
    public void worksPeopleFavourAreListedAndNoneShowTheEmptyTip() {
        AppDriver app = new AppDriver();
        Members.register(server, "13900000081", "alice1");
        Ugc liked = Members.post("大家都喜欢的歌");
        Members.post("没人收藏的歌");

        Activity none = Robolectric.buildActivity(PopularActivity.class).setup().get();
        assertTrue(Members.until(app, () -> emptyTipShown(none)));

        Members.register(server, "13900000082", "bob123");
        CmdFavorite fav = new CmdFavorite();
        fav.request.resId = liked.resId;
        fav.request.resType = 82;
        Members.send(fav);

        Activity popular = Robolectric.buildActivity(PopularActivity.class).setup().get();
        ListView list = (ListView) popular.findViewById(R.id.dis_listview);
        assertTrue(Members.until(app, () -> list.getAdapter().getCount() > 0));
        assertEquals(1, list.getAdapter().getCount());
        Object row = list.getAdapter().getItem(0);
        assertEquals("大家都喜欢的歌", ((ItemUgcSmallData) row).ugc.resDesc);
        assertEquals(false, emptyTipShown(popular));
        assertTrue(Members.until(app, () -> list.getChildCount() == 1));
    }
}
