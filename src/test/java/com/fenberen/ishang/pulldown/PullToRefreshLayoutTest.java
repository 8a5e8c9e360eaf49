package com.fenberen.ishang.pulldown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenberen.ishang.shine.adapter.recyclerview.wrapper.LoadMoreWrapper;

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

    private static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
    }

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
        layout.onFinishInflate();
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
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);

        // a finish while nothing refreshes changes nothing
        layout.refreshFinish(PullToRefreshLayout.SUCCEED);
        assertTrue(texts(layout).contains("下拉刷新"));

        touch(layout, MotionEvent.ACTION_DOWN, 0);
        for (int y = 50; y <= 700; y += 50) {
            touch(layout, MotionEvent.ACTION_MOVE, y);
        }
        assertTrue(texts(layout).contains("释放立即刷新"));
        touch(layout, MotionEvent.ACTION_UP, 700);
        assertEquals(1, refreshes[0]);
        assertTrue(texts(layout).contains("正在刷新..."));

        layout.refreshFinish(PullToRefreshLayout.FAIL);
        assertTrue(texts(layout).contains("刷新失败"));
    }

    @Test
    public void loadMoreRowAsksForTheNextPageUntilThereIsNoMore() {
        RecyclerView.Adapter<RecyclerView.ViewHolder> inner = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        };
        final int[] requests = {0};
        LoadMoreWrapper<String> wrapper = new LoadMoreWrapper<String>(inner)
                .setLoadMoreView(com.fenberen.ishang.R.layout.app_loading_more)
                .setOnLoadMoreListener(new LoadMoreWrapper.OnLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        requests[0]++;
                    }
                });
        assertEquals(4, wrapper.getItemCount());
        assertEquals(LoadMoreWrapper.ITEM_TYPE_LOAD_MORE, wrapper.getItemViewType(3));
        RecyclerView list = new RecyclerView(ctx);
        list.setLayoutManager(new LinearLayoutManager(ctx));
        wrapper.onBindViewHolder(wrapper.onCreateViewHolder(list, LoadMoreWrapper.ITEM_TYPE_LOAD_MORE), 3);
        assertEquals(1, requests[0]);

        wrapper.setNoMoreDate(true);
        assertEquals(3, wrapper.getItemCount());
    }
}
