/*
 * Builds the home screen. The constructor turns the homeTopCatalogs config array into a list of
 * discovery pages and a matching list of tab titles. initialize then inflates home_main, hands the
 * pages to a DiscoveryPagerAdapter on the ViewPager and binds a MagicIndicator tab strip to it.
 * Selecting a page notifies that page, logs an analytics event and hides the keyboard. If
 * notifications are enabled, a top notice is fetched three seconds later and shown as a tappable
 * banner. The play-state icon is refreshed on initialize, on reattach, on updateUI and on each
 * PlayStateChangeEvent.
 */
package com.fenberen.ishang.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetTopNotice;
import com.telmerex.net.imusic.element.Catalog;
import com.fenberen.ishang.MainBaseView;
import com.fenberen.ishang.R;
import com.fenberen.ishang.discovery.view.AutoLoadMoreView;
import com.fenberen.ishang.discovery.view.DiscoveryBaseView;
import com.fenberen.ishang.discovery.view.DiscoveryPagerAdapter;
import com.fenberen.ishang.discovery.view.FindUserView;
import com.fenberen.ishang.event.PlayStateChangeEvent;
import com.fenberen.ishang.more.settings.SettingsManager;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.search.SearchMainActivity;
import com.fenberen.ishang.util.ActivityFuncManager;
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
import org.json.JSONException;
import org.json.JSONObject;

public class HomeMain extends MainBaseView implements ViewPager.OnPageChangeListener, android.view.View.OnClickListener {

    //discovery pager fragments
    private List<DiscoveryBaseView> fragments;

    //notification views
    private View notiLay;
    private TextView notiText;
    private ImageView closeBtn;


    /**
     * Updated by onPageSelected. Its initial 0 is what the runnable posted in initEvents reports
     * as the first selection.
     */
    public int currSelectedPage = 0;
    private TabPageIndicatorNormal titleIndicator;
    private ViewPager viewPager;
    private DiscoveryPagerAdapter adapter;
    private ImageView searchBtn, playStateImg;

    /**
     * The context must be a FragmentActivity, or the cast throws ClassCastException. Pages are
     * built here, so fragments and mTitleDataList exist before initEvents and initPager read them.
     */
    public HomeMain(Context context) {
        super(context);
        this.activity = (FragmentActivity) context;
        initFragments();
    }

    @Override
    protected void initialize() {
        setContentView(R.layout.home_main);
        initStatusBarVisibility();
        findViews();
        initEvents();
        // Only schedules the notice fetch; nothing is requested until the delay passes.
        initNotice();
        // The guard matters because onAttachedToWindow also registers, and registering the same
        // subscriber twice with EventBus throws.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        updatePlayerStateBtn();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is dropped on detach, so play-state events posted while detached are
        // missed; refreshing the icon right after re-registering covers that gap.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            updatePlayerStateBtn();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pairs with the registrations above so the bus stops holding this view once it leaves the
        // window.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    private void findViews() {
        viewPager = (ViewPager) findViewById(R.id.home_viewpager);
        titleIndicator = (TabPageIndicatorNormal) findViewById(R.id.home_pager_indicator);
        notiLay = findViewById(R.id.notify_layout);
        notiText = (TextView) findViewById(R.id.found_notify_text);
        closeBtn = (ImageView) findViewById(R.id.found_notify_close);
        searchBtn = (ImageView) findViewById(R.id.btn_main_search);
        playStateImg = (ImageView) findViewById(R.id.img_main_play_state);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
    }

