/*
 * Builds a profile page with a collapsing header, a three-page pager and a share bar. The pages
 * are a fixed content list, the user's works, and the list of resType 84 items. initialize wires
 * views, data, a message handler and listeners in a set order, then registers for account changes
 * and EventBus events; onDestroy removes those registrations. Upload progress arrives as
 * UgcUploadStateChangeEvent and is applied to the head of the matching list. It is held back
 * through hasUploadEvent while that list is loading, then replayed from the helpers'
 * loadingDataFinish. List redraws go through mHandler as message codes 1, 3 and 4.
 */
package com.fenberen.ishang.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.element.Ugc;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.newcmd.CmdGetUserPage;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.MainBaseView;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.discovery.itemdata.ItemRingEntryData;
import com.fenberen.ishang.event.FocusChangeEvent;
import com.fenberen.ishang.event.UgcDeleteEvent;
import com.fenberen.ishang.event.UgcUploadStateChangeEvent;
import com.fenberen.ishang.expression.ItemExpressionData;
import com.fenberen.ishang.home.itemdata.ItemUgcSmallData;
import com.fenberen.ishang.log.I;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.share.ShareManager;
import com.fenberen.ishang.share.ShareModel;
import com.fenberen.ishang.shine.adapter.recyclerview.RecyclerViewAdapter;
import com.fenberen.ishang.shine.behavior.AppBarLayoutOverScrollViewBehavior;
import com.fenberen.ishang.shine.fragment.ItemFragmentBase;
import com.fenberen.ishang.shine.fragment.MyFragmentPagerAdapter;
import com.fenberen.ishang.shine.fragment.TabEntity;
import com.fenberen.ishang.shine.fragment.UgcFragment;
import com.fenberen.ishang.shine.tool.ExpressionListHelper;
import com.fenberen.ishang.shine.tool.UITools;
import com.fenberen.ishang.shine.tool.UgcListHelper;
import com.fenberen.ishang.shine.widget.NoScrollViewPager;
import com.fenberen.ishang.ugc.utils.DownloadAndHandleTask;
import com.fenberen.ishang.userinfo.UserInfoActivity;
import com.fenberen.ishang.userinfo.itemdata.ItemUserPageTopInfoData;
import com.fenberen.ishang.userinfo.itemview.ItemUserPageTopInfo;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.ToastUtil;
import com.fenberen.ishang.view.LevelHeadView;
import com.jaeger.library.StatusBarUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A MainBaseView page that also handles clicks for its header and share buttons. It listens for
 * account changes, so switching users reloads the header and both lists.
 */
public class MyTab extends MainBaseView implements View.OnClickListener, UserInfoManager.OnUserInfoChangeListener {
    /**
     * Page positions shared by mViewPager and mTablayout; getFragments adds the pages in this same
     * order, so the values must stay 0, 1 and 2.
     */
    public static final int INDEX_MINE = 0;
    public static final int INDEX_UGC = 1;
    public static final int INDEX_INFO = 2;

    /**
     * Milliseconds that the profile hint (layout_info) stays visible before the timer in
     * userInfoNeedComplete hides it.
     */
    private static final int INFO_TIME = 6000;
    /**
     * Milliseconds that the share bar stays visible after updateShareUgc shows it.
     */
    private static final int SHARE_TIME = 10000;
    public static final int UPLOAD_DELAYED_TIME = 200;

    private ImageView btn_setting;
    private ImageView btn_edit;
    private ImageView btn_weixin_share;
    private ImageView btn_qq_share;
    private ImageView btn_sina_share;
    private LevelHeadView user_head_img;
    private ItemUserPageTopInfo itemUserPageTopInfo;
    private Toolbar mToolBar;
    /**
     * Page the user is on. onTabSelect changes it only after its checks pass, and updateIndex,
     * change and the tab and pager reset paths all read it.
     */
    public int currentIndex = INDEX_MINE;
    private View layout_info;
    private View btnCloseHint;
    private CommonTabLayout mTablayout;
    private NoScrollViewPager mViewPager;
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<CustomTabEntity>();
    private UserInfo userInfo;
    private List<Fragment> fragments;
    private LinearLayout progressLayout;
    private View shareLay;
    private LinearLayout user_head_container;
    private ImageView progressAnim;
    private CollapsingToolbarLayout toolbarLayout;
    private ItemFragmentBase itemFragment1;
    private UgcFragment itemFragment2;
    private UgcFragment itemFragment3;
    private SimpleDraweeView bg_img;

    private TextView title_uc_title;
    private ViewGroup titleCenterLayout;
    private ViewGroup titleContainer;
    private AppBarLayout mAppBarLayout;
    private List<ListData> mineData;
    private RecyclerViewAdapter mAdapterMine;
    private DownloadAndHandleTask mBgmLoadTask;
    private Handler mHandler;

    private UgcListHelper ugcListHelper;
    private ExpressionListHelper userExpressionListHelper;
    /**
     * Most recent upload event. uploadBackFun reads this field rather than a parameter, so a
     * deferred replay applies whichever event arrived last while a list was loading.
     */
    private UgcUploadStateChangeEvent ugcUploadStateChangeEvent;
    /**
     * Set when an upload event arrives while its target list is loading; doUploadEvent clears it
     * after replaying the event.
     */
    private boolean hasUploadEvent = false;

