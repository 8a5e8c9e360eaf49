/*
 * Serves a list of BaseFragment pages to a FragmentPagerAdapter by position, taking page titles
 * from each fragment's title(). The list is kept as passed in, not copied, and a null list means
 * zero pages.
 */
package com.fenberen.ishang.discovery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenberen.ishang.BaseFragment;

import java.util.List;

public class DiscoveryPagerAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> fragments;
	
	public DiscoveryPagerAdapter(FragmentManager fm, List<BaseFragment> frags){
		super(fm);
		this.fragments = frags;
	}

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments != null ? fragments.get(position) : null;
    }

    public String getTitle(int position) {
        return fragments != null ? fragments.get(position).title() : null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Goes through getItem, so it reads the same list entry as getTitle.
        return ((BaseFragment) getItem(position)).title();
    }
}
