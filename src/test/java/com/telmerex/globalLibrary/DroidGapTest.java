/*
 * Tests DroidGap, a view holding a WebView with a plugin bridge for page scripts, and
 * DroidGapManager, which carries a BaseActivity's lifecycle to the DroidGaps in its content.
 * CountingGap records the lifecycle calls it receives. Host adds its DroidGap before
 * super.onCreate and UsualHost after it, so both orders are covered. Bridge calls are made by
 * reflection on the JavaScript interface the WebView registered as "DroidGap", the same entry
 * point a page script uses.
 */
package com.telmerex.globalLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.telmerex.globalLibrary.framework.BaseActivity;
import com.telmerex.globalLibrary.framework.DroidGapManager;
import com.telmerex.globalLibrary.view.webview.DroidGap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

/**
 * The Cordova-style web container (DroidGap with its plugin bridge, DroidGapManager driving its
 * lifecycle from the library's BaseActivity): library calls nothing in the app makes.
 */
@RunWith(RobolectricTestRunner.class)
public class DroidGapTest {

    /** A DroidGap that counts the lifecycle calls it gets. */
    public static class CountingGap extends DroidGap {
        /**
         * Each counter is raised by the matching override before it hands on to DroidGap, and
         * createdWith keeps the bundle from the last onCreate.
         */
        int created;
        Bundle createdWith;
        int paused;
        int destroyed;

        public CountingGap(android.content.Context context) {
            super(context);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            created++;
            createdWith = savedInstanceState;
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onPause() {
            paused++;
            super.onPause();
        }

        @Override
        public void onDestroy() {
            destroyed++;
            super.onDestroy();
        }
    }

    /** A page of the library: its content holds a DroidGap. */
    public static class Host extends BaseActivity {
        CountingGap gap;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The content is set before super.onCreate, so the DroidGap is already in place when
            // BaseActivity's onCreate runs. The fixed 300-pixel height lets the set_size change
            // show up in the layout params.
            FrameLayout root = new FrameLayout(this);
            gap = new CountingGap(this);
            root.addView(gap, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
            setContentView(root);
            super.onCreate(savedInstanceState);
        }
    }

    /** The usual order: super.onCreate first, then the content with its DroidGap. */
    public static class UsualHost extends BaseActivity {
        CountingGap gap;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The content is set after super.onCreate. The saved-state test checks that the
            // DroidGap still gets onCreate with the bundle.
            super.onCreate(savedInstanceState);
            gap = new CountingGap(this);
            setContentView(gap);
        }
    }

    /**
     * Returns the first WebView child, or null when the DroidGap has none yet.
     */
    private static WebView webView(DroidGap gap) {
        for (int i = 0; i < gap.getChildCount(); i++) {
            if (gap.getChildAt(i) instanceof WebView) {
                return (WebView) gap.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Looks up the public exec(service, action, args, callbackId) method on the bridge object and
     * calls it with a fixed callback id "cb1". setAccessible allows the call even if the bridge's
     * class is not public.
     */
    private static String exec(DroidGap gap, String service, String action, String args) throws Exception {
        Object bridge = shadowOf(webView(gap)).getJavascriptInterface("DroidGap");
        Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
        exec.setAccessible(true);
        return (String) exec.invoke(bridge, service, action, args, "cb1");
    }

    @Test
    public void pageResizesItsContainerThroughTheLayoutManagePlugin() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        DroidGap gap = host.gap;
        gap.loadUrl("data:text/html,<p>hi</p>");
        assertEquals("data:text/html,<p>hi</p>", shadowOf(webView(gap)).getLastLoadedUrl());

        // The call answers status 0 at once, but the resize is applied on the main looper, so the
        // looper is idled before the sizes are read.
        assertEquals("{\"status\":0,\"message\":true}", exec(gap, "LayoutManage", "set_size", "[120,80]"));
        shadowOf(Looper.getMainLooper()).idle();
        // Sizes are multiplied by scaledDensity and truncated to int. For example, at 1.5 the
        // request [120,80] becomes 180 × 120 pixels.
        float density = host.getResources().getDisplayMetrics().scaledDensity;
        assertEquals((int) (120 * density), gap.getLayoutParams().width);
        assertEquals((int) (80 * density), gap.getLayoutParams().height);

        // unknown actions and plugins are refused; only plugin-package classes are loaded
        assertEquals("{\"status\":1,\"message\":null}", exec(gap, "LayoutManage", "set_colour", "[]"));
        assertEquals("{\"status\":1,\"message\":null}", exec(gap, "NoSuchPlugin", "set_size", "[1,1]"));
        // A service name containing path characters is refused just like an unknown plugin.
        assertEquals("{\"status\":1,\"message\":null}", exec(gap, "../framework/DroidGapManager", "x", "[]"));
    }

    @Test
    public void eachLifecycleEventReachesTheDroidGapOnce() {
        ActivityController<Host> c = Robolectric.buildActivity(Host.class).setup();
        CountingGap gap = c.get().gap;
        // Two pause and resume cycles after setup give 2 pauses, while created stays at 1.
        c.pause().resume().pause().resume();
        assertEquals(1, gap.created);
        assertEquals(2, gap.paused);

        // a DroidGap added once the page runs gets the events the page has had, so it is created
        CountingGap late = new CountingGap(c.get());
        // This DroidGap is added after the page is already running. The manager replays onCreate
        // on it, so late.created is 1 and its WebView exists.
        DroidGapManager.addDroidGap(c.get(), late);
        assertEquals(1, late.created);
        assertNotNull(webView(late));

        // The third pause brings the count to 3, and destroy reaches both DroidGaps exactly once.
        c.pause().stop().destroy();
        assertEquals(1, gap.created);
        assertEquals(3, gap.paused);
        assertEquals(1, gap.destroyed);
        assertEquals(1, late.destroyed);
    }

    @Test
    public void aDroidGapInContentSetAfterOnCreateGetsTheSavedState() {
        Bundle saved = new Bundle();
        saved.putString("page", "2");
        // setup(saved) hands the bundle to onCreate as if the activity were being restored.
        CountingGap gap = Robolectric.buildActivity(UsualHost.class).setup(saved).get().gap;
        assertEquals(1, gap.created);
        assertEquals("2", gap.createdWith.getString("page"));
    }
}
