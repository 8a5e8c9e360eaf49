/*
 * Robolectric tests of the actions on a post card in the home feed. Setup starts the server and
 * calls AppDriver.sign(); each test then signs in or creates data through commands if it needs to,
 * and calls launch() afterwards. openMenu long-presses the first card's picture and waits for the
 * menu's [cancel] entry, and tapAndTakeStart reads the intent a tap starts. Results are checked
 * against the server through FeedSupport's follow and favourite lists and through works().
 */
package com.fenberen.ishang.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.login.LoginActivity;
import com.fenberen.ishang.home.itemview.ItemUgcContent;
import com.fenberen.ishang.userinfo.UserPageActivity;
import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ugc;
import com.telmerex.net.imusic.newcmd.CmdConcernUser;
import com.telmerex.net.imusic.newcmd.CmdUgcUploadAndConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

/** B4: acting on a post card: open, author, follow, favourite, report, delete, set as ring, share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the ringtone and share dialogs blur a picture of the screen
public class UgcCardTest {

    /**
     * Started in startServer and stopped in stop().
     */
    private StandInServer server;
    /**
     * Set by launch(), which each test calls only after any sign-in or upload, so the first screen
     * already reflects them.
     */
    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
        AppDriver.sign();
    }

    @After
    public void stop() {
        server.stop();
    }

    private void launch() {
        app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
        app.waitFor(1000);
    }

    private View first(int id) {
        // Takes the first shown view with the id; if none is shown, get(0) throws
        // IndexOutOfBoundsException.
        return FeedSupport.all(app.current().getWindow().getDecorView(), id).get(0);
    }

    /** Once the last menu is gone, long-presses the first card's picture; waits for the new one to slide up. */
    private void openMenu() {
        // Waiting for the previous menu's [cancel] to disappear keeps the long press from landing
        // while an old menu is still on screen.
        assertTrue(TestSteps.waitUntil(app, () -> !app.screenText().contains("[cancel]")));
        first(R.id.ugc_pic_img).performLongClick();
        // [cancel] on screen marks that the new menu is up.
        assertTrue(TestSteps.waitUntil(app, () -> app.screenText().contains("[cancel]")));
    }

    private Intent tapAndTakeStart(View v) {
        v.performClick();
        // Returns null if the tap started no activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void cardOpensThePostAndItsAuthor() {
        launch();
        // The post opens through an action string, not through a class component.
        Intent post = tapAndTakeStart(first(R.id.ugc_pic_img));
        assertEquals("com.fenberen.ishang.ugc.UgcShowActivity", post.getAction());
        // The first card is 我家猫咪, and its Ugc is passed whole as a Serializable extra under "ugc".
        assertEquals("我家猫咪", ((Ugc) post.getSerializableExtra("ugc")).resDesc);
        Intent author = tapAndTakeStart(first(R.id.ugc_username));
        assertEquals(UserPageActivity.class.getName(), author.getComponent().getClassName());
        // The author page receives the id that the finder list gives for 小橙子.
        assertEquals(FeedSupport.memberId("小橙子"), author.getStringExtra("newMemberId"));
    }

    @Test
    public void menuFollowsFavouritesAndReportsSomeoneElsesPost() {
        TestSteps.signIn(server, "13900000401");
        launch();
        openMenu();
        String menu = app.screenText();
        // Someone else's post offers these four entries.
        for (String item : new String[] {"[item_name] 设为铃声", "[item_fav] 收藏", "[item_focus] 关注", "[item_jubao] 举报"}) {
            assertTrue(item, menu.contains(item));
        }
        assertFalse("only one's own posts can be deleted", menu.contains("删除"));
        app.step("tap item_focus");
        app.waitFor(800);
        assertEquals("关注成功！", TestSteps.toast());
        // The follow reached the server.
        assertEquals(Arrays.asList("小橙子"), FeedSupport.following());
        openMenu();
        // The same entry now offers to undo the follow.
        assertTrue(app.screenText().contains("[item_focus] 取消关注"));
        app.step("tap item_fav");
        app.waitFor(800);
        assertEquals("收藏成功", TestSteps.toast());
        // Favourites of Ugc type are named by resDesc, so the post shows up by its description.
        assertEquals(Arrays.asList("我家猫咪"), FeedSupport.favourites());
        openMenu();
        assertTrue(app.screenText().contains("[item_fav] 取消收藏"));
        app.step("tap item_jubao");
        app.waitFor(800);
        assertEquals("成功", TestSteps.toast()); // the server's answer to the report
        openMenu();
        app.step("tap item_focus"); // following again takes the follow back
        app.waitFor(800);
        assertEquals("取消关注成功！", TestSteps.toast());
        // The unfollow reached the server as well.
        assertTrue(FeedSupport.following().isEmpty());
    }

    @Test
    public void ownPostOffersDeleteInsteadOfReportAndDeletesIt() {
        TestSteps.signIn(server, "13900000402");
        CmdUgcUploadAndConfig upload = new CmdUgcUploadAndConfig();
        // Posts a work for this member through the upload command before the app launches, so it
        // heads the feed; file1 carries the picture inline as base64.
        upload.request.songId = 600003;
        upload.request.file1 = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
        upload.request.resDesc = "我的第一个作品";
        // The only check on the upload is that send returned non-null.
        assertTrue(TestSteps.send(upload) != null);
        launch();
        // The member's new post is the first card.
        assertEquals("我的第一个作品", ((android.widget.TextView) first(R.id.ugc_describe)).getText().toString());
        openMenu();
        String menu = app.screenText();
        // On an own post, the item_name entry reads 删除 instead of 设为铃声, and the report and follow
        // entries are absent.
        assertTrue(menu.contains("[item_name] 删除"));
        assertFalse(menu.contains("举报"));
        assertFalse(menu.contains("[item_focus]"));
        app.step("tap 删除");
        app.waitFor(800);
        assertEquals("成功", TestSteps.toast());
        // The deleted post is gone from the catalog listing on the server.
        assertFalse(works().contains("我的第一个作品"));
    }

    /** The descriptions of the 作品 catalog's posts on the server. */
    private static List<String> works() {
        CmdGetCatalog cmd = new CmdGetCatalog();
        // The same catalog id is read on every call.
        cmd.request.resId = 90010001L;
        cmd.request.resType = ResBase.RES_TYPE_CATALOG_COLUMN;
        cmd.request.pageNum = 1;
        cmd.request.maxRows = 20;
        List<String> out = new ArrayList<>();
        // The command passed in comes back with its response filled, so it is cast back to read
        // resList.
        for (ResBase r : ((CmdGetCatalog) TestSteps.send(cmd)).response.resList) {
            out.add(r.resDesc);
        }
        return out;
    }

    @Test
    public void menuSetsAsRing() {
        launch();
        openMenu();
        app.step("tap 设为铃声");
        // Tapping 设为铃声 opens the ringtone dialog, identified by its title text.
        assertTrue("the ringtone dialog", app.screenText().contains("[textView_dialog_title] 设为铃声"));
    }

    @Test
    public void followNeedsLogin() {
        launch();
        openMenu();
        app.step("tap item_focus");
        // This test never signs in, so following from the menu opens the login screen.
        assertTrue(app.waitForActivity(LoginActivity.class));
    }

    @Test
    public void focusFeedCardFavouritesWithItsButton() {
        TestSteps.signIn(server, "13900000403");
        CmdConcernUser follow = new CmdConcernUser();
        // Following 夏天的风 puts that member's post in the 关注 tab.
        follow.request.userNewMemberId = FeedSupport.memberId("夏天的风");
        TestSteps.send(follow);
        launch();
        app.step("tap 关注");
        app.waitFor(1500);
        // The first ItemUgcContent in the window is that member's card.
        View card = FeedSupport.find(app.current().getWindow().getDecorView(), ItemUgcContent.class);
        card.findViewById(R.id.ugc_item_fav).performClick();
        app.waitFor(800);
        assertEquals("收藏成功", TestSteps.toast());
        // After favouriting, the button shows the selected state.
        assertTrue(card.findViewById(R.id.ugc_item_fav).isSelected());
        // The server's favourites now hold exactly this post.
        assertEquals(Arrays.asList("今天的晚霞好美"), FeedSupport.favourites());
    }
}
