/*
 * Appends a single row after an inner adapter's rows while the layout id is set, more data exists
 * and the progress is shown. Binding that row calls the listener to ask for the next page, and
 * every other position goes unchanged to the inner adapter. The extra row takes a full row in grid
 * and staggered-grid layouts. The flag setters send no notification, so the caller refreshes the
 * list after changing them.
 */
package com.fenberen.ishang.shine.adapter.recyclerview.wrapper;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.fenberen.ishang.shine.adapter.recyclerview.base.ViewHolder;

/**
 * Wraps an adapter and adds one "loading more" row after its rows. Binding that row asks the
 * listener for the next page. The row is left out once there is no more data, and while the
 * progress is hidden.
 */
public class LoadMoreWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * View type of the load-more row.
     */
    public static final int ITEM_TYPE_LOAD_MORE = Integer.MAX_VALUE - 2;

    private RecyclerView.Adapter mInnerAdapter;
    /**
     * 0 means no load-more view has been set, and then the row never appears.
     */
    private int mLoadMoreLayoutId;
    private boolean noMoreData = false;
    /**
     * Starts true, so the row shows as soon as a layout is set.
     */
    private boolean progressShown = true;
    private OnLoadMoreListener mOnLoadMoreListener;

    public LoadMoreWrapper(RecyclerView.Adapter adapter)
    {
        mInnerAdapter = adapter;
    }

    private boolean hasLoadMore()
    {
        // All three conditions must hold for the extra row to exist.
        return mLoadMoreLayoutId != 0 && !noMoreData && progressShown;
    }

    private boolean isShowLoadMore(int position)
    {
        // Only index getItemCount() of the inner adapter can match. With 10 inner rows, position
        // 10 is the load-more row and the count is 11.
        return hasLoadMore() && (position >= mInnerAdapter.getItemCount());
    }

    @Override
    public int getItemViewType(int position)
    {
        if (isShowLoadMore(position)) return ITEM_TYPE_LOAD_MORE;
        return mInnerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (viewType == ITEM_TYPE_LOAD_MORE)
        {
            // Inflates the load-more layout into a plain holder; the inner adapter never sees this
            // row.
            return ViewHolder.createViewHolder(parent.getContext(), parent, mLoadMoreLayoutId);
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The request fires every time the row is bound, so it can fire again whenever the row is
        // rebound, for example after scrolling back to it.
        if (isShowLoadMore(position))
        {
            // 加载更多条目出现，请求下一页
            if (mOnLoadMoreListener != null) mOnLoadMoreListener.onLoadMoreRequested();
            return;
        }
        // There is no index shift, because the extra row comes after all inner rows.
        mInnerAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        mInnerAdapter.onAttachedToRecyclerView(recyclerView);
        // Reuses the header wrapper's grid span helper so that this row fills the grid width.
        HeaderAndFooterWrapper.setFullSpan(recyclerView, new HeaderAndFooterWrapper.FullSpan()
        {
            @Override
            public boolean isFullSpan(int position)
            {
                return isShowLoadMore(position);
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
    {
        mInnerAdapter.onViewAttachedToWindow(holder);
        // Staggered-grid counterpart of the span lookup above.
        if (isShowLoadMore(holder.getLayoutPosition())) HeaderAndFooterWrapper.setFullSpan(holder);
    }

    @Override
    public int getItemCount()
    {
        // The extra row is counted only while hasLoadMore holds.
        return mInnerAdapter.getItemCount() + (hasLoadMore() ? 1 : 0);
    }

    /**
     * @param noMoreDate true: 没有更多数据了，不再显示加载更多条目
     */
    public void setNoMoreDate(boolean noMoreDate)
    {
        // The list is not refreshed here; the caller must notify the adapter.
        this.noMoreData = noMoreDate;
    }

    /**
     * 显示加载更多条目（调用者自己刷新列表）
     */
    public void showProgress()
    {
        progressShown = true;
    }

    /**
     * 隐藏加载更多条目（调用者自己刷新列表）
     */
    public void hiddenProgress()
    {
        progressShown = false;
    }

    /**
     * Returns this for chaining. A non-zero id turns the row on.
     */
    public LoadMoreWrapper<T> setLoadMoreView(int layoutId)
    {
        mLoadMoreLayoutId = layoutId;
        return this;
    }

    public LoadMoreWrapper<T> setOnLoadMoreListener(OnLoadMoreListener loadMoreListener)
    {
        // Returns this for chaining. Without a listener, binding the row requests nothing.
        mOnLoadMoreListener = loadMoreListener;
        return this;
    }

    public interface OnLoadMoreListener
    {
        void onLoadMoreRequested();
    }
}
