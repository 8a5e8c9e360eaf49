/*
 * Robolectric tests of the home tab, read 1500 ms after MainActivity comes up. One test checks
 * that the four tab labels and the 作品 page's post descriptions are on screen. The other waits for
 * the top notice, taps it and checks that CatalogHotDetailActivity opens with its title. The
 * server is started before and stopped after each test.
 */
package com.fenberen.ishang.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.discovery.CatalogHotDetailActivity;
import com.fenberen.ishang.discovery.view.AutoLoadMoreView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.server.StandInServer;

/** B1: the home tab's pages, built from the authorize answer's homeTopCatalogs. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    /**
     * Started in start() and stopped in stop().
     */
    private StandInServer server;
    /**
     * Launched and given 1500 ms in start(), so both tests read a loaded home tab.
     */
    private AppDriver app;

    @Before
    public void start() throws Exception {
        server = AppDriver.startServer();
        app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
        app.waitFor(1500);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void homeShowsTheServersTabsAndItsWorks() {
        // Read once, so all four tab checks use the same snapshot.
        String screen = app.screenText();
        for (String tab : new String[] {"作品", "关注", "表情", "找人"}) {
            // The label must fill a whole line of the screen text, so a label that only appears
            // inside a longer text, such as 关注 in 最近关注1人, does not count.
            assertTrue(tab + " tab", screen.contains("\n" + tab + "\n"));
        }
        // the 作品 page lists the stand-in's posts, newest first
        View works = FeedSupport.find(app.current().getWindow().getDecorView(), AutoLoadMoreView.class);
        // scrolledTexts scrolls to each position in turn, collects the shown ugc_describe texts,
        // drops repeats in the order they were first seen, and scrolls back to the top.
        assertEquals(Arrays.asList("我家猫咪", "海边的浪花", "周末去公园啦", "新做的起床铃，大家听听", "今天的晚霞好美"),
                FeedSupport.scrolledTexts(app, (RecyclerView) works.findViewById(R.id.recyclerView), R.id.ugc_describe));
    }

    @Test
    public void topNoticeShowsAndOpensItsHotCatalog() {
        app.waitFor(3500); // the notice is asked for three seconds after the tab starts
        // The notice text must be on screen after the wait.
        assertTrue(app.screenText().contains("[found_notify_text] 热门榜单更新啦，快来吐槽你最爱的铃声"));
        app.step("tap found_notify_text");
        // Tapping the notice opens the hot catalog screen.
        assertTrue(app.waitForActivity(CatalogHotDetailActivity.class));
        app.waitFor(1000);
        // The page is read after a second's pause, so its header has loaded.
        assertTrue(app.screenText().contains("[hotdetail_top_name] 热门榜单"));
    }
}
