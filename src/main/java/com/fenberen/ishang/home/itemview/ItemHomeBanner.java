/*
 * Shows a paging image slider built from the children of the catalog in ItemHomeBannerData. The
 * constructor sets up the indicator, transition, caption animation and 3000 ms auto-paging and
 * listens for page changes. The first setData with a catalog that has a child list builds one
 * slide per child, and later calls keep those slides. onPageSelected tracks the current page, so a
 * click resolves to that child, which navigates according to its resType, records analytics and
 * restarts auto-paging.
 */
package com.fenberen.ishang.home.itemview;

import android.content.Context;
import android.view.View;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.telmerex.net.imusic.element.Advertise;
import com.telmerex.net.imusic.element.ResBase;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.home.itemdata.ItemHomeBannerData;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;

import java.util.List;

public class ItemHomeBanner extends ItemBase
        implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {
    private SliderLayout mDemoSlider;
    /**
     * Set after the first build from a catalog with a child list. Later setData calls still
     * replace data but no longer rebuild the slides.
     */
    private boolean hasInitBanners = false;
    private ItemHomeBannerData data;
    /**
     * The index of the selected page, used by onSliderClick in place of the clicked slider
     * argument.
     */
    private int currentPosition;

    public ItemHomeBanner(Context context) {
        super(context, null);
        init();
    }


    private void init() {
        View.inflate(getContext(), R.layout.item_home_banner, this);
        findViews();
        initEvent();
    }


    private void findViews() {
        mDemoSlider = (SliderLayout) findViewById(R.id.slider);
    }

    private void initEvent() {
        mDemoSlider.setCustomIndicator((PagerIndicator) findViewById(R.id.custom_indicator));

        //set Slider Transition Animation
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);

        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        // Auto-paging period in milliseconds. A click restarts cycling with the same 3000 ms
        // period after a 1000 ms delay.
        mDemoSlider.setDuration(3000);
        mDemoSlider.addOnPageChangeListener(this);
    }

    private void updateBanner() {
        initBannerViews();
    }


    private void initBannerViews() {
        if (!hasInitBanners) {
            // Runs only on the first build, so slides are cleared once before they are added.
            mDemoSlider.removeAllSliders();

            if (data.catalog != null && data.catalog.childrens != null) {
                List<ResBase> banners = data.catalog.childrens;

                // Only the first child is null-checked. Each later child is read for resName and
                // pic, so it must be non-null as well.
                if (banners.size() > 0 && banners.get(0) != null) {
                    for (int i = 0; i < banners.size(); i++) {
                        ResBase res = banners.get(i);
                        DefaultSliderView textSliderView = new DefaultSliderView(getContext());
                        textSliderView
                                .description(res.resName)
                                .image(res.pic)
                                .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                                .setOnSliderClickListener(this);
                        mDemoSlider.addSlider(textSliderView);
                    }
                }
                // Also set when the list is empty or its first child is null, so such data leaves
                // the slider empty and no later setData fills it.
                hasInitBanners = true;
            }

        }
    }


    @Override
    public void setData(Object obj) {
        if (null != obj) {
            // A null argument is ignored. Any other type than ItemHomeBannerData fails the cast
            // with ClassCastException.
            data = (ItemHomeBannerData)obj;
            updateBanner();
        }
    }

    @Override
    public byte getType() {
        return 42;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // currentPosition must be a valid index into childrens. This holds when the slides were
        // built from this same list.
        if (data != null && data.catalog != null && data.catalog.childrens != null && data.catalog.childrens.get(currentPosition) != null) {
            setImgItemClick(currentPosition, data.catalog.childrens.get(currentPosition));
        }
    }

    private void setImgItemClick(int position, ResBase data) {
        // Only two resource types navigate. Any other type skips the switch but is still recorded
        // and still restarts auto-paging.
        switch (data.resType) {
            //分类详情
            case ResBase.RES_TYPE_CATALOG_COLUMN:
                ActivityFuncManager.runtoHotDetail(getContext(), data.toJSON(null).toString(), data.resName);
                break;
            // 广告
            case ((byte) 66):
                Advertise advertise = (Advertise) data;
                // An hrefOpenType of 1 opens href through runtoWebActivty with the resource name.
                // Any other value hands href to doWebUrl.
                if (advertise.hrefOpenType == 1) {
                    ActivityFuncManager.runtoWebActivty(getContext(), advertise.resName, advertise.href);
                } else {
                    ActivityFuncManager.doWebUrl(getContext(), advertise.href);
                }
                break;
        }

        // The label uses a 1-based position: a click on the third slide (currentPosition 2) whose
        // resName is N records "3_N" with both the UMeng and Countly helpers.
        AppUtils.onUMengEvent(getContext(), "page_banner", (position + 1) + "_" + data.resName);
        CountlyHelper.recordEvent(getContext(), "page_banner", (position + 1) + "_" + data.resName);
        // 重新计算多长时间后滚动，添加点击后延迟滚动用户体验
        mDemoSlider.startAutoCycle(1000, 3000, true);
    }

}
