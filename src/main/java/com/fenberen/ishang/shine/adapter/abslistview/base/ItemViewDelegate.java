/*
 * Contract for one kind of list row: its layout id, a test of which item and position it serves,
 * and filling a ViewHolder.
 */
package com.fenberen.ishang.shine.adapter.abslistview.base;

import com.fenberen.ishang.shine.adapter.abslistview.ViewHolder;

public interface ItemViewDelegate<T>
{
    public int getItemViewLayoutId();
    public boolean isForViewType(T item, int position);
    public void convert(ViewHolder holder, T t, int position);
}
