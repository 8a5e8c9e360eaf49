/*
 * Drives a PullToRefreshLayout that wraps a ListView with synthetic touch events under
 * Robolectric, and checks the header text at each state. The layout is set up, given a listener
 * that counts refreshes, then measured and laid out at 480 by 800 before any touch. Touches go
 * through dispatchTouchEvent at a fixed x of 10. texts() walks the view tree and collects every
 * TextView's text, so the assertions need no view ids.
 */
package com.fenberen.ishang.pulldown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The pull-to-refresh and load-more states that the lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLayoutTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Uses the same value for down time and event time, with meta state 0; each call obtains a new
     * MotionEvent, so a drag is a series of these calls.
     */
    private static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
    }

    /**
     * Depth-first: a TextView adds its own text and any other ViewGroup is recursed into, so text
     * nested inside the header's layouts is found in child order; a plain View adds nothing.
     */
    private static List<String> texts(ViewGroup g) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (c instanceof TextView) {
                out.add(((TextView) c).getText().toString());
            } else if (c instanceof ViewGroup) {
                out.addAll(texts((ViewGroup) c));
            }
        }
        return out;
    }

    @Test
    public void pullingPastTheHeaderRefreshesOnceAndFinishShowsTheResult() {
        PullToRefreshLayout layout = new PullToRefreshLayout(ctx, null);
        layout.addView(new ListView(ctx));
        // Called by hand because the layout is built in code rather than inflated from XML; it
        // comes after addView so the list is already a child when it runs.
        layout.onFinishInflate();
        // A one-element array lets the anonymous listener increment a count that the test reads
        // afterwards.
        final int[] refreshes = {0};
        layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout l) {
                refreshes[0]++;
            }

            @Override
            public void onLoadMore(PullToRefreshLayout l) {
            }
        });
        // Exact specs fix the size at 480 by 800 before the first touch, as on a laid-out screen.
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);

        // a finish while nothing refreshes changes nothing
        layout.refreshFinish(PullToRefreshLayout.SUCCEED);
        assertTrue(texts(layout).contains("下拉刷新"));

        touch(layout, MotionEvent.ACTION_DOWN, 0);
        // Fourteen moves of 50 px each, from 50 to 700, carry the drag far enough that the header
        // switches to the release prompt.
        for (int y = 50; y <= 700; y += 50) {
            touch(layout, MotionEvent.ACTION_MOVE, y);
        }
        assertTrue(texts(layout).contains("释放立即刷新"));
        touch(layout, MotionEvent.ACTION_UP, 700);
        // The whole gesture, down through up, gives exactly one onRefresh call.
        assertEquals(1, refreshes[0]);
        assertTrue(texts(layout).contains("正在刷新..."));

        layout.refreshFinish(PullToRefreshLayout.FAIL);
        assertTrue(texts(layout).contains("刷新失败"));
    }
}
