/*
 * Shows a member's head image full screen and lets the signed-in user like it or, for other
 * members, report its owner. onCreate reads the member as JSON from the "userinfo" intent extra,
 * loads the image, asks the server whether a like is still allowed, and labels the title bar's
 * right button only for other members. The canZan flag is set by the verify and like responses and
 * drives the like button's selected state through updateZanBtn. Tapping the button starts the
 * grow-and-fade animation and the like request together, and both the request callbacks and the
 * animation end refresh the button.
 */
package com.fenberen.ishang.mine.headdetails;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.newcmd.CmdMemberReport;
import com.telmerex.net.imusic.newcmd.CmdUserHeadZan;
import com.telmerex.net.imusic.newcmd.CmdVerifyUserHeadZan;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.StatusBarUtil;
import com.fenberen.ishang.util.ToastUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import org.json.JSONObject;

public class HeadDetailActivity extends BaseActivity {

    private SimpleDraweeView headImg;
    /**
     * True only when the verify response returned 0; cleared after a successful like. It starts
     * false, so the button shows as selected until the verify response arrives.
     */
    private boolean canZan;
    /**
     * Filled by parseUser from the intent extra; its newMemeberId identifies the member in the
     * verify, like and report requests.
     */
    private UserInfo user;
    private View headZanBtn;
    private View favIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_detail);
        headImg = (SimpleDraweeView) findViewById(R.id.head_img);
        headZanBtn = findViewById(R.id.btn_head_zan);
        favIcon = findViewById(R.id.fav_icon);
        setTitleBackgroundColor(getResources().getColor(R.color.black_color));
        // Must run before updateHeadImg, verifyZan and initBtnRight, because each of them reads
        // user.
        parseUser();
        updateHeadImg();
        verifyZan();
        initBtnRight();
        setBackImage(R.drawable.btn_topback_white);
        StatusBarUtil.StatusBarDarkMode(this);
        headZanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doHeadZan();
            }
        });
    }

    private void initBtnRight() {
        // The report label and its styling are applied only when the viewed member is not the
        // signed-in user.
        if(!UserInfoManager.getInstance().isCurrentUser(user.newMemeberId)){ //别人的
            getBtnRight().setText("举报");
            getBtnRight().setTextColor(Color.parseColor("#ccffffff"));
            getBtnRight().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
    }

    private void parseUser() {
        user = new UserInfo();
        try {
            // The extra holds the member as JSON text; any exception while parsing it prints the
            // stack trace and closes the screen through finish().
            user.fromJSON(new JSONObject(getIntent().getStringExtra("userinfo")));
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void doHeadZan() {
        // The animation starts before the request, so it plays whatever the server answers; on
        // error the button is redrawn from the unchanged canZan.
        showFavAnim();
        CmdUserHeadZan headZan = new CmdUserHeadZan();
        headZan.request.mid = user.newMemeberId; //      用户ID
        // The liker's nickname comes from the signed-in user, while mid names the owner of the
        // image.
        headZan.request.nickName = UserInfoManager.getInstance().getUserInfo().nickName; //      点赞用户昵称
        NetworkManager.getInstance().connector(this, headZan, new QuietHandler(this) {
            @Override
            protected void networkEnd(Object cmdObj) {
                // After a successful like the button turns selected, and an analytics event is
                // recorded with the liked member's nickname.
                canZan = false;
                updateZanBtn();
                CountlyHelper.recordEvent(HeadDetailActivity.this, "activity_person_pic_like", user.nickName);
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                super.networkError(cmdObj, resCode, resInfo);
                ToastUtil.showToast(resInfo);
                updateZanBtn();
            }
        });
    }

    private void verifyZan() {
        if (user == null || TextUtils.isEmpty(user.newMemeberId)) {
            return;
        }
        CmdVerifyUserHeadZan zanVerify = new CmdVerifyUserHeadZan();
        zanVerify.request.mid = user.newMemeberId;
        NetworkManager.getInstance().connector(this, zanVerify, new QuietHandler(this) {
            @Override
            protected void networkEnd(Object cmdObj) {
                CmdVerifyUserHeadZan cmd = (CmdVerifyUserHeadZan) cmdObj;
                // A result of 0 means a like is still allowed; any other value leaves canZan
                // false, so the button shows as already liked.
                canZan = cmd.response.result == 0;
                updateZanBtn();
            }
        });
    }

    /**
     * The icon grows from 1x to 8x and fades to transparent at the same time over 3000 ms. When it
     * ends, the button state follows canZan and the icon is removed from layout.
     */
    private void showFavAnim() {
        favIcon.setVisibility(View.VISIBLE);
        AnimatorSet favAnimSet = new AnimatorSet();
        ObjectAnimator favAnimScaleX = ObjectAnimator.ofFloat(favIcon, "scaleX", 1f, 8f);
        ObjectAnimator favAnimScaleY = ObjectAnimator.ofFloat(favIcon, "scaleY", 1f, 8f);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(favIcon, "alpha", 1f, 0f);
        favAnimSet.setDuration(3000);
        favAnimSet.setInterpolator(new DecelerateInterpolator());
        // Scale X, scale Y and alpha run in parallel under one 3000 ms duration and a decelerating
        // interpolator.
        favAnimSet.play(favAnimScaleX).with(favAnimScaleY).with(alphaAnim);
        favAnimSet.start();
        favAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                updateZanBtn();
                favIcon.setVisibility(View.GONE);
            }
        });
    }

    private void updateHeadImg() {
        // With no head image URL, no request is made and the view keeps whatever it already shows.
        if (user.headImage != null) {
            headImg.setImageURI(Uri.parse(user.headImage));
        }
    }

    private void updateZanBtn() {
        // Selected means already liked, which is the inverse of canZan.
        headZanBtn.setSelected(!canZan);
    }

    @Override
    protected void btnRightClick() {
        super.btnRightClick();

        // A report needs the member id; without one, nothing is sent.
        if(user == null || TextUtils.isEmpty(user.newMemeberId)){
            return;
        }

        CmdMemberReport cmdMemberReport = new CmdMemberReport();
        cmdMemberReport.request.type = 1;
        cmdMemberReport.request.mid = user.newMemeberId;
        NetworkManager.getInstance().connector(this, cmdMemberReport, new QuietHandler(this) {
            @Override
            protected void networkEnd(Object cmdObj) {
                CmdMemberReport cmd = (CmdMemberReport) cmdObj;
                // On success the server's own resInfo text is shown, then a report analytics event
                // is recorded with the member's nickname.
                ToastUtil.showToast(cmd.response.resInfo);
                CountlyHelper.recordEvent(HeadDetailActivity.this, "activity_person_pic_rep", user.nickName);
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                super.networkError(cmdObj, resCode, resInfo);
                ToastUtil.showToast(resInfo);
            }
        });
    }
}
