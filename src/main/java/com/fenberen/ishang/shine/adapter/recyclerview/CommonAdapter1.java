/*
 * Lets a subclass show every item of a ListData list with one layout by overriding a single
 * convert hook, on top of the type-switching RecyclerViewAdapter.
 */
package com.fenberen.ishang.shine.adapter.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;

import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.shine.adapter.recyclerview.base.ItemViewDelegate;
import com.fenberen.ishang.shine.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class CommonAdapter1 extends RecyclerViewAdapter
{
    /**
     * mContext and mDatas hide the inherited fields of the same names that RecyclerViewAdapter
     * reads; the constructor sets them from the same arguments it gives to super.
     */
    protected Context mContext;
    protected int mLayoutId;
    protected List<ListData> mDatas;
    protected LayoutInflater mInflater;

    public CommonAdapter1(final Context context, final int layoutId, List<ListData> datas)
    {
        super(context, datas);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mLayoutId = layoutId;
        mDatas = datas;

        // Registers one delegate whose isForViewType is always true, so it claims every item; when
        // RecyclerViewAdapter.convert dispatches to the delegates, this one forwards to the
        // protected convert below.
        addItemViewDelegate(new ItemViewDelegate<ListData>()
        {
            @Override
            public int getItemViewLayoutId()
            {
                return layoutId;
            }

            @Override
            public boolean isForViewType(ListData item, int position)
            {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, ListData t, int position)
            {
                CommonAdapter1.this.convert(holder, t, position);
            }
        });
    }

    /**
     * Empty by default, so rows stay unfilled unless a subclass overrides it.
     */
    protected void convert(ViewHolder holder, ListData t, int position)
    {

    }
}
