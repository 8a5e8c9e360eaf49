/*
 * Text-only tab for a flyco CommonTabLayout: getTabTitle returns title, both icon getters return
 * 0, and no method here reads id.
 */
package com.fenberen.ishang.shine.fragment;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * One text-only tab of a CommonTabLayout (no icons).
 */
public class TabEntity implements CustomTabEntity {
    public String id;
    public String title;

    public TabEntity(String id, String title) {
        this.id = id;
        this.title = title;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return 0;
    }

    @Override
    public int getTabUnselectedIcon() {
        return 0;
    }
}
