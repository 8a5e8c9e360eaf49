/*
 * Checks picture posts and the screens around them. The main test drives the whole app through
 * AppDriver, from the recorder's gallery button to publishing. It then checks the post three ways:
 * in the server's list of the member's posts, on the works page of 我的 inside MainActivity, and in
 * the feed catalog. The other tests build single screens with Robolectric to check the guards on
 * finishing, the exit after an empty gallery and the filter thumbnails. mine() reads the signed-in
 * member's posts and is shared with the other post tests; firstOfMyWorks reads the first row of
 * the works page from MainActivity's fragments.
 */
package com.fenberen.ishang.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.home.itemdata.ItemUgcSmallData;
import com.fenberen.ishang.login.LoginActivity;
import com.fenberen.ishang.mine.MyTab;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.shine.fragment.UgcFragment;
import com.fenberen.ishang.shine.tool.UgcListHelper;
import com.fenberen.ishang.ugc.utils.UgcUploadManager;
import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.net.imusic.element.Ugc;
import com.telmerex.net.imusic.newcmd.CmdGetUserUgc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

/** D2: a picture post made from gallery pictures, music and a caption; D8: the 我的 tab follows its upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishPicturePostTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
        AppDriver.phone();
    }

    @After
    public void stopServer() {
        UgcUploadManager.getInstance().clear();
        TestSteps.signOut();
        server.stop();
    }

    @Test
    public void twoPicturesWithCaptionArePublishedAndShowInMyWorksAndTheFeed() throws Exception {
        // The app is launched before signing in, so the recorder is opened from the running main
        // activity.
        AppDriver app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
        TestSteps.signIn(server, "13900000001");
        // the way a topic page's 参与 or a ring's 做同款 opens the recorder
        RecordVideoActivity.startActivity(app.current());
        assertTrue(app.waitForActivity(RecordVideoActivity.class));
        app.step("tap btn_gallery");
        // The pick step is given the two generated file paths, red then blue, as the gallery's
        // selection.
        app.step("pick " + Posts.picture("a.jpg", Color.RED) + " " + Posts.picture("b.jpg", Color.BLUE));
        assertTrue(app.waitForActivity(UgcCreatePlusActivity.class));
        assertTrue(TestSteps.waitUntil(null, () -> app.screenText().contains("晴天小调"))); // the recommended music
        app.step("tap singer_pic");
        app.step("tap btn_finish");
        assertTrue(app.waitForActivity(UgcPublishActivity.class));
        app.step("type et_input 晚霞和海");
        app.current().findViewById(R.id.base_title_btn_right).performClick(); // my works first, then the upload
        assertTrue(app.waitForActivity(MainActivity.class));
        MainActivity main = (MainActivity) app.current();
        // firstOfMyWorks gives -1 only while the upload's placeholder heads the list; 0 would mean
        // the list is not there yet.
        assertTrue("a placeholder while it uploads (D8)", TestSteps.waitUntil(null, () -> firstOfMyWorks(main) == -1));

        // The count must be exactly 1, not just non-empty: the post reaches the server once.
        assertTrue("the upload reaches the server", TestSteps.waitUntil(null, () -> mine().size() == 1));
        Ugc post = mine().get(0);
        assertEquals("晚霞和海", post.resDesc);
        assertEquals("晴天小调", post.songName);
        assertEquals(2, post.imgs.size());
        for (String img : post.imgs) {
            // Each image URL is opened and only its first two bytes are read; the single read must
            // return both.
            byte[] head = new byte[2];
            try (InputStream in = new URL(img).openStream()) {
                assertEquals(2, in.read(head));
            }
            // 0xFF 0xD8 is the JPEG start-of-image marker, so each stored picture is a JPEG.
            assertTrue("a JPEG", head[0] == (byte) 0xFF && head[1] == (byte) 0xD8);
        }
        // my works (MainActivity opened them with jump_mine_ugc) list the post at the top
        assertTrue(TestSteps.waitUntil(null, () -> post.resId == firstOfMyWorks(main)));
        assertTrue("and draws it", TestSteps.waitForText(app, "晚霞和海"));
        assertEquals("offered for sharing", View.VISIBLE, main.findViewById(R.id.tag_ocreate_ll).getVisibility());
        // The static MyTab.isUploading flag must be false again once the upload has finished.
        assertFalse(MyTab.isUploading);
        // and the feed's newest post is this one
        CmdGetCatalog feed = new CmdGetCatalog();
        // The same catalog id, page and row count as ViewPicturePostTest.feedPost; the first row
        // is taken as the newest post.
        feed.request.resId = 90010001L;
        feed.request.pageNum = 1;
        feed.request.maxRows = 20;
        Ugc first = (Ugc) ((CmdGetCatalog) TestSteps.send(feed)).response.resList.get(0);
        assertEquals(post.resId, first.resId);
        // Equal image lists mean the feed serves the same uploaded pictures as the member's own
        // list.
        assertEquals(post.imgs, first.imgs);
    }

    @Test
    public void thePostNeedsMusicOrVoiceAndASignedInMember() throws Exception {
        Intent photos = new Intent().putStringArrayListExtra("photoList",
                new ArrayList<>(Arrays.asList(Posts.picture("d.jpg", Color.YELLOW).getPath())));
        // Built from one picture while no member is signed in.
        UgcCreatePlusActivity create = Robolectric.buildActivity(UgcCreatePlusActivity.class, photos).setup().get();
        // While signed out, finish sends the user to the login screen first.
        create.findViewById(R.id.btn_finish).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        TestSteps.signIn(server, "13900000003");
        // Signed in but with no music or voice chosen, finish only shows a toast and the screen
        // stays open.
        create.findViewById(R.id.btn_finish).performClick();
        assertEquals("还没选择音乐或录制语音哦~", TestSteps.toast());
        assertFalse(create.isFinishing());
    }

    @Test
    public void leavingThePickerWithoutPicturesClosesTheCreateScreen() {
        UgcCreatePlusActivity create = Robolectric.buildActivity(UgcCreatePlusActivity.class).setup().get();
        // with no pictures given the gallery opens at once; coming back from it empty-handed ends the screen
        shadowOf(create).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType("image/*"), android.app.Activity.RESULT_CANCELED, null);
        assertTrue(create.isFinishing());
    }

    @Test
    public void theFilterScreenShowsAThumbnailForEachFilter() throws Exception {
        // The thumbnail file is deleted first, so finding it at the end shows that this run wrote
        // it.
        File saved = new File("/sdcard/Android/data/com.fenberen.ishang/cache/filterimgs/filter_0.img");
        saved.delete();
        Intent pic = new Intent().putExtra("pic", Posts.picture("f.jpg", Color.GREEN).getPath());
        PicFilterActivity screen = Robolectric.buildActivity(PicFilterActivity.class, pic).setup().get();
        RecyclerView list = screen.findViewById(R.id.filter_recycle_view);
        // The wait ends only once the latest dialog is closed and the list has laid out at least
        // one row.
        assertTrue("the thumbnails are made, 加载中 closes and the row shows them", TestSteps.waitUntil(null,
                () -> !ShadowDialog.getLatestDialog().isShowing() && list.getChildCount() > 0));
        // The adapter must hold 11 entries, the first labelled 原图.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("原图", ((TextView) list.getChildAt(0).findViewById(R.id.small_preview_text)).getText().toString());
        assertTrue("a thumbnail is kept in the adapter's cache folder", saved.isFile());
    }

    /**
     * Reads the first page, up to 20 rows, of the signed-in member's posts from the server;
     * getUserInfo is dereferenced, so a member must be signed in.
     */
    static List<Ugc> mine() {
        CmdGetUserUgc cmd = new CmdGetUserUgc();
        cmd.request.userNewMemberId = UserInfoManager.getInstance().getUserInfo().newMemeberId;
        cmd.request.pageNum = 1;
        cmd.request.maxRows = 20;
        List<Ugc> list = new ArrayList<>();
        // Each row of resList is cast to Ugc and added to a new list, in the server's order.
        for (Object o : ((CmdGetUserUgc) TestSteps.send(cmd)).response.resList) {
            list.add((Ugc) o);
        }
        return list;
    }

    /** resId of the first row of the works page of the 我的 tab (-1 for an upload's placeholder), or 0. */
    private static long firstOfMyWorks(MainActivity main) {
        // Looks through MainActivity's fragments for a UgcFragment whose helper is a
        // UgcListHelper; the instanceof check also skips a null helper.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof UgcFragment && ((UgcFragment) f).ugcListHelper instanceof UgcListHelper) {
                List<?> rows = ((UgcFragment) f).ugcListHelper.getDatas();
                // Only an ItemUgcSmallData first row counts; an empty list or another row type
                // moves on to the next fragment.
                if (!rows.isEmpty() && rows.get(0) instanceof ItemUgcSmallData) {
                    return ((ItemUgcSmallData) rows.get(0)).ugc.resId;
                }
            }
        }
        // 0 means there is no works page or no such row yet, which keeps it apart from the
        // placeholder's -1.
        return 0;
    }
}