    private void initEvents() {
        adapter = new DiscoveryPagerAdapter(fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        // ViewPager does not call onPageSelected for the page it starts on, so it is invoked by
        // hand after layout to let page 0 run onSeleted and log its analytics event.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                onPageSelected(currSelectedPage);
            }
        });
        searchBtn.setOnClickListener(this);
        playStateImg.setOnClickListener(this);
        // Runs after the adapter is set because ViewPagerHelper.bind attaches the tab strip to
        // this same pager.
        initPager();
    }

    private void initStatusBarVisibility() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4以上才支持状态栏沉浸
            View view = findViewById(R.id.top_blank);
            // The cast assumes top_blank sits in a LinearLayout. Its height is set to the status
            // bar height so content starts below the translucent status bar.
            LinearLayout.LayoutParams paramsTitle = (LinearLayout.LayoutParams) view.getLayoutParams();
            paramsTitle.height = AppUtils.getStatusBarHeight(getContext());//通知栏高度
        }
    }

    private void initNotice() {
        // Defaults to true when the notification setting has never been stored.
        boolean isNotify = SettingsManager.instance().getBooleanConfig(SettingsManager.Settings.notification, true);
        if (isNotify) {
            // The delay defers both the close-button wiring and the network request by 3000 ms;
            // the Handler posts to the looper of the thread that builds it.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    closeBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            notiLay.setVisibility(View.GONE);

                        }
                    });
                    getNotice();
                }
            }.sendEmptyMessageDelayed(0, 3000);

        }
    }


    private void getNotice() {
        NetworkManager.getInstance().connector(context,
                new CmdGetTopNotice(), new QuietHandler(context) {
                    @Override
                    protected void networkEnd(Object cmdObj) {

                        try {
                            final CmdGetTopNotice cmd = (CmdGetTopNotice) cmdObj;
                            // A type of 0, a null content or whitespace-only content leaves the
                            // banner hidden.
                            if (cmd.response.type != 0
                                    && cmd.response.content != null
                                    && cmd.response.content.trim().length() != 0) {
                                notiText.setText(cmd.response.content);
                                notiText.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Type 1 runs an app action, type 2 opens a web page from
                                        // the JSON in param, and type 3 opens a hot detail tagged
                                        // with the source "notice". Any other type does nothing on
                                        // tap, but the banner still hides 2.5 seconds later.
                                        switch (cmd.response.type) {
                                            case 1:
                                                ActivityFuncManager.runtoAction(context, cmd.response.action);
                                                break;
                                            case 2:
                                                runtoWeb(cmd.response.param);
                                                break;
                                            case 3:
                                                ActivityFuncManager.runtoHotDetail(context, cmd.response.param, "notice");
                                                break;
                                        }
                                        new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                notiLay.setVisibility(View.GONE);
                                            }
                                        }.sendEmptyMessageDelayed(0, 2500);

                                    }

                                    private void runtoWeb(String param) {
                                        try {
                                            // optString returns an empty string for a missing
                                            // resName or href. Malformed JSON is logged, and no
                                            // page opens.
                                            JSONObject json = new JSONObject(param);
                                            ActivityFuncManager.runtoWebActivty(context, json.optString("resName"),
                                                    json.optString("href"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                notiLay.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    private void initFragments() {
        fragments = new ArrayList<DiscoveryBaseView>();
        JSONArray jsonTopCatalogs = null;
        try {
            // A missing or non-string config value, or unparsable JSON, leaves jsonTopCatalogs
            // null, so the home screen gets no pages and no tabs.
            jsonTopCatalogs = new JSONArray((String) NetConfig.getConfig("homeTopCatalogs"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonTopCatalogs != null && jsonTopCatalogs.length() > 0) {
            for (int i = 0; i < jsonTopCatalogs.length(); i++) {
                try {
                    Catalog catalog = new Catalog();
                    // If parsing throws, or resName is null so the equals call below throws, the
                    // catalog is skipped before anything is added, so titles and pages stay
                    // aligned.
                    catalog.fromJSON((JSONObject) jsonTopCatalogs.get(i));
                    // The catalog named 动态 keeps its catalog but is labelled 作品 on its tab.
                    if (catalog.resName.equals("动态")) {
                        mTitleDataList.add("作品");
                    } else {
                        mTitleDataList.add(catalog.resName);
                    }
                    // Page type is chosen by name: an exact 关注 gets a FocusView, any name
                    // containing 人 gets a FindUserView without the catalog, and every other name
                    // gets an AutoLoadMoreView bound to its catalog.
                    if (catalog.resName.equals("关注")) {
                        FocusView focusView = new FocusView(context);
                        focusView.setCatalog(catalog);
                        fragments.add(focusView);
                    } else if (catalog.resName.contains("人")) {
                        fragments.add(new FindUserView(context));
                    } else {
                        AutoLoadMoreView dFragment = new AutoLoadMoreView(context);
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
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * 事件触发
     *
     * @param position
     */
    @Override
    public void onPageSelected(int position) {
        // If the adapter has no page at this position, nothing happens: currSelectedPage keeps its
        // old value and no event is logged.
        DiscoveryBaseView fragment = adapter.getItem(position);
        if (fragment == null) {
            return;
        }
        fragment.onSeleted();
        currSelectedPage = position;
        // Because the int sum is evaluated before the string join, position 0 with title X gives
        // the label "1_X"; the same label goes to both analytics services.
        AppUtils.onUMengEvent(getContext(), "activity_index_tab",
                position + 1 + "_" + fragment.title());
        CountlyHelper.recordEvent(getContext(), "activity_index_tab",
                position + 1 + "_" + fragment.title());

        //隐藏软件盘
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes any keyboard left open by the page the user swiped away from.
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_main_search) {
            Intent intent = new Intent(getContext(), SearchMainActivity.class);
            getContext().startActivity(intent);
            CountlyHelper.recordEvent(getContext(), "activity_search", "点击动态页面搜索按钮");
        }
        if (v.getId() == R.id.img_main_play_state) {
            // The danmu screen opens only when a current ring exists and the player is playing
            // list data; otherwise a toast reports that nothing is playing.
            if (PlayerManager.getInstance().getCurrentRing() != null
                    && PlayerManager.getInstance().getPlayType() == PlayerManager.PLAY_TYPE_LISTDATA) {
                // EventHelper.isRubbish is called with the key gotoDanmu and 700, and the activity
                // starts only when it returns false.
                if (!EventHelper.isRubbish(getContext(), "gotoDanmu", 700)) {
                    // The activity is started by action string rather than by class, with autoShow
                    // set to true.
                    Intent intent = new Intent("com.fenberen.ishang.danmu.DanmuActivity");
                    intent.putExtra("autoShow", true);
                    getContext().startActivity(intent);
                }
            } else {
                ToastUtil.showToast("暂无歌曲播放");
            }
        }
    }

    public void setCurrentItem(int position) {
        // Negative positions are ignored, as are calls made before findViews has set viewPager;
        // the upper bound is not checked here.
        if (position >= 0 && viewPager != null) {
            viewPager.setCurrentItem(position);
        }
    }


    /**
     * Filled by initFragments in parallel with fragments; the navigator adapter reads its size and
     * entries.
     */
    List<String> mTitleDataList = new ArrayList<String>();
    private MagicIndicator magicIndicator;
    private CommonNavigator commonNavigator;

    private void initPager() {
        commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count follows the title list, not the pager adapter, so it relies on
                // both lists being filled together.
                return mTitleDataList == null ? 0 : mTitleDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.tab_text_normal));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.tab_text_focus));
                simplePagerTitleView.setText(mTitleDataList.get(index));
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                simplePagerTitleView.getPaint().setFakeBoldText(true);
                simplePagerTitleView.setMinimumWidth(AppUtils.dip2px(24));
                simplePagerTitleView.setPadding(AppUtils.dip2px(20), AppUtils.dip2px(0), AppUtils.dip2px(20), AppUtils.dip2px(0));
                simplePagerTitleView.setBackgroundResource(R.drawable.bg_tab);
                // Tapping tab index moves the pager there, which in turn triggers onPageSelected
                // and the bound indicator.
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
                // title's width; it is 3dp tall with 3dp rounded ends.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 20));
                indicator.setRoundRadius(UIUtil.dip2px(context, 3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                //指示器颜色
                indicator.setColors(Color.parseColor("#ffc000"));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Keeps the tab highlight and underline in step with pager swipes and selections.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Set in the constructor from the context cast.
     */
    public FragmentActivity activity;

    /**
     * EventBus calls this by its onEvent name for each PlayStateChangeEvent posted while this view
     * is registered: from attach or initialize until it is detached from the window.
     */
    public void onEvent(PlayStateChangeEvent event) {
        updatePlayerStateBtn();
    }

    private void updatePlayerStateBtn() {
        // Does nothing until findViews has run and the icon already shows a drawable, so calls
        // made before the layout is inflated are harmless.
        if (playStateImg != null && playStateImg.getDrawable() != null) {
            playStateImg.setImageResource(R.drawable.playing_anim);
            // playing_anim must be an animation-list, or this cast throws ClassCastException.
            AnimationDrawable playStateAnim = (AnimationDrawable) playStateImg.getDrawable();
            // Voice-sign and UGC playback never show the icon. Any other playback shows it and
            // starts the frame animation unless it is already running.
            if (PlayerManager.getInstance().isPlaying() && (PlayerManager.getInstance().getPlayType() != PlayerManager.PLAY_TYPE_VOICE_SIGN &&
                    PlayerManager.getInstance().getPlayType() != PlayerManager.PLAY_TYPE_UGC)) {
                playStateImg.setVisibility(VISIBLE);
                if (!playStateAnim.isRunning()) {
                    playStateAnim.start();
                }
            } else {
                if ((PlayerManager.getInstance().getPlayType() == PlayerManager.PLAY_TYPE_VOICE_SIGN ||
                        PlayerManager.getInstance().getPlayType() == PlayerManager.PLAY_TYPE_UGC)) {
                    // When nothing is playing, voice-sign and UGC modes hide the icon but keep its
                    // space. Other modes show it only if a current ring exists, and otherwise
                    // leave its visibility unchanged.
                    playStateImg.setVisibility(INVISIBLE);
                } else {
                    if (PlayerManager.getInstance().getCurrentRing() != null) {
                        if (playStateImg.getVisibility() != VISIBLE)
                            playStateImg.setVisibility(VISIBLE);
                    }
                }
                playStateImg.setImageResource(R.drawable.playing_anim);
                ((AnimationDrawable) playStateImg.getDrawable()).stop();
                // Stops the animation and rewinds it to frame 0, so a paused player shows a still
                // first frame.
                playStateAnim.selectDrawable(0);
            }
        }
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // An external refresh also resyncs the play-state icon, in case an event was missed.
        updatePlayerStateBtn();
    }

}
