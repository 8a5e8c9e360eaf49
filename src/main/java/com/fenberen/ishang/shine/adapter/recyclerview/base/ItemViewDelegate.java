package com.fenberen.ishang.shine.adapter.recyclerview.base;

/**
 * One item type in a multi-type list: picks its items, gives their layout and binds them.
 */
public interface ItemViewDelegate<T>
{

    /**
     * 根据布局文件
     * @return 布局Id
     */
    int getItemViewLayoutId();

    /**
     * 是否针对此Item处理第item等于第几个类型
     * @param item item对象
     * @param position 第几个
     * @return 是否为此条目做处理
     */
    boolean isForViewType(T item, int position);

    /**
     * 初始化布局
     * @param holder 布局体
     * @param t item对象
     * @param position 第几个
     */
    void convert(ViewHolder holder, T t, int position);

}
