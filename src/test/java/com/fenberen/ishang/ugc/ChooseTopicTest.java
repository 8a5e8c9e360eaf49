/*
 * Checks the topic screen opened from the publish screen: a topic picked from its results, or
 * created from typed text, is written into the caption as #name# and sent as the post's topic.
 * Setup signs a member in, fills the upload manager with a ring and one picture, and then builds
 * the publish screen. openTopics clicks the add-topic button and builds the topic screen from the
 * intent that started; back passes that screen's result to the publish screen. Each test calls
 * back after the topic screen has closed and before it reads the caption.
 */
package com.fenberen.ishang.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.ugc.utils.UgcUploadManager;
import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.imusic.element.Ugc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

import standin.server.StandInServer;

/** D4: the topic of a post, picked from the topic search or created there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooseTopicTest {

    private StandInServer server;
    /**
     * The publish screen built in setup, used by openTopics and back for the whole test.
     */
    private UgcPublishActivity publish;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
        AppDriver.phone();
        TestSteps.signIn(server, "13900000021");
        // The post needs music; the publish screen is built with no intent, so its ring and
        // pictures come from the upload manager set here.
        Ring ring = new Ring();
        ring.resId = 600001;
        ring.resName = "晴天小调";
        ring.singer = "林小夏";
        ring.playTime = 30;
        UgcUploadManager.getInstance().setRing(ring);
        UgcUploadManager.getInstance().setPhotoList(new ArrayList<>(Arrays.asList(Posts.picture("t.jpg", Color.GRAY).getPath())));
        publish = Robolectric.buildActivity(UgcPublishActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        UgcUploadManager.getInstance().clear();
        TestSteps.signOut();
        server.stop();
    }

    /** Opens the topic screen from the publish screen's 添加话题. */
    private SearchTopicActivity openTopics() {
        publish.findViewById(R.id.btn_add_topic).performClick();
        return Robolectric.buildActivity(SearchTopicActivity.class, shadowOf(publish).getNextStartedActivity()).setup().get();
    }

    private void back(SearchTopicActivity topics) {
        // The topic screen must already have finished itself before its result is handed on.
        assertTrue(topics.isFinishing());
        // Passes the topic screen's result code and intent to the publish screen, naming the
        // request by an intent for the topic screen's class.
        shadowOf(publish).receiveResult(new Intent(publish, SearchTopicActivity.class),
                shadowOf(topics).getResultCode(), shadowOf(topics).getResultIntent());
    }

    @Test
    public void aNewTopicIsCreatedAndThePostIsPublishedUnderIt() {
        SearchTopicActivity topics = openTopics();
        ListView list = topics.findViewById(R.id.topic_list);
        // The recommended topics load before anything is typed; the list shows each title as #
        // name #.
        assertTrue("the recommended topics", TestSteps.waitUntil(null, () -> Posts.row(list, "# 我的宠物 #") != null));
        ((EditText) topics.findViewById(R.id.topic_search_et)).setText("猫咪日常");
        View create = topics.findViewById(R.id.create_topic_tip_tv);
        // No topic is named 猫咪日常 exactly, so the create tip appears, quoting the typed text inside
        // its prompt.
        assertTrue(TestSteps.waitUntil(null, () -> create.isShown()));
        assertEquals("创建#猫咪日常#为话题", ((android.widget.TextView) create).getText().toString());
        create.performClick();
        // Creating the topic finishes the screen only later, so the test polls for it.
        assertTrue(TestSteps.waitUntil(null, topics::isFinishing));
        back(topics);
        EditText caption = publish.findViewById(R.id.et_input);
        assertEquals("#猫咪日常#", caption.getText().toString());
        // Puts text before the tag, so the caption reads 我家猫#猫咪日常#; the upload must split this
        // into the description 我家猫 and the topic 猫咪日常.
        caption.getText().insert(0, "我家猫");
        publish.findViewById(R.id.base_title_btn_right).performClick();
        assertTrue(TestSteps.waitUntil(null, () -> !PublishPicturePostTest.mine().isEmpty()));
        Ugc post = PublishPicturePostTest.mine().get(0);
        assertEquals("猫咪日常", post.topicName);
        assertEquals("the tag is not part of the caption", "我家猫", post.resDesc);
    }

    @Test
    public void aFoundTopicIsTakenAndAnExactMatchNeedsNoCreating() {
        SearchTopicActivity topics = openTopics();
        EditText box = topics.findViewById(R.id.topic_search_et);
        ListView list = topics.findViewById(R.id.topic_list);
        View create = topics.findViewById(R.id.create_topic_tip_tv);
        box.setText("周末");
        // A partial query lists the matching topic and still offers creation, because 周末 is not
        // itself a topic's name.
        assertTrue(TestSteps.waitUntil(null, () -> Posts.row(list, "# 周末去哪儿 #") != null && create.isShown()));
        box.setText("周末去哪儿");
        // Once the text equals an existing topic's name, the create tip is hidden.
        assertTrue(TestSteps.waitUntil(null, () -> !create.isShown()));
        Posts.row(list, "# 周末去哪儿 #").performClick();
        back(topics);
        assertEquals("#周末去哪儿#", ((EditText) publish.findViewById(R.id.et_input)).getText().toString());
        // a second topic replaces the first in the caption
        topics = openTopics();
        ListView again = topics.findViewById(R.id.topic_list);
        assertTrue(TestSteps.waitUntil(null, () -> Posts.row(again, "# 我的宠物 #") != null));
        Posts.row(again, "# 我的宠物 #").performClick();
        back(topics);
        String caption = ((EditText) publish.findViewById(R.id.et_input)).getText().toString();
        // The caption is checked only for ending with the new tag and no longer naming the old
        // topic, not for its full text.
        assertTrue(caption, caption.endsWith("#我的宠物#"));
        assertFalse(caption, caption.contains("周末去哪儿"));
    }
}
