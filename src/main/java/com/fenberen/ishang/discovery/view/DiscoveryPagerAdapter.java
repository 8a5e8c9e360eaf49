/*
 * Feeds a fixed list of page views to a ViewPager, with each page serving as its own key object,
 * and treats a null list as zero pages.
 */
package com.fenberen.ishang.discovery.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 发现页/首页的ViewPager适配器，每页是一个DiscoveryBaseView；null列表即没有页面。
 */
public class DiscoveryPagerAdapter extends PagerAdapter {
    private List<DiscoveryBaseView> views;

    public DiscoveryPagerAdapter(List<DiscoveryBaseView> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views != null ? views.size() : 0;
    }

    public DiscoveryBaseView getItem(int position) {
        return views != null && position >= 0 && position < views.size() ? views.get(position) : null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are their own keys, because instantiateItem returns the view itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Only reached for positions below getCount, so the list is non-null here.
        View view = views.get(position);
        // A page keeps its state while off screen, so it is only detached here and added back.
        if (view.getParent() != container) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the list keeps it for the next instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        DiscoveryBaseView view = getItem(position);
        // Positions out of range give a null title.
        return view != null ? view.title() : null;
    }
}
