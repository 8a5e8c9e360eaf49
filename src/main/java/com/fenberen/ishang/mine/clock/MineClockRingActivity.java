/*
 * Alarm ringtone screen with two pages, recommended rings first and local rings second, supplied
 * through a pager adapter that this activity hands to the base activity.
 */
package com.fenberen.ishang.mine.clock;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenberen.ishang.BaseFragmentActivity;
import com.fenberen.ishang.BaseFragmentAdapter;

/**
 * 闹钟铃声（推荐与本地）
 */
public class MineClockRingActivity extends BaseFragmentActivity {

    private RingAdapter adapter;

    @Override
    protected FragmentPagerAdapter getPagerAdapter() {
        return adapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The adapter is built before super.onCreate so getPagerAdapter never returns null once
        // the base onCreate runs.
        adapter = new RingAdapter(getSupportFragmentManager());
        super.onCreate(savedInstanceState);
    }

    private class RingAdapter extends BaseFragmentAdapter {

        public RingAdapter(FragmentManager fm) {
            super(fm);
            addFragment(new MineClockRingRecommend());
            addFragment(new MineClockRingLocal());
        }
    }
}
