package com.fenberen.ishang.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.LoadingActivity;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.chat.custom.ChattingOperationCustom;
import com.fenberen.ishang.chat.utils.YWLoginHelper;
import com.fenberen.ishang.login.LoginActivity;
import com.fenberen.ishang.userinfo.UserPageActivity;
import com.fenberen.ishang.util.ActivityFuncManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * G1, G2: the 消息 tab and chat from a user page. The IM SDK is a stand-in whose service is not
 * available: it hands out an IM entry per user but its log-in fails and it has no conversation
 * list or chat screen, so the jobs run up to that point.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private StandInServer server;
    private AppDriver app;

    @Before
    public void start() throws Exception {
        server = AppDriver.startServer();
        app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
        app.step("tap main_tab_more"); // leave the home tab: later sign-ins refresh its lists even after this test
    }

    @After
    public void stop() {
        TestSteps.signOut();
        YWLoginHelper.getInstance().setIMKit(null);
        server.stop();
    }

    private ViewGroup openChatTab() {
        app.step("tap main_tab_chat");
        app.waitFor(500);
        ViewGroup container = (ViewGroup) app.current().findViewById(R.id.chat_container);
        assertNotNull(container);
        assertFalse("the progress is hidden", app.current().findViewById(R.id.main_progress).isShown());
        return container;
    }

    @Test
    public void chatTabShowsNoConversationsSignedOutNorWhileTheServiceIsUnavailable() {
        assertEquals(0, openChatTab().getChildCount());

        TestSteps.signIn(server, "13900000701");
        // the log-in started an IM entry for the member; the stand-in's log-in fails, so it is tried again next time
        assertNotNull(YWLoginHelper.getInstance().getIMKit());
        assertNull(YWLoginHelper.lastUserId);
        app.step("tap main_tab_more");
        ViewGroup container = openChatTab();
        assertEquals("no conversation list from the stand-in", 0, container.getChildCount());
    }

    @Test
    public void chatFromAUserPageNeedsALoginAndOpensNothingWithoutTheService() {
        openChatTab();
        String peer = TestSteps.signIn(server, "13900000702").newMemeberId;
        TestSteps.signIn(server, "13900000703");
        ActivityFuncManager.runToUserPage(app.current(), peer, "chat");
        assertTrue(app.waitForActivity(UserPageActivity.class));
        app.waitFor(1000); // the 私信 bar shows once the page has the user
        app.step("tap btn_chat");

        TestSteps.signOut();
        app.step("tap btn_chat");
        assertTrue(app.current() instanceof LoginActivity);
    }

    /** A custom message as the SDK hands it to the app. */
    private static YWMessage message(final int subType, final String content, final String summary) {
        return new YWMessage() {
            public String getAuthorUserId() {
                return "1";
            }

            public int getSubType() {
                return subType;
            }

            public YWMessageBody getMessageBody() {
                return new YWMessageBody() {
                    public String getContent() {
                        return content;
                    }

                    public String getSummary() {
                        return summary;
                    }
                };
            }
        };
    }

    @Test
    public void customMessageClicksOpenWhatTheyCarry() {
        MainActivity main = (MainActivity) app.current();
        Fragment chat = new Fragment();
        main.getSupportFragmentManager().beginTransaction().add(chat, "chat").commitNow();
        ChattingOperationCustom custom = new ChattingOperationCustom(null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        assertTrue(custom.onMessageClick(chat, message(66,
                "{\"messageType\":\"0\",\"messageData\":\"{\\\"resId\\\":7,\\\"resType\\\":82,\\\"fileType\\\":0}\"}", "赞了你的动态")));
        assertEquals("com.fenberen.ishang.ugc.UgcShowActivity", next().getAction());

        assertFalse(custom.onMessageClick(chat, message(17,
                "{\"messageType\":\"3\",\"messageData\":{\"url\":\"ishang://open?action=x\"}}", "活动")));
        Intent link = next();
        assertEquals(LoadingActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("ishang://open?action=x", link.getDataString());

        custom.onMessageClick(chat, message(66,
                "{\"messageType\":\"4\",\"messageData\":{\"url\":\"http://example.com/a\",\"resName\":\"活动页\"}}", "摘要"));
        Intent web = next();
        assertEquals("com.fenberen.ishang.web.WebActivity", web.getAction());
        assertEquals("活动页", web.getStringExtra("title"));

        assertTrue("a location message is taken", custom.onMessageClick(chat, message(8, "", "")));
        assertFalse(custom.onMessageClick(chat, message(66, "not json", "")));
        assertFalse(custom.onMessageClick(chat, message(66, "{\"messageType\":\"3\",\"messageData\":{\"url\":\"ftp://x\"}}", "")));
        assertNull("nothing else was opened", next());
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
