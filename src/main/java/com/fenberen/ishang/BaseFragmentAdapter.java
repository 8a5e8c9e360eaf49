/*
 * Keeps an ordered list of BaseFragment pages for a ViewPager, each titled by its fragment's
 * title.
 */
package com.fenberen.ishang;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentAdapter extends FragmentPagerAdapter {
	protected List<BaseFragment> fragments;
	public BaseFragmentAdapter(FragmentManager fm) {
		super(fm);
	}
	public void addFragment(BaseFragment frag) {
		// The list is created on the first add. Before that, getItem returns null and getCount
		// returns 0.
		if (fragments == null) {
			fragments = new ArrayList<BaseFragment>();
		}
		fragments.add(frag);
	}

	@Override
	public Fragment getItem(int position) {
		return fragments == null ? null : fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}
	@Override
	public CharSequence getPageTitle(int position) {
		return ((BaseFragment) getItem(position)).title();
	}
}
