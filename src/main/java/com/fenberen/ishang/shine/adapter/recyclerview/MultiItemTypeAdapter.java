/*
 * Drives a RecyclerView from a list of items, with each row's layout and binding chosen by
 * registered ItemViewDelegates. getItemViewType asks the delegate manager for the first delegate
 * that claims the item, and that delegate's registration index is the view type.
 * onCreateViewHolder maps the type back to the delegate's layout. onBindViewHolder records the
 * position and then dispatches convert, which picks the binding delegate again by the same
 * first-match rule. Delegates must be added before the list is shown, because a type that no
 * delegate claims throws.
 */
package com.fenberen.ishang.shine.adapter.recyclerview;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fenberen.ishang.shine.adapter.recyclerview.base.ItemViewDelegate;
import com.fenberen.ishang.shine.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * RecyclerView adapter whose rows are drawn by registered ItemViewDelegates; the first delegate
 * that claims an item decides its view type, layout and binding.
 */
public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder>
{
    /**
     * Used for inflating rows.
     */
    protected Context mContext;
    /**
     * Holds the caller's list itself. Changes to it show only after a notify call.
     */
    protected List<T> mDatas;

    protected ItemViewDelegateManager<T> mItemViewDelegateManager;
    protected OnItemClickListener mOnItemClickListener;
    /**
     * The position of the bind in progress. It is set just before convert, because convert's
     * signature carries no position but delegates need one.
     */
    private int mBindPosition = RecyclerView.NO_POSITION;

    public MultiItemTypeAdapter(Context context, List<T> datas)
    {
        mContext = context;
        mDatas = datas;
        mItemViewDelegateManager = new ItemViewDelegateManager<T>();
    }

    @Override
    public int getItemViewType(int position)
    {
        // With no delegates registered, the default view type of RecyclerView.Adapter is used.
        if (!useItemViewDelegateManager()) return super.getItemViewType(position);
        return mItemViewDelegateManager.getItemViewType(mDatas.get(position), position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The view type is the delegate's registration index, so this returns the delegate that
        // claimed the item.
        ItemViewDelegate<T> itemViewDelegate = mItemViewDelegateManager.getItemViewDelegate(viewType);
        ViewHolder holder = ViewHolder.createViewHolder(mContext, parent, itemViewDelegate.getItemViewLayoutId());
        // Subclasses can adjust the new row here; it runs before the click listeners are attached.
        onViewHolderCreated(holder, holder.getConvertView());
        setListener(parent, holder, viewType);
        return holder;
    }

    /**
     * Empty hook for subclasses.
     */
    public void onViewHolderCreated(ViewHolder holder, View itemView)
    {
    }

    /**
     * Subclasses may override this to bind rows themselves. The default lets the matching delegate
     * bind, using mBindPosition.
     */
    public void convert(ViewHolder holder, T t)
    {
        mItemViewDelegateManager.convert(holder, t, mBindPosition);
    }

    /**
     * Subclasses return false for view types whose rows should get no click listeners.
     */
    protected boolean isEnabled(int viewType)
    {
        return true;
    }

    protected void setListener(final ViewGroup parent, final ViewHolder viewHolder, int viewType)
    {
        // Rows of a disabled type get no click or long-click listener at all.
        if (!isEnabled(viewType)) return;
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mOnItemClickListener != null)
                {
                    // The position is read at click time, so a row that has moved reports its
                    // current adapter position, or RecyclerView.NO_POSITION while an update is
                    // pending.
                    mOnItemClickListener.onItemClick(v, viewHolder, viewHolder.getAdapterPosition());
                }
            }
        });
        viewHolder.getConvertView().setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                if (mOnItemClickListener != null)
                {
                    // The listener's result decides whether the long click is consumed.
                    return mOnItemClickListener.onItemLongClick(v, viewHolder, viewHolder.getAdapterPosition());
                }
                // Without a listener, the long click is not consumed.
                return false;
            }
        });
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        mBindPosition = position;
        convert(holder, mDatas.get(position));
    }

    @Override
    public int getItemCount()
    {
        // A null list is treated as empty.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * null for a position outside the list.
     */
    public T getData(int position)
    {
        // Guards against a null list and out-of-range positions instead of throwing.
        if (mDatas == null || position < 0 || position >= mDatas.size()) return null;
        return mDatas.get(position);
    }

    /**
     * Keeps the caller's list itself, not a copy, and refreshes the rows.
     */
    public void setData(List<T> datas)
    {
        // The whole list is rebound, with no per-item change animations.
        mDatas = datas;
        notifyDataSetChanged();
    }

    public MultiItemTypeAdapter<T> addItemViewDelegate(ItemViewDelegate<T> itemViewDelegate)
    {
        // Returns this so that registrations can be chained.
        mItemViewDelegateManager.addDelegate(itemViewDelegate);
        return this;
    }

    protected boolean useItemViewDelegateManager()
    {
        return mItemViewDelegateManager.getItemViewDelegateCount() > 0;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener
    {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }

    /**
     * The registered delegates; the view type of a delegate is its registration index.
     */
    public static class ItemViewDelegateManager<T>
    {
        /**
         * The map key is the registration index. Since nothing is ever removed, keyAt(i) equals i.
         */
        private final SparseArrayCompat<ItemViewDelegate<T>> delegates = new SparseArrayCompat<ItemViewDelegate<T>>();

        public int getItemViewDelegateCount()
        {
            return delegates.size();
        }

        public void addDelegate(ItemViewDelegate<T> delegate)
        {
            // A null delegate is ignored. Otherwise the key is the current count, so three
            // delegates get types 0, 1 and 2.
            if (delegate != null) delegates.put(delegates.size(), delegate);
        }

        public int getItemViewType(T item, int position)
        {
            // Delegates are tried in registration order, and the first one that claims the item
            // wins.
            for (int i = 0; i < delegates.size(); i++)
            {
                if (delegates.valueAt(i).isForViewType(item, position)) return delegates.keyAt(i);
            }
            throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position + " in data source");
        }

        /**
         * Uses the same first-match rule as getItemViewType. When no delegate claims the item, the
         * row is left unbound without an error.
         */
        public void convert(ViewHolder holder, T item, int position)
        {
            for (int i = 0; i < delegates.size(); i++)
            {
                ItemViewDelegate<T> delegate = delegates.valueAt(i);
                if (delegate.isForViewType(item, position))
                {
                    delegate.convert(holder, item, position);
                    return;
                }
            }
        }

        public ItemViewDelegate<T> getItemViewDelegate(int viewType)
        {
            // An unknown view type gives null.
            return delegates.get(viewType);
        }
    }
}
