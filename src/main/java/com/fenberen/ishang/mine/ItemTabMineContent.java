/*
 * Builds the "mine" tab row: it inflates a layout of entry buttons and shows recent-visitor
 * avatars. Clicks are routed to favorites, own uploads, invite sharing, friend ringtones, feedback
 * and visitors. Shortly after construction a Handler fetches the feedback catalog and then the
 * visitor list; the catalog decides where the feedback entry leads. The row registers itself with
 * UserInfoManager, so a login state change reloads the visitors. Entries that need an account open
 * the login dialog when no user is logged in.
 */
package com.fenberen.ishang.mine;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v13.compat.permissons.PermissionUtil;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.element.Catalog;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.newcmd.CmdGetGeneralResInfo;
import com.telmerex.net.imusic.newcmd.CmdGetVisitor;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.mine.fav.FavActivity;
import com.fenberen.ishang.mine.friend.MineFriendRingActivity;
import com.fenberen.ishang.mine.visitor.VisitorsActivity;
import com.fenberen.ishang.more.feedback.FeedbackActivity;
import com.fenberen.ishang.quan.MymadeActivity;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.share.ShareManager;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.ToastUtil;
import com.fenberen.ishang.view.QuanOthersHeadView;

import java.util.ArrayList;
import java.util.List;

public class ItemTabMineContent extends ItemBase implements View.OnClickListener, UserInfoManager.OnUserInfoChangeListener{
    private List<String> headList;
    private QuanOthersHeadView visitorHeadView;
    private Context context;

    private Catalog commentCatalog;
    /**
     * Created in init with the no-argument Handler constructor, which binds it to the constructing
     * thread's Looper, so the row must be built on a Looper thread such as the UI thread.
     */
    private Handler mHandler;

    public ItemTabMineContent (Context context,AttributeSet atts,int defStyle){
        super(context,atts,defStyle);
        init(context);
    }
    public ItemTabMineContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ItemTabMineContent(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context=context;
        inflate(context, R.layout.mine_tab_wode, this);
        findViews();
        headList = new ArrayList<>();
        iniHandler();
        // Message 1 loads the feedback catalog after 100 ms and message 2 loads visitors after 300
        // ms; both are dispatched by the handler in iniHandler.
        mHandler.sendEmptyMessageDelayed(1, 100);
        mHandler.sendEmptyMessageDelayed(2, 300);
        // From here on every login state change calls change(), which reloads the visitor avatars.
        UserInfoManager.getInstance().setOnUserInfoChangeListener(this);
    }

