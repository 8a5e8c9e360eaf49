// Stand-in for FlycoTabLayout (com.flyco.tablayout), which no registry serves: one tab's title and icons.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    /** 选中时的图标资源 id，0 表示无图标 */
    int getTabSelectedIcon();

    /** 未选中时的图标资源 id，0 表示无图标 */
    int getTabUnselectedIcon();
}
