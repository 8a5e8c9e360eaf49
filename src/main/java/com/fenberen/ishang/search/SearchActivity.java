/*
 * Opens a search screen whose whole content is a SearchView, optionally seeded with a keyword from
 * the intent. When a non-empty keyword arrives with autoSearch true, the search runs 200 ms later
 * through a Handler; otherwise the keyword is only placed in the input box.
 */
package com.fenberen.ishang.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.util.CountlyHelper;

public class SearchActivity extends BaseActivity {

    private SearchView sView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sView = new SearchView(this);
        setContentView(sView);
        setTitle("搜索");
        CountlyHelper.recordEvent(this, "page_search", "搜索页");
        final String keyword = this.getIntent().getStringExtra("keyword");
        final boolean autoSearch = this.getIntent().getBooleanExtra("autoSearch", false);
        this.setActionVisibility(View.INVISIBLE);
        // initialize runs before the keyword is used by either doSearch or setInputText.
        sView.initialize();
        if (keyword != null && keyword.length() > 0) {
            if (autoSearch) {
                // A Handler created here binds to the main thread's looper, so doSearch runs on
                // the UI thread after the delay.
                Handler searchHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        sView.doSearch(keyword, 1, true);
                    }
                };
                searchHandler.sendEmptyMessageDelayed(0, 200);
            } else {
                sView.setInputText(keyword);
            }
        }

    }

}