    /**
     * Item that the share bar buttons act on. updateShareUgc sets it after a successful upload
     * that had no preset share target.
     */
    private Ugc shareUgc;

    /**
     * Static so other screens can check it through isUploadingState. uploadBackFun sets it on a
     * start event and clears it on a success or error event.
     */
    public static boolean isUploading = false;

    /**
     * Returns the upload flag and also shows a toast when it is set, so callers can use the result
     * directly as a guard before starting another upload.
     */
    public static boolean isUploadingState() {
        if (isUploading) {
            ToastUtil.showToast("您还有文件正在上传，请稍后再试！");
        }
        return isUploading;
    }

    /**
     * Pair that groupChange uses to apply the partly-collapsed styling only once per transition,
     * not on every offset callback. States 1 and 2 leave the two values different, so the next
     * state-0 call acts once and then makes them equal.
     */
    private boolean isStatusBarLightMode = false;
    private boolean isStatusBarLightModeBuf = false;

    /**
     * Keeps the context as a FragmentActivity, which the share and download calls need, and resets
     * the static upload flag. Both list helpers override loadingDataFinish to call doUploadEvent,
     * so an upload event held back during a load is applied when a load ends.
     */
    public MyTab(Context context) {
        super(context);
        I.log("MyTab create.");
        activity = (FragmentActivity) context;
        isUploading = false;
        ugcListHelper = new UgcListHelper((FragmentActivity) context, 0) {
            @Override
            public void loadingDataFinish() {
                doUploadEvent();
            }
        };

        // The 84 given here is the same resType that sends upload events and share clicks to this
        // helper's list instead of the works list.
        userExpressionListHelper = new ExpressionListHelper((FragmentActivity) context, 84) {
            @Override
            public void loadingDataFinish() {
                doUploadEvent();
            }
        };
    }


    /**
     * Order matters here. findViews must run before any view is touched, and updateTopInfo sets
     * userInfo before userInfoNeedComplete reads it. initHandler must come before the first
     * sendEmptyMessage. The first page's adapter can be attached only after initTab has created
     * itemFragment1 through getFragments.
     */
    @Override
    protected void initialize() {
        setContentView(R.layout.tab_my_main);
        findViews();
        initMineData();
        updateTopInfo();
        userInfoNeedComplete();
        updateIndex();
        initHandler();
        initListener();
        initTab();
        initStatus();
        // Message 1 runs getTopInfo, which reloads the header data from the network.
        mHandler.sendEmptyMessage(1);

        // Account changes arrive in change, and EventBus events arrive in the onEvent methods
        // below; onDestroy undoes both registrations.
        UserInfoManager.getInstance().setOnUserInfoChangeListener(this);
        EventBus.getDefault().register(this);

        mAdapterMine = new RecyclerViewAdapter(getContext(), mineData);
        itemFragment1.setRecyclerAdapter(mAdapterMine);
    }

    /**
     * 初始化我的页面的数据
     */
    private void initMineData() {
        // The first page shows two fixed rows, an entry row and a content row. They are appended
        // on every run, and the only caller is initialize.
        if (mineData == null)
            mineData = new ArrayList<>();
        mineData.add(new ItemRingEntryData());
        mineData.add(new ItemTabMineContentData());
    }

