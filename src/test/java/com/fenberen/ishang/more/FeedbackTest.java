/*
 * Drives the feedback form through the app's screens against a fresh local server for each test,
 * then checks what the server recorded under "advise" and which toast the app showed. openForm
 * opens the 更多 tab with no active network, so the tab has no feedback catalog and the 麻辣吐槽 entry
 * opens the form. It then restores the network and taps into the form, so each test starts on it.
 * stop shuts the server down after each test.
 */
package com.fenberen.ishang.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.more.feedback.FeedbackActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.server.StandInServer;

/** H4: the feedback form, which the 更多 tab opens while it has not loaded the server's feedback catalog. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private StandInServer server;
    private AppDriver app;

    @Before
    public void openForm() throws Exception {
        server = AppDriver.startServer();
        app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network info is saved so the same object can be put back once the tab has
        // opened, leaving the later submits online.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null); // the tab opens offline: no catalog
        app.step("tap main_tab_more");
        // The wait lets the tab finish its offline load before the network returns. MoreTabTest
        // shows that online the same entry opens the catalog page instead of this form.
        app.waitFor(800);
        shadowOf(cm).setActiveNetworkInfo(online);
        app.step("tap 麻辣吐槽");
        assertTrue(app.current() instanceof FeedbackActivity);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void feedbackReachesTheServerAndClosesTheForm() throws Exception {
        // The form is saved before submitting because isFinishing must be read on this instance,
        // not on whatever screen is current afterwards.
        FeedbackActivity form = (FeedbackActivity) app.current();
        app.step("type feedback_edit_content 希望多一些古风铃声");
        app.step("type feedback_edit_qq_email 12345@qq.com");
        app.step("tap 提交");
        app.waitFor(800);
        // reports gives one JSON string per submission the server received at "advise"; exactly
        // one shows the form posted once.
        List<String> advice = server.reports("advise");
        assertEquals(1, advice.size());
        JSONObject sent = new JSONObject(advice.get(0));
        assertEquals("希望多一些古风铃声", sent.getString("content"));
        assertEquals("12345@qq.com", sent.getString("qqOrEmail"));
        assertEquals("反馈成功", TestSteps.toast());
        assertTrue(form.isFinishing());
    }

    @Test
    public void emptyFieldsAreRefusedAndAServerRefusalKeepsTheForm() {
        app.step("tap 提交");
        assertEquals("请填写您的联系方式", TestSteps.toast());
        app.step("type feedback_edit_qq_email 12345@qq.com");
        app.step("tap 提交");
        assertEquals("反馈内容不能空哦", TestSteps.toast());
        // Both refusals come from the form itself, so nothing reaches the server. The contact is
        // checked before the content, so an all-empty form names the missing contact first.
        assertTrue(server.reports("advise").isEmpty());

        // blank text passes the form's check; the server refuses it and the form stays
        ((EditText) app.current().findViewById(R.id.feedback_edit_content)).setText("   ");
        app.step("tap 提交");
        app.waitFor(800);
        assertEquals("反馈失败,请填写意见内容", TestSteps.toast());
        assertTrue(app.current() instanceof FeedbackActivity);
        // The server's refusal also leaves no report, so the list is still empty.
        assertTrue(server.reports("advise").isEmpty());
    }
}
