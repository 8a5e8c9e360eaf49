/*
 * Shows a summary of followed users. On construction the view inflates its layout, registers
 * itself as the user-info change listener and requests concern info over the network. When a
 * response arrives, the count and the most recent user are stored, and update() rewrites the count
 * text and shows or hides the avatar. Each user-info change issues the same request again, and
 * tapping the content area opens FocusActivity. setData ignores its argument, so the view's
 * content comes only from these requests.
 */
package com.fenberen.ishang.home.itemview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.newcmd.CmdGetUserConcernInfo;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.home.FocusActivity;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.FrescoUtil;

public class ItemFocusConcern extends ItemBase implements UserInfoManager.OnUserInfoChangeListener {

    /**
     * count and user are written only by a non-null response and read only by update().
     */
    private int count;
    private UserInfo user;

    private TextView focusCountTv;
    private View headLayout;
    private SimpleDraweeView userHeadImg;
    private View contentLayout;

    public ItemFocusConcern(Context context) {
        super(context);
        // init must run before getData, because the response handler calls update(), which uses
        // the views that init looks up.
        init();
        getData();
    }

    private void init() {
        inflate(getContext(), R.layout.item_home_focus_concern, this);
        focusCountTv = (TextView) findViewById(R.id.focus_count_tv);
        userHeadImg = (SimpleDraweeView) findViewById(R.id.user_img);
        headLayout = findViewById(R.id.head_layout);
        contentLayout = findViewById(R.id.content_layout);

        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getContext(), FocusActivity.class);
                getContext().startActivity(it);
                CountlyHelper.recordEvent(getContext(), "activity_index_attention");
            }
        });

        // From here on, change() refetches whenever user info changes.
        UserInfoManager.getInstance().setOnUserInfoChangeListener(this);
    }

    @Override
    public void setData(Object obj) {

    }

    @Override
    public byte getType() {
        return 60;
    }

    private void getData() {
        CmdGetUserConcernInfo cmdGetUserConcernInfo = new CmdGetUserConcernInfo();
        NetworkManager.getInstance().connector(getContext(), cmdGetUserConcernInfo, new QuietHandler(getContext()) {

            @Override
            protected void networkEnd(Object cmdObj) {
                // A null result leaves the previous count, user and view text untouched.
                if (null != cmdObj) {
                    CmdGetUserConcernInfo cmd = (CmdGetUserConcernInfo) cmdObj;
                    count = cmd.response.count;
                    user = cmd.response.lastUser;
                    update();
                }
            }
        });
    }

    private void update() {
        // For example, a count of 3 shows the text with 3 inserted; zero or a negative count shows
        // the no_focused_tips string instead.
        if (count > 0) {
            focusCountTv.setText("最近关注" + count + "人");
        } else {
            focusCountTv.setText(getContext().getString(R.string.no_focused_tips));
        }
        // The avatar is loaded at 22 dp square only when the last user has a non-empty headImage;
        // otherwise the whole head layout is removed with GONE.
        if (user != null && !AppUtils.isEmpty(user.headImage)) {
            FrescoUtil.loadResizeImg(userHeadImg, user.headImage, AppUtils.dip2px(22), AppUtils.dip2px(22));
            headLayout.setVisibility(VISIBLE);
        } else {
            headLayout.setVisibility(GONE);
        }
    }

    @Override
    public void change(UserInfo userInfo) {
        // The new user info itself is not used; the concern info is fetched again.
        getData();
    }
}
