/*
 * Shows one Ugc expression in a dialog with the author's name, head image, age, city, a follow
 * button, and download and share buttons. The constructor inflates and binds the views, fills them
 * from the Ugc, then builds the follow callback that UITools uses to relabel the button. The image
 * loads through a Fresco controller. startAni polls on mHandler until the controller has an
 * animatable and then starts it; window focus changes pause or restart it, and cancel stops it and
 * clears the controller so that pending polls end. Download and share clicks go to doShare, which
 * hands the work to UITools and shows a progress overlay through a callback.
 */
package com.fenberen.ishang.expression;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.imusic.element.Ugc;
import com.fenberen.ishang.R;
import com.fenberen.ishang.shine.tool.UITools;
import com.fenberen.ishang.ugc.utils.DownloadAndHandleTask;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.ToastUtil;
import com.fenberen.ishang.view.LevelHeadView;

public class ExpressionDetailDialog extends Dialog implements View.OnClickListener {

    private ImageView progressAnim;
    private LinearLayout progressLayout;// 进度条布局

    private View mView;
    private TextView user_name, age, city;
    private SimpleDraweeView bg_img;
    private LevelHeadView userHeadImg;
    private TextView btn_focus;
    private FragmentActivity activity;

    /**
     * Appears in every analytics label as listIndex_resId_userName; for example, index 3, resId
     * 1024 and user name abc give 3_1024_abc.
     */
    public int listIndex;

    private Ugc mUgc;

    /**
     * Set in update and nulled by cancel; a null value tells startAni and onWindowFocusChanged
     * that the dialog is gone.
     */
    private DraweeController draweeController;
    //下载任务
    private DownloadAndHandleTask mBgmLoadTask;
    /**
     * Built at the end of the constructor, after update has run, and read only by the focus
     * button's click.
     */
    private UITools.OnSetFocusCallbackListener onSetFocusCallbackListener;

    public ExpressionDetailDialog(FragmentActivity activity, Ugc ugc, int listIndex) {
        super(activity, R.style.ExpressionDialog);
        this.activity = activity;
        this.mUgc = ugc;
        this.listIndex = listIndex;
        // mHandler, startAni and the download callback are field initializers, which run before
        // this body, so update can already post to them.
        init();
        update();
        // setFocus restores the follow label and logs an unfollow event; setLostFocus shows the
        // followed label and logs a follow event; netCallback re-reads the state through UITools.
        onSetFocusCallbackListener = new UITools.OnSetFocusCallbackListener() {
            @Override
            public void setFocus() {
                btn_focus.setText("关注");
                CountlyHelper.recordEvent(ExpressionDetailDialog.this.activity, "activity_expression_unfollow", ExpressionDetailDialog.this.listIndex + "_" + mUgc.resId + "_" + mUgc.userName);
            }

            @Override
            public void setLostFocus() {
                btn_focus.setText("已关注");
                CountlyHelper.recordEvent(ExpressionDetailDialog.this.activity, "activity_expression_follow", ExpressionDetailDialog.this.listIndex + "_" + mUgc.resId + "_" + mUgc.userName);
            }

            @Override
            public void netCallback() {
                updateFocusBtn(mUgc.newMemberId);
            }
        };

    }

    private void init() {
        mView = LayoutInflater.from(getContext()).inflate(
                R.layout.dialog_expression_detail, null, false);
        // The view is inflated without a parent, so findViews can only find the children after
        // setContentView attaches it.
        super.setContentView(mView);
        findViews();
    }

    private void update() {
        // With a null Ugc, no view is filled and no animation is scheduled.
        if (mUgc != null) {
            UITools.update_ugc_userName(mUgc, user_name);
            updateUserHead();
            Uri uri = Uri.parse(mUgc.url);
            draweeController = Fresco.newDraweeControllerBuilder().setUri(uri).build();
            bg_img.setController(draweeController);
            // Makes the first start attempt 500 ms after the controller is set; startAni keeps
            // retrying until an animatable exists.
            mHandler.postDelayed(startAni, 500);
            UITools.update_ugc_sexAndAge(mUgc, age);
            UITools.update_ugc_city(city, mUgc.userCity,"");
            updateFocusBtn(mUgc.newMemberId);
        }
    }

