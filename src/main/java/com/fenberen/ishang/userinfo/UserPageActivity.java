/*
 * Shows one member's profile page, using the member id passed in the launching intent. It fills a
 * collapsing header and drives three tabs: works, expressions and info. onCreate wires the views,
 * builds the fragments and calls getData. When that request returns, the profile is stored in
 * userinfo, handed to both list helpers, and the works list is loaded. Every tab change from the
 * tab bar or the pager goes through onTabSelect, which refuses a change when offline or before the
 * profile arrives; either control then snaps back to currentIndex. The focus button follows a
 * stored id list and is refreshed after focus callbacks and FocusChangeEvent, and a long rightward
 * swipe on the works tab closes the page.
 */
package com.fenberen.ishang.userinfo;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.telmerex.net.imusic.newcmd.CmdMemberReport;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.chat.utils.YWLoginHelper;
import com.fenberen.ishang.event.FocusChangeEvent;
import com.fenberen.ishang.event.UgcDeleteEvent;
import com.fenberen.ishang.log.I;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.shine.adapter.recyclerview.RecyclerViewAdapter;
import com.fenberen.ishang.shine.fragment.ItemFragmentBase;
import com.fenberen.ishang.shine.fragment.MyFragmentPagerAdapter;
import com.fenberen.ishang.shine.fragment.TabEntity;
import com.fenberen.ishang.shine.fragment.UgcFragment;
import com.fenberen.ishang.shine.tool.ExpressionListHelper;
import com.fenberen.ishang.shine.tool.UITools;
import com.fenberen.ishang.shine.tool.UgcListHelper;
import com.fenberen.ishang.shine.widget.NoScrollViewPager;
import com.fenberen.ishang.ugc.dialog.MoreDialog;
import com.fenberen.ishang.userinfo.itemdata.ItemUserPageTopInfoData;
import com.fenberen.ishang.userinfo.itemview.ItemTabCommonUserInfoData;
import com.fenberen.ishang.userinfo.itemview.ItemUserPageTopInfo;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.Log;
import com.fenberen.ishang.util.SPUtil;
import com.fenberen.ishang.util.StatusBarUtil;
import com.fenberen.ishang.util.ToastUtil;
import com.fenberen.ishang.view.LevelHeadView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class UserPageActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = UserPageActivity.class.getName();
    /**
     * Starts at INDEX_UGC because getData loads the works list itself. onTabSelect treats a
     * position equal to currentIndex as already loaded and skips fetching.
     */
    public int currentIndex = INDEX_UGC;
    public static final int INDEX_UGC = 0;
    public static final int INDEX_EXPRESSION = 1;
    public static final int INDEX_INFO = 2;
    private String newMemberId;
    private String formFlag;
    private View backBtn, title_right;
    private TextView focusBtn, chatBtn;
    private CollapsingToolbarLayout toolbarLayout;
    private View bottomLayout;
    private UgcListHelper ugcListHelper;
    private ExpressionListHelper userExpressionListHelper;
    /**
     * Stays null until the info tab's first successful load. Together with infoLoading, it keeps
     * onTabSelect from sending a second info request while one is pending or after one has
     * succeeded.
     */
    private ItemTabCommonUserInfoData itcuiData = null;
    private boolean infoLoading = false;
    private ItemUserPageTopInfo itemUserPageTopInfo;
    private LinearLayout tag_ocreate_ll;
    private ViewGroup titleCenterLayout;
    private LinearLayout layout_uc_content;
    private RelativeLayout user_page;
    private View topTemp;
    private SimpleDraweeView bg_img;
    private LevelHeadView user_head_img;
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    private CommonTabLayout mTablayout;
    private Toolbar mToolBar;
    private View titleView;
    private CoordinatorLayout container;
    private NoScrollViewPager mViewPager;
    private AppBarLayout mAppBarLayout;
    private ViewGroup titleContainer;
    private UserInfo userinfo;
    private UITools.OnSetFocusCallbackListener onSetFocusCallbackListener;
    private RecyclerViewAdapter mAdapter2;
    private List<ListData> infoData = new ArrayList<>();
    private List<Fragment> fragments;
    private UgcFragment itemFragment1;
    private UgcFragment itemFragment2;
    private ItemFragmentBase itemFragment3;
    private float downX;
    private float downY;
    private boolean isMoving;
    private boolean isSilding;
    private float moveX;
    private float moveY;
    /**
     * Set in onCreate to a quarter of the screen width, so on a 1080-pixel-wide screen a back
     * swipe must travel more than 270 pixels.
     */
    private int mTouchSlop; //滑动拦截

    private Handler mHandler;

    /**
     * Reused for every opening of the more dialog; only newMemberId and resId are filled in before
     * it is passed to MoreDialog.
     */
    Ugc ugc = new Ugc();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_page);
        setTitleHidden();
        // The Handler is later passed to UITools.delUgcEvent when a deletion event arrives.
        initHandler();
        newMemberId = getIntent().getStringExtra("newMemberId");
        formFlag = getIntent().getStringExtra("from_flag");
        // Both helpers must exist before initTab, because getFragments hands them to the first two
        // fragments and getData calls setUserInfo on them.
        ugcListHelper = new UgcListHelper(this, 0);
        userExpressionListHelper = new ExpressionListHelper(this, 84);

        findViews();
        initEvent();
        initInfoData(newMemberId);

        initListener();
        // Must run before the adapter setup below, since itemFragment3 is only created inside
        // getFragments.
        initTab();
        // If the intent carried no id, getData finishes the activity, but the rest of onCreate
        // still runs.
        getData();

        // Stops a playing voice signature when the page opens; onDestroy does the same on the way
        // out.
        if (PlayerManager.getInstance().getPlayType() == PlayerManager.PLAY_TYPE_VOICE_SIGN) {
            PlayerManager.getInstance().stop();
        }

        EventBus.getDefault().register(this);
        // Handed to UITools.toggleFocus. The first two callbacks set the button text directly, and
        // netCallback re-reads the stored focus list through updateBottomBtn so the label matches
        // what was saved.
        onSetFocusCallbackListener = new UITools.OnSetFocusCallbackListener() {
            @Override
            public void setFocus() {
                focusBtn.setText("关注");


            }

            @Override
            public void setLostFocus() {

                focusBtn.setText("取消关注");
                CountlyHelper.recordEvent(UserPageActivity.this,"activity_person_follow",userinfo.nickName);
            }

            @Override
            public void netCallback() {
                updateBottomBtn();
            }
        };
        // The adapter wraps the same infoData list that getInfoData appends to, so
        // notifyDataSetChanged there is enough to show the loaded info.
        mAdapter2 = new RecyclerViewAdapter(getBaseContext(), infoData);
        itemFragment3.setRecyclerAdapter(mAdapter2);

        DisplayMetrics displaysMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
        mTouchSlop = displaysMetrics.widthPixels/4;
        StatusBarUtil.StatusBarDarkMode(this);



    }

    private void initHandler() {
        mHandler = new Handler();
    }

    @Override
    protected void btnRightClick() {
        ToastUtil.showToast("更多！！！");
    }

    private void initTab() {
        fragments = getFragments();
        MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments, getNames());
        mTablayout.setTabData(mTabEntities);
        mViewPager.setAdapter(myFragmentPagerAdapter);

    }


    private boolean isStatusBarLightMode = false;
    private boolean isStatusBarLightModeBuf = false;

    private void initListener() {
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fraction of the header that has scrolled away: offset 0 gives 0, and with a
                // range of 600 an offset of -600 gives 1.0, which means fully collapsed.
                float percent = Float.valueOf(Math.abs(verticalOffset)) / Float.valueOf(appBarLayout.getTotalScrollRange());
                // On API 19 and above, the topTemp spacer grows to the status bar height and the
                // bar turns light only when fully collapsed; any other offset shrinks it back and
                // turns the bar dark. The height checks make each switch happen once per
                // transition rather than on every offset callback.
                if (Build.VERSION.SDK_INT >= 19) {
                    if (percent == 1.0) {
                        if (topTemp.getLayoutParams().height == 0) {
                            topTemp.getLayoutParams().height = AppUtils.getStatusBarHeight(getBaseContext());
                            topTemp.requestLayout();
                            StatusBarUtil.StatusBarLightMode(UserPageActivity.this);
                        }
                    } else {
                        if (topTemp.getLayoutParams().height > 0) {
                            topTemp.getLayoutParams().height = 0;
                            topTemp.requestLayout();
                            StatusBarUtil.StatusBarDarkMode(UserPageActivity.this);

                        }
                    }
                }


            }
        });

        mTablayout.setOnTabSelectListener(new OnTabSelectListener() {

            @Override
            public void onTabSelect(int position) {
                // The tab bar only stays on the new tab if onTabSelect accepted it; otherwise it
                // is put back on currentIndex.
                if (UserPageActivity.this.onTabSelect(position)) {
                    mTablayout.setCurrentTab(position);
                } else {
                    mTablayout.setCurrentTab(currentIndex);
                }
            }

            @Override
            public void onTabReselect(int tabPosition) {

            }

        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                I.log("UserPageActivity onPageSelected position= " + position);

                // A swipe runs the same check; a refused page is animated back to currentIndex, so
                // the pager and tab bar never disagree with currentIndex.
                if (onTabSelect(position)) {
                    mTablayout.setCurrentTab(position);
                } else {
                    mViewPager.setCurrentItem(currentIndex, true);
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    /**
     * 选择Tab
     */
    public boolean onTabSelect(int position) {

        // The network check comes first, so even reselecting the current tab returns false and
        // shows a toast while offline.
        if (!NetConfig.isNetworkConnectivity(getBaseContext())) {
            ToastUtil.showLongToast("请检查网络是否打开");
            return false;
        } else {
            switch (position) {
                case INDEX_UGC:
                    if (currentIndex != INDEX_UGC) {
                        // The works and expressions lists need the profile from getData, so
                        // switching to them before it arrives is refused.
                        if (userinfo == null) {
                            return false;
                        }
                        currentIndex = INDEX_UGC;
                        ugcListHelper.getListData();
                        CountlyHelper.recordEvent(this,"activity_person_tab","作品");
                    }
                    break;
                case INDEX_EXPRESSION:
                    if (currentIndex != INDEX_EXPRESSION) {
                        if (userinfo == null) {
                            return false;
                        }
                        currentIndex = INDEX_EXPRESSION;
                        userExpressionListHelper.getListData();
                        CountlyHelper.recordEvent(this,"activity_person_tab","表情");
                    }
                    break;
                case INDEX_INFO:
                    if (currentIndex != INDEX_INFO) {

                        currentIndex = INDEX_INFO;
                        // The info tab needs no profile; it is fetched once and not again while a
                        // request is pending or after data has loaded.
                        if (itcuiData == null && !infoLoading) {

                            getInfoData();
                        }
                        CountlyHelper.recordEvent(this,"activity_person_tab","资料");
                    }
                    break;

            }
            // Also reached when position equals currentIndex or falls outside 0 to 2; the pager is
            // moved and true is returned without any fetch.
            mViewPager.setCurrentItem(position);
        }
        return true;
    }

    /**
     * Hides or shows the back button, and the more button too, but the more button only on another
     * member's page.
     */
    private void setBackBtnVisible(boolean isVisibled) {
        backBtn.setVisibility(isVisibled ? View.VISIBLE : View.GONE);
        if (!UITools.isCurrentUserID(newMemberId)) {
            title_right.setVisibility(isVisibled ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Each call appends one TabEntity per name to mTabEntities. It runs once, as an argument
     * inside initTab, before setTabData reads that list, so a second call would double the tabs.
     */
    public String[] getNames() {
        String[] mNames = new String[]{"作品", "表情", "资料"};    //TabLayout  数据
        for (String mName : mNames) {
            mTabEntities.add(new TabEntity(String.valueOf(new Random().nextInt(200)), mName));
        }
        return mNames;
    }

    /**
     * The order here must match INDEX_UGC, INDEX_EXPRESSION and INDEX_INFO, because pager
     * positions and those constants are compared directly.
     */
    public List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        //从左到右添加到容器中
        itemFragment1 = new UgcFragment();
        itemFragment1.setSpanCount(2);
        itemFragment1.setUseDecoration(true);
        itemFragment1.ugcListHelper = ugcListHelper;
        fragments.add(itemFragment1);
        itemFragment2 = new UgcFragment();
        itemFragment2.setSpanCount(2);
        itemFragment2.setUseDecoration(true);
        itemFragment2.ugcListHelper = userExpressionListHelper;
        fragments.add(itemFragment2);

        itemFragment3 = new ItemFragmentBase();
        fragments.add(itemFragment3);

        return fragments;
    }


    private void findViews() {
        toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbarLayout);
        bottomLayout = findViewById(R.id.bottom_layout);
        backBtn = findViewById(R.id.title_back);
        title_right = findViewById(R.id.title_right);
        focusBtn = (TextView) findViewById(R.id.btn_focus);
        chatBtn = (TextView) findViewById(R.id.btn_chat);
        titleView = findViewById(R.id.user_page_title);
        layout_uc_content = (LinearLayout) findViewById(R.id.layout_uc_content);
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        titleContainer = (ViewGroup) findViewById(R.id.title_layout);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        container = (CoordinatorLayout) findViewById(R.id.container);
        user_page = (RelativeLayout) findViewById(R.id.user_page);
        titleCenterLayout = (ViewGroup) findViewById(R.id.title_center_layout);
        mTablayout = (CommonTabLayout) findViewById(R.id.uc_tablayout);
        mViewPager = (NoScrollViewPager) findViewById(R.id.uc_viewpager);

        // 用户信息
        itemUserPageTopInfo = (ItemUserPageTopInfo) findViewById(R.id.itemUserPageTopInfo);
        // The avatar and background views are found inside the top info view rather than the
        // activity layout.
        user_head_img = (LevelHeadView) itemUserPageTopInfo.findViewById(R.id.user_head_img);

        bg_img = (SimpleDraweeView) itemUserPageTopInfo.findViewById(R.id.bg_img);
        itemUserPageTopInfo.setActivity(this);

        TextView textA = (TextView) itemUserPageTopInfo.findViewById(R.id.text_focus);
        TextView textB = (TextView) itemUserPageTopInfo.findViewById(R.id.text_fans);
        // The relabelled counters read as this member's follows and fans instead of the viewer's
        // own.
        textA.setText("Ta的关注");
        textB.setText("Ta的粉丝");
        topTemp = findViewById(R.id.top_temp);


    }

    private void initEvent() {
        backBtn.setOnClickListener(this);
        title_right.setOnClickListener(this);
        focusBtn.setOnClickListener(this);
        chatBtn.setOnClickListener(this);
    }


    private void initInfoData(String newMemberId) {
        if (infoData == null) {
            infoData = new ArrayList<>();
        }
    }

    /**
     * An empty id finishes the activity at once, with no request sent. A reply without a result,
     * or a network error, shows a toast and also closes the page.
     */
    public void getData() {
        if (TextUtils.isEmpty(newMemberId)) {
            finish();
            return;
        }
        CmdGetUserPage cmdUserHome = new CmdGetUserPage();
        cmdUserHome.request.userNewMemberId = newMemberId;
        NetworkManager.getInstance().connector(this, cmdUserHome, new QuietHandler(this) {
            @Override
            protected void networkEnd(Object cmdObj) {
                CmdGetUserPage mCmd = (CmdGetUserPage) cmdObj;
                if (mCmd.response.result != null) {
                    userinfo = mCmd.response.result;
                    // setUserInfo must run before getListData, so the works list is fetched for
                    // this member; the expressions helper gets the profile now for later tab
                    // switches.
                    ugcListHelper.setUserInfo(userinfo);
                    userExpressionListHelper.setUserInfo(userinfo);
                    itemUserPageTopInfo.setData(new ItemUserPageTopInfoData(mCmd.response.result, mCmd.response.concernCount, mCmd.response.fansCount));
                    hiddenProgress();
                    updateBottomBtn();
                    ugcListHelper.getListData();

                    // Analytics are recorded only after a successful load, joining the nickname
                    // and the intent's from_flag with an underscore.
                    doFlag(userinfo.nickName);
                } else {
                    ToastUtil.showToast("获取用户主页失败");
                    finish();
                }
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                super.networkError(cmdObj, resCode, resInfo);
                ToastUtil.showToast("获取用户主页失败");
                hiddenProgress();
                finish();
            }
        });

    }

    private void doFlag(String useName) {
        CountlyHelper.recordEvent(this,"page_person",useName+"_"+formFlag);
        AppUtils.onUMengEvent(this, "activity_person","进入用户主页");
    }

    /**
     * Requests the same user page again, this time keeping the tags for the info item. infoLoading
     * is raised before the call and cleared on both outcomes. After an error itcuiData stays null,
     * so the next visit to the info tab retries. Each success appends one item to infoData.
     */
    public void getInfoData() {
        if (TextUtils.isEmpty(newMemberId)) {
            finish();
        } else {
            CmdGetUserPage cmd = new CmdGetUserPage();
            cmd.request.userNewMemberId = newMemberId;
            infoLoading = true;
            NetworkManager.getInstance().connector(getBaseContext(), cmd, new QuietHandler(getBaseContext()) {
                @Override
                protected void networkEnd(Object cmdObj) {
                    CmdGetUserPage cmd = (CmdGetUserPage) cmdObj;
                    infoLoading = false;
                    itcuiData = new ItemTabCommonUserInfoData(cmd.request.userNewMemberId);
                    itcuiData.setData(cmd.response.result, cmd.response.tags);
                    infoData.add(itcuiData);
                    mAdapter2.notifyDataSetChanged();
                }

                @Override
                protected void networkError(Object cmdObj, String resCode, String resInfo) {
                    infoLoading = false;
                    ToastUtil.showToast(resInfo == null ? "请求错误，请重试" : resInfo);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_right:
                // Fills the reusable ugc object so the dialog acts on this member.
                ugc.newMemberId = newMemberId;
                ugc.resId = 123456;
                MoreDialog moreDialog = new MoreDialog(this, ugc, new MoreDialog.ItemClickCallBack() {

                    @Override
                    public void onItemClick(View view, String item) {
                        if ("item_focus".equals(item) && userinfo != null) {
                            UITools.getInstance().toggleFocus(UserPageActivity.this, userinfo.nickName, newMemberId, onSetFocusCallbackListener);
                        } else if ("item_jubao".equals(item)) {
                            // flag_um is null here, so doTipOff sends the report but skips its
                            // analytics branch.
                            String flag_um = null;
                            doTipOff(newMemberId, flag_um);
                        }

                    }
                });
                moreDialog.hiddenLayout_userPage();
                moreDialog.showDialog();
                break;
            case R.id.btn_focus:
                // Toggles focus through UITools; the button text is then updated by
                // onSetFocusCallbackListener.
                UITools.getInstance().toggleFocus(this, userinfo.nickName, newMemberId, onSetFocusCallbackListener);
                break;
            case R.id.btn_chat:
                doChat();
                break;
        }
    }

    /**
     * Sends a member report for the given id. Only a non-empty message from the server is shown;
     * errors are left to QuietHandler's default handling. Analytics are recorded only when flag_um
     * is not null.
     */
    private void doTipOff(String newMemberId, String flag_um) {
        CmdMemberReport cmd = new CmdMemberReport();
        cmd.request.mid = newMemberId;
        cmd.request.type = 2;
        NetworkManager.getInstance().connector(UserPageActivity.this, cmd, new QuietHandler(
                UserPageActivity.this) {

            @Override
            protected void networkEnd(Object cmdObj) {
                CmdMemberReport ugcMemberReport = (CmdMemberReport) cmdObj;
                if (!TextUtils.isEmpty(ugcMemberReport.response.resInfo)) {
                    ToastUtil.showToast(ugcMemberReport.response.resInfo);
                }
            }
        });
        if (flag_um != null) {
            AppUtils.onUMengEvent(UserPageActivity.this, "activity_list_report", flag_um);
            CountlyHelper.recordEvent(this,"activity_list_report",flag_um);
        }
    }

    /**
     * A logged-out user gets the login dialog. Otherwise the chat screen opens when the IM kit
     * exists and supplies an intent. Analytics are recorded whenever the profile is loaded, even
     * if no chat screen could be opened.
     */
    private void doChat() {
        if (!UserInfoManager.getInstance().isLogin()) {
            ActivityFuncManager.runToLoginDialog(this);
        } else {
            if (YWLoginHelper.getInstance().getIMKit() != null) {
                Intent intent = YWLoginHelper.getInstance().getIMKit().getChattingActivityIntent(newMemberId, YWLoginHelper.APP_KEY);
                if (intent != null) {
                    startActivity(intent);
                } else {
                    Log.debug("get chat Intent err....");
                }
            }
            if (userinfo != null) {
                CountlyHelper.recordEvent(this, "activity_person_chat", userinfo.nickName);
            }

        }
    }

    /**
     * On the viewer's own page the bottom bar is hidden. On anyone else's page it is shown, with
     * the label chosen by whether this member's id is found in the saved "myFocus" string.
     */
    private void updateBottomBtn() {
        if (!newMemberId.equals(UserInfoManager.getInstance().getUserInfo().newMemeberId)) {
            bottomLayout.setVisibility(View.VISIBLE);
            String str = SPUtil.getStringConfig(getBaseContext(), "myFocus", "");
            if (SPUtil.hasId(str, newMemberId)) {
                focusBtn.setText("取消关注");
            } else {
                focusBtn.setText("关注");
            }

        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so events stop reaching a destroyed page.
        EventBus.getDefault().unregister(this);
        if (PlayerManager.getInstance().getPlayType() == PlayerManager.PLAY_TYPE_VOICE_SIGN) {
            PlayerManager.getInstance().stop();
        }
    }

    public void onEvent(UgcDeleteEvent event) {
        I.log("UserPageActivity onEvent UgcDeleteEvent");
        // The helpers remove the deleted item. onTabSelect is then called with currentIndex, which
        // skips any fetch and only realigns the pager, or shows the offline toast.
        UITools.delUgcEvent(event, ugcListHelper, userExpressionListHelper, mHandler);
        onTabSelect(currentIndex);
    }

    public void onEvent(FocusChangeEvent event) {

        // A focus change made elsewhere is reflected by re-reading the saved focus list.
        updateBottomBtn();

    }

    /**
     * Raw coordinates are recorded so the gesture is judged in screen space, whichever child
     * receives it. On release it checks the last move point: with a 270-pixel slop, a down at
     * (100, 500) and a move to (450, 560) gives dx 350, which beats both 270 and dy 60. On the
     * works tab that triggers back and consumes the event; otherwise it passes through.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                // Resetting the move point on each down means a tap with no move gives a
                // displacement of zero and never counts as a swipe.
                moveX = downX;
                moveY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = ev.getRawX();
                moveY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:

                if(moveX-downX>mTouchSlop && moveX-downX>Math.abs(moveY-downY)) {
                    if (currentIndex == INDEX_UGC) {
                        onBackPressed();
                        return true;
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
