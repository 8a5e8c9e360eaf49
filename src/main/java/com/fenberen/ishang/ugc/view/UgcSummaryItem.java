/*
 * Binds a UGC post's author block (name, place and time, text, head image, level icon, sex and
 * age) and a button that follows or unfollows the author. setData stores the Ugc and update fills
 * every view. Clicks on the button go through toggleFocus to doFocus or delFocus; any other click
 * opens the author's page. Both requests run through NetworkManager with a QuietHandler. Their
 * callbacks update the comma-separated "myFocus" string in SPUtil, focusList and
 * ugc.isConcernedUser, then redraw the button through updateFocusBtn, which derives the follow
 * state from focusList.
 */
package com.fenberen.ishang.ugc.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.element.Ugc;
import com.telmerex.net.imusic.newcmd.CmdConcernUser;
import com.telmerex.net.imusic.newcmd.CmdConcernUserCancel;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.event.FocusChangeEvent;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.shine.tool.UITools;
import com.fenberen.ishang.ugc.itemdata.UgcSummaryItemData;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.DateUtil;
import com.fenberen.ishang.util.SPUtil;
import com.fenberen.ishang.util.ToastUtil;
import com.fenberen.ishang.view.LevelHeadView;

import de.greenrobot.event.EventBus;

public class UgcSummaryItem extends ItemBase implements View.OnClickListener {
    private TextView userName;
    private TextView cityAndTime;
    private TextView ugcSummary;
    private LevelHeadView headImg;
    private TextView sexAge;
    private ImageView levImg;
    private ImageView sexImg;
    private TextView btnFocus;
    private ImageView levelIconImgView;

    private Ugc ugc;

    @Override
    public void setData(Object obj) {
        // Null input or another type is ignored, leaving the previous ugc and views.
        if (obj != null && obj instanceof UgcSummaryItemData) {
            UgcSummaryItemData data = (UgcSummaryItemData) obj;
            ugc = data.ugc;
            update();
        }
    }

    public UgcSummaryItem(Context context) {
        super(context);
        View.inflate(context, R.layout.danmu_ugc_info_item, this);
        // findViews looks up children of the inflated layout, so it has to run after inflate.
        findViews();
    }

    private void findViews() {
        userName = (TextView) findViewById(R.id.comment_item_name);
        cityAndTime = (TextView) findViewById(R.id.comment_item_time);
        ugcSummary = (TextView) findViewById(R.id.comment_item_content);
        headImg = (LevelHeadView) findViewById(R.id.comment_item_headimg);
        sexAge = (TextView) findViewById(R.id.comment_item_sex);
        levImg = (ImageView) findViewById(R.id.comment_item_level);
        levelIconImgView = (ImageView) findViewById(R.id.comment_item_level);
        btnFocus = (TextView) findViewById(R.id.btn_focus);
        btnFocus.setOnClickListener(this);
        // The item itself is also a click target; onClick tells the two apart by view id.
        this.setOnClickListener(this);
    }

    private void update() {
        if (ugc != null) {
            userName.setText(ugc.userName);
            // An empty city or the literal text "null" falls back to fixed placeholder text. Both
            // branches join the place and DateUtil.getTimeString(ugc.ugcDate) with " · ".
            if (TextUtils.isEmpty(ugc.userCity) || "null".equals(ugc.userCity)) {
                cityAndTime.setText("也许在地球" + " · " + DateUtil.getTimeString(ugc.ugcDate));
            } else {
                cityAndTime.setText(ugc.userCity + " · " + DateUtil.getTimeString(ugc.ugcDate));
            }
            ugcSummary.setText(ugc.resDesc);
            updateHead();
            updateLevel();
            UITools.update_ugc_sexAndAge(ugc, sexAge);
            updateFocusBtn();
        }
    }

    private void updateLevel() {
        // The icon resource comes from LevelHeadView.getLevelIconResId for the author's userLevel.
        levelIconImgView.setImageResource(LevelHeadView.getLevelIconResId(ugc.userLevel));
    }

    private void updateHead() {
        headImg.setHeadImage(ugc.headImage);
        headImg.setIsAuthor(true);
    }

    @Override
    public byte getType() {
        return 39;
    }

    @Override
    public void onClick(View v) {
        // Any id other than btn_focus, including the item's own, opens the author's user page with
        // a fixed source label.
        if (v.getId() == R.id.btn_focus) {
            toggleFocus(ugc);
        } else {
            ActivityFuncManager.runToUserPage(getContext(), ugc.newMemberId, "动态用户头像");
        }
    }