    private void updateUserHead() {
        userHeadImg.setHeadImage(mUgc.headImage);
        userHeadImg.setRoundParams("#ccf0f0f0");
        userHeadImg.setLevel(mUgc.userLevel);
    }

    private void updateFocusBtn(String newMemberId) {
        // 0 hides the button, 1 shows the follow label and 2 the followed label; any other value
        // leaves the button as it was.
        int focusType = UITools.getFocusType(getContext(), newMemberId);
        if (focusType == 0) {
            btn_focus.setVisibility(View.GONE);
        } else if (focusType == 1) {
            btn_focus.setVisibility(View.VISIBLE);
            btn_focus.setText("关注");
        } else if (focusType == 2) {
            btn_focus.setVisibility(View.VISIBLE);
            btn_focus.setText("已关注");
        }
    }

    private void findViews() {
        user_name = (TextView) findViewById(R.id.user_name);
        age = (TextView) findViewById(R.id.age);
        city = (TextView) findViewById(R.id.city);
        bg_img = (SimpleDraweeView) findViewById(R.id.bg_img);
        userHeadImg = (LevelHeadView) findViewById(R.id.user_head_img);
        btn_focus = (TextView) findViewById(R.id.btn_focus);
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        progressAnim = (ImageView) findViewById(R.id.progressing_anim);

        View bottom_info_name = findViewById(R.id.bottom_info_name);
        // The name area opens the author's page and logs an analytics event; it does nothing while
        // mUgc is null.
        bottom_info_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mUgc != null) {
                    ActivityFuncManager.runToUserPage(activity, mUgc.newMemberId, "表情详情");
                    CountlyHelper.recordEvent(activity, "activity_expression_info", listIndex + "_" + mUgc.resId + "_" + mUgc.userName);
                }
            }
        });

        // These seven views share this dialog's onClick. Each id must exist in the layout, because
        // the found view is used without a null check.
        findViewAndSetClickListener(R.id.btn_focus);
        findViewAndSetClickListener(R.id.layout_download);
        findViewAndSetClickListener(R.id.layout_qq);
        findViewAndSetClickListener(R.id.layout_wechat);
        findViewAndSetClickListener(R.id.layout_wechat_friends);
        findViewAndSetClickListener(R.id.layout_qqzone);
        findViewAndSetClickListener(R.id.layout_weibo);
    }

    private void findViewAndSetClickListener(int id) {
        View v = findViewById(id);
        v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the focus button is handled here; every other registered view is a download or
        // share button and goes to doShare.
        switch (v.getId()) {
            case R.id.btn_focus:
                if (mUgc != null) {
                    UITools.getInstance().toggleFocus(activity, mUgc.userName, mUgc.newMemberId, onSetFocusCallbackListener);
                } else {
                    ToastUtil.showToast("关注");
                }
                break;
            default:
                doShare(v);
                break;
        }

    }

    /**
     * 显示生产进度条
     */
    private void showComposeProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        // Passing null still marks the overlay clickable, so while it is shown it swallows taps
        // meant for the buttons beneath it.
        progressLayout.setOnClickListener(null);
        if (progressAnim != null) {
            // The progress image's drawable must be an AnimationDrawable, or this cast throws.
            AnimationDrawable animationDrawable = (AnimationDrawable) progressAnim
                    .getDrawable();
            animationDrawable.start();
        }

    }

    /**
     * 隐藏生产进度条
     */
    private void hideComposeProgress() {
        progressLayout.setVisibility(View.GONE);
        if (progressAnim != null) {
            AnimationDrawable animationDrawable = (AnimationDrawable) progressAnim
                    .getDrawable();
            animationDrawable.stop();
        }
    }

    /**
     * 表情下载、分享进度回调
     */
    UITools.OnDownloadExpressionCallbackListener downloadExpressionCallbackListener = new UITools.OnDownloadExpressionCallbackListener() {

        @Override
        public void showComposeProgress() {
            // Qualified with the outer class because this method has the same name and would
            // otherwise call itself.
            ExpressionDetailDialog.this.showComposeProgress();
        }

        @Override
        public void hideComposeProgress() {
            ExpressionDetailDialog.this.hideComposeProgress();
        }
    };

    /**
     * 表情包分享、下载
     *
     * @param v
     */
    @Deprecated
    private void doShare(View v) {
        // 分享对照 0下载 1qq消息 2qq空间 3微信好友 4微信朋友圈 5微博
        int socialType = 0;
        // Maps the clicked id to a socialType code; only the download, QQ and WeChat buttons
        // record analytics events.
        switch (v.getId()) {
            case R.id.layout_download:
                socialType = 0;
                CountlyHelper.recordEvent(activity, "activity_expression_download", listIndex + "_" + mUgc.resId + "_" + mUgc.userName);
                break;
            case R.id.layout_qq:
                socialType = 1;
                CountlyHelper.recordEvent(activity, "activity_expression_qq", listIndex + "_" + mUgc.resId + "_" + mUgc.userName);
                break;
            case R.id.layout_qqzone:
                socialType = 2;
                break;
            case R.id.layout_wechat_friends:
                socialType = 4;
                break;
            case R.id.layout_wechat:
                socialType = 3;
                CountlyHelper.recordEvent(activity, "activity_expression_weixin", listIndex + "_" + mUgc.resId + "_" + mUgc.userName);
                break;
            case R.id.layout_weibo:
                socialType = 5;
                break;
        }
        // The overlay label is set before the task starts, reading either as downloading or as
        // sharing.
        TextView progressing_txt = (TextView) findViewById(R.id.progressing_txt);
        if (socialType == 0) {
            progressing_txt.setText("表情下载中...");
        } else {
            progressing_txt.setText("表情分享中...");
        }
        // The previous task is passed in and the returned one replaces it, so each click hands
        // UITools the latest task.
        mBgmLoadTask = UITools.getInstance().downloadExpression(activity, mUgc,
                socialType, mBgmLoadTask, downloadExpressionCallbackListener);
    }

    /**
     * 显示对话框
     */
    public void showDialog() {
        // Lets an outside tap cancel the dialog, which runs the cancel override below.
        setCanceledOnTouchOutside(true);
        show();
    }

    @Override
    public void cancel() {
        // After cancelling, the animation is stopped and the controller dropped, which makes any
        // queued startAni return at once.
        super.cancel();
        //清理动态图
        if (draweeController != null && draweeController.getAnimatable() != null) {
            draweeController.getAnimatable().stop();
        }
        draweeController = null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (draweeController != null) {
            if (hasFocus) {
                // Regaining focus restarts the animation 100 ms later; losing focus stops an
                // animation that is running.
                mHandler.postDelayed(startAni, 100);
            } else if (draweeController.getAnimatable() != null && draweeController.getAnimatable().isRunning()) {
                draweeController.getAnimatable().stop();
            }
        }
    }

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the dialog.
     */
    Handler mHandler = new Handler();

    Runnable startAni = new Runnable() {
        @Override
        public void run() {
            // 对话框已取消
            if (draweeController == null) {
                return;
            }
            // The controller exposes no animatable yet, so this re-posts itself every 100 ms until
            // one appears or cancel clears the controller.
            if (draweeController.getAnimatable() == null) {
                mHandler.postDelayed(startAni, 100);
            } else if (!draweeController.getAnimatable().isRunning()) {
                draweeController.getAnimatable().start();
            }
        }
    };
}
