// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, support-ViewPager era), which no registry serves: what MagicIndicator shows and feeds with pager events.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    /** MagicIndicator.setNavigator 之后调用，导航器在此建立自己的视图 */
    void onAttachToMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
