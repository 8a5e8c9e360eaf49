package com.fenberen.ishang.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alibaba.mobileim.ChattingActivity;
import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.home.FeedSupport;
import com.fenberen.ishang.login.LoginActivity;
import com.fenberen.ishang.userinfo.UserPageActivity;
import com.fenberen.ishang.web.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * G1, G2: chat from a user page and the 消息 tab, on the IM SDK's local stand-in (in memory,
 * nobody replies); the app's ChattingOperationCustom takes the link, its head-click listener the head.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Sent as the second message and tapped twice later: in the chat it opens the web screen, and
     * in the conversation list it reopens the chat.
     */
    private static final String LINK = "看 http://example.com/a";

    private StandInServer server;
    private AppDriver app;

    @Before
    public void start() throws Exception {
        server = AppDriver.startServer();
        app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
    }

    @After
    public void stop() {
        TestSteps.signOut();
        server.stop();
    }

    /**
     * Gives the row count of the platform list view in the current activity. It is called only
     * while a chat screen is in front, so it counts that chat's messages.
     */
    private int messages() {
        return ((ListView) app.current().findViewById(android.R.id.list)).getCount();
    }

    @Test
    public void chatFromAnAuthorIsListedUnderMessages() {
        app.step("tap main_tab_chat"); // built signed out: the IM log-in's success makes it load the list
        TestSteps.signIn(server, "13900000703");
        // Read after sign-in, because the conversation list later shows the peer under this id,
        // not under the display name.
        String peer = FeedSupport.memberId("小橙子");
        app.step("tap main_tab_home");
        app.waitFor(1500);
        app.step("tap 小橙子");
        assertTrue(app.waitForActivity(UserPageActivity.class));
        app.waitFor(1000); // the 私信 bar shows once the page has the user
        app.step("tap btn_chat");
        assertTrue(app.waitForActivity(ChattingActivity.class));
        app.step("tap 发送");
        assertEquals("an empty text is not sent", 0, messages());
        app.step("type android:id/edit 你好");
        app.step("tap 发送");
        app.step("type android:id/edit " + LINK);
        app.step("tap 发送");
        assertTrue(app.screenText().contains("你好\n" + LINK + "\n[edit] (说点什么)"));

        app.step("tap " + LINK);
        assertTrue(app.waitForActivity(WebActivity.class));
        assertTrue(app.screenText().contains("[base_title_text] http://example.com/a"));
        // Backs out one screen at a time until the main activity is in front.
        while (!(app.current() instanceof MainActivity)) {
            app.step("back");
        }
        app.step("tap main_tab_chat");
        app.waitFor(500);
        assertTrue(app.screenText().contains(peer + "\n" + LINK + "\n"));
        app.step("tap " + LINK);
        assertTrue(app.waitForActivity(ChattingActivity.class));
        // The empty send made no message, so only the greeting and the link are there.
        assertEquals(2, messages());
        app.step("back");
        app.step("tap " + peer);
        assertTrue(app.waitForActivity(UserPageActivity.class));
        app.waitFor(1000);
        assertTrue(app.screenText().contains("[user_name] 小橙子"));

        // Signed out with the user page still open, so the chat button now leads to login.
        TestSteps.signOut();
        app.step("tap btn_chat");
        assertTrue(app.current() instanceof LoginActivity);
    }
}
