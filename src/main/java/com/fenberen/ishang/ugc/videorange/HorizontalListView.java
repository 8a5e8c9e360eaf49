/*
 * A RecyclerView locked to a horizontal linear layout that tracks its own scroll offset by summing
 * every dx it reports. Its OnScrollListener subclass hands that running total to listeners.
 * Setting an adapter resets the total, so it counts from the left end of the new list.
 */
package com.fenberen.ishang.ugc.videorange;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 横向滚动的列表（视频缩略图条），记下累计的横向滚动距离，OnScrollListener 收到的就是这个距离(px)
 */
public class HorizontalListView extends RecyclerView {
    private int mCurrentX;

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mCurrentX = 0;
        super.setAdapter(adapter);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        // RecyclerView calls this before notifying its scroll listeners, so getCurrentX already
        // includes dx when they run.
        mCurrentX += dx;
        super.onScrolled(dx, dy);
    }

    /** 从最左端起已滚过的距离(px) */
    public int getCurrentX() {
        return mCurrentX;
    }

    /**
     * 每次横向滚动后回调 onScroll(已滚过的距离px)
     */
    public abstract static class OnScrollListener extends RecyclerView.OnScrollListener {

        public abstract void onScroll(int currentX);

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dx != 0) {
                // Scrolls with no horizontal movement are ignored. On a plain RecyclerView the
                // platform's computed offset is used instead.
                onScroll(recyclerView instanceof HorizontalListView
                        ? ((HorizontalListView) recyclerView).getCurrentX() : recyclerView.computeHorizontalScrollOffset());
            }
        }
    }
}
