/*
 * Shows a list whose data and adapters come from an AutoLoadListHelper. When the inflated root is
 * a RecyclerView, onCreateView binds it to the helper with the chosen column count and then adds
 * 2dp spacing if enabled.
 */
package com.fenberen.ishang.shine.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenberen.ishang.R;
import com.fenberen.ishang.log.I;
import com.fenberen.ishang.shine.decoration.SpacesItemDecoration;
import com.fenberen.ishang.shine.tool.AutoLoadListHelper;
import com.fenberen.ishang.util.AppUtils;

public class UgcFragment extends Fragment {
    private int spanCount = 1;
    private int decorationType = 0;//分隔线信息

    /**
     * Must be assigned before the view is created; if it is left null, the list gets no layout
     * manager or adapter.
     */
    public AutoLoadListHelper ugcListHelper;


    public UgcFragment() {
    }

    /**
     * Read only in onCreateView, so a change applies to the next view created; values above 1 make
     * the helper use a grid.
     */
    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list1, container, false);
        I.log(" ex ItemFragmentBase onCreateView "+this);
        if (view instanceof RecyclerView) {
            view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            if(ugcListHelper!=null){
                ugcListHelper.bundling(recyclerView,spanCount);
            }
            initDecoration(recyclerView);
        }
        return view;
    }

    /**
     * The helper's adapter outlives this view: the dropped list lets go of it and of its rows (a
     * header view among them), so the view made next can show them.
     */
    @Override
    public void onDestroyView() {
        if (getView() instanceof RecyclerView) {
            ((RecyclerView) getView()).setAdapter(null);
        }
        super.onDestroyView();
    }

    /**
     * Only switches decoration on; passing false leaves an earlier true in place.
     */
    public void setUseDecoration(boolean b){
        if(b){
            this.decorationType = 1;
        }
    }

    /**
     * Runs once per created view, so each new RecyclerView gets exactly one decoration.
     */
    public void initDecoration(RecyclerView recyclerView) {
        if(decorationType>0){
            int space = AppUtils.dip2px(2.0F);
            recyclerView.addItemDecoration(new SpacesItemDecoration(space,space,-1));
        }
    }
}
