/*
 * Builds the "More" tab: a page of entries for settings, feedback, gift packs, an optional game
 * center and a login/logout button, each opening its own screen or action. initialize() fills the
 * views from config flags and starts a network fetch for a comment catalog. That catalog, once it
 * arrives, sets a count label and changes where the feedback entry leads. The tab registers itself
 * with UserInfoManager when it is built, and changes posted through the main-looper handler keep
 * the login button text current. onDestory() must be called to unregister it.
 */
package com.fenberen.ishang.more;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.element.Catalog;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.newcmd.CmdGetGeneralResInfo;
import com.fenberen.ishang.MainBaseView;
import com.fenberen.ishang.R;
import com.fenberen.ishang.login.LoginActivity;
import com.fenberen.ishang.more.feedback.FeedbackActivity;
import com.fenberen.ishang.more.gifts.GiftsActivity;
import com.fenberen.ishang.more.settings.SettingsActivity;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.widget.pagerindicator.PageIndicator;

public class MoreTab extends MainBaseView implements View.OnClickListener, UserInfoManager.OnUserInfoChangeListener {
    private ViewPager mPager;
    private PageIndicator mIndicator;
    private MoreCommendAppFragmentAdapter mAdapter;
    private TextView logout;
    private View updatePoint;
    private Catalog commentCatalog;
    private Handler uiHandler;
    public MoreTab(Context context) {
        super(context);
        // Registered here in the constructor, not in initialize(), so change() can fire before the
        // views exist; updateLogout() guards against a null button for this reason.
        UserInfoManager.getInstance().setOnUserInfoChangeListener(this);
        // 用户信息变化时切回主线程刷新登录按钮
        uiHandler= new Handler(getContext().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // change() only ever sends what 0, so any other code is ignored.
                switch (msg.what) {
                    case 0:
                        updateLogout();
                        break;
                    default:
                        break;
                }
            }
        };

    }

    @Override
    protected void initialize() {
        setContentView(R.layout.more_main);
        setStatusBar();
        logout = (TextView) findViewById(R.id.more_logout);
        logout.setOnClickListener(this);
        updatePoint = findViewById(R.id.update_point);
        // A non-empty "newerApp" value is the only thing that shows the update dot; a missing key
        // falls back to null, which also hides it.
        String newerApp = NetConfig.getStringConfig("newerApp", null);
        if (!TextUtils.isEmpty(newerApp)) {
            updatePoint.setVisibility(View.VISIBLE);
        } else {
            updatePoint.setVisibility(View.GONE);
        }
        // Sets the button's first label from the current login state; later changes arrive through
        // change().
        updateLogout();
        setClick(R.id.more_settings);
        setClick(R.id.more_feedback);
        setClick(R.id.more_gifts);
        // Only the exact string "1" hides the game center; with the default "0" or any other value
        // the entry stays visible and clickable.
        if (NetConfig.getStringConfig("hiddenGameCenter", "0").equals("1")) {
            findViewById(R.id.more_gamecenter).setVisibility(View.GONE);
        } else {
            setClick(R.id.more_gamecenter);
        }
        // Runs last so the count label and commentCatalog are filled asynchronously after the
        // layout is ready.
        getCommentsObj();
    }
    private void getCommentsObj(){
        CmdGetGeneralResInfo cmd=new CmdGetGeneralResInfo();
        // The catalog id comes from config, with a built-in default if the key is absent.
        cmd.request.resid= NetConfig.getLongConfig("ishangTuchaoCatalog",90032600L);
        NetworkManager.getInstance().connector(getContext(),cmd,new QuietHandler(getContext()){
            @Override
            protected void networkEnd(Object cmdObj) {
                CmdGetGeneralResInfo cmd=(CmdGetGeneralResInfo)cmdObj;
                // Storing the catalog here is what makes the feedback click open the catalog
                // detail instead of FeedbackActivity; until this response arrives, or if it is
                // null, the plain feedback screen is used.
                commentCatalog=(Catalog)cmd.response.resObject;
                // The label is set only when both the catalog and its property map exist;
                // otherwise it keeps its layout text.
                if(commentCatalog!=null&&commentCatalog.property!=null){
                    TextView cCount=(TextView)findViewById(R.id.more_comment_count);
                    cCount.setText("麻辣指数："+commentCatalog.property.get("tucaovalue"));
                }
            }
        });
    }
    private void setClick(int id) {
        findViewById(id).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_gifts:
                umeng("activity_more_package", "点击更多里面的快玩礼包");
                CountlyHelper.recordEvent(context, "activity_more_gift", "点击更多里面的快玩礼包");
                startSubActivity(GiftsActivity.class);
                break;
            case R.id.more_gamecenter:
                String url = NetConfig.getStringConfig("gameCenterUrl", "http://203.0.113.4:8082/aiyinyue/index.html?channel=3");
                ActivityFuncManager.runtoWebActivty(getContext(),"游戏中心",url);
                break;
            case R.id.more_settings:
                umeng("activity_more_feedback", "点击设置");
                CountlyHelper.recordEvent(context, "activity_more_setup", "点击设置");
                startSubActivity(SettingsActivity.class);
                break;
            case R.id.more_feedback:
                umeng("activity_more_setup", "点击意见反馈");
                CountlyHelper.recordEvent(context, "activity_complaints", "点击麻辣吐槽");
                // commentCatalog is null until getCommentsObj() succeeds, so an early tap or a
                // failed fetch falls back to FeedbackActivity.
                if(commentCatalog!=null){
                    ActivityFuncManager.runtoCatalogDetail(context, commentCatalog.toJSON(null).toString(),null,false);
                }else{
                    startSubActivity(FeedbackActivity.class);
                }
                break;
            case R.id.more_logout:
                // The same button toggles: logged in means log out, logged out means open
                // LoginActivity; the label is refreshed separately through change().
                if (UserInfoManager.getInstance().isLogin()) {
                    UserInfoManager.getInstance().logout();
                    CountlyHelper.recordEvent(context, "activity_more_logout", "点击注销登录");
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    CountlyHelper.recordEvent(context, "activity_more_login", "点击手机登录");
                }
                break;
            default:
                break;
        }
    }

    private void updateLogout() {
        if (UserInfoManager.getInstance().isLogin()) {
            // logout can still be null when change() fires before initialize() runs.
            if (logout != null) {
                logout.setText("注销登录");
            }
        } else {
            if (logout != null) {
                logout.setText("手机快速登录");
            }
        }
    }

    private void umeng(String id, String name) {
        AppUtils.onUMengEvent(context, id, name);
    }

    private void startSubActivity(Class<?> activity) {
        Intent intent = new Intent(context, activity);
        context.startActivity(intent);
    }

    @Override
    public void change(UserInfo userInfo) {
        // Posts to the main-looper handler so the button text is always changed on the UI thread,
        // whatever thread reports the change.
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(0);
        }
    }
    public void onDestory(){
        UserInfoManager.getInstance().removeUserInfoChangeListener(this);
    }
}
