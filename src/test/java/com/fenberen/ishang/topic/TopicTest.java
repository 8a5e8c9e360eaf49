/*
 * Checks a topic page reached through search. Its 热门 and 最新 tabs list the posts made with the
 * topic in different orders, and its create button opens the video recorder with the topic. Each
 * test starts a server. openTopic launches the app, searches the topic's name, switches to tab_ugc
 * and taps the topic title, keeping the driver so stopServer can close it. Data is prepared
 * through commands before the page opens: topicId finds a topic's id by name in a catalog, and
 * CmdGetTopic returns its posts so that one can be liked.
 */
package com.fenberen.ishang.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.home.FeedSupport;
import com.fenberen.ishang.search.SearchMainActivity;
import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.net.imusic.newcmd.CmdGetTopic;
import com.telmerex.net.imusic.newcmd.CmdUgcLike;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Topic;
import com.fenberen.ishang.ugc.RecordVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TopicTest {

    private StandInServer server;
    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void stopServer() {
        // app stays null until openTopic runs, so it is closed only in tests that opened it.
        if (app != null) {
            app.close();
        }
        // Sign-out runs after every test, whether or not that test signed in.
        TestSteps.signOut();
        server.stop();
    }

    /** The topic found by its name in 首页's search (作品 tab), a tap on its row. */
    private AppDriver openTopic(String name) {
        app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
        app.waitFor(500);
        app.step("tap btn_main_search");
        assertTrue(app.waitForActivity(SearchMainActivity.class));
        app.waitFor(1000);
        app.step("type et_search_music " + name);
        app.step("tap search_button");
        app.step("tap tab_ugc");
        app.waitFor(1000);
        app.step("tap topic_title");
        assertTrue(app.waitForActivity(TopicActivity.class));
        app.waitFor(1500);
        return app;
    }

    /** The posts' descriptions in the list of the topic page's current tab, in order. */
    private List<String> shownPosts() {
        // The fragment for the pager's current index is taken from its adapter, and only that
        // fragment's view is searched for ugc_describe texts.
        ViewPager pager = (ViewPager) app.current().findViewById(R.id.uc_viewpager);
        Fragment tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return FeedSupport.texts(tab.getView(), R.id.ugc_describe);
    }

    @Test
    public void topicShowsThePostsMadeWithItHotAndNewest() {
        // someone likes the older post, so it leads the 热门 tab; 最新 keeps the newest first
        TestSteps.signIn(server, "13600000001");
        CmdGetTopic topic = new CmdGetTopic();
        topic.request.id = topicId("周末去哪儿");
        topic.request.orderBy = 2;
        topic.request.pageNum = 1;
        // Fetches the topic's first page through the API to learn its posts and their ids before
        // the page is opened.
        CmdGetTopic.Response page = ((CmdGetTopic) TestSteps.send(topic)).response;
        assertEquals("周末去哪儿", page.topic.resName);
        // The topic reports two posts, and the page holds both, so the like below picks one of
        // exactly two.
        assertEquals(2, page.topic.childrenCount);
        List<ResBase> posts = page.resList;
        assertEquals(2, posts.size());
        CmdUgcLike like = new CmdUgcLike();
        // posts.get(1) is the older post, 今天的晚霞好美; once liked, it leads 热门, while 最新 still puts
        // 周末去公园啦 first.
        like.request.resId = posts.get(1).resId;
        TestSteps.send(like);

        openTopic("周末去哪儿");
        assertTrue(app.screenText().contains("[topic_name] 周末去哪儿"));
        assertEquals(Arrays.asList("今天的晚霞好美", "周末去公园啦"), shownPosts());
        app.step("tap 最新");
        app.waitFor(1000);
        assertEquals(Arrays.asList("周末去公园啦", "今天的晚霞好美"), shownPosts());
    }

    @Test
    public void takingPartOpensTheRecorderWithTheTopic() {
        openTopic("我的宠物");
        // performClick runs the button's handler directly, and the resulting intent is read
        // straight from the application's queue of started activities.
        app.current().findViewById(R.id.btn_create).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RecordVideoActivity.class.getName(), next.getComponent().getClassName());
        // The recorder receives the whole Topic as a Serializable extra under "topic".
        assertEquals("我的宠物", ((Topic) next.getSerializableExtra("topic")).resName);
    }

    private long topicId(String name) {
        CmdGetCatalog cmd = new CmdGetCatalog();
        // Looks only at the first page of up to 20 entries of catalog 90194066; a name not among
        // them is treated as not found.
        cmd.request.resId = 90194066L;
        cmd.request.pageNum = 1;
        cmd.request.maxRows = 20;
        for (ResBase r : ((CmdGetCatalog) TestSteps.send(cmd)).response.resList) {
            if (name.equals(r.resName)) {
                return r.resId;
            }
        }
        // A topic name not found fails the test, with the name as the message.
        throw new AssertionError(name);
    }
}
