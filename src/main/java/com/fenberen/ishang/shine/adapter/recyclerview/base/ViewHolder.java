/*
 * RecyclerView holder that wraps either an inflated layout or a ready-made view, and caches child
 * lookups by id so that repeated binds skip findViewById.
 */
package com.fenberen.ishang.shine.adapter.recyclerview.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView holder that keeps the row view and caches its child views by id.
 */
public class ViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Child views by id. A lookup that finds nothing stores null, so that id is searched again
     * next time.
     */
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;

    public ViewHolder(Context context, View itemView)
    {
        super(itemView);
        mConvertView = itemView;
    }

    /**
     * Wraps an existing view as-is; the wrappers use this for header and footer views.
     */
    public static ViewHolder createViewHolder(Context context, View itemView)
    {
        return new ViewHolder(context, itemView);
    }

    /**
     * Inflates with the parent so that its layout params apply, but does not attach, since
     * RecyclerView adds the row itself.
     */
    public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId)
    {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(context, itemView);
    }

    /**
     * 通过viewId获取控件，找到后缓存起来
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId)
    {
        View view = mViews.get(viewId);
        if (view == null)
        {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView()
    {
        return mConvertView;
    }

    /**
     * viewId must exist in the row. Otherwise getView gives null and this throws a
     * NullPointerException. Returns this for chaining.
     */
    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener)
    {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }
}
