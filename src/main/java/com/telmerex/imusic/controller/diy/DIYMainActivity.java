/*
 * Hosts the sound-making section as an ActivityGroup with a bottom bar: the first and third tabs
 * embed child activities into one shared container, and the middle tab opens a separate window and
 * plays a click sound. Child activities are started through LocalActivityManager. Their decor
 * views are cached per class so a revisit swaps the existing view back in, and their ids are
 * stacked so back press or clearing can destroy them. A Serializable Handler passed to the
 * discover page reports the selected page and its ViewPager, which keeps the hot/new/subject
 * header in step. Unsubscribe visibility is set both by an async open-check at creation and by a
 * broadcast.
 */
package com.telmerex.imusic.controller.diy;

import android.annotation.TargetApi;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.record.Settings;
import com.telmerex.imusic.controller.diy.tools.CrDIYCutManager;
import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.imusic.controller.diy.utils.EventHelper;
import com.telmerex.imusic.controller.diy.utils.UserInfoManager;
import com.telmerex.imusic.utils.CountlyAgent;
import com.telmerex.net.imusic.CmdCrDiyIsOpen;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.imusicdiy.R;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

/**
 * 声音制作的主界面
 */
public class DIYMainActivity extends ActivityGroup implements View.OnClickListener {
    /**
     * Media callbacks read by this activity: stop is called on every tab click and in onPause, and
     * finish on back press. This class only ever resets them to null, in onDestroy.
     */
    public static MediaControllCallBack discoverImpl;// 发现
    public static MediaControllCallBack miniImpl;

    /**
     * Ids of the embedded child activities, in start order. The field is static, so it is shared
     * by every instance of this activity, and it is emptied by back press or clearSubActivitys.
     */
    private static Stack<String> subActivityIDs = new Stack<String>();

    private LinearLayout llTitle;
    private View lineview;
    /**
     * Static so other classes can reach the container that holds the single visible child decor
     * view at index 0.
     */
    public static RelativeLayout subActivityContainer;

    private LinearLayout myBottom;
    public LinearLayout btn_tab1, btn_tab2, btn_tab3;
    private RelativeLayout title_ll;
    private ImageView tab1_img, tab3_img;
    private TextView tab1_text, tab3_text, tvTitle;
    private TextView diyCancel;
    private ImageButton back_icon;

    //在线热门最新专题
    private RelativeLayout rlOnlineBtn1,rlOnlineBtn2,rlOnlineBtn3;
    private TextView tvOnlineText1,tvOnlineText2,tvOnlineText3;
    private ImageView ivOnlineUnderline1,ivOnlineUnderline2,ivOnlineUnderline3;
    private ViewPager mainViewPage;

