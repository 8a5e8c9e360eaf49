/*
 * Puts header views before and footer views after an inner adapter's rows, and shifts positions so
 * that the inner adapter sees only its own indexes. Each header or footer has its own view type:
 * its index plus a base value. onCreateViewHolder wraps the stored view for that type, and
 * onBindViewHolder skips these rows. When the wrapper is attached, header and footer rows take the
 * full width in grid and staggered-grid layouts. Adding or clearing views sends no change
 * notification.
 */
package com.fenberen.ishang.shine.adapter.recyclerview.wrapper;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.fenberen.ishang.shine.adapter.recyclerview.base.ViewHolder;

/**
 * Wraps an adapter and shows header views before and footer views after its rows. Headers and
 * footers span the full width of a grid.
 */
public class HeaderAndFooterWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Header types start at 100000 and footer types at 200000, so the second header is 100001.
     */
    private static final int BASE_ITEM_TYPE_HEADER = 100000;
    private static final int BASE_ITEM_TYPE_FOOTER = 200000;

    private SparseArrayCompat<View> mHeaderViews = new SparseArrayCompat<View>();
    private SparseArrayCompat<View> mFootViews = new SparseArrayCompat<View>();

    /**
     * Raw type, so the inner adapter can use any holder class. This is why the unchecked warnings
     * are suppressed below.
     */
    private RecyclerView.Adapter mInnerAdapter;

    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter)
    {
        mInnerAdapter = adapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Header and footer types are looked up first; any other type belongs to the inner
        // adapter.
        if (mHeaderViews.get(viewType) != null)
        {
            // The holder wraps the stored header view itself, not a copy.
            return ViewHolder.createViewHolder(parent.getContext(), mHeaderViews.get(viewType));
        } else if (mFootViews.get(viewType) != null)
        {
            return ViewHolder.createViewHolder(parent.getContext(), mFootViews.get(viewType));
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position)
    {
        // Header keys are added in order, so header position p has key keyAt(p).
        if (isHeaderViewPos(position))
        {
            return mHeaderViews.keyAt(position);
        } else if (isFooterViewPos(position))
        {
            // Example: with 2 headers and 5 rows, position 8 is footer index 8 - 2 - 5 = 1, so its
            // key is 200001.
            return mFootViews.keyAt(position - getHeadersCount() - getRealItemCount());
        }
        // Subtracts the header count so that the inner adapter sees its own index.
        return mInnerAdapter.getItemViewType(position - getHeadersCount());
    }

    private int getRealItemCount()
    {
        return mInnerAdapter.getItemCount();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Header and footer views come already filled, so there is nothing to bind.
        if (isHeaderViewPos(position) || isFooterViewPos(position)) return;
        mInnerAdapter.onBindViewHolder(holder, position - getHeadersCount());
    }

    @Override
    public int getItemCount()
    {
        return getHeadersCount() + getFootersCount() + getRealItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        // The inner adapter is told first, so its own span lookup is in place before it is wrapped
        // below.
        mInnerAdapter.onAttachedToRecyclerView(recyclerView);
        setFullSpan(recyclerView, new FullSpan()
        {
            @Override
            public boolean isFullSpan(int position)
            {
                return isHeaderViewPos(position) || isFooterViewPos(position);
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
    {
        mInnerAdapter.onViewAttachedToWindow(holder);
        // The layout position is used because the row is about to be laid out at that place.
        int position = holder.getLayoutPosition();
        if (isHeaderViewPos(position) || isFooterViewPos(position))
        {
            setFullSpan(holder);
        }
    }

    private boolean isHeaderViewPos(int position)
    {
        return position < getHeadersCount();
    }

    private boolean isFooterViewPos(int position)
    {
        // Every position past the last inner row is a footer.
        return position >= getHeadersCount() + getRealItemCount();
    }

    public void addHeaderView(View view)
    {
        // The key is the current count plus the base, so keys restart at 100000 after
        // clearHeaderView.
        mHeaderViews.put(mHeaderViews.size() + BASE_ITEM_TYPE_HEADER, view);
    }

    /**
     * 移除所有HeaderView
     */
    public void clearHeaderView()
    {
        // The list is not refreshed here; the caller must notify the adapter.
        mHeaderViews.clear();
    }

    public void addFootView(View view)
    {
        mFootViews.put(mFootViews.size() + BASE_ITEM_TYPE_FOOTER, view);
    }

    public int getHeadersCount()
    {
        return mHeaderViews.size();
    }

    public int getFootersCount()
    {
        return mFootViews.size();
    }

    /**
     * Which adapter positions take a whole grid row.
     */
    interface FullSpan
    {
        /**
         * True when the position should take every span.
         */
        boolean isFullSpan(int position);
    }

    /**
     * Makes a GridLayoutManager give the positions FullSpan names every span; the other positions
     * keep the sizes of the lookup that was set before.
     */
    static void setFullSpan(RecyclerView recyclerView, final FullSpan fullSpan)
    {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager)
        {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // The lookup already set is kept and still answers for every other position.
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
            {
                @Override
                public int getSpanSize(int position)
                {
                    // Example: with a span count of 3, a header or footer gets size 3 and fills
                    // its row.
                    if (fullSpan.isFullSpan(position)) return gridLayoutManager.getSpanCount();
                    // Without an earlier lookup, an ordinary row takes one span.
                    return spanSizeLookup != null ? spanSizeLookup.getSpanSize(position) : 1;
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    /**
     * The same for a StaggeredGridLayoutManager, per attached holder.
     */
    static void setFullSpan(RecyclerView.ViewHolder holder)
    {
        // Only staggered-grid layout params carry a full-span flag. Under other layout managers
        // this does nothing.
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams)
        {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }
}
