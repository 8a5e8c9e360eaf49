/*
 * Opens a picture post from the feed the way a feed card does, comments on it and likes it by
 * double tap. It then reads the feed again and reopens the page, checking that the comment, like
 * and favourite were kept. feedPost finds a feed post by its caption. open and opened start the
 * post page from a throwaway host activity through ActivityFuncManager.runToUgcPage, check which
 * activity class the intent resolves to, and build that class. doubleTap sends two quick taps to a
 * view.
 */
package com.fenberen.ishang.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ugc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.server.StandInServer;

/** D6: a picture post's page, with its comments, like and favourite. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewPicturePostTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
        AppDriver.phone();
    }

    @After
    public void stopServer() {
        TestSteps.signOut();
        server.stop();
    }

    /** The feed's post with this caption, as a feed card holds it. */
    static Ugc feedPost(String desc) {
        // Reads the first feed page, up to 20 rows, of the catalog id PublishPicturePostTest also
        // uses; every row is cast to Ugc.
        CmdGetCatalog feed = new CmdGetCatalog();
        feed.request.resId = 90010001L;
        feed.request.pageNum = 1;
        feed.request.maxRows = 20;
        for (ResBase r : ((CmdGetCatalog) TestSteps.send(feed)).response.resList) {
            // Calling equals on desc means a row with a null caption simply does not match; null
            // is returned when no row matches.
            if (desc.equals(((Ugc) r).resDesc)) {
                return (Ugc) r;
            }
        }
        return null;
    }

    /** Opens the post's page as a feed card in an activity does (ActivityFuncManager.runToUgcPage). */
    static <T extends android.app.Activity> T open(Ugc ugc, Class<T> page) {
        return opened(ugc, page).get();
    }

    /** As open, handing back the page's controller, to close it. */
    static <T extends android.app.Activity> ActivityController<T> opened(Ugc ugc, Class<T> page) {
        // A plain FragmentActivity serves only as the caller that runToUgcPage starts from.
        android.app.Activity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        ActivityFuncManager.runToUgcPage(host, ugc, "1_动态");
        android.content.Intent intent = shadowOf(host).getNextStartedActivity();
        // Resolves the started intent through the package manager, so the caller must pass the
        // class this kind of post actually opens.
        assertEquals(page.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        // setup() takes the page through create, start and resume; the controller is returned so a
        // caller can close the page later.
        return Robolectric.buildActivity(page, intent).setup();
    }

    @Test
    public void commentsAndALikeOnAPostShowWhenItIsOpenedAgain() {
        TestSteps.signIn(server, "13900000031");
        UgcShowActivity page = open(feedPost("今天的晚霞好美"), UgcShowActivity.class);
        assertEquals("今天的晚霞好美", Posts.text(page, R.id.ugc_show_describe));
        assertEquals("夏天的风", Posts.text(page, R.id.user_name));
        assertEquals("周末去哪儿", Posts.text(page, R.id.topic_tv));
        // The song line shows the song's name and its singer joined by a hyphen.
        assertEquals("夏日微风-苏晴", Posts.text(page, R.id.ugc_song_name));
        // the picture fills the screen; its 评论 switch brings it down to a square above the comments
        TestSteps.waitUntil(null, () -> page.findViewById(R.id.view_flipper).getWidth() > 0); // laid out
        page.findViewById(R.id.btn_fullscreen_switcher).performClick();
        ListView list = page.findViewById(R.id.listview);
        assertTrue(TestSteps.waitUntil(null, () -> Posts.row(list, "今天的晚霞好美") != null)); // the summary row
        // Clicking the input opens the comment box; its text is sent by the refer button.
        page.findViewById(R.id.et_danmu_input).performClick();
        ((EditText) page.findViewById(R.id.danmu_comment_et)).setText("真好看");
        page.findViewById(R.id.danmu_comment_refer_btn).performClick();
        assertTrue(TestSteps.waitUntil(null, () -> Posts.row(list, "真好看") != null));
        doubleTap(page.findViewById(R.id.ugc_show_view)); // a like, and a favourite with it
        assertTrue(TestSteps.waitUntil(null, () -> page.findViewById(R.id.btn_fav).isSelected()));
        ViewGroup hearts = page.findViewById(R.id.dian_zan_view);
        assertTrue("the like's heart goes once it has flown", TestSteps.waitUntil(null, () -> hearts.getChildCount() == 0));
        page.finish();

        // Fetches the post again from the server, so the counts show what the page sent and not
        // the copy it held.
        Ugc again = feedPost("今天的晚霞好美");
        // After one double tap, each counter checked here reads 1.
        assertEquals(1, again.zans);
        assertEquals(1, again.zls);
        assertEquals(1, again.isMyLike);
        // Reopened from the fresh copy, so the favourite button must show as selected at once.
        UgcShowActivity reopened = open(again, UgcShowActivity.class);
        assertTrue(reopened.findViewById(R.id.btn_fav).isSelected());
        TestSteps.waitUntil(null, () -> reopened.findViewById(R.id.view_flipper).getWidth() > 0);
        reopened.findViewById(R.id.btn_fullscreen_switcher).performClick();
        ListView comments = reopened.findViewById(R.id.listview);
        assertTrue(TestSteps.waitUntil(null, () -> Posts.row(comments, "真好看") != null));
    }

    private static void doubleTap(View v) {
        // Event times start from the current uptime, the clock that MotionEvent times use.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            // Tap i goes down at t + 100·i and up 30 ms later, at (50, 50) within the view: downs
            // at t and t+100, ups at t+30 and t+130.
            v.dispatchTouchEvent(MotionEvent.obtain(t + i * 100, t + i * 100, MotionEvent.ACTION_DOWN, 50, 50, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t + i * 100, t + i * 100 + 30, MotionEvent.ACTION_UP, 50, 50, 0));
        }
    }
}
