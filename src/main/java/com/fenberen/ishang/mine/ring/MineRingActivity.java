/*
 * Hosts a two-page ringtone screen, with the recommended list first and the local list second,
 * both set to the phone ringtone type.
 */
package com.fenberen.ishang.mine.ring;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenberen.ishang.BaseFragmentActivity;
import com.fenberen.ishang.BaseFragmentAdapter;

public class MineRingActivity extends BaseFragmentActivity {

    private RingAdapter adapter;
    @Override
    protected FragmentPagerAdapter getPagerAdapter() {
        return adapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The adapter must exist before super.onCreate, because getPagerAdapter returns this field
        // and would give null until it is assigned.
        adapter = new RingAdapter(getSupportFragmentManager());
        super.onCreate(savedInstanceState);
    }

    private class RingAdapter extends  BaseFragmentAdapter{

        public RingAdapter(FragmentManager fm) {
            super(fm);
            addFragment(new MineRingRecommend());
            addFragment(new MineRingLocal());
        }
    }
}