    private void updateFocusBtn() {
        // Overwrites ugc.isConcernedUser from focusList, matching the member id as a string, e.g.
        // id 42 is looked up as "42". A flag set elsewhere therefore lasts only if focusList
        // agrees with it.
        if (focusList.contains("" + ugc.newMemberId)) {
            ugc.isConcernedUser = 1;
        } else {
            ugc.isConcernedUser = 0;
        }
        if (btnFocus != null) {
            btnFocus.setSelected(ugc.isConcernedUser == 1);
            if (btnFocus.isSelected()) {
                btnFocus.setText("已关注");
            } else {
                btnFocus.setText("关注");
            }
        }
        // The button is hidden when the author is the logged-in user, whatever the follow state.
        if (UserInfoManager.getInstance().isCurrentUser(ugc.newMemberId)) {
            btnFocus.setVisibility(GONE);
        } else {
            btnFocus.setVisibility(VISIBLE);
        }
    }

    private void toggleFocus(Ugc ugc) {
        // When no one is logged in, the login dialog opens and no request is sent. Otherwise a
        // flag of 1 leads to unfollow and any other value leads to follow.
        if (UserInfoManager.getInstance().isLogin()) {
            if (ugc.isConcernedUser == 1) {
                delFocus();
            } else {
                doFocus();
            }
        } else {
            ActivityFuncManager.runToLoginDialog(getContext());
        }
    }

    /**
     * 关注该用户
     */
    private void doFocus() {
        CmdConcernUser cmd = new CmdConcernUser();
        cmd.request.userNewMemberId = ugc.newMemberId;
        NetworkManager.getInstance().connector(getContext(), cmd, new QuietHandler(getContext()) {
            @Override
            protected void networkEnd(Object cmdObj) {
                CmdConcernUser cmd = (CmdConcernUser) cmdObj;
                // resCode "0" counts as success. The id plus "," is appended to the stored string,
                // e.g. "12,34," becomes "12,34,56,", and FocusChangeEvent(true) is posted.
                if (cmd.response.resCode.equals("0")) {
                    ToastUtil.showToast("关注成功！");
                    String str = SPUtil.getStringConfig(context, "myFocus", "");
                    SPUtil.setConfig(context, "myFocus", str + ugc.newMemberId + ",");
                    EventBus.getDefault().post(new FocusChangeEvent(true));
                } else {
                    // The already-following reply also appends the id, so the stored string
                    // catches up, but no event is posted. The toast shows resInfo, or a generic
                    // failure text when it is empty.
                    if ("您已经关注了对方".equals(cmd.response.resInfo)) {
                        String str = SPUtil.getStringConfig(context, "myFocus", "");
                        SPUtil.setConfig(context, "myFocus", str + ugc.newMemberId + ",");
                    }
                    ToastUtil.showToast(TextUtils.isEmpty(cmd.response.resInfo) ? "关注失败！" : cmd.response.resInfo);
                }
                // On success or the already-following reply, the author is marked followed and
                // added to focusList. updateFocusBtn then shows the state.
                if (cmd.response.resCode.equals("0") || "您已经关注了对方".equals(cmd.response.resInfo)) {
                    ugc.isConcernedUser = 1;
                    focusList.add(ugc.newMemberId);
                }
                updateFocusBtn();
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                super.networkError(cmdObj, resCode, resInfo);
                ToastUtil.showToast(resInfo == null ? "关注失败" : resInfo);
                // When the same reply comes as an error, the stored string and the flag are
                // updated but focusList is not, and updateFocusBtn then sets the flag and button
                // from focusList.
                if ("您已经关注了对方".equals(resInfo)) {
                    String str = SPUtil.getStringConfig(context, "myFocus", "");
                    SPUtil.setConfig(context, "myFocus", str + ugc.newMemberId + ",");
                    ugc.isConcernedUser = 1;
                    btnFocus.setSelected(true);
                }
                updateFocusBtn();
            }
        });
    }

    private void delFocus() {
        CmdConcernUserCancel cmd = new CmdConcernUserCancel();
        cmd.request.userNewMemberId = ugc.newMemberId;
        NetworkManager.getInstance().connector(getContext(), cmd, new QuietHandler(getContext()) {
            @Override
            protected void networkEnd(Object cmdObj) {
                // No response code is read here; reaching networkEnd counts as a finished
                // unfollow. The id is removed from the stored string with SPUtil.removeId and from
                // focusList.
                ToastUtil.showToast("取消关注成功！");
                String str = SPUtil.getStringConfig(context, "myFocus", "");
                if (str != null) {
                    SPUtil.setConfig(context, "myFocus", SPUtil.removeId(str, ugc.newMemberId));
                }
                ugc.isConcernedUser = 0;
                focusList.remove(ugc.newMemberId);
                EventBus.getDefault().post(new FocusChangeEvent(false));
                updateFocusBtn();
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                super.networkError(cmdObj, resCode, resInfo);
                // A failed unfollow only shows a toast; the stored string, the flag and the button
                // stay as they were.
                ToastUtil.showToast(resInfo == null ? "关注失败" : resInfo);
            }
        });
    }

    /**
     * When a FocusChangeEvent is delivered, such as one posted by doFocus or delFocus, the button
     * is redrawn from focusList.
     */
    public void onEvent(FocusChangeEvent event) {
        System.out.println("===>>>UgcSummary foucsEvent...");
        updateFocusBtn();
    }
}
