/*
 * Inflates fragment_item_list1 and, when the root view is a RecyclerView, gives it a vertical
 * LinearLayoutManager and the adapter held in recyclerAdapter. The adapter can arrive before or
 * after the view exists: setRecyclerAdapter stores it and attaches it at once if the view is
 * there, and onCreateView attaches any stored adapter. onDestroyView drops the view reference, so
 * later calls only store the adapter until the view is created again.
 */
package com.fenberen.ishang.shine.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenberen.ishang.R;
import com.fenberen.ishang.log.I;
import com.fenberen.ishang.shine.adapter.recyclerview.RecyclerViewAdapter;

/**
 * Shows a one-column list of the RecyclerViewAdapter assigned from outside (no paging).
 */
public class ItemFragmentBase extends Fragment {
    private RecyclerViewAdapter recyclerAdapter;
    private RecyclerView recyclerView;

    public ItemFragmentBase() {
    }

    /**
     * May be called before or after the view exists.
     */
    public void setRecyclerAdapter(RecyclerViewAdapter adapter) {
        this.recyclerAdapter = adapter;
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list1, container, false);
        I.log(" ItemFragmentBase onCreateView " + this);
        // If the layout root is not a RecyclerView, no manager or adapter is attached and the list
        // stays empty.
        if (view instanceof RecyclerView) {
            recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
            if (recyclerAdapter != null) {
                recyclerView.setAdapter(recyclerAdapter);
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is kept and attached again when the view is recreated; clearing the
        // reference stops it from being set on a destroyed view.
        recyclerView = null;
    }
}