    private void iniHandler(){
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == 1){
                    getCommentsObj();
                }else if(msg.what == 2){
                    getVisitors();
                }

            }
        };

    }
    /** 获取吐槽反馈的上层分类 */
    private void getCommentsObj() {
        CmdGetGeneralResInfo cmd = new CmdGetGeneralResInfo();
        // The catalog id is read from the network config key and falls back to the built-in
        // default when the key is absent.
        cmd.request.resid = NetConfig.getLongConfig("ishangTuchaoCatalog", 90032600);
        NetworkManager.getInstance().connector(getContext(), cmd, new QuietHandler(getContext()) {
            @Override
            protected void networkEnd(Object cmdObj) {
                CmdGetGeneralResInfo cmd = (CmdGetGeneralResInfo) cmdObj;
                // Set only when the request succeeds; until then commentCatalog stays null and
                // toFeedBack falls back to FeedbackActivity.
                commentCatalog = (Catalog) cmd.response.resObject;
                if (commentCatalog != null && commentCatalog.property == null) {
                }
            }
        });
    }

    private void findViews() {
        visitorHeadView = (QuanOthersHeadView) findViewById(R.id.visitor_head_icons);
        // At most five visitor avatars are shown.
        visitorHeadView.setMaxIconSize(5);

        findViewAndSetListener(R.id.mine_diys);
        findViewAndSetListener(R.id.mine_fav);
        findViewAndSetListener(R.id.mine_invite);
        findViewAndSetListener(R.id.mine_friends_rings);
        findViewAndSetListener(R.id.mine_feedback);
        findViewAndSetListener(R.id.mine_last_visitors);
    }

    /**
     * Every id passed here must exist in mine_tab_wode, because a missing view makes
     * setOnClickListener throw NullPointerException.
     */
    private void findViewAndSetListener(int resId) {
        View view = findViewById(resId);
        view.setOnClickListener(this);
    }

    @Override
    public byte getType() {
        return 49;
    }

    @Override
    public void setData(Object obj) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_fav://我的收藏
                toFav();
                break;
            case R.id.mine_diys:
                toMyDiys();
                break;
            case R.id.mine_invite:
                CountlyHelper.recordEvent(context, "activity_my_invite", "点击邀请好友");
                // The context is cast to FragmentActivity, so the row must be hosted by one or the
                // invite click throws ClassCastException.
                ShareManager.shareApp((FragmentActivity) getContext(), ((FragmentActivity) getContext()).getSupportFragmentManager());
                break;
            case R.id.mine_friends_rings:
                toMyFriendRings();
                break;
            case R.id.mine_feedback:
                toFeedBack();
                break;
            case R.id.mine_last_visitors:
                toVisitors();
                break;
        }
    }

    /**
     * 获取访客信息
     */
    private void getVisitors(){
        // Hidden before the request so old avatars disappear during loading; updateVisitors shows
        // the view again only if at least one avatar URL arrives.
        visitorHeadView.setVisibility(View.GONE);
        CmdGetVisitor cmdGetVisitor = new CmdGetVisitor();
        NetworkManager.getInstance().connector(getContext(), cmdGetVisitor, new QuietHandler(getContext()) {
            @Override
            protected void networkEnd(Object cmdObj) {
                CmdGetVisitor cmd = (CmdGetVisitor) cmdObj;
                updateVisitors(cmd.response.result);
            }
        });
    }

    /**
     * Keeps only non-null visitors with a non-empty head image. For example, three visitors where
     * one is null and one has an empty image give one URL, so the view shows one avatar. A null or
     * empty result hides the view.
     */
    private void updateVisitors(List<UserInfo> result) {
        headList.clear();
        if(result != null && result.size()>0){
            for(UserInfo uInfo:result){
                if(uInfo != null && !TextUtils.isEmpty(uInfo.headImage)){
                    headList.add(uInfo.headImage);
                }
            }
        }
        if(headList.size()>0){
            visitorHeadView.setVisibility(View.VISIBLE);
            visitorHeadView.setHeadImgs(headList);
        }else {
            visitorHeadView.setVisibility(View.GONE);
        }
    }

    /**
     * 最近访客
     */
    private void toVisitors() {
        startActivity(VisitorsActivity.class);
        CountlyHelper.recordEvent(context, "activity_my_visitors", "点击最近访客");
        umeng("activity_my_visitors", "点击最近访客");
    }
    /**
     * 意见反馈
     */
    private void toFeedBack() {
        umeng("activity_more_setup", "点击吐槽反馈");
        CountlyHelper.recordEvent(context, "activity_more_opinion", "点击吐槽反馈");
        // If the catalog request has not answered yet, or returned nothing, the plain
        // FeedbackActivity opens instead.
        if (commentCatalog != null) {
            ActivityFuncManager.runtoCatalogDetail(context, commentCatalog.toJSON(null).toString(), null, false);
        } else {
            startActivity(FeedbackActivity.class);
        }
    }

    /**
     * 朋友铃声
     */
    private void toMyFriendRings() {
        // The contacts permission is only checked, never requested: without it the user sees a
        // toast, and the login check runs only after the permission check passes.
        if (!PermissionUtil.hasSelfPermission(getContext(), Manifest.permission.READ_CONTACTS)) {
            ToastUtil.showToast("需要查看联系人权限");
        } else if (!UserInfoManager.getInstance().isLogin()) {
            ActivityFuncManager.runToLoginDialog(context);
        } else {
            umeng("activity_my_friend", "点击朋友铃声");
            CountlyHelper.recordEvent(context,"activity_my_friend","点击朋友铃声");
            startActivity(MineFriendRingActivity.class);
        }
    }

    /**
     * 我喜欢的
     */
    private void toFav() {
        if (!UserInfoManager.getInstance().isLogin()) {
            ActivityFuncManager.runToLoginDialog(context);
        } else {
            umeng("activity_my_like", "点击我喜欢的");
            CountlyHelper.recordEvent(context,"activity_my_collect","点击我的收藏");
            startActivity(FavActivity.class);
        }
    }

    /**
     * 我的制作
     */
    private void toMyDiys() {
        // userInfo is read before the login check but is used only in the logged-in branches.
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        if (!UserInfoManager.getInstance().isLogin()) {
            ActivityFuncManager.runToLoginDialog(context);
        } else if(userInfo.thirdAccountType > 0 && AppUtils.isEmptyMobileNum(userInfo.mobile)){
            ActivityFuncManager.runtoBindPhone(context);
        }else {
            umeng("activity_my_make", "点击我的发布");
            CountlyHelper.recordEvent(context, "activity_my_make", "点击我的发布");
            startActivity(MymadeActivity.class);
        }
    }

    /**
     * u盟统计
     * @param id
     * @param value
     */
    private void umeng(String id, String value) {
        AppUtils.onUMengEvent(context, id, value);
    }

    private void startActivity(Class<?> activity) {
        Intent intent = new Intent(getContext(), activity);
        getContext().startActivity(intent);
    }

    /**
     * Only the visitor list is refreshed on a login change; the feedback catalog keeps its earlier
     * value.
     */
    @Override
    public void change(UserInfo userInfo) {
        //用户登录状态改变
        getVisitors();
    }
}
