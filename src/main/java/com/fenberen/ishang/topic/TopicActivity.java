/*
 * Shows one topic's page: a header built from a topic parsed out of the launching intent, plus two
 * swipeable tabs, each a two-column UgcFragment fed by its own TopicResourceListHelper. Tab-bar
 * taps and pager swipes both go through onTabSelect, which refuses the switch while offline and
 * fetches a tab's list when currentIndex changes to it. Collapsing the app bar resizes a spacer
 * view and flips the status bar text mode. Touch dispatch adds a right-swipe-to-go-back gesture on
 * the first tab, and the activity stays registered with EventBus from onCreate until onDestroy.
 */
package com.fenberen.ishang.topic;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.element.Topic;
import com.telmerex.net.imusic.element.Ugc;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.newcmd.CmdMemberReport;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.event.UgcDeleteEvent;
import com.fenberen.ishang.log.I;
import com.fenberen.ishang.player.PlayerManager;
import com.fenberen.ishang.shine.fragment.MyFragmentPagerAdapter;
import com.fenberen.ishang.shine.fragment.TabEntity;
import com.fenberen.ishang.shine.fragment.UgcFragment;
import com.fenberen.ishang.shine.tool.ExpressionListHelper;
import com.fenberen.ishang.shine.tool.TopicResourceListHelper;
import com.fenberen.ishang.shine.tool.UITools;
import com.fenberen.ishang.userinfo.itemview.ItemTopicTopInfo;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.StatusBarUtil;
import com.fenberen.ishang.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class TopicActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = TopicActivity.class.getName();

    private View backBtn, title_right;
    /**
     * Index of the tab whose list was last requested. It is public and shared by the tab bar, the
     * pager and the swipe gesture. It starts at 0 because getData loads only the first list.
     */
    public int currentIndex = 0;
    private AppBarLayout mAppBarLayout;
    private LinearLayout tag_ocreate_ll;
    private View topTemp;

    private List<ListData> infoData = new ArrayList<ListData>();

    private CommonTabLayout mTablayout;
    private ViewPager mViewPager;
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private List<Fragment> fragments;

    private UgcFragment itemFragment1;
    private UgcFragment itemFragment2;

    private TopicResourceListHelper ugcListHelper1, ugcListHelper2;
    private ExpressionListHelper userExpressionListHelper;
    public static final int INDEX_UGC = 0;
    public static final int INDEX_EXPRESSION = 1;
    private Handler mHandler;
    public static int testType = 0;
    private Topic topic = new Topic();
    private ItemTopicTopInfo itemTopicTopInfo;
    private SimpleDraweeView bg_img;

    private String formFlag;

    private boolean isStatusBarLightMode = false;//状态栏当前模式，true为亮模式
    private boolean isStatusBarLightModeBuf = false;//上次状态栏模式
    private UserInfo userinfo;

    Ugc ugc = new Ugc();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_layout);
        setTitleHidden();//隐藏标题
        initHandler();
        try {
            // A missing or malformed "topic" extra is caught here, so the page carries on with the
            // default Topic, and the helpers below receive that object's resId.
            topic.fromJSON(new JSONObject(getIntent().getStringExtra("topic")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The helpers must exist before initTab, because getFragments hands each fragment its
        // helper.
        ugcListHelper1 = new TopicResourceListHelper(this, topic.resId, 1);
        ugcListHelper2 = new TopicResourceListHelper(this, topic.resId, 2);
        userExpressionListHelper = new ExpressionListHelper(this, 84);
        // Views are looked up before any listener is attached or any tab is built, because those
        // calls use the fields it sets.
        findViews();
        initEvent();
        initListener();
        initTab();
        getData();


        // Voice-sign playback is stopped on entry, and onDestroy repeats the same check on exit.
        if (PlayerManager.getInstance().getPlayType() == PlayerManager.PLAY_TYPE_VOICE_SIGN) {
            PlayerManager.getInstance().stop();
        }
        /**
         * 注册
         */
        EventBus.getDefault().register(this);

        onSetFocusCallbackListener = new UITools.OnSetFocusCallbackListener() {
            @Override
            public void setFocus() {

            }

            @Override
            public void setLostFocus() {

            }

            @Override
            public void netCallback() {

            }
        };
        DisplayMetrics displaysMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
        // A horizontal swipe counts as "back" only past one third of the screen width. For
        // example, a 1080-pixel-wide screen gives 360 pixels.
        mTouchSlop = displaysMetrics.widthPixels / 3;
        /**
         * 状态栏字体颜色变深
         */
        StatusBarUtil.StatusBarDarkMode(this);
    }

    private void initHandler() {
        mHandler = new Handler();
    }

    private void initTab() {
        fragments = getFragments();
        MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments, getNames());
        // The tab entities are filled in as a side effect of the getNames call made one line up,
        // so that call has to come before setTabData.
        mTablayout.setTabData(mTabEntities);
        mViewPager.setAdapter(myFragmentPagerAdapter);
    }


    private void initListener() {
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The fraction of the collapsible range that has been scrolled away. With a range
                // of 600 and an offset of -600, this gives 1.0, which means fully collapsed.
                float percent = Math.abs(verticalOffset) * 1.0f / appBarLayout.getTotalScrollRange();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (percent == 1.0) {//滑动到顶端
                        // The height checks make each branch run only on a change of state, not on
                        // every offset callback. The spacer gets the status bar's height and the
                        // light status bar mode when fully collapsed, and is reset to zero with
                        // dark mode otherwise.
                        if (topTemp.getLayoutParams().height == 0) {
                            topTemp.getLayoutParams().height = AppUtils.getStatusBarHeight(getBaseContext());
                            topTemp.requestLayout();
                            StatusBarUtil.StatusBarLightMode(TopicActivity.this);
                        }
                    } else {
                        if (topTemp.getLayoutParams().height > 0) {
                            topTemp.getLayoutParams().height = 0;
                            topTemp.requestLayout();
                            StatusBarUtil.StatusBarDarkMode(TopicActivity.this);
                        }
                    }
                }
            }
        });

        mTablayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // If onTabSelect refuses because there is no network, the indicator snaps back to
                // the tab that is still current.
                if (TopicActivity.this.onTabSelect(position)) {
                    mTablayout.setCurrentTab(position);
                } else {
                    mTablayout.setCurrentTab(currentIndex);
                }

            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                I.log("TopicActivity onPageSelected position= " + position);
                // onTabSelect also calls setCurrentItem, which can bring control back here. By
                // then currentIndex already equals the position, so no second fetch happens.
                if (onTabSelect(position)) {
                    mTablayout.setCurrentTab(position);
                } else {
                    // A refused swipe scrolls the pager back to the page that is still current.
                    mViewPager.setCurrentItem(currentIndex, true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        UITools.logAction(event, TAG +" mAppBarLayout.onTouch");

        return false;
    }

    /**
     * Returns true once the switch is accepted. Without connectivity it shows a toast, changes
     * nothing and returns false, and both listeners then restore the old tab. A list is fetched
     * only when the position differs from currentIndex, so reselecting the current tab just
     * repositions the pager. Positions other than 0 and 1 skip the switch, but the method still
     * moves the pager and returns true.
     */
    public boolean onTabSelect(int position) {
        boolean selected = false;
        if (!NetConfig.isNetworkConnectivity(this.getBaseContext())) {
            ToastUtil.showLongToast("请检查网络是否打开");
        } else {
            switch (position) {
                case 0:
                    if (currentIndex != 0) {
                        currentIndex = 0;
                        ugcListHelper1.getListData();
                        CountlyHelper.recordEvent(this, "activity_topic_tab", "热门");
                    }
                    break;
                case 1:
                    if (currentIndex != 1) {
                        currentIndex = 1;
                        ugcListHelper2.getListData();
                        CountlyHelper.recordEvent(this, "activity_topic_tab", "最新");
                    }
                    break;
            }
            mViewPager.setCurrentItem(position);
            selected = true;
        }
        return selected;
    }

    private void setBackBtnVisible(boolean isVisibled) {
        backBtn.setVisibility(isVisibled ? View.VISIBLE : View.GONE);
    }


    /**
     * Reads the platform's status_bar_height dimension. If the identifier is not found, the id is
     * 0 and getDimensionPixelSize throws Resources.NotFoundException.
     */
    private int getStatusBarHeight(Context context) {
        int result = 0;
        // 获得状态栏高度
        int resourceId = context.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        result = context.getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    /**
     * Besides returning the two titles, this appends one TabEntity per title to mTabEntities. Each
     * call therefore adds two more tabs.
     */
    public String[] getNames() {
        String[] mNames = new String[]{"热门", "最新"};
        for (String name : mNames) {
            mTabEntities.add(new TabEntity(String.valueOf(new Random().nextInt(200)), name));
        }
        return mNames;
    }

    /**
     * Builds the two pages in tab order, so index 0 is bound to ugcListHelper1 and index 1 to
     * ugcListHelper2. This matches the helper that onTabSelect refreshes for each index.
     */
    public List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        itemFragment1 = new UgcFragment();
        itemFragment1.setSpanCount(2);
        itemFragment1.setUseDecoration(true);
        itemFragment1.ugcListHelper = ugcListHelper1;
        fragments.add(itemFragment1);

        itemFragment2 = new UgcFragment();
        itemFragment2.setSpanCount(2);
        itemFragment2.setUseDecoration(true);
        itemFragment2.ugcListHelper = ugcListHelper2;
        fragments.add(itemFragment2);
        return fragments;
    }


    private void findViews() {
        backBtn = findViewById(R.id.title_back);
        title_right = findViewById(R.id.title_right);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        mTablayout = (CommonTabLayout) findViewById(R.id.uc_tablayout);
        mViewPager = (ViewPager) findViewById(R.id.uc_viewpager);

        itemTopicTopInfo = (ItemTopicTopInfo) findViewById(R.id.itemTopicTopInfo);
        // The background image is looked up inside the header view rather than the whole layout.
        bg_img = (SimpleDraweeView) itemTopicTopInfo.findViewById(R.id.bg_img);
        topTemp = findViewById(R.id.top_temp);
        itemTopicTopInfo.setActivity(this);
    }

    private void initEvent() {
        backBtn.setOnClickListener(this);
        title_right.setOnClickListener(this);
    }

    public void getData() {
        itemTopicTopInfo.setTopic(topic);
        // Only the first tab's list is loaded here. The second list is fetched the first time
        // onTabSelect switches to index 1.
        ugcListHelper1.getListData();
    }

    private void doFlag(String useName) {
        // The event value joins the user name and formFlag with an underscore.
        CountlyHelper.recordEvent(this, "page_person", useName + "_" + formFlag);

        AppUtils.onUMengEvent(this, "activity_person", "进入用户主页");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                this.finish();
                break;
            case R.id.title_right:
                break;
        }
    }

    /**
     * Sends a member report request with type 2 for the given member id. When the reply arrives,
     * any non-empty resInfo text is shown as a toast. The analytics events are recorded right
     * after the request is issued, without waiting for the reply, and only when flag_um is
     * non-null.
     */
    private void doTipOff(String newMemberId, String flag_um) {
        final CmdMemberReport cmd = new CmdMemberReport();
        cmd.request.mid = newMemberId;
        cmd.request.type = 2;
        NetworkManager.getInstance().connector(this,
                cmd, new QuietHandler(this) {
                    @Override
                    protected void networkEnd(Object cmd) {
                        CmdMemberReport ugcMemberReport = (CmdMemberReport) cmd;
                        if (!TextUtils.isEmpty(ugcMemberReport.response.resInfo)) {
                            ToastUtil.showToast(ugcMemberReport.response.resInfo);
                        }
                    }
                });

        if (flag_um != null) {
            AppUtils.onUMengEvent(this,
                    "activity_list_report", flag_um);

            CountlyHelper.recordEvent(this, "activity_list_report", flag_um);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        /**
         * 反注册
         */
        EventBus.getDefault().unregister(this);
        if (PlayerManager.getInstance().getPlayType() == PlayerManager.PLAY_TYPE_VOICE_SIGN) {
            PlayerManager.getInstance().stop();
        }
    }

    private float downX, downY, moveX, moveY;//手指按下和移动的坐标
    private boolean isMoving;
    private boolean isSilding;
    private int mTouchSlop;//判定为右滑返回的最小移动像素数
    private UITools.OnSetFocusCallbackListener onSetFocusCallbackListener;

    /**
     * Delivered by EventBus after a UGC item is deleted. It reruns onTabSelect with the current
     * index, so the connectivity check and the pager positioning run again for the same tab.
     */
    public void onEvent(UgcDeleteEvent event) {
        I.log("TopicActivity onEvent UgcDeleteEvent");
        onTabSelect(currentIndex);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The swipe-back gesture is tracked only while the first tab is current. Touches always
        // pass on to the normal dispatch unless the gesture fires.
        if (currentIndex == 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    // Setting the move point equal to the down point means a plain tap measures
                    // zero displacement at ACTION_UP.
                    moveX = event.getX();
                    moveY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveX = event.getX();
                    moveY = event.getY();

                    break;
                case MotionEvent.ACTION_UP:
                    // The gesture uses the last ACTION_MOVE position, not the lift point. For
                    // example, with a 360-pixel slop, down at (100, 200) and a last move at (500,
                    // 250) give dx 400 and dy 50. Since 400 > 360 and 400 > 50, the activity goes
                    // back and the event is consumed.
                    if ((moveX - downX > mTouchSlop) && (moveX - downX > Math.abs(moveY - downY))) {
                        onBackPressed();
                        return true;
                    }
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }


}
