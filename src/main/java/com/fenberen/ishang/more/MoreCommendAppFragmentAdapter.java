/*
 * Supplies three pages of recommended apps, each a MoreCommendAppFragment whose page number is set
 * before it is shown.
 */
package com.fenberen.ishang.more;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MoreCommendAppFragmentAdapter extends FragmentPagerAdapter {
	private List<MoreCommendAppFragment> list = new ArrayList<MoreCommendAppFragment>();

	public MoreCommendAppFragmentAdapter(FragmentManager fm) {
		super(fm);
		// All three fragments are created up front. Position 0 maps to page 1, so location n shows
		// page n+1.
		int size = 3;
		for(int i=0;i<size;i++)
			addFragment(i+1);
	}
	
	private void addFragment(int page){
		MoreCommendAppFragment mcaf = new MoreCommendAppFragment();
		mcaf.setPage(page);
		list.add(mcaf);
	}

	@Override
	public Fragment getItem(int location) {
		// Returns the prebuilt instance, so no fragment is created here.
		return list.get(location);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