    /**
     * Theme read from the "theme" extra: 0 selects the red drawables and colours, and any other
     * value selects green, including -1 when the extra is missing.
     */
    public static int mTheme = -1;
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.diy_main_ll);

        // Read before initEvent, because initEvent simulates a tab1 click that picks its colours
        // from mTheme.
        mTheme = getIntent().getIntExtra("theme", -1);
        initView();
        initEvent();
        DIYManager.getInstance().addActivity(this);
        // Starts the async open-check that may reveal the unsubscribe link. The broadcast receiver
        // registered next can later show or hide that link again.
        initOrderCancel();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenberen.diy.isCRUser");
        registerReceiver(receiver, filter);
        // Used only by the tab2 branch of onClick and released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.diy_click_sound);
    }

    private void initView() {
        rlOnlineBtn1= (RelativeLayout) findViewById(R.id.rlOnlineBtn1);
        rlOnlineBtn2= (RelativeLayout) findViewById(R.id.rlOnlineBtn2);
        rlOnlineBtn3= (RelativeLayout) findViewById(R.id.rlOnlineBtn3);
        llTitle = (LinearLayout) this.findViewById(R.id.ll_title);
        lineview = this.findViewById(R.id.lineview1);
        subActivityContainer = (RelativeLayout) this.findViewById(R.id.subActivity_container);

        btn_tab1 = (LinearLayout) this.findViewById(R.id.btn_tab1);
        btn_tab2 = (LinearLayout) this.findViewById(R.id.btn_tab2);
        btn_tab3 = (LinearLayout) this.findViewById(R.id.btn_tab3);

        myBottom = (LinearLayout) findViewById(R.id.tabottom_ll);
        title_ll = (RelativeLayout) findViewById(R.id.title_ll);
        tab1_img = (ImageView) this.findViewById(R.id.tab1_img);
        tab3_img = (ImageView) findViewById(R.id.tab3_img);

        tab1_text = (TextView) findViewById(R.id.tab1_text);
        tab3_text = (TextView) this.findViewById(R.id.tab3_text);

        tvTitle = (TextView)findViewById(R.id.tv_title);
        diyCancel = (TextView) findViewById(R.id.diy_cancel);

        back_icon = (ImageButton) findViewById(R.id.back_icon);

        //在线热门最新专题
        tvOnlineText1= (TextView) findViewById(R.id.tv_online_text1);
        tvOnlineText2= (TextView) findViewById(R.id.tv_online_text2);
        tvOnlineText3= (TextView) findViewById(R.id.tv_online_text3);
        ivOnlineUnderline1= (ImageView) findViewById(R.id.iv_online_underline1);
        ivOnlineUnderline2= (ImageView) findViewById(R.id.iv_online_underline2);
        ivOnlineUnderline3= (ImageView) findViewById(R.id.iv_online_underline3);
    }

    private void initEvent() {
        rlOnlineBtn1.setOnClickListener(this);
        rlOnlineBtn2.setOnClickListener(this);
        rlOnlineBtn3.setOnClickListener(this);


        btn_tab1.setOnClickListener(this);
        btn_tab2.setOnClickListener(this);
        btn_tab3.setOnClickListener(this);
        back_icon.setOnClickListener(this);

        // Opens the discover tab on start, which embeds DiyDiscoverActivity through the same path
        // as a real tap.
        btn_tab1.performClick();
    }

    @TargetApi(16)
    public void onClick(View v) {
        // Any tab or header tap stops playback in both callbacks first, so sound from one page
        // does not carry over to the next.
        if (discoverImpl != null) discoverImpl.stopAllMedia();
        if (miniImpl != null) miniImpl.stopAllMedia();
        if (v.getId() == R.id.btn_tab1) {
            MobclickAgent.onEvent(this,"activity_diy_finding");
            CountlyAgent.onEvent(this,"activity_diy_finding");

            if (mTheme == 0) {
                tab1_img.setImageResource(R.drawable.ic_diy_discover_focus_red);
                tab1_text.setTextColor(getResources().getColor(R.color.diy_main_color));
                btn_tab2.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_diy_make_red));
            } else {
                tab1_img.setImageResource(R.drawable.ic_diy_discover_focus_green);
                tab1_text.setTextColor(getResources().getColor(R.color.diy_title_green_color));
                btn_tab2.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_diy_make_green));
            }
            back_icon.setVisibility(View.VISIBLE);
            tab3_img.setImageResource(R.drawable.ic_diy_my_normal);
            tab3_text.setTextColor(getResources().getColor(R.color.v6_gray_color));

            // The Handler reaches the child activity as an Intent extra; the cast only succeeds
            // because customHandler implements Serializable.
            Map<String, Serializable> parameterMap = new Hashtable<>();
            parameterMap.put("handler", (Serializable) titleLayoutHandler);

            llTitle.setVisibility(View.VISIBLE);
            lineview.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.GONE);
            diyCancel.setVisibility(View.GONE);
            switchSubActivity(DiyDiscoverActivity.class, parameterMap);
        } else if (v.getId() == R.id.btn_tab2) {
            // The click is handled only when EventHelper.isRubbish, given this key and 700, does
            // not flag it. When it is handled, the chooser opens as a separate activity with a
            // fade and the click sound, and the embedded page stays as it is.
            if (!EventHelper.isRubbish(this, "DIYMakeChosiceWindow_click", 700)) {
                MobclickAgent.onEvent(this,"activity_diy_diying");
                CountlyAgent.onEvent(this,"activity_diy_diying");
                Intent intent = new Intent(this, DIYMakeChosiceWindow.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                mediaPlayer.start();
            }
        } else if (v.getId() == R.id.btn_tab3) {
            MobclickAgent.onEvent(this,"activity_diy_mylist");
            CountlyAgent.onEvent(this,"activity_diy_mylist");
            back_icon.setVisibility(View.VISIBLE);
            UserInfo userInfo = UserInfoManager.getInstance().getUserInfo(this);
            if(userInfo != null){
                long loginAccountId = userInfo.loginAccountId;
                String mName = userInfo.nickName;
                String mobile = userInfo.mobile;
                int from = userInfo.mobileSource;
                // isBind needs an account id above 0, a mobileSource of 0 and a mobile number of
                // at least 11 characters. isAnonymousBind needs only the number length, so isBind
                // implies isAnonymousBind.
                boolean isBind = (loginAccountId > 0 && (from == 0 && (mobile != null && mobile.length() >= 11 ))) ? true : false;
                boolean isAnonymousBind = (mobile != null && mobile.length() >= 11 ) ? true : false;
                boolean isSinaBind = (loginAccountId > 0 && (from != 0)) ? true : false;
                // When neither flag holds but UserInfoManager reports a login, isBind becomes
                // true; otherwise it keeps its value. The effect is that the gate below lets the
                // user through with an 11+ character number or a login.
                isBind = !isBind && !isAnonymousBind && UserInfoManager.getInstance().isLogin() ? !isBind : isBind;
                // Example: account id 5, mobileSource 1, mobile null and not logged in leaves both
                // flags false with isSinaBind true, so a toast is shown and the verification
                // screen opens. With mobileSource 0 the same user goes to Settings.jumpLogin
                // instead. In the isSinaBind case with a non-empty but short number, execution
                // falls through and the My page is shown.
                if(!isBind && !isAnonymousBind) {
                    if(isSinaBind) {
                        if(TextUtils.isEmpty(mobile)) {
                            AppUtils.showToast(this, "请先绑定手机号码");
                            Intent intent = new Intent();
                            intent.setClassName(this, "com.telmerex.imusic.controller.login.Verification");
                            startActivity(intent);
                            return;
                        }
                    } else {
                        Settings.jumpLogin(this);
                        return;
                    }
                }
                // The My page swaps the online header for a plain title and shows diyCancel. The
                // cancel link's text and click action come from initOrderCancel or the receiver.
                llTitle.setVisibility(View.GONE);
                tvTitle.setVisibility(View.VISIBLE);
                lineview.setVisibility(View.GONE);
                diyCancel.setVisibility(View.VISIBLE);
                switchSubActivity(DiyMyActivity.class, null);

                if (mTheme == 0) {
                    tab3_img.setImageResource(R.drawable.ic_diy_my_press_red);
                    tab1_img.setImageResource(R.drawable.ic_diy_discover_normal);
                    tab3_text.setTextColor(getResources().getColor(R.color.diy_main_color));
                } else {
                    tab3_img.setImageResource(R.drawable.ic_diy_my_press_green);
                    tab1_img.setImageResource(R.drawable.ic_diy_discover_normal);
                    tab3_text.setTextColor(getResources().getColor(R.color.diy_title_green_color));
                }
                tab1_text.setTextColor(getResources().getColor(R.color.v6_gray_color));
            }else{
                // A null user info sends the user to a login screen without changing tabs.
                login();
            }
        } else if (v.getId() == R.id.back_icon) {
            finish();
        }else if(v.getId()==R.id.rlOnlineBtn1){
            setMainTabSelected(PAGE_HOT);
            MobclickAgent.onEvent(this, "page_tab_diy", "热门");
            CountlyAgent.onEvent(this, "page_tab_diy", "热门");
        }else if(v.getId()==R.id.rlOnlineBtn2){
            setMainTabSelected(PAGE_NEW);
            MobclickAgent.onEvent(this, "page_tab_diy", "最新");
            CountlyAgent.onEvent(this, "page_tab_diy", "最新");
        }else if(v.getId()==R.id.rlOnlineBtn3){
            setMainTabSelected(PAGE_SUBJECT);
            MobclickAgent.onEvent(this, "page_tab_diy", "专题");
            CountlyAgent.onEvent(this, "page_tab_diy", "专题");
        }
    }
    /**
     * Resets all three header items to the default colour with hidden underlines, then colours the
     * chosen one. An index outside 0 to 2 leaves all of them unselected.
     */
    private void setMainTabSelected(int index) {
        ivOnlineUnderline1.setVisibility(View.INVISIBLE);
        ivOnlineUnderline2.setVisibility(View.INVISIBLE);
        ivOnlineUnderline3.setVisibility(View.INVISIBLE);
        tvOnlineText1.setTextColor(getResources().getColor(R.color.diy_online_default));
        tvOnlineText2.setTextColor(getResources().getColor(R.color.diy_online_default));
        tvOnlineText3.setTextColor(getResources().getColor(R.color.diy_online_default));

        // Both theme branches apply the same select colour and underline background.
        if(mTheme == 0){
            switch (index) {
                case PAGE_HOT:
                    // The underline for the chosen item is never made visible again here, because
                    // every underline was set INVISIBLE above and only its background is set
                    // below.
                    if(tvOnlineText1 != null)
                        tvOnlineText1.setTextColor(getResources().getColor(R.color.diy_online_select));
                    ivOnlineUnderline1.setBackgroundResource(R.color.diy_online_select);
                    break;
                case PAGE_NEW:
                    if(tvOnlineText2 != null)
                        tvOnlineText2.setTextColor(getResources().getColor(R.color.diy_online_select));
                    ivOnlineUnderline2.setBackgroundResource(R.color.diy_online_select);
                    break;
                case PAGE_SUBJECT:
                    if(tvOnlineText3 != null)
                        tvOnlineText3.setTextColor(getResources().getColor(R.color.diy_online_select));
                    ivOnlineUnderline3.setBackgroundResource(R.color.diy_online_select);
                    break;
                default:
                    break;
            }
        }else{
            switch (index) {
                case PAGE_HOT:
                    if(tvOnlineText1 != null)
                        tvOnlineText1.setTextColor(getResources().getColor(R.color.diy_online_select));
                    ivOnlineUnderline1.setBackgroundResource(R.color.diy_online_select);
                    break;
                case PAGE_NEW:
                    if(tvOnlineText2 != null)
                        tvOnlineText2.setTextColor(getResources().getColor(R.color.diy_online_select));
                    ivOnlineUnderline2.setBackgroundResource(R.color.diy_online_select);
                    break;
                case PAGE_SUBJECT:
                    if(tvOnlineText3 != null)
                        tvOnlineText3.setTextColor(getResources().getColor(R.color.diy_online_select));
                    ivOnlineUnderline3.setBackgroundResource(R.color.diy_online_select);
                    break;
                default:
                    break;
            }
        }

        // mainViewPage stays null until the discover page sends a message carrying its ViewPager.
        // Before that, a header tap only restyles the header and does not change the page.
        if(mainViewPage != null)
            mainViewPage.setCurrentItem(index, true);
    }
    private int[] resids = {R.id.btn_tab1, R.id.btn_tab2, R.id.btn_tab3};

    /**
     * Maps an activity class name to the decor view of its first embedded instance, so each class
     * is started at most once while this activity lives.
     */
    private HashMap<String, View> viewMap = new HashMap<>();
    public void switchSubActivity(Class<?> activityClass, Map<String, Serializable> parameterMap) {

        // Cached path: no activity is started and parameterMap is ignored. The id pushed is
        // whatever LocalActivityManager reports as current, which is the one from the most recent
        // startActivity rather than one for this class.
        if(viewMap.containsKey(activityClass.getName())){
            View current = subActivityContainer
                    .getChildAt(0);
            viewSwitch(current,viewMap.get(activityClass.getName()));
            subActivityIDs
                    .push(DIYMainActivity.this.getLocalActivityManager().getCurrentId());
        }else {
            Intent demoIntent = new Intent(DIYMainActivity.this, activityClass);
            if(parameterMap!=null && !parameterMap.isEmpty()){
                for (Iterator iterator = parameterMap.keySet().iterator(); iterator.hasNext(); ) {
                    String key = (String) iterator.next();
                    demoIntent.putExtra(key,parameterMap.get(key));
                }
            }
            // The id is the class name plus the current time in milliseconds, which keeps ids
            // distinct across starts of the same class.
            final Window subActivity = DIYMainActivity.this.getLocalActivityManager().startActivity(
                    activityClass.getName()+new Date().getTime(), demoIntent);
            View current = subActivityContainer
                    .getChildAt(0);
            // The decor view is placed first and cached afterwards. If viewSwitch fails, the view
            // is still cached and the id still pushed.
            viewSwitch(current,subActivity.getDecorView());
            subActivityIDs.push(DIYMainActivity.this.getLocalActivityManager()
                    .getCurrentId());
            viewMap.put(activityClass.getName(),subActivity.getDecorView());
        }
    }

    /**
     * Keeps at most one child in the container: the old view is removed, then the new one is added
     * full size. Focus is taken so key and touch events go to the new page.
     */
    private void viewSwitch(View oldView,View newView){
        try{
            if(oldView!=null) {
                subActivityContainer.removeView(oldView);
            }
            subActivityContainer.addView(newView, RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            newView.setClickable(true);
            newView.setFocusable(true);
            newView.setFocusableInTouchMode(true);
            newView.requestFocus();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Destroys each stacked child that LocalActivityManager still knows, then empties the id stack
     * and the container. viewMap is not cleared, so later switches reuse the cached views.
     */
    private void clearSubActivitys() {
        for (String id : subActivityIDs) {
            if (DIYMainActivity.this.getLocalActivityManager()
                    .getActivity(id) != null) {
                DIYMainActivity.this.getLocalActivityManager().destroyActivity(
                        id, true);
            }
        }
        subActivityIDs.clear();
        subActivityContainer.removeAllViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onPause() {
        // Only the discover callback is stopped on pause; miniImpl keeps playing.
        if (discoverImpl != null) discoverImpl.stopAllMedia();
        super.onPause();
    }

    private void returnHome() {
        clearSubActivitys();
    }

    @Override
    protected void onDestroy() {
        // Drops the static callback references so they do not outlive this activity.
        discoverImpl = null;
        miniImpl = null;
        super.onDestroy();
        // Matches the registerReceiver call in onCreate. The player is then released once and
        // nulled so it is not released twice.
        unregisterReceiver(receiver);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // On back key down, both callbacks finish their media and every stacked child activity is
        // destroyed. The event is then passed on to super in every case.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if (discoverImpl != null) discoverImpl.finishAllMedia();
                    if (miniImpl != null) miniImpl.finishAllMedia();
                    for (String id : subActivityIDs) {
                        if (DIYMainActivity.this.getLocalActivityManager()
                                .getActivity(id) != null) {
                            DIYMainActivity.this.getLocalActivityManager()
                                    .destroyActivity(id, true);
                        }
                    }
                    subActivityIDs.clear();
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    void login() {
        Intent intent = new Intent();
        // The login screen is chosen by the running package name; for any other package nothing is
        // started.
        if ("com.fenberen.iting".equals(getPackageName()) || "com.telmerex.imusic.controller".equals(getPackageName())) {
            intent.setClassName(this,
                    "com.telmerex.imusic.controller.login.LoginActivity");
            startActivity(intent);
        } else if("com.fenberen.ishang".equals(getPackageName())){
            intent.setClassName(this,
                    "com.fenberen.ishang.login.LoginActivity");
            startActivity(intent);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Title bar colours are reapplied on every resume using mTheme, so they follow the theme
        // extra read in onCreate.
        if(mTheme == 0){
            title_ll.setBackgroundResource(R.color.iting_v2_red_bg);
            back_icon.setBackgroundResource(R.drawable.tilte_menu_drawable);
        }else{
            title_ll.setBackgroundResource(R.color.diy_title_green_color);
            back_icon.setBackgroundResource(R.drawable.diy_titlebar_selector);
        }
    }
    /**
     * Implemented by pages that play sound: stopAllMedia is used on tab change and pause, and
     * finishAllMedia on back press.
     */
    public interface MediaControllCallBack {
        void finishAllMedia();
        void stopAllMedia();
    }

    @TargetApi(19)
    public void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only the translucent-status bit and leaves the other window flags
            // unchanged.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Message codes the discover page sends to titleLayoutHandler. Codes 0 to 2 select the hot,
     * new and subject header items.
     */
    private final int UP_DATE_DISCOVERY_PAGE_ZERO = 0;
    private final int UP_DATE_DISCOVERY_PAGE_ONE = 1;
    private final int UP_DATE_DISCOVERY_PAGE_TWO = 2;
    private final int UP_DATE_DISCOVERY_PAGE_THREE = 3;
    private final int UP_DATE_WORK = 4;

    /**
     * Header item indexes, which are also passed to ViewPager.setCurrentItem as page positions.
     */
    private static final int PAGE_HOT = 0;
    private static final int PAGE_NEW = 1;
    private static final int PAGE_SUBJECT = 2;

    private Handler titleLayoutHandler = new customHandler();

    /**
     * Serializable so it can travel as an Intent extra. Each handled message selects a header item
     * and, when msg.obj is a ViewPager, stores it in mainViewPage for later header taps.
     */
    class customHandler extends Handler implements Serializable{
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UP_DATE_DISCOVERY_PAGE_ZERO:
                    setMainTabSelected(PAGE_HOT);
                    if(msg.obj != null && msg.obj instanceof  ViewPager){
                        mainViewPage = (ViewPager)msg.obj;
                    }
                    break;
                case UP_DATE_DISCOVERY_PAGE_ONE:
                    setMainTabSelected(PAGE_NEW);
                    if(msg.obj != null && msg.obj instanceof  ViewPager){
                        mainViewPage = (ViewPager)msg.obj;
                    }
                    break;
                case UP_DATE_DISCOVERY_PAGE_TWO:
                    setMainTabSelected(PAGE_SUBJECT);
                    if(msg.obj != null && msg.obj instanceof  ViewPager){
                        mainViewPage = (ViewPager)msg.obj;
                    }
                    break;
                case UP_DATE_DISCOVERY_PAGE_THREE: {
                    // Passes msg.what, which is 3, to setMainTabSelected; no case matches it
                    // there, so all header items end up unselected.
                    setMainTabSelected(msg.what);
                    if(msg.obj != null && msg.obj instanceof  ViewPager){
                        mainViewPage = (ViewPager)msg.obj;
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Handles the isCRUser broadcast. The unsubscribe link is enabled only when
     * CrDIYCutManager.isDiyUser is set and the canCancelOrder extra is above 0, where a missing
     * extra counts as 0. In every other case it is cleared and hidden.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(CrDIYCutManager.isDiyUser && intent.getIntExtra("canCancelOrder",0) > 0){
                // The link is made visible only while the My page title is showing, which keeps it
                // hidden on the discover tab.
                if (tvTitle.getVisibility() == View.VISIBLE) {
                    diyCancel.setVisibility(View.VISIBLE);
                }
                diyCancel.setText("退订");
                diyCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(DIYMainActivity.this, DIYOrderCancelActivity.class));
                    }
                });
            }else{
                diyCancel.setText("");
                diyCancel.setVisibility(View.GONE);
            }
        }
    };

    private void initOrderCancel() {
        // The open-check reply arrives on this Handler. Only what 0 is handled, and then all three
        // response flags (crDiyOpen, crOpen and canCancelOrder) must be 1. Any other reply leaves
        // the link unchanged.
        DIYManager.getInstance().DiyOpenCheck(this,new Handler(){
            public void handleMessage(android.os.Message msg) {
                if(msg.what== 0){
                    CmdCrDiyIsOpen inParams = (CmdCrDiyIsOpen) msg.obj;
                    if (inParams.response.crDiyOpen == 1 && inParams.response.crOpen == 1 && inParams.response.canCancelOrder == 1) {
                        if (tvTitle.getVisibility() == View.VISIBLE) {
                            diyCancel.setVisibility(View.VISIBLE);
                        }
                        diyCancel.setText("退订");
                        diyCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(DIYMainActivity.this, DIYOrderCancelActivity.class));
                            }
                        });
                    }
                }
            };
        });
    }
}
