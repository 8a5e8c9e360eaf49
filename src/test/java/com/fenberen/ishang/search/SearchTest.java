/*
 * Runs the search screen end to end against a local test server: ring, topic and user results,
 * suggestions while typing, hot keys, the history list and the feedback form shown when no ring
 * matches. Each test starts the server, launches the app to MainActivity, and empties the search
 * history table. stop() empties it again, so history never passes from one test to the next.
 * openSearch() enters through the home button and waits. shown() gathers the texts of the views
 * with one id in the current window, so results can be compared as lists.
 */
package com.fenberen.ishang.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.database.DBTableSearchHistory;
import com.fenberen.ishang.home.FeedSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

/** C6: searching rings, topics and users, with hot words, suggestions, history and feedback. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private StandInServer server;
    private AppDriver app;

    @Before
    public void start() throws Exception {
        server = AppDriver.startServer();
        app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
        app.waitFor(500);
        // Cleared here and again in stop(), so each test starts with no history rows. The
        // empty-search test relies on this when it asserts the table is empty.
        DBTableSearchHistory.instance().clear();
    }

    @After
    public void stop() {
        DBTableSearchHistory.instance().clear();
        server.stop();
    }

    /** Opens search from the home tab's button; the window then gets focus as on a phone. */
    private void openSearch() {
        app.step("tap btn_main_search");
        assertTrue(app.waitForActivity(SearchMainActivity.class));
        // The wait lets the window gain focus and the hot keys load before any typing.
        app.waitFor(1000);
    }

    /**
     * Searches the current activity's whole decor view, so matching views anywhere on screen are
     * counted.
     */
    private List<String> shown(int id) {
        return FeedSupport.texts(app.current().getWindow().getDecorView(), id);
    }

    @Test
    public void wordFindsRingsTopicsAndUsers() {
        openSearch();
        // Typed but not submitted; the 800 ms wait lets the suggestion answer arrive.
        app.step("type et_search_music 苏晴");
        app.waitFor(800);
        // typing asks for suggestions first
        assertEquals(Arrays.asList("苏晴"), shown(R.id.search_hot_key));
        app.step("tap search_button");
        app.waitFor(1000);
        // r_item3_name marks the ring rows; this word yields two, in the order the server returns
        // them.
        assertEquals(Arrays.asList("夏日微风", "安静的午后"), shown(R.id.r_item3_name));
        // Each word is typed and submitted before its tab is chosen, so the topic and user tabs
        // show the results for the latest word.
        app.step("type et_search_music 周末");
        app.step("tap search_button");
        app.step("tap tab_ugc");
        app.waitFor(1000);
        assertEquals(Arrays.asList("周末去哪儿"), shown(R.id.topic_title));
        app.step("type et_search_music 阿杰");
        app.step("tap search_button");
        app.step("tap tab_user");
        app.waitFor(1000);
        assertTrue(app.screenText().contains("阿杰"));
    }

    @Test
    public void emptySearchIsRefusedWithoutAsking() {
        openSearch();
        // The text is only spaces. It must count as empty: a toast, the result layout stays gone
        // and no history row is written.
        app.step("type et_search_music    ");
        app.step("tap search_button");
        assertEquals("输入内容不能为空！", TestSteps.toast());
        assertEquals(View.GONE, app.current().findViewById(R.id.search_result_layout).getVisibility());
        assertTrue(DBTableSearchHistory.instance().getAllDatas().isEmpty());
    }

    @Test
    public void hotWordsSearchAndHistoryIsKeptDeletedAndCleared() {
        openSearch();
        // the stand-in's hot keys, tap one to search it
        assertTrue(app.screenText().contains("晴天小调"));
        // Tapping a hot key runs a search for it and, as the later history check shows, also
        // records the word in history.
        app.step("tap 晴天小调");
        app.waitFor(1000);
        assertEquals(Arrays.asList("晴天小调"), shown(R.id.r_item3_name));
        app.step("type et_search_music 闹钟");
        app.step("tap search_button");
        app.waitFor(800);
        app.step("back");
        // a new search screen lists both searches, newest first, and searches one again on a tap
        openSearch();
        assertEquals(Arrays.asList("闹钟", "晴天小调"), shown(R.id.search_history_key));
        app.step("tap 闹钟");
        app.waitFor(1000);
        // A history tap puts the word back into the search box before it searches.
        assertEquals("闹钟", ((android.widget.EditText) app.current().findViewById(R.id.et_search_music)).getText().toString());
        assertTrue(shown(R.id.r_item3_name).contains("清晨闹钟"));
        app.step("back");
        openSearch();
        // The first delete button sits on the newest row, 闹钟. Removing it leaves only 晴天小调, both
        // on screen and in the table.
        app.step("tap search_history_delete");
        assertEquals(Arrays.asList("晴天小调"), shown(R.id.search_history_key));
        assertEquals(Arrays.asList("晴天小调"), DBTableSearchHistory.instance().getAllDatas());
        // clear_history empties the shown list and the table together.
        app.step("tap clear_history");
        assertTrue(shown(R.id.search_history_key).isEmpty());
        assertTrue(DBTableSearchHistory.instance().getAllDatas().isEmpty());
    }

    @Test
    public void noRingFoundOffersFeedbackThatNeedsSongAndSinger() {
        openSearch();
        app.step("type et_search_music 不存在的歌");
        app.step("tap search_button");
        app.waitFor(1000);
        // With no ring found, the empty block appears with a feedback form whose song field
        // already holds the searched word.
        assertEquals(View.VISIBLE, app.current().findViewById(R.id.search_content_empty).getVisibility());
        assertEquals("不存在的歌", ((android.widget.EditText) app.current().findViewById(R.id.search_reback_song)).getText().toString());
        // The form is refused while the singer is blank. Only after 某歌手 is typed does it send and
        // report success.
        app.step("tap search_reback_btn");
        assertEquals("请输入歌手名！", TestSteps.toast());
        app.step("type search_reback_singer 某歌手");
        app.step("tap search_reback_btn");
        app.waitFor(800);
        assertEquals("反馈成功！", TestSteps.toast());
    }
}