    private void initHandler() {
        // Message codes: 1 reloads header data through getTopInfo, 3 redraws the works list and 4
        // redraws the resType 84 list. Callers change list data first and then post the code, so
        // the redraw runs later on this handler's looper.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // 刷新顶部用户信息
                        getTopInfo();
                        break;
                    case 3:
                        // 刷新作品列表
                        if (ugcListHelper != null)
                            ugcListHelper.notifyDataSetChanged();
                        break;
                    case 4:
                        // 刷新表情列表
                        if (userExpressionListHelper != null) {
                            I.log("MyTab mHandler userExpressionListHelper.notifyDataSetChanged()");
                            userExpressionListHelper.notifyDataSetChanged();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Moves the pager to currentIndex and records an analytics event for that page. For pages 1
     * and 2 it also asks the matching helper to load its list. It runs after each accepted page
     * change and after a delete event.
     */
    public void updateIndex() {
        I.log("MyTab updateIndex() currentIndex = " + currentIndex);
        mViewPager.setCurrentItem(currentIndex);
        if (currentIndex == INDEX_MINE) {
            CountlyHelper.recordEvent(getContext(), "activity_my_tab", "我的");
        } else if (currentIndex == INDEX_UGC) {
            {
                ugcListHelper.getListData();
                CountlyHelper.recordEvent(getContext(), "activity_my_tab", "作品");
            }
        } else if (currentIndex == INDEX_INFO) {
            CountlyHelper.recordEvent(getContext(), "activity_my_tab", "资料");
            userExpressionListHelper.getListData();
        }
    }

    /**
     * Reads the cached account from UserInfoManager and passes it to both list helpers, even when
     * it is null. The header and toolbar are filled only when an account exists, with both counts
     * at zero until getTopInfo supplies concernCount and fansCount.
     */
    private void updateTopInfo() {
        userInfo = UserInfoManager.getInstance().getUserInfo();
        ugcListHelper.setUserInfo(userInfo);
        userExpressionListHelper.setUserInfo(userInfo);
        if (userInfo != null) {
            ItemUserPageTopInfoData topData = new ItemUserPageTopInfoData(userInfo, 0, 0);
            itemUserPageTopInfo.setData(topData);
            updateToolbar(topData);
        }
        itemUserPageTopInfo.setIsShowInMineTab(true);
    }

    /**
     * Most header views are found inside itemUserPageTopInfo. The toolbar, tabs, pager, share bar
     * and progress overlay are found on this view itself.
     */
    private void findViews() {
        toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbarLayout);
        itemUserPageTopInfo = (ItemUserPageTopInfo) findViewById(R.id.itemUserPageTopInfo);
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        titleContainer = (ViewGroup) findViewById(R.id.title_layout);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        titleCenterLayout = (ViewGroup) findViewById(R.id.title_center_layout);
        mTablayout = (CommonTabLayout) findViewById(R.id.uc_tablayout);
        mViewPager = (NoScrollViewPager) findViewById(R.id.uc_viewpager);

        user_head_container = (LinearLayout) findViewById(R.id.user_head_container);
        user_head_img = (LevelHeadView) itemUserPageTopInfo.findViewById(R.id.user_head_img);
        user_head_img.setOnClickListener(this);
        bg_img = (SimpleDraweeView) itemUserPageTopInfo.findViewById(R.id.bg_img);
        btn_setting = (ImageView) itemUserPageTopInfo.findViewById(R.id.btn_setting);
        btn_edit = (ImageView) itemUserPageTopInfo.findViewById(R.id.btn_edit);
        title_uc_title = (TextView) findViewById(R.id.title_uc_title);
        layout_info = itemUserPageTopInfo.findViewById(R.id.layout_info);
        layout_info.setOnClickListener(this);
        btnCloseHint = itemUserPageTopInfo.findViewById(R.id.btn_close_hint);
        btnCloseHint.setOnClickListener(this);
        btn_weixin_share = (ImageView) findViewById(R.id.btn_weixin_share);
        btn_qq_share = (ImageView) findViewById(R.id.btn_qq_share);
        btn_sina_share = (ImageView) findViewById(R.id.btn_sina_share);
        shareLay = findViewById(R.id.share_lay);
        // Setting even a null listener makes the share bar clickable, so taps on its background
        // are consumed instead of reaching the header underneath.
        shareLay.setOnClickListener(null);
        btn_weixin_share.setOnClickListener(this);
        btn_qq_share.setOnClickListener(this);
        btn_sina_share.setOnClickListener(this);
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        progressAnim = (ImageView) findViewById(R.id.progressing_anim);
    }


    private void initTab() {
        // getFragments also stores the three pages in fields and gives each UgcFragment its list
        // helper.
        fragments = getFragments();
        // getNames runs here as an argument and appends one TabEntity per title to mTabEntities,
        // which must happen before setTabData on the next line.
        MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(((MainActivity) getContext()).getSupportFragmentManager(), fragments, getNames());
        mTablayout.setTabData(mTabEntities);
        mViewPager.setAdapter(myFragmentPagerAdapter);
    }

    private void initListener() {
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fraction of the header that is collapsed. verticalOffset runs from 0 down to
                // minus the total scroll range, so an offset of -150 with a range of 300 gives 0.5
                // and state 0. Offsets of 0 and -300 map to states 1 and 2.
                float percent = Float.valueOf(Math.abs(verticalOffset)) / Float.valueOf(appBarLayout.getTotalScrollRange());
                I.log("StatusBarUtil alpha=" + percent);
                if (titleCenterLayout != null) {
                    if (percent == 0f)
                        groupChange(1f, 1);
                    else if (percent == 1f)
                        groupChange(1f, 2);
                    else
                        groupChange(percent, 0);
                }
            }
        });

        // The app bar's layout must declare an AppBarLayoutOverScrollViewBehavior for this cast to
        // hold; its progress callback is registered with an empty body.
        AppBarLayoutOverScrollViewBehavior myAppBarLayoutBehavoir = (AppBarLayoutOverScrollViewBehavior) ((CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams()).getBehavior();
        myAppBarLayoutBehavoir.setOnProgressChangeListener(new AppBarLayoutOverScrollViewBehavior.onProgressChangeListener() {
            @Override
            public void onProgressChange(float progress, boolean isRelease) {

            }
        });

        // A tap is accepted only when onTabSelect approves it. Otherwise the indicator is moved
        // back to currentIndex.
        mTablayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                if (MyTab.this.onTabSelect(position))
                    mTablayout.setCurrentTab(position);
                else
                    mTablayout.setCurrentTab(currentIndex);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // Swipes go through the same check. A refused page makes the pager animate back to
        // currentIndex instead of resetting the tab indicator.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (onTabSelect(position))
                    mTablayout.setCurrentTab(position);
                else
                    mViewPager.setCurrentItem(currentIndex, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Returns whether the page may be shown, and updates currentIndex only on a real change. Page
     * 0 and any unknown position are allowed. Example: on page 0 while offline, a tap on page 2
     * shows a toast and returns false, so currentIndex stays 0.
     */
    public boolean onTabSelect(int position) {
        boolean ret = false;
        switch (position) {
            case INDEX_MINE:
                if (currentIndex != INDEX_MINE) {
                    currentIndex = INDEX_MINE;
                    updateIndex();
                }
                ret = true;
                break;
            case INDEX_UGC:
            case INDEX_INFO:
                // Network is checked before login, so a logged-out user who is offline sees only
                // the toast and no login dialog.
                if (!NetConfig.isNetworkConnectivity(context)) {
                    ToastUtil.showLongToast("请检查网络是否打开");
                    ret = false;
                    break;
                }
                if (UserInfoManager.getInstance().isLogin()) {
                    if (currentIndex != position) {
                        currentIndex = position;
                        updateIndex();
                    }
                    ret = true;
                } else {
                    // When not logged in, the tab is reset and the login dialog opened, and false
                    // sends the caller back to currentIndex.
                    mTablayout.setCurrentTab(currentIndex);
                    ActivityFuncManager.runToLoginDialog(context);
                    ret = false;
                }
                break;
            default:
                ret = true;
                break;
        }
        return ret;
    }

    /**
     * On KitKat and newer the header is drawn under a transparent status bar. The title bar and
     * toolbar are pushed down by the status bar height, read through getStatusBarHeight.
     */
    private void initStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtil.setTransparentForImageView((MainActivity) getContext(), null);
            int statusBarHeight = getStatusBarHeight((MainActivity) getContext());
            CollapsingToolbarLayout.LayoutParams lp1 = (CollapsingToolbarLayout.LayoutParams) titleContainer.getLayoutParams();
            lp1.topMargin = statusBarHeight;
            titleContainer.setLayoutParams(lp1);
            CollapsingToolbarLayout.LayoutParams lp2 = (CollapsingToolbarLayout.LayoutParams) mToolBar.getLayoutParams();
            lp2.topMargin = statusBarHeight;
            mToolBar.setLayoutParams(lp2);
            RelativeLayout info_photo = (RelativeLayout) itemUserPageTopInfo.findViewById(R.id.info_photo);
            RelativeLayout.LayoutParams lpInfo_photo = (RelativeLayout.LayoutParams) info_photo.getLayoutParams();
            // The photo area, the top layout and the avatar's top margin each shrink by the same
            // status bar height that the toolbars were pushed down.
            lpInfo_photo.height -= statusBarHeight;
            info_photo.setLayoutParams(lpInfo_photo);

            RelativeLayout layout_user_page_top = (RelativeLayout) itemUserPageTopInfo.findViewById(R.id.layout_user_page_top);
            RelativeLayout.LayoutParams lp_layout_user_page_top = (RelativeLayout.LayoutParams) layout_user_page_top.getLayoutParams();
            lp_layout_user_page_top.height -= statusBarHeight;
            layout_user_page_top.setLayoutParams(lp_layout_user_page_top);

            RelativeLayout.LayoutParams lp_user_head_img = (RelativeLayout.LayoutParams) user_head_img.getLayoutParams();
            lp_user_head_img.topMargin -= statusBarHeight;
            user_head_img.setLayoutParams(lp_user_head_img);

            RelativeLayout.LayoutParams tipInfoLayoutParams = (RelativeLayout.LayoutParams) layout_info.getLayoutParams();
            tipInfoLayoutParams.topMargin = statusBarHeight;

            LinearLayout.LayoutParams shareLayLP = (LinearLayout.LayoutParams) shareLay.getLayoutParams();
            shareLayLP.topMargin = statusBarHeight;
        }
    }

    /**
     * State 1 is the fully expanded header, with the photo and the setting and edit buttons shown
     * and the dark status bar helper applied. State 2 is the fully collapsed header, with a white
     * toolbar, the title visible and the light helper applied. State 0 is anything in between.
     */
    public void groupChange(float alpha, int state) {
        switch (state) {
            case 0: {
                if (isStatusBarLightModeBuf != isStatusBarLightMode) {
                    mToolBar.setBackgroundColor(Color.parseColor("#00000000"));
                    titleContainer.setBackgroundColor(Color.parseColor("#00000000"));
                    if (!isStatusBarLightMode)
                        isStatusBarLightMode = true;
                    isStatusBarLightModeBuf = isStatusBarLightMode;
                    bg_img.setVisibility(View.VISIBLE);
                    btn_setting.setVisibility(View.VISIBLE);
                    btn_edit.setVisibility(View.VISIBLE);
                    titleContainer.setVisibility(View.GONE);
                    mToolBar.setVisibility(View.GONE);
                    // Sets the pager's no-scroll flag while the header is between states; states 1
                    // and 2 clear it again.
                    mViewPager.setNoScroll(true);
                }
                break;
            }
            case 1: {
                mViewPager.setNoScroll(false);
                // Re-applies the transparent status bar over the image header with alpha 0, as
                // initStatus set up.
                StatusBarUtil.setTranslucentForImageView((MainActivity) getContext(), 0, null);
                isStatusBarLightModeBuf = true;
                isStatusBarLightMode = false;
                mToolBar.setBackgroundColor(Color.parseColor("#00000000"));
                titleContainer.setBackgroundColor(Color.parseColor("#00000000"));
                titleContainer.setVisibility(View.GONE);
                mToolBar.setVisibility(View.GONE);
                bg_img.setVisibility(View.VISIBLE);
                btn_setting.setVisibility(View.VISIBLE);
                btn_edit.setVisibility(View.VISIBLE);
                com.fenberen.ishang.util.StatusBarUtil.StatusBarDarkMode((MainActivity) getContext());
                break;
            }

            case 2: {
                mViewPager.setNoScroll(false);
                isStatusBarLightModeBuf = false;
                isStatusBarLightMode = true;
                bg_img.setVisibility(View.GONE);
                btn_setting.setVisibility(View.GONE);
                btn_edit.setVisibility(View.GONE);
                mToolBar.setBackgroundColor(Color.parseColor("#ffffffff"));
                titleContainer.setBackgroundColor(Color.parseColor("#ffffffff"));
                toolbarLayout.setBackgroundColor(Color.parseColor("#ffffffff"));
                mToolBar.setAlpha(1);
                titleContainer.setVisibility(View.VISIBLE);
                mToolBar.setVisibility(View.VISIBLE);
                com.fenberen.ishang.util.StatusBarUtil.StatusBarLightMode((MainActivity) getContext());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On Lollipop and newer the status bar itself is painted white to match the
                    // collapsed toolbar.
                    StatusBarUtil.setColor((MainActivity) getContext(), Color.parseColor("#ffffff"), 0);
                }
                break;
            }
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name in the android package and
     * returns its size in pixels.
     */
    private int getStatusBarHeight(Context context) {
        int resourceId = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * Returns the three page titles and, as a side effect, appends a TabEntity for each one to
     * mTabEntities. Each further call would append three more entries.
     */
    public String[] getNames() {
        String[] mNames = {"我的", "作品", "表情"};
        for (String str : mNames) {
            mTabEntities.add(new TabEntity(String.valueOf(new Random().nextInt(200)), str));
        }
        return mNames;
    }

    /**
     * Builds the pages in the order of the INDEX_ constants and keeps references in fields. The
     * two grid pages use the same UgcFragment setup and differ only in the list helper they are
     * given.
     */
    public List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();

        itemFragment1 = new ItemFragmentBase();
        fragments.add(itemFragment1);

        itemFragment2 = new UgcFragment();
        itemFragment2.setSpanCount(2);
        itemFragment2.setUseDecoration(true);
        itemFragment2.ugcListHelper = ugcListHelper;
        fragments.add(itemFragment2);
        itemFragment3 = new UgcFragment();
        itemFragment3.setSpanCount(2);
        itemFragment3.setUseDecoration(true);
        itemFragment3.ugcListHelper = userExpressionListHelper;
        fragments.add(itemFragment3);
        return fragments;
    }


    /**
     * Treats null, the empty string and the literal text null as missing, so a field holding the
     * text null counts as unset.
     */
    private boolean isEmptyString(String str) {
        return str == null || str.equals("") || str.equals("null");
    }

    /**
     * 检查用户信息是否为空
     *
     * @return 是否需要完善用户信息
     */
    private boolean userInfoNeedComplete() {
        // When not logged in, it returns true without touching the hint. When logged in, any
        // missing field, or a sex value equal to the unknown marker, shows the hint. If reading
        // the fields throws, for example when userInfo is null, needComplete stays false and the
        // hint is hidden.
        boolean needComplete = true;
        if (UserInfoManager.getInstance().isLogin()) {
            needComplete = false;
            try {
                if (isEmptyString(userInfo.nickName) ||
                        isEmptyString(userInfo.birthday) ||
                        isEmptyString(userInfo.headImage) ||
                        isEmptyString(userInfo.constellation) ||
                        isEmptyString(userInfo.sex) ||
                        userInfo.sex.equals("未知") ||
                        isEmptyString(userInfo.voiceSignature))
                    needComplete = true;
                else
                    needComplete = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (needComplete) {
                layout_info.setVisibility(View.VISIBLE);
                // The hint is hidden after INFO_TIME (6000 ms) even if the user never taps it.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        layout_info.setVisibility(View.GONE);
                    }
                }, INFO_TIME);
            } else
                layout_info.setVisibility(View.GONE);
        }
        return needComplete;
    }

    @Override
    public void onClick(View v) {
        // type stays -1 for the avatar, hint and close clicks, so only the three share buttons
        // reach the share branch below. Each share button sets a numeric code (3, 1 or 5) for the
        // download path and a ShareTo target for the direct share path.
        int type = -1;
        ShareModel.ShareTo sTo = null;
        switch (v.getId()) {
            // Tapping the avatar or the hint both dismiss the hint and open UserInfoActivity.
            case R.id.user_head_img:
            case R.id.layout_info:
                layout_info.setVisibility(View.GONE);
                AppUtils.onUMengEvent(getContext(), "activity_my_edit", "我的-点击右上角编辑");
                CountlyHelper.recordEvent(getContext(), "activity_my_edit", "我的-点击右上角编辑");
                Intent intent = new Intent(getContext(), UserInfoActivity.class);
                getContext().startActivity(intent);
                break;
            case R.id.btn_close_hint:
                layout_info.setVisibility(View.GONE);
                break;
            case R.id.btn_weixin_share:
                type = 3;
                sTo = ShareModel.ShareTo.Weixin;
                break;
            case R.id.btn_qq_share:
                type = 1;
                sTo = ShareModel.ShareTo.QQ;
                break;
            case R.id.btn_sina_share:
                type = 5;
                sTo = ShareModel.ShareTo.Weibo;
                break;
        }
        // The share bar is closed first, whichever path the share then takes.
        if (type > 0) {
            hiddenShare();
            // Expressions are downloaded through UITools with the progress overlay. Other works
            // are shared from the work the share bar offers.
            if (shareUgc.resType == 84) {
                mBgmLoadTask = UITools.getInstance().downloadExpression(activity, shareUgc,
                        type, mBgmLoadTask, downloadExpressionCallbackListener);
            } else
                doShareUgc(shareUgc, sTo);
        }
    }

    /**
     * Routes the start and end callbacks of UITools downloads to this view's progress overlay.
     * Every downloadExpression call in this class passes this listener.
     */
    UITools.OnDownloadExpressionCallbackListener downloadExpressionCallbackListener = new UITools.OnDownloadExpressionCallbackListener() {
        @Override
        public void showComposeProgress() {
            MyTab.this.showComposeProgress();
        }

        @Override
        public void hideComposeProgress() {
            MyTab.this.hideComposeProgress();
        }
    };

    /**
     * Shows the overlay and makes it clickable through the null listener, so it swallows taps
     * while the download runs. The cast requires the ImageView's drawable to be an
     * AnimationDrawable.
     */
    private void showComposeProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        progressLayout.setOnClickListener(null);
        if (progressAnim != null) {
            AnimationDrawable animationDrawable = (AnimationDrawable) progressAnim.getDrawable();
            animationDrawable.start();
        }
    }

    private void hideComposeProgress() {
        progressLayout.setVisibility(View.GONE);
        if (progressAnim != null) {
            ((AnimationDrawable) progressAnim.getDrawable()).stop();
        }
    }

    /**
     * Runs when the account changes. It refreshes the header and the hint, empties both lists and
     * posts redraws at once, and calls getListData(true) only for the page now shown. The other
     * list stays empty until updateIndex loads it, and header data is fetched again after 500 ms.
     */
    @Override
    public void change(UserInfo userInfo) {
        updateTopInfo();
        userInfoNeedComplete();
        ugcListHelper.getDatas().clear();
        mHandler.sendEmptyMessage(3);
        if (currentIndex == INDEX_UGC)
            ugcListHelper.getListData(true);
        userExpressionListHelper.getDatas().clear();
        mHandler.sendEmptyMessage(4);
        if (currentIndex == INDEX_INFO)
            userExpressionListHelper.getListData(true);
        mHandler.sendEmptyMessageDelayed(1, 500);
    }

    /**
     * Undoes the two registrations made in initialize, the user-info listener and the EventBus
     * subscription.
     */
    public void onDestroy() {
        UserInfoManager.getInstance().removeUserInfoChangeListener(this);
        EventBus.getDefault().unregister(this);
    }


    /**
     * Shows the nickname in the collapsed title bar. Without a nickname the title reads 未登录 when
     * logged out and stays blank when logged in.
     */
    private void updateNickName(ItemUserPageTopInfoData data) {
        TextView userName = title_uc_title;
        if (data.userInfo != null && !TextUtils.isEmpty(data.userInfo.nickName)) {
            userName.setText(data.userInfo.nickName);
        } else {
            String nickName = "";
            if (!UserInfoManager.getInstance().isLogin()) {
                nickName = "未登录";
            }
            userName.setText(nickName);
        }
    }

    /**
     * Expects data.userInfo to be non-null, which holds because updateTopInfo calls this only when
     * an account exists. An empty head image falls back to a bundled resource URI built from the
     * package name.
     */
    private void updateToolbar(ItemUserPageTopInfoData data) {
        updateNickName(data);
        if (!TextUtils.isEmpty(data.userInfo.headImage)) {
            user_head_img.setHeadImage(data.userInfo.headImage);
        } else {
            user_head_img.setHeadImage(Uri.parse("res://" + getContext().getApplicationContext().getPackageName() + "/2130839065"));
        }
    }

    /**
     * Skips the request when there is no account or no newMemeberId. On success the header is
     * rebuilt from the response's user record and its two counts, replacing the zeros set by
     * updateTopInfo. Errors go to QuietHandler's own handling.
     */
    private void getTopInfo() {
        if (null != userInfo && !TextUtils.isEmpty(userInfo.newMemeberId)) {
            final CmdGetUserPage cmdGetUserPage = new CmdGetUserPage();
            cmdGetUserPage.request.userNewMemberId = userInfo.newMemeberId;
            NetworkManager.getInstance().connector(getContext(), cmdGetUserPage, new QuietHandler(getContext()) {
                @Override
                protected void networkEnd(Object returnObj) {
                    I.log("MyTab getTopInfo networkEnd");
                    CmdGetUserPage cmd = (CmdGetUserPage) returnObj;
                    ItemUserPageTopInfoData topData = new ItemUserPageTopInfoData(cmd.response.result, cmd.response.concernCount, cmd.response.fansCount);
                    itemUserPageTopInfo.setData(topData);
                }

                @Override
                protected void networkError(Object returnObj, String errorCode, String errorInfo) {
                    super.networkError(returnObj, errorCode, errorInfo);
                }
            });
        }
    }

    /**
     * Activity passed to UITools.downloadExpression; the constructor sets it from the context.
     */
    private FragmentActivity activity;

    /**
     * Stores the event, then applies it through uploadBackFun. If the matching list is loading,
     * hasUploadEvent holds the event back until a helper's loadingDataFinish calls doUploadEvent.
     * The matching list is the works list, or the resType 84 list.
     */
    public void onEvent(UgcUploadStateChangeEvent ugcUploadStateChangeEvent) {
        I.log("MyTab onEvent UgcUploadStateChangeEvent");
        I.log("MyTab ugcUploadStateChangeEvent.ugc.resType = " + ugcUploadStateChangeEvent.ugc.resType);
        this.ugcUploadStateChangeEvent = ugcUploadStateChangeEvent;
        if (ugcUploadStateChangeEvent.ugc.resType != 84) {
            if (ugcListHelper.isLoadingData) {
                I.log("MyTab hasUploadEvent = true");
                hasUploadEvent = true;
                return;
            }
        } else {
            I.log("MyTab hasUploadEvent = true 1");
            if (userExpressionListHelper.isLoadingData) {
                hasUploadEvent = true;
                return;
            }
        }
        uploadBackFun();
    }

    /**
     * Both helpers call this when a load ends. It replays the held event once and clears the flag,
     * so the end of either list's load replays an event meant for the other list.
     */
    private void doUploadEvent() {
        I.log("MyTab doUploadEvent");
        if (hasUploadEvent) {
            uploadBackFun();
            hasUploadEvent = false;
        }
    }

    /**
     * Applies the stored event to the head of the matching list. State 0 inserts the event's item
     * at index 0, state 1 replaces index 0 with the uploaded item, and state -1 removes index 0
     * only if it is the failed item. For example, a start event followed by a success leaves one
     * new item at the top, not two.
     */
    private void uploadBackFun() {
        I.log("MyTab uploadBackFun");
        if (ugcUploadStateChangeEvent.ugc.resType != 84) {
            List<ListData> ugcDatas = ugcListHelper.getDatas();
            if (ugcUploadStateChangeEvent.state == 0) {
                isUploading = true;
                // Hides the empty-list tip before the first item goes into an empty list.
                if (ugcListHelper.getDatas().size() == 0)
                    ugcListHelper.hiddenEmptyTip();
                ItemUgcSmallData data = new ItemUgcSmallData(ugcUploadStateChangeEvent.ugc);
                ugcDatas.add(0, data);
            } else if (ugcUploadStateChangeEvent.state == 1) {
                // Relies on index 0 still holding the item that the start event inserted.
                ugcDatas.remove(0);
                ItemUgcSmallData data = new ItemUgcSmallData(ugcUploadStateChangeEvent.ugc);
                ugcDatas.add(0, data);
                if (ugcUploadStateChangeEvent.shareTo != null) {
                    // The 500 ms delay means the message-3 redraw queued below runs before the
                    // share starts; without a preset target, the item is offered on the share bar
                    // instead.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doShareUgc(ugcUploadStateChangeEvent.ugc, ugcUploadStateChangeEvent.shareTo);
                        }
                    }, 500);
                } else
                    updateShareUgc(ugcUploadStateChangeEvent.ugc);
                isUploading = false;
            } else if (ugcUploadStateChangeEvent.state == -1) {
                // On the works list, the head is removed only when it is an ItemUgcSmallData whose
                // resId matches the failed upload, so an unrelated first item is kept.
                if (ugcDatas.size() > 0 && ugcDatas.get(0) instanceof ItemUgcSmallData
                        && ((ItemUgcSmallData) ugcDatas.get(0)).ugc.resId == ugcUploadStateChangeEvent.ugc.resId) {
                    ugcDatas.remove(0);
                }
                isUploading = false;
            }
            // Works-list changes always post a redraw, even for an error event that removed
            // nothing.
            mHandler.sendEmptyMessage(3);
        }
        if (ugcUploadStateChangeEvent.ugc.resType == 84) {
            I.log("MyTab uploadBackFun 84");
            List<ListData> expList = userExpressionListHelper.getDatas();
            boolean isUpdate = false;
            if (ugcUploadStateChangeEvent.state == 0) {
                I.log("MyTab 84 UgcUploadStateChangeEvent.STATE_START");
                ItemExpressionData itemExpressionData = new ItemExpressionData(ugcUploadStateChangeEvent.ugc);
                if (expList.size() == 0)
                    userExpressionListHelper.hiddenEmptyTip();
                expList.add(0, itemExpressionData);
                isUpdate = true;
                isUploading = true;
                I.log("MyTab 84 UgcUploadStateChangeEvent.STATE_START add data");
            } else if (ugcUploadStateChangeEvent.state == 1) {
                I.log("MyTab 84 UgcUploadStateChangeEvent.STATE_SUCCEED");
                ItemExpressionData itemExpressionData = new ItemExpressionData(ugcUploadStateChangeEvent.ugc);
                expList.remove(0);
                expList.add(0, itemExpressionData);
                isUpdate = true;
                if (ugcUploadStateChangeEvent.shareTo != null) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Two targets go through the download path with the same numeric codes
                            // that onClick uses (1 and 3); any other target is shared directly
                            // through doShareUgc.
                            if (ugcUploadStateChangeEvent.shareTo == ShareModel.ShareTo.QQ || ugcUploadStateChangeEvent.shareTo == ShareModel.ShareTo.Weixin) {
                                int type;
                                if (ugcUploadStateChangeEvent.shareTo == ShareModel.ShareTo.QQ)
                                    type = 1;
                                else
                                    type = 3;
                                mBgmLoadTask = UITools.getInstance().downloadExpression(activity, ugcUploadStateChangeEvent.ugc,
                                        type, mBgmLoadTask, downloadExpressionCallbackListener);
                            } else
                                doShareUgc(ugcUploadStateChangeEvent.ugc, ugcUploadStateChangeEvent.shareTo);
                        }
                    }, 500);
                } else
                    updateShareUgc(ugcUploadStateChangeEvent.ugc);
                isUploading = false;
            } else if (ugcUploadStateChangeEvent.state == -1) {
                I.log("MyTab 84 UgcUploadStateChangeEvent.STATE_ERROR");
                // On this list, the head is removed only when its resId is negative. The cast
                // relies on every item in this list being an ItemExpressionData.
                if (expList.size() > 0 && ((ItemExpressionData) expList.get(0)).ugc.resId < 0) {
                    expList.remove(0);
                    isUpdate = true;
                }
                isUploading = false;
            }
            // Unlike the works branch, this branch redraws only when the list actually changed.
            if (isUpdate) {
                I.log("MyTab 84 UgcUploadStateChangeEvent notifyDataSetChanged0 len=" + expList.size());
                mHandler.sendEmptyMessage(4);
            }
        }
    }

    /**
     * Builds a catalog share model for the chosen target. For resType 84 items it fills an empty
     * title and summary, the summary including the current user's nickname.
     * ShareManager.getShareModel then completes the model and passes it to the callback, which
     * performs the share.
     */
    private void doShareUgc(Ugc ugc, ShareModel.ShareTo to) {
        ShareModel shareModel = new ShareModel();
        shareModel.shareType = ShareModel.ShareType.shareCatalog;
        shareModel.shareTo = to;
        if (ugc.resType == 84) {
            if (TextUtils.isEmpty(shareModel.title))
                shareModel.title = "表情分享";
            if (TextUtils.isEmpty(shareModel.summary))
                shareModel.summary = "快玩铃声用户_" + UserInfoManager.getInstance().getUserInfo().nickName + "制作";
        }
        ShareManager.getShareModel((FragmentActivity) context, ugc, shareModel, ShareModel.ShareType.shareCatalog, new ShareManager.OnShare() {
                    @Override
                    public void share(ShareModel shareModel) {
                        ShareManager.share((FragmentActivity) context, shareModel);
                    }
                }
        );
    }

    /**
     * Makes ugc the share bar's target and shows the bar for SHARE_TIME (10000 ms). The bar is
     * looked up by id on each call.
     */
    private void updateShareUgc(Ugc ugc) {
        shareUgc = ugc;
        final LinearLayout layout_user_info_share = (LinearLayout) findViewById(R.id.tag_ocreate_ll);
        layout_user_info_share.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                layout_user_info_share.setVisibility(View.GONE);
            }
        }, SHARE_TIME);
    }

    /**
     * Hides the share bar at once. Callers are onClick before sharing and the delete handler when
     * the deleted item was the share target.
     */
    private void hiddenShare() {
        final LinearLayout layout_user_info_share = (LinearLayout) findViewById(R.id.tag_ocreate_ll);
        layout_user_info_share.setVisibility(View.GONE);
    }

    /**
     * Removing any pending message 1 before posting a new one merges a burst of focus events into
     * a single header reload, 500 ms after the last event.
     */
    public void onEvent(FocusChangeEvent event) {
        I.log("MyTab onEvent FocusChangeEvent");
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 500);
    }

    /**
     * Passes the deletion to UITools.delUgcEvent together with both helpers and mHandler. The
     * share bar is hidden if it pointed at the deleted item, then updateIndex reloads the current
     * page.
     */
    public void onEvent(UgcDeleteEvent event) {
        I.log("MyTab onEvent UgcDeleteEvent");
        UITools.delUgcEvent(event, ugcListHelper, userExpressionListHelper, mHandler);
        if (shareUgc != null && event.resId == shareUgc.resId)
            hiddenShare();
        updateIndex();
    }

}
