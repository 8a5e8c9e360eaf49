package com.fenberen.ishang.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fenberen.ishang.AppDriver;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.TestSteps;
import com.fenberen.ishang.home.FeedSupport;
import com.fenberen.ishang.login.LoginActivity;
import com.fenberen.ishang.mine.fav.FavActivity;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.ugc.RecordVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.server.StandInServer;

/**
 * C1 the discovery tabs, C3 a ring row (play, favourite), C4 catalog and category lists, C5 the
 * hot catalog with its comments, C7 the shows made from a ring.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    private StandInServer server;
    private AppDriver app;

    @Before
    public void start() throws Exception {
        server = AppDriver.startServer();
        app = new AppDriver().launch();
        assertTrue(app.waitForActivity(MainActivity.class));
        app.waitFor(500);
    }

    @After
    public void stop() {
        PlayerManager.getInstance().stop();
        server.stop();
    }

    private void openDiscovery() {
        app.step("tap 发现");
        app.waitFor(1500);
    }

    /** The tab page of the given class. */
    private View page(Class<?> cls) {
        // Walks the current window's view tree and returns the first match in depth-first order.
        // When nothing matches, get(0) throws IndexOutOfBoundsException.
        List<View> found = new java.util.ArrayList<>();
        find(app.current().getWindow().getDecorView(), cls, found);
        return found.get(0);
    }

    /**
     * Depth-first search that stops at a match: the children of a matching view are not searched,
     * so views of the class nested inside it are not collected.
     */
    private static void find(View v, Class<?> cls, List<View> out) {
        if (cls.isInstance(v)) {
            out.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), cls, out);
            }
        }
    }

    /**
     * Returns the texts of every view with this id in the current window, as FeedSupport.texts
     * collects them.
     */
    private List<String> shown(int id) {
        return FeedSupport.texts(app.current().getWindow().getDecorView(), id);
    }

    @Test
    public void discoveryTabsFollowTheServersCatalogs() {
        openDiscovery();
        String screen = app.screenText();
        // Each tab name must stand on its own line of the screen text, so a name inside a longer
        // text does not count.
        for (String tab : new String[] {"精选", "新歌", "彩铃", "找人", "分类"}) {
            assertTrue(tab + " tab", screen.contains("\n" + tab + "\n"));
        }
        // 精选 holds the hot catalog and the category block of its children
        assertTrue(screen.contains("[r_item6_name] 热门榜单"));
        assertTrue(screen.contains("[title_name] 精选分类"));
        // 彩铃 is a ColorRingView over its catalog, 找人 the user finder, 分类 the category list
        app.step("tap 彩铃");
        app.waitFor(1500);
        // The list is looked up inside the ColorRingView page, so that page's content_view is read
        // rather than any other view with that id.
        android.widget.ListView rows = (android.widget.ListView) page(com.fenberen.ishang.discovery.view.ColorRingView.class)
                .findViewById(R.id.content_view);
        List<String> names = new java.util.ArrayList<>();
        // Keeps only the ItemContentData items, and their ring names in adapter order must equal
        // the expected catalog.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object row = rows.getAdapter().getItem(i);
            if (row instanceof com.fenberen.ishang.discovery.itemdata.ItemContentData) {
                names.add(((com.fenberen.ishang.discovery.itemdata.ItemContentData) row).ring.resName);
            }
        }
        assertEquals(java.util.Arrays.asList("来电啦", "小猫叫你接电话", "新年好", "清晨闹钟"), names);
        app.step("tap 分类");
        app.waitFor(1500);
        assertEquals(java.util.Arrays.asList("心情", "场景"), shown(R.id.sort_item_text));
        app.step("tap 找人");
        app.waitFor(1500);
        assertTrue(app.screenText().contains("[user_filter_enter] 筛选"));
        assertFalse(shown(R.id.name).isEmpty());
    }

    @Test
    public void newSongsPageInTwentiesAndStopAtTheEnd() {
        openDiscovery();
        app.step("tap 新歌");
        app.waitFor(1500);
        RecyclerView list = newSongsList();
        // One page of 20 rings after the first load.
        assertEquals(20, rings(list));
        // reaching the end row asks for page 2, which holds the last two of 22
        scrollToEnd(list);
        assertEquals(22, rings(list));
        // page 2 of 2 was the last: no loading row any more, and the end asks for nothing
        assertEquals(22, list.getAdapter().getItemCount());
        scrollToEnd(list);
        assertEquals(22, rings(list));
    }

    /**
     * Takes the first RecyclerView in the tree whose adapter already has at least 20 items as the
     * new-songs list.
     */
    private RecyclerView newSongsList() {
        for (RecyclerView r : recyclers(app.current().getWindow().getDecorView(), new java.util.ArrayList<RecyclerView>())) {
            if (r.getAdapter() != null && r.getAdapter().getItemCount() >= 20) {
                return r;
            }
        }
        throw new AssertionError("no new-songs list");
    }

    /**
     * Collects every RecyclerView in depth-first order; like find, it does not look inside a
     * match.
     */
    private static List<RecyclerView> recyclers(View v, List<RecyclerView> out) {
        if (v instanceof RecyclerView) {
            out.add((RecyclerView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                recyclers(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * Casts the adapter to the load-more wrapper and counts only items of view type 3. In the
     * paging test this count is compared with getItemCount, which includes every row.
     */
    private static int rings(RecyclerView list) {
        com.fenberen.ishang.shine.adapter.recyclerview.wrapper.LoadMoreWrapper<?> w =
                (com.fenberen.ishang.shine.adapter.recyclerview.wrapper.LoadMoreWrapper<?>) list.getAdapter();
        int n = 0;
        for (int i = 0; i < w.getItemCount(); i++) {
            n += w.getItemViewType(i) == 3 ? 1 : 0;
        }
        return n;
    }

    private void scrollToEnd(RecyclerView list) {
        // Scrolling to the last adapter position brings the end row into view, and the wait lets a
        // requested page arrive and bind.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        app.waitFor(1500);
    }

    @Test
    public void bannerOpensTheHotPageOfItsCatalog() {
        openDiscovery();
        // The slider is found by class, and the tap goes to its first descendant that has a click
        // listener.
        View slider = page(com.daimajia.slider.library.SliderLayout.class);
        clickable(slider).performClick();
        assertTrue(app.waitForActivity(CatalogHotDetailActivity.class));
        app.waitFor(1000);
        // the banner cycles; a tap opens the catalog of the slide then shown
        String name = shown(R.id.hotdetail_top_name).get(0);
        assertTrue(name, name.equals("本周热歌") || name.equals("新年祝福"));
        assertFalse(shown(R.id.r_item3_name).isEmpty());
    }

    /**
     * Depth-first search for the first view with a click listener, the view itself included. It
     * returns null when there is none, and the caller's performClick then fails with a
     * NullPointerException.
     */
    private static View clickable(View v) {
        if (v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = clickable(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void hotRowPlaysItsCatalogsFullSong() {
        openDiscovery();
        app.step("tap r_item6_play_btn");
        app.waitFor(1000);
        assertEquals("热门榜单", PlayerManager.getInstance().getCurrentRing().resName);
        // The played ring takes the catalog's name and a full URL ending in 600006.mp3, rather
        // than a ring's own file.
        assertTrue(PlayerManager.getInstance().getCurrentRing().fullUrl.endsWith("/files/ring/600006.mp3"));
    }

    @Test
    public void ringRowPlaysAndItsFavouriteNeedsLoginAndTogglesBack() {
        openDiscovery();
        app.step("tap 新歌");
        app.waitFor(1500);
        app.step("tap 归途");
        app.waitFor(1000);
        assertEquals("归途", PlayerManager.getInstance().getCurrentRing().resName);
        app.step("tap r_item3_favourite_icon");
        // Favouriting while signed out leads to login. After going back and signing in, the same
        // tap works.
        assertTrue("not signed in: the login screen", app.waitForActivity(LoginActivity.class));
        app.step("back");
        TestSteps.signIn(server, "13900000102");
        app.waitFor(600);
        app.step("tap r_item3_favourite_icon");
        app.waitFor(1000);
        // The count beside the icon goes to 1 here, and back to 0 after the second tap.
        assertEquals("1", shown(R.id.r_item3_favourite).get(0));
        app.waitFor(600);
        // a second tap takes the favourite back on the server
        app.step("tap r_item3_favourite_icon");
        app.waitFor(1000);
        assertEquals("0", shown(R.id.r_item3_favourite).get(0));
        // Builds FavActivity directly through Robolectric, outside the driver, and waits for its
        // list to load; the list then holds no rings.
        FavActivity fav = Robolectric.buildActivity(FavActivity.class).setup().get();
        app.waitFor(1500);
        assertTrue(FeedSupport.texts(fav.getWindow().getDecorView(), R.id.r_item3_name).isEmpty());
    }

    @Test
    public void categoryAndTitleRowsOpenTheirCatalogs() {
        openDiscovery();
        // the category block's title opens all categories; a cell opens that catalog
        app.step("tap 精选分类");
        assertTrue(app.waitForActivity(AllSortActivity.class));
        app.waitFor(1000);
        // Taps the first view with id img in the all-categories screen; the catalog it opens is
        // titled 开心.
        View cell = app.current().findViewById(R.id.img);
        cell.performClick();
        assertTrue(app.waitForActivity(CatalogDetailActivity.class));
        app.waitFor(1000);
        assertTrue(app.screenText().contains("[base_title_text] 开心"));
        assertEquals(java.util.Arrays.asList("晴天小调", "快乐出发", "新年好"), shown(R.id.r_item3_name));
        app.step("back");
        app.step("back");
        // a category word in the 分类 tab opens its catalog too
        app.step("tap 分类");
        app.waitFor(1500);
        app.step("tap 来电");
        assertTrue(app.waitForActivity(CatalogDetailActivity.class));
        app.waitFor(1000);
        assertEquals(java.util.Arrays.asList("来电啦", "小猫叫你接电话", "追梦人"), shown(R.id.r_item3_name));
    }

    @Test
    public void topicTabOpensAnAdvertsPageThePlayerCircleAndASpecialCatalog() {
        openDiscovery();
        app.step("tap 专题");
        app.waitFor(1500);
        // the strip's advert (resType 66) opens its page on the stand-in in the app's web screen
        app.step("tap r_item1_img1");
        assertTrue(app.waitForActivity(com.fenberen.ishang.web.WebActivity.class));
        assertEquals(server.url().replace("/ishang", "/files/web/event.html"), org.robolectric.Shadows.shadowOf(
                (android.webkit.WebView) app.current().findViewById(R.id.web_view)).getLastLoadedUrl());
        app.step("back");
        // an entry named 圈子 opens the player circle
        app.step("tap sort3_3");
        assertTrue(app.waitForActivity(com.fenberen.ishang.quan.QuanFragmentActivity.class));
        app.step("back");
        // the special catalog's title lists its catalogs; the one picked shows its rings under the title
        app.step("tap 特色专辑");
        // The title tap lists the special catalogs as slides. Picking 安静 then shows its rings,
        // checked with containsAll, so other rings may appear too.
        assertTrue(app.screenText(), app.screenText().contains("[slide_name] 安静"));
        app.step("tap 安静");
        app.waitFor(1500);
        assertTrue(app.screenText(), app.screenText().contains("[r_item7_name] 安静"));
        assertTrue(shown(R.id.r_item3_name).containsAll(java.util.Arrays.asList("夏日微风", "故乡的云", "安静的午后")));
    }

    @Test
    public void hotCatalogShowsCommentsAndTakesANewOne() {
        // Signs in before opening discovery, so the comment is sent without a login step.
        TestSteps.signIn(server, "13900000103");
        openDiscovery();
        app.step("tap 热门榜单");
        assertTrue(app.waitForActivity(CatalogHotDetailActivity.class));
        app.waitFor(1500);
        assertTrue(app.screenText().contains("[hotdetail_top_comments] 吐槽：0"));
        // an empty comment is refused before anything is sent
        app.step("tap hotdetail_comment_send");
        assertEquals("请输入吐槽内容！", TestSteps.toast());
        app.step("type hotdetail_comment_cotent 这首来电铃声太魔性了");
        app.step("tap hotdetail_comment_send");
        app.waitFor(1500);
        assertEquals("吐槽成功！", TestSteps.toast());
        assertEquals(java.util.Arrays.asList("这首来电铃声太魔性了"), shown(R.id.comment_item_content));
        // A successful send clears the input box.
        assertEquals("", ((android.widget.EditText) app.current().findViewById(R.id.hotdetail_comment_cotent)).getText().toString());
    }

    @Test
    public void showsOfARingListThePostsMadeWithIt() {
        openDiscovery();
        app.step("tap 彩铃");
        app.waitFor(1500);
        // 小猫叫你接电话 is the song of a photo post
        app.step("tap 小猫叫你接电话");
        app.waitFor(700);
        app.step("tap r_item3_show_products 2");
        assertTrue(app.waitForActivity(ShowProductsActivity.class));
        app.waitFor(1500);
        // The show list holds the photo post whose description is 我家猫咪.
        assertTrue(app.screenText().contains("[ugc_describe] 我家猫咪"));
    }

    @Test
    public void ringWithoutShowsOffersToMakeTheFirst() {
        openDiscovery();
        app.step("tap 新歌");
        app.waitFor(1500);
        app.step("tap r_item3_show_products");
        assertTrue(app.waitForActivity(ShowProductsActivity.class));
        app.waitFor(1500);
        // The empty list's tip asks for login first; once signed in, the same tap opens the video
        // recorder.
        app.step("tap empty_tip");
        assertTrue("not signed in: the login screen", app.waitForActivity(LoginActivity.class));
        app.step("back");
        TestSteps.signIn(server, "13900000104");
        app.step("tap empty_tip");
        assertTrue(app.waitForActivity(RecordVideoActivity.class));
    }
}
