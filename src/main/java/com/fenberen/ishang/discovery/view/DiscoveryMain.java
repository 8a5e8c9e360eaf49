/*
 * Builds the discovery screen: a ViewPager of catalog pages, a tab strip above it, a search button
 * and an animated play-state button. The constructor reads the configured top catalogs into a list
 * of tab titles and a list of page views. initialize() then inflates the layout, gives the pages
 * to the pager adapter and the titles to the tab navigator, and binds the two so swipes and tab
 * taps stay in step. Selecting a page records analytics and stores currSelectedPage, which
 * updateUI() uses to restore that page. While attached, the view listens on EventBus for
 * play-state changes and redraws the play button from PlayerManager's state.
 */
package com.fenberen.ishang.discovery.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerex.net.NetConfig;
import com.telmerex.net.imusic.element.Catalog;
import com.fenberen.ishang.MainBaseView;
import com.fenberen.ishang.R;
import com.fenberen.ishang.event.PlayStateChangeEvent;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.search.SearchMainActivity;
import com.fenberen.ishang.sort.SortView;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.EventHelper;
import com.fenberen.ishang.util.ToastUtil;
import com.fenberen.ishang.widget.pagerindicator.TabPageIndicatorNormal;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoveryMain extends MainBaseView implements ViewPager.OnPageChangeListener, View.OnClickListener{

    private ViewPager viewPager;
    private DiscoveryPagerAdapter adapter;
    /**
     * Pages in tab order, filled by initFragments() and handed as-is to DiscoveryPagerAdapter, so
     * its indexes are pager positions.
     */
    private List<DiscoveryBaseView> fragments;
    private View notiLay;
    private TextView notiText;
    private ImageView closeBtn;
    /**
     * Last page reported by onPageSelected; updateUI() jumps back to it, and initialize() fires
     * the first selection for it.
     */
    public int currSelectedPage=0;
    private TabPageIndicatorNormal titleIndicator;
    private ImageView playStateImg;
    private View searchBtn,playLay;
    private MagicIndicator magicIndicator;
    /**
     * Tab titles, one per parsed catalog, read by the navigator adapter by tab index.
     */
    List<String> mTitleDataList = new ArrayList<String>();

    public DiscoveryMain(Context context) {
        super(context);
        // Runs after super(context), so fields such as context are set before the pages are built
        // from them.
        initFragments();
    }

    /**
     * Reads the "topCatalogs" config as a JSON array; a parse failure or an empty array leaves
     * both lists empty and the pager with no pages.
     */
    private void initFragments(){
        fragments=new ArrayList<DiscoveryBaseView>();

        JSONArray jsonTopCatalogs = null;
        try {
            jsonTopCatalogs = new JSONArray((String) NetConfig.getConfig("topCatalogs"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(jsonTopCatalogs != null && jsonTopCatalogs.length() > 0){
            for (int i = 0; i < jsonTopCatalogs.length(); i++) {
                // Each catalog has its own try, so one bad entry is skipped without stopping the
                // ones after it.
                try {
                    Catalog catalog = new Catalog();
                    catalog.fromJSON((JSONObject) jsonTopCatalogs.get(i));
                    mTitleDataList.add(catalog.resName);
                    // The page type is chosen from resName: containing "彩铃" gives ColorRingView,
                    // containing "找人" gives FindUserView (which gets no catalog), exactly "分类"
                    // gives SortView, and anything else gives an AutoLoadMoreView for that
                    // catalog.
                    if(catalog.resName.contains("彩铃")){
                        ColorRingView cFragment =new ColorRingView(context);
                        cFragment.setCatalog(catalog);
                        fragments.add(cFragment);
                    }else if (catalog.resName.contains("找人")) {
                        FindUserView fm = new FindUserView(context);
                        fragments.add(fm);
                    } else if ("分类".equals(catalog.resName)){
                        SortView fm = new SortView(context);
                        fm.setCatalog(catalog);
                        fragments.add(fm);
                    }else {
                        AutoLoadMoreView dFragment =new AutoLoadMoreView(context);
                        dFragment.setCatalog(catalog);
                        fragments.add(dFragment);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void updateUI() {
        try {
            DiscoveryBaseView view=adapter.getItem(currSelectedPage);
            viewPager.setCurrentItem(currSelectedPage);
            if(view!=null&&view.isBlank())
            {
                view.updateUI();
            }
            updatePlayerStateBtn();
        }catch(Exception e ){e.printStackTrace();}
    }

    @Override
    protected void initialize(){
        setContentView(R.layout.discovery_main);
        // Sets the status_bar placeholder view's height to the status bar height on API 19 and
        // later; on older versions it keeps its layout height.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            View top = findViewById(R.id.status_bar);
            ViewGroup.LayoutParams lp = top.getLayoutParams();
            lp.height = AppUtils.getStatusBarHeight(getContext());
            top.setLayoutParams(lp);
        }
        adapter=new DiscoveryPagerAdapter(fragments);
        viewPager =(ViewPager)findViewById(R.id.discovery_viewpager);

        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        // Setting an adapter does not call onPageSelected for the first page, so the call is
        // posted to run after the pager is laid out and gives the starting page its selection
        // work.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                onPageSelected(currSelectedPage);
            }
        });
        magicIndicator = (MagicIndicator)findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Returning 0 when the list is null keeps the navigator from building tabs it has
                // no titles for.
                return mTitleDataList == null ? 0 : mTitleDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.tab_text_normal));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.tab_text_focus));
                simplePagerTitleView.setText(mTitleDataList.get(index));
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18f);
                simplePagerTitleView.getPaint().setFakeBoldText(true);
                simplePagerTitleView.setMinimumWidth(AppUtils.dip2px(24));
                simplePagerTitleView.setPadding(AppUtils.dip2px(20),AppUtils.dip2px(0),AppUtils.dip2px(20),AppUtils.dip2px(0));
                simplePagerTitleView.setBackgroundResource(R.drawable.bg_tab);
                // Tapping a tab moves the pager to that index; the indicator then follows through
                // the ViewPagerHelper binding.
                simplePagerTitleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at the fixed 20dp width set below, not at the
                // width of the tab.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 20));
                indicator.setRoundRadius(UIUtil.dip2px(context, 3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(getResources().getColor(R.color.sub_main_color));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Forwards the pager's scroll and selection callbacks to the indicator so the underline
        // tracks swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        searchBtn=findViewById(R.id.discovery_search_icon);
        searchBtn.setOnClickListener(this);
        playStateImg=(ImageView)findViewById(R.id.discovery_play);
        playStateImg.setOnClickListener(this);
        // Sets the play button's first state once the views exist.
        updatePlayerStateBtn();
    }

    /**
     * Registered on the bus only while attached. EventBus delivers PlayStateChangeEvent to onEvent
     * by its name, so that method must stay public and keep that name.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered guard prevents a second register call, which EventBus rejects, when the
        // view is attached again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            // Catches play-state changes made while the view was detached and not listening.
            updatePlayerStateBtn();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops events from reaching a view that is off screen.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    public void onEvent(PlayStateChangeEvent event) { // 播放状态改变
        updatePlayerStateBtn();
    }
    public void updatePlayerStateBtn() {
        // Returns before initialize() has found the button, or when it has no drawable yet.
        if (playStateImg == null || playStateImg.getDrawable() == null) {
            return;
        }
        // Resets the image to the animation list so the cast below gets an AnimationDrawable.
        playStateImg.setImageResource(R.drawable.playing_anim);
        AnimationDrawable playStateAnim = (AnimationDrawable) playStateImg.getDrawable();
        // 播放类型 3、4 时隐藏播放按钮
        if (PlayerManager.getInstance().isPlaying() && !(PlayerManager.getInstance().getPlayType() == PlayerManager.PLAY_TYPE_VOICE_SIGN || PlayerManager.getInstance().getPlayType() == PlayerManager.PLAY_TYPE_UGC)) {
            playStateImg.setVisibility(View.VISIBLE);
            if (!playStateAnim.isRunning()) {
                playStateAnim.start();
            }
        } else {
            // Voice-sign and UGC playback hide the button. Otherwise it is shown only when a
            // current ring exists, and it is left alone when nothing is loaded.
            if(PlayerManager.getInstance().getPlayType() == PlayerManager.PLAY_TYPE_VOICE_SIGN || PlayerManager.getInstance().getPlayType() == PlayerManager.PLAY_TYPE_UGC ){
                playStateImg.setVisibility(View.INVISIBLE);
            }else if ((PlayerManager.getInstance().getCurrentRing() != null && ! (PlayerManager.getInstance().getPlayType() == PlayerManager.PLAY_TYPE_VOICE_SIGN || PlayerManager.getInstance().getPlayType() == PlayerManager.PLAY_TYPE_UGC )) &&
                    playStateImg.getVisibility() != View.VISIBLE) {
                playStateImg.setVisibility(View.VISIBLE);
            }
            // The animation is stopped and set back to its first frame, so a paused player shows a
            // still icon.
            playStateImg.setImageResource(R.drawable.playing_anim);
            ((AnimationDrawable) playStateImg.getDrawable()).stop();
            playStateAnim.selectDrawable(0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }
    @Override
    public void onPageSelected(int position) {
        // A null page from the adapter skips the analytics, position tracking and keyboard hiding.
        DiscoveryBaseView fm = adapter.getItem(position);
        if (fm != null) {
            fm.onSeleted();
            // The event label is the 1-based tab number and the page title, for example "3_" plus
            // the title when position is 2.
            AppUtils.onUMengEvent(getContext(), "activity_find_tab", (position + 1) + "_" + fm.title());
            CountlyHelper.recordEvent(getContext(), "activity_find_tab", (position + 1) + "_" + fm.title());
            currSelectedPage = position;
            InputMethodManager inputmanger = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides any soft keyboard left open by the page being left.
            inputmanger.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.discovery_search_icon:
                Intent intent=new Intent(getContext(), SearchMainActivity.class);
                getContext().startActivity(intent);
                // The search tap is recorded after the search activity is started.
                CountlyHelper.recordEvent(getContext(), "activity_search", "点击发现搜索按钮");
                break;

            case R.id.discovery_play:
                // Only list playback with a loaded ring opens the player screen; any other type,
                // or no ring, shows the "暂无歌曲播放" toast.
                if (PlayerManager.getInstance().getCurrentRing() != null && PlayerManager.getInstance().getPlayType() == PlayerManager.PLAY_TYPE_LISTDATA) {
                    // The launch is skipped when EventHelper.isRubbish returns true for the
                    // "gotoDanmu" key and the 700 ms value.
                    if (!EventHelper.isRubbish(getContext(), "gotoDanmu", 700L)) {
                        // The activity is started by its action string, and autoShow=true is
                        // passed as an extra.
                        Intent danmuIntent = new Intent("com.fenberen.ishang.danmu.DanmuActivity");
                        danmuIntent.putExtra("autoShow", true);
                        getContext().startActivity(danmuIntent);
                    }
                } else {
                    ToastUtil.showToast("暂无歌曲播放");
                }
                break;
        }
    }
}
