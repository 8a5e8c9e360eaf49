/*
 * Pager adapter that serves fragments from a list supplied by the caller and looks up page titles
 * by the same index.
 */
package com.fenberen.ishang.shine.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a fixed list of fragments; page i is titled titles[i].
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private String[] titles;

    public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // There is no bounds check here; the pager only asks for positions below getCount.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A missing array, or fewer titles than fragments, yields null instead of an exception;
        // with 3 fragments and 2 titles, page 2 has no title.
        return titles != null && position < titles.length ? titles[position] : null;
    }
}
