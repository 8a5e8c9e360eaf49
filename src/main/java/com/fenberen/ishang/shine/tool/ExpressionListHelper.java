/*
 * Uses one ExpressionRecyclerViewAdapter as both the list's base adapter and its item click
 * listener.
 */
package com.fenberen.ishang.shine.tool;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.shine.adapter.recyclerview.MultiItemTypeAdapter;
import com.fenberen.ishang.shine.adapter.recyclerview.RecyclerViewAdapter;

import java.util.List;

public class ExpressionListHelper extends UgcListHelper {
    private ExpressionRecyclerViewAdapter expressionRecyclerViewAdapter; //同时作为item Click 事件

    public ExpressionListHelper(FragmentActivity activity, int type) {
        super(activity, type);
    }

    @Override
    public RecyclerViewAdapter getRecyclerViewAdapter(Context context, List<ListData> datas) {
        // Created once and reused; the field has no initializer, so a value set while a superclass
        // constructor runs is not overwritten.
        if(expressionRecyclerViewAdapter==null){
            expressionRecyclerViewAdapter = new ExpressionRecyclerViewAdapter(context, datas);
        }
        return expressionRecyclerViewAdapter;
    }

    @Override
    public MultiItemTypeAdapter.OnItemClickListener getOnItemClickListener() {
        // Returns null until getRecyclerViewAdapter has created the adapter.
        return expressionRecyclerViewAdapter;
    }


}
