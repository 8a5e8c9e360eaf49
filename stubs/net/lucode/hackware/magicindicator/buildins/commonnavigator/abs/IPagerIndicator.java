// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, support-ViewPager era), which no registry serves: the mark drawn under the titles of a CommonNavigator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {
    /** 各标题在导航器内容中的位置，布局后给出 */
    void setTitleBounds(List<Rect> titleBounds);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
