/*
 * Binds one user-generated post to a list row and turns taps on it into navigation, dialogs and
 * server commands. setData stores the row data, and update() fills the text, images and button
 * states from its Ugc; onClick then dispatches on the tapped view's id. Follow and favourite
 * actions change the button before the request is sent. On the server reply they append the id to
 * a comma-separated preference string, add it to the shared focusList or favList, and post an
 * EventBus event. The onEvent handlers and the update helpers rebuild button state from those
 * lists, so rows showing the same author or resource stay in step.
 */
package com.fenberen.ishang.home.itemview;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdDelFavorite;
import com.telmerex.net.imusic.CmdFavorite;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ugc;
import com.telmerex.net.imusic.newcmd.CmdConcernUser;
import com.telmerex.net.imusic.newcmd.CmdConcernUserCancel;
import com.telmerex.net.imusic.newcmd.CmdUgcDelete;
import com.telmerex.net.imusic.newcmd.CmdUgcTipOff;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.event.FocusChangeEvent;
import com.fenberen.ishang.event.UgcDeleteEvent;
import com.fenberen.ishang.event.UgcFavEvent;
import com.fenberen.ishang.expression.ExpressionDetailDialog;
import com.fenberen.ishang.home.itemdata.ItemUgcContentData;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.share.ShareManager;
import com.fenberen.ishang.share.ShareModel;
import com.fenberen.ishang.shine.tool.UITools;
import com.fenberen.ishang.ugc.dialog.MoreDialog;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.DateUtil;
import com.fenberen.ishang.util.EventHelper;
import com.fenberen.ishang.util.FrescoUtil;
import com.fenberen.ishang.util.SPUtil;
import com.fenberen.ishang.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener itself, so all twelve tappable views wired in initEvent share the
 * single onClick switch.
 */
public class ItemUgcContent extends ItemBase implements View.OnClickListener {

    private TextView nickName, singerAndDuration, listenCount, cityAndTime, ugcContent, sexAge;
    private TextView ugcName, ugcPicSize;
    private View cringBtn, favBtn, commentBtn, moreBtn, downBtn, shareBtn;
    private SimpleDraweeView headImg, ugcPicImg;
    private TextView focusBtn;
    /**
     * The post currently bound, replaced on each setData. Network callbacks read this field when
     * the reply arrives, not when the request was sent.
     */
    private Ugc mUgc;
    /**
     * Holds the constructor's Context cast to FragmentActivity; setRing needs its support
     * FragmentManager for the ringtone dialog.
     */
    private FragmentActivity context;
    private ImageView ugcTypeImg, playBtn;
    private View optionsLay;
    /**
     * Carries the bound Ugc and flag_um, the tag passed to navigation and analytics; when flag_um
     * is null, most analytics calls below are skipped.
     */
    private ItemUgcContentData data;

    /**
     * 在页面上是第几个item，便于在使用浏览组件是找到位置
     */
    public int listIndex;

    public ItemUgcContent(Context context) {
        super(context);
        // Any Context that is not a FragmentActivity makes this cast throw before the layout is
        // inflated.
        this.context = (FragmentActivity) context;
        // Inflating with this as the root attaches the layout to the row, which is why findViews
        // can only run afterwards, from init.
        inflate(context, R.layout.item_ugc_content, this);
        init();
    }

    private void init() {
        findViews();
        initEvent();
    }

    private void findViews() {
        nickName = (TextView) findViewById(R.id.nick_name);
        cityAndTime = (TextView) findViewById(R.id.city_and_time);
        ugcContent = (TextView) findViewById(R.id.ugc_describe);
        ugcName = (TextView) findViewById(R.id.ugc_song_name_tv);
        singerAndDuration = (TextView) findViewById(R.id.ugc_singer_time_tv);
        ugcPicSize = (TextView) findViewById(R.id.ugc_item_pic_size_tv);
        moreBtn = findViewById(R.id.ugc_item_more);
        downBtn = findViewById(R.id.ugc_item_down_btn);

        playBtn = (ImageView) findViewById(R.id.ugc_item_play_btn);
        headImg = (SimpleDraweeView) findViewById(R.id.user_head_img);
        ugcPicImg = (SimpleDraweeView) findViewById(R.id.ugc_pic_img);
        sexAge = (TextView) findViewById(R.id.age);
        focusBtn = (TextView) findViewById(R.id.btn_focus);
        listenCount = (TextView) findViewById(R.id.listen_count);
        favBtn = findViewById(R.id.ugc_item_fav);
        ugcTypeImg = (ImageView) findViewById(R.id.ugc_item_type);
        optionsLay = findViewById(R.id.ugc_options_lay);
        commentBtn = findViewById(R.id.ugc_item_comment);
        shareBtn = findViewById(R.id.ugc_item_share);
        cringBtn = findViewById(R.id.ugc_item_cring);
    }

    private void initEvent() {
        playBtn.setOnClickListener(this);
        moreBtn.setOnClickListener(this);
        ugcPicImg.setOnClickListener(this);
        headImg.setOnClickListener(this);
        nickName.setOnClickListener(this);
        ugcContent.setOnClickListener(this);
        downBtn.setOnClickListener(this);
        focusBtn.setOnClickListener(this);
        favBtn.setOnClickListener(this);
        commentBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        cringBtn.setOnClickListener(this);
    }

    @Override
    public void setData(Object obj) {
        // Anything other than ItemUgcContentData, including null, is ignored, and the row keeps
        // whatever it showed before.
        if (obj != null && obj instanceof ItemUgcContentData) {
            data = (ItemUgcContentData) obj;
            update();
        }
    }

    private void update() {
        mUgc = data.ugc;
        nickName.setText(mUgc.userName);
        UITools.update_ugc_sexAndAge(mUgc, sexAge);
        // An empty city, or the literal text "null", falls back to a fixed label; in both cases
        // the relative time from DateUtil follows after a middle dot.
        if (!TextUtils.isEmpty(mUgc.userCity) && !"null".equals(mUgc.userCity)) {
            cityAndTime.setText(mUgc.userCity + " · " + DateUtil.getTimeString(mUgc.ugcDate));
        } else {
            cityAndTime.setText("快玩星球" + " · " + DateUtil.getTimeString(mUgc.ugcDate));
        }
        if (AppUtils.isEmpty(mUgc.resDesc)) {
            // Clearing the text stops a description from an earlier bind of this view from staying
            // visible.
            ugcContent.setText("");
        } else {
            ugcContent.setText(mUgc.resDesc);
        }
        ugcName.setText(mUgc.resName);

        // updateFavBtn and updateFocusBtn overwrite mUgc.isMyLike and mUgc.isConcernedUser from
        // the shared lists, so the button states depend on those lists as much as on the server
        // data.
        updateHeadImg();
        updatePreImg();
        updateFavBtn();
        updateFocusBtn();
        updateSingerAndDuration();
        updateListenCount();
        updateUgcType();

        // A resId of zero or less means the post has no server id; it gets the ugc_uploading
        // drawable, and toggleFavourite refuses such posts.
        if (mUgc.resId <= 0) {
            playBtn.setImageResource(R.drawable.ugc_uploading);
        } else {
            playBtn.setImageResource(R.drawable.video_play);
        }
    }

    private void updateUgcType() {
        // fileType 0 shows all four action buttons, 1 hides only the ringtone button, and 2 hides
        // all four. Any other value changes neither the icon nor the visibility, so both keep
        // their state from the previous bind.
        if (mUgc.fileType == 0) {
            ugcTypeImg.setImageResource(R.drawable.icon_picture);
            favBtn.setVisibility(VISIBLE);
            cringBtn.setVisibility(VISIBLE);
            commentBtn.setVisibility(VISIBLE);
            shareBtn.setVisibility(VISIBLE);
        } else if (mUgc.fileType == 1) {
            ugcTypeImg.setImageResource(R.drawable.icon_video);
            favBtn.setVisibility(VISIBLE);
            cringBtn.setVisibility(GONE);
            commentBtn.setVisibility(VISIBLE);
            shareBtn.setVisibility(VISIBLE);
        } else if (mUgc.fileType == 2) {
            ugcTypeImg.setImageResource(R.drawable.icon_gif);
            favBtn.setVisibility(GONE);
            cringBtn.setVisibility(GONE);
            commentBtn.setVisibility(GONE);
            shareBtn.setVisibility(GONE);
        }
    }

    private void updateListenCount() {
        // Concatenating with "" selects the CharSequence overload of setText; a bare int would be
        // taken as a string resource id.
        listenCount.setText("" + mUgc.pv);
    }

    private void updateFocusBtn() {

        // focusList is the source for the followed flag, so the value from the server is replaced.
        // For example, newMemberId "123" with "123" in focusList sets isConcernedUser to 1;
        // otherwise it becomes 0.
        if (focusList.contains("" + mUgc.newMemberId)) {
            mUgc.isConcernedUser = 1;
        } else {
            mUgc.isConcernedUser = 0;
        }

        // The user's own posts always show as selected, so their button carries the followed label
        // and cannot start a follow.
        focusBtn.setSelected(mUgc.isConcernedUser == 1 || isCurrentUser());

        if (focusBtn.isSelected()) {
            focusBtn.setText("已关注");
        } else {
            focusBtn.setText("关注");
        }
    }

    private void updateHeadImg() {
        if (mUgc.headImage != null) {
            // The avatar is requested at 30x30 dp. A null headImage clears the previous image.
            FrescoUtil.loadResizeImg(headImg, mUgc.headImage, AppUtils.dip2px(30f), AppUtils.dip2px(30f));
        } else {
            headImg.setController(null);
        }
    }

    private void updatePreImg() {
        // Only the first image is used as the preview; a null or empty list shows the mobg
        // placeholder instead.
        if (mUgc.imgs != null && mUgc.imgs.size() > 0) {
            String preViewPath = mUgc.imgs.get(0);
            // Paths starting with "http", which includes https, are loaded remotely at 360x200 dp.
            // Any other string is treated as a local file path.
            if (preViewPath.startsWith("http")) {
                FrescoUtil.loadResizeImg(ugcPicImg, preViewPath, AppUtils.dip2px(360f), AppUtils.dip2px(200f));
            } else {
                Uri uri = Uri.parse("file://" + preViewPath);
                int width = 480;
                int height = 320;
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                                                          .setResizeOptions(new ResizeOptions(width, height)).build();
                PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                                                                                       .setOldController(ugcPicImg.getController())
                                                                                       .setImageRequest(request)
                                                                                       .build();
                ugcPicImg.setController(controller);
                System.out.println("===>>>local file use ResizeOptions...");
            }
        } else {
            ugcPicImg.setImageResource(R.drawable.mobg);
        }
    }

    private void updateSingerAndDuration() {
        String singerAndDurStr = "";
        if (mUgc != null) {
            // The singer is dropped when empty, "null" or "<unknown>". playTime is in seconds and
            // is multiplied by 1000 for voiceTimeFormat: singer "A" with playTime 95 gives "A | "
            // plus the formatted 95000 ms, while playTime 0 shows "A" alone.
            if (!TextUtils.isEmpty(mUgc.singer) && !"null".equals(mUgc.singer) && !"<unknown>".equals(mUgc.singer)) {
                if (mUgc.playTime > 0) {
                    singerAndDurStr = mUgc.singer + " | " + AppUtils.voiceTimeFormat(mUgc.playTime * 1000);
                } else {
                    singerAndDurStr = mUgc.singer;
                }
            } else {
                if (mUgc.playTime > 0) {
                    singerAndDurStr = AppUtils.voiceTimeFormat(mUgc.playTime * 1000);
                }
            }
        }
        singerAndDuration.setText(singerAndDurStr);
    }


    @Override
    public byte getType() {
        return 41;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_head_img:
            case R.id.nick_name:
                ActivityFuncManager.runToUserPage(context, mUgc.newMemberId, data.flag_um);
                break;
            case R.id.btn_focus:
                if (UserInfoManager.getInstance().isLogin()) {
                    // The button is selected before the request is sent. doFocus ends in
                    // updateFocusBtn, which clears the selection again unless the reply put the
                    // author into focusList.
                    if (mUgc.isConcernedUser == 0) {
                        focusBtn.setSelected(true);
                        doFocus();
                    } else {
                        // An author who is already followed is not unfollowed from this button;
                        // unfollowing only happens through the "item_focus" entry of the more
                        // dialog, which calls toggleFocus.
                        if (isCurrentUser()) {
                            focusBtn.setSelected(true);
                        }
                    }
                } else {
                    ActivityFuncManager.runToLoginDialog(context);
                }
                break;
            case R.id.ugc_item_down_btn:
            case R.id.ugc_item_share:
            case R.id.ugc_item_more:
            {
                // The download, share and more buttons all open the same dialog. The ringtone
                // entry is added only for fileType 0, and the delete entry only for the user's own
                // posts.
                List<String> items = new ArrayList<>();

                if (mUgc.fileType == 0) {
                    items.add("设为铃声");
                }

                if (isCurrentUser()) {
                    items.add("删除");
                }

                // GIF posts (fileType 2) get no share row, which matches the share button hidden
                // for them in updateUgcType.
                boolean showShareOption;
                if (mUgc.fileType == 2) {
                    showShareOption = false;
                } else {
                    showShareOption = true;
                }

                LocalDialogManager.showMoreDialog(getContext(), mUgc, items, showShareOption, new MoreDialog.ItemClickCallBack() {
                    @Override
                    public void onItemClick(View view, String itemName) {
                        if ("设为铃声".equals(itemName)) {
                            setRing();
                        } else if ("item_fav".equals(itemName)) {
                            toggleFavourite(mUgc);
                        } else if ("item_focus".equals(itemName)) {
                            toggleFocus(mUgc);
                        } else if ("item_jubao".equals(itemName)) {
                            doTipOff();
                        } else if (itemName.startsWith("share_item")) {
                            doShare(view);
                        } else if ("资料".equals(itemName)) {
                            ActivityFuncManager.runToUserInfo(getContext(), mUgc.newMemberId);
                        } else if ("拉黑".equals(itemName)) {
                            UserInfoManager.getInstance().pullBlackUser(getContext(), mUgc.newMemberId);
                        } else if ("删除".equals(itemName)) {
                            // The post is captured in a final local so that the delete event
                            // carries the resId that was deleted, even if this row is rebound to
                            // another post before the reply arrives.
                            final Ugc deletedUgc = mUgc;
                            CmdUgcDelete cmdUgcDelete = new CmdUgcDelete();
                            cmdUgcDelete.request.resId = deletedUgc.resId;
                            NetworkManager.getInstance()
                                          .connector(getContext(), cmdUgcDelete, new QuietHandler(getContext()) {
                                              @Override
                                              protected void networkEnd(Object cmdObj) {
                                                  CmdUgcDelete cmd = (CmdUgcDelete) cmdObj;
                                                  ToastUtil.showToast(cmd.response.resInfo);
                                                  // Other views learn of the deletion only through
                                                  // UgcDeleteEvent; this row does not remove itself.
                                                  EventBus.getDefault().post(new UgcDeleteEvent(deletedUgc.resId));
                                              }

                                              @Override
                                              protected void networkError(Object cmdObj, String resCode, String resInfo) {
                                                  super.networkError(cmdObj, resCode, resInfo);
                                                  ToastUtil.showToast(resInfo);
                                              }
                                          });
                        }
                    }
                });

                if (data.flag_um != null) {
                    AppUtils.onUMengEvent(getContext(), "activity_list_more", data.flag_um);
                    CountlyHelper.recordEvent(getContext(), "activity_list_more", data.flag_um);
                }
                break;
            }
            case R.id.ugc_pic_img:
            case R.id.ugc_item_play_btn:
            case R.id.ugc_describe:
                // Opening a post requires at least one image and a url that is neither empty nor
                // "null"; otherwise only a toast is shown.
                if (mUgc != null && mUgc.imgs != null && mUgc.imgs.size() > 0 && !TextUtils.isEmpty(mUgc.url) && !"null".equals(mUgc.url)) {
                    // 这里表情类型不需要跳转到详情页面
                    if (data.flag_um != null) {
                        if (mUgc.resType == ResBase.RES_TYPE_EXPRESSION) {
                            // listIndex is passed so the expression dialog can locate this row
                            // among its siblings while browsing.
                            new ExpressionDetailDialog((FragmentActivity) getContext(), mUgc, listIndex).showDialog();
                        } else {
                            // With flag_um set, the page is opened with that tag; the else branch
                            // below uses the fixed tag "list" and records no analytics.
                            ActivityFuncManager.runToUgcPage(getContext(), mUgc, data.flag_um);
                        }
                        AppUtils.onUMengEvent(getContext(), "page_recommendation_re", data.flag_um);
                        CountlyHelper.recordEvent(getContext(), "page_recommendation_re", data.flag_um);
                    } else {
                        if (mUgc.resType == ResBase.RES_TYPE_EXPRESSION) {
                            new ExpressionDetailDialog((FragmentActivity) getContext(), mUgc, listIndex).showDialog();
                        } else {
                            ActivityFuncManager.runToUgcPage(getContext(), mUgc, "list");
                        }
                    }
                } else {
                    ToastUtil.showToast("此资源不支持播放");
                }
                break;
            case R.id.ugc_item_comment:
                // The comment-tap event is recorded before the null check, so it is sent even when
                // flag_um is null.
                AppUtils.onUMengEvent(getContext(), "activity_list_barrage", data.flag_um);
                CountlyHelper.recordEvent(getContext(), "activity_list_barrage", data.flag_um);
                if (data.flag_um != null) {
                    // The extra true argument separates the comment entry from the plain open on
                    // the picture, which passes no flag.
                    ActivityFuncManager.runToUgcPage(getContext(), mUgc, data.flag_um, true);
                    AppUtils.onUMengEvent(getContext(), "page_recommendation_re", data.flag_um);
                    CountlyHelper.recordEvent(getContext(), "page_recommendation_re", data.flag_um);
                } else {
                    ActivityFuncManager.runToUgcPage(getContext(), mUgc, "list");
                }
                break;
            case R.id.ugc_item_fav:
                // When EventHelper.isRubbish returns true for the "ugc_item_fav" key, the click is
                // dropped without toggling.
                if (EventHelper.isRubbish(getContext(), "ugc_item_fav", 200)) {
                    return;
                }
                toggleFavourite(mUgc);
                break;
            case R.id.ugc_item_cring:
                setRing();
                break;
        }
    }

    private void doShare(View v) {
        ShareModel model = new ShareModel();
        model.flag_um_name = "activity_list_share";
        model.shareType = ShareModel.ShareType.shareCatalog;
        // The id of the tapped share row picks the target platform. Each Countly event is recorded
        // only when both flag_um_name and flag_um_value are set on the new model.
        switch (v.getId()) {
            case R.id.share_item_weibo:
                model.shareTo = ShareModel.ShareTo.Weibo;
                if (model.flag_um_name != null && model.flag_um_value != null) {
                    CountlyHelper.recordEvent(context, model.flag_um_name, model.flag_um_value + "_微博");
                }
                break;
            case R.id.share_item_qq:
                model.shareTo = ShareModel.ShareTo.QQ;
                if (model.flag_um_name != null && model.flag_um_value != null) {
                    CountlyHelper.recordEvent(context, model.flag_um_name, model.flag_um_value + "_QQ");
                }
                break;
            case R.id.share_item_weixin:
                model.shareTo = ShareModel.ShareTo.Weixin;
                if (model.flag_um_name != null && model.flag_um_value != null) {
                    CountlyHelper.recordEvent(context, model.flag_um_name, model.flag_um_value + "_微信");
                }
                break;
            case R.id.share_item_weixin_friends:
                model.shareTo = ShareModel.ShareTo.WeixinFriend;
                if (model.flag_um_name != null && model.flag_um_value != null) {
                    CountlyHelper.recordEvent(context, model.flag_um_name, model.flag_um_value + "_微信朋友圈");
                }
                break;
            case R.id.share_item_qzone:
                model.shareTo = ShareModel.ShareTo.Qzone;
                if (model.flag_um_name != null && model.flag_um_value != null) {
                    CountlyHelper.recordEvent(context, model.flag_um_name, model.flag_um_value + "_QQ空间");
                }
                break;
        }
        // ShareManager fills in the post's share content and returns the model through OnShare,
        // whose share() callback performs the actual share.
        ShareManager.getShareModel(context, mUgc, model, ShareModel.ShareType.shareCatalog, new ShareManager.OnShare() {
            @Override
            public void share(ShareModel model) {
                ShareManager.share(context, model);
            }
        });
    }

    /**
     * 切换关注状态
     */
    private void toggleFocus(Ugc ugc) {
        if (UserInfoManager.getInstance().isLogin()) {
            // isConcernedUser decides the direction; its value was last derived from focusList in
            // updateFocusBtn. Without a login, nothing is sent and the login dialog opens instead.
            if (ugc.isConcernedUser == 1) {
                delFocus();
            } else {
                doFocus();
            }
        } else {
            ActivityFuncManager.runToLoginDialog(context);
        }
    }

    /**
     * 关注用户时调用这个方法
     */
    private void doFocus() {
        CmdConcernUser cmd = new CmdConcernUser();
        cmd.request.userNewMemberId = mUgc.newMemberId;
        NetworkManager.getInstance()
                      .connector(getContext(), cmd, new QuietHandler(getContext()) {
                          @Override
                          protected void networkEnd(Object cmdObj) {
                              CmdConcernUser cmd = (CmdConcernUser) cmdObj;
                              // resCode "0" is treated as success. Only this branch posts
                              // FocusChangeEvent, which makes other rows rebuild their follow
                              // buttons.
                              if (cmd.response.resCode.equals("0")) {
                                  ToastUtil.showToast("关注成功！");
                                  String str = SPUtil.getStringConfig(context, "myFocus", "");
                                  // The preference holds ids joined with trailing commas: "12,34,"
                                  // plus id 56 becomes "12,34,56,". The id is appended without
                                  // checking whether it is already there.
                                  SPUtil.setConfig(context, "myFocus", str + mUgc.newMemberId + ",");
                                  mUgc.isConcernedUser = 1;
                                  focusList.add(mUgc.newMemberId);
                                  EventBus.getDefault().post(new FocusChangeEvent(true));
                              } else {
                                  // The server's "already following" message is treated as a local
                                  // success: the id is stored and listed, but the failure toast is
                                  // still shown and no event is posted.
                                  if ("您已经关注了对方".equals(cmd.response.resInfo)) {
                                      String str = SPUtil.getStringConfig(context, "myFocus", "");
                                      SPUtil.setConfig(context, "myFocus", str + mUgc.newMemberId + ",");
                                      mUgc.isConcernedUser = 1;
                                      focusList.add(mUgc.newMemberId);
                                  }

                                  ToastUtil.showToast(TextUtils.isEmpty(cmd.response.resInfo) ? "关注失败！" : cmd.response.resInfo);
                              }
                              // Rebuilds the button from focusList, so a failed follow undoes the
                              // selection set in onClick.
                              updateFocusBtn();
                          }

                          @Override
                          protected void networkError(Object cmdObj, String resCode, String resInfo) {
                              super.networkError(cmdObj, resCode, resInfo);
                              ToastUtil.showToast(resInfo == null ? "关注失败" : resInfo);

                              // The same "already following" reply can also arrive as a network
                              // error, so the same local bookkeeping is repeated here.
                              if ("您已经关注了对方".equals(resInfo)) {
                                  String str = SPUtil.getStringConfig(context, "myFocus", "");
                                  SPUtil.setConfig(context, "myFocus", str + mUgc.newMemberId + ",");
                                  mUgc.isConcernedUser = 1;
                                  focusList.add(mUgc.newMemberId);
                                  focusBtn.setSelected(true);
                              }
                              updateFocusBtn();
                          }
                      });

        // Without flag_um, the event is still recorded in Countly, with the resId as its value.
        if (data.flag_um != null) {
            AppUtils.onUMengEvent(getContext(), "activity_list_attention", data.flag_um);
            CountlyHelper.recordEvent(getContext(), "activity_list_attention", data.flag_um);
        } else {
            CountlyHelper.recordEvent(getContext(), "activity_list_attention", "" + mUgc.resId);
        }
    }

    /**
     * 取消关注时调用这个方法
     */
    private void delFocus() {
        CmdConcernUserCancel cmd = new CmdConcernUserCancel();
        cmd.request.userNewMemberId = mUgc.newMemberId;
        NetworkManager.getInstance()
                      .connector(getContext(), cmd, new QuietHandler(getContext()) {
                          @Override
                          protected void networkEnd(Object cmdObj) {
                              ToastUtil.showToast("取消关注成功！");
                              String str = SPUtil.getStringConfig(context, "myFocus", "");
                              if (str != null) {
                                  // SPUtil.removeId strips this member id from the comma-separated
                                  // "myFocus" string.
                                  SPUtil.setConfig(context, "myFocus", SPUtil.removeId(str, mUgc.newMemberId));
                              }
                              mUgc.isConcernedUser = 0;
                              // The id is removed from focusList before the event is posted, so
                              // every row that rebuilds on FocusChangeEvent sees the author as
                              // unfollowed.
                              focusList.remove(mUgc.newMemberId);
                              EventBus.getDefault().post(new FocusChangeEvent(false));
                              updateFocusBtn();
                          }

                          @Override
                          protected void networkError(Object cmdObj, String resCode, String resInfo) {
                              super.networkError(cmdObj, resCode, resInfo);
                              // On error the follow state and focusList are left as they were;
                              // only a toast is shown.
                              ToastUtil.showToast(resInfo == null ? "关注失败" : resInfo);
                          }
                      });

        if (data.flag_um != null) {
            AppUtils.onUMengEvent(getContext(), "activity_list_attention_cancel", data.flag_um);
            CountlyHelper.recordEvent(getContext(), "activity_list_attention_cancel", data.flag_um);
        } else {
            CountlyHelper.recordEvent(getContext(), "activity_list_attention_cancel", "" + mUgc.resId);
        }
    }

    /**
     * 切换收藏状态
     */
    private void toggleFavourite(Ugc ugc) {
        if (UserInfoManager.getInstance().isLogin()) {
            // Posts with a resId of zero or less cannot be favourited, and isMyLike then picks
            // between adding and removing.
            if (ugc.resId > 0) {
                if (ugc.isMyLike == 1) {
                    delFavourite();
                } else {
                    addFavourite();
                }
            } else {
                ToastUtil.showToast("此资源不支持收藏");
            }
        } else {
            ActivityFuncManager.runToLoginDialog(getContext());
        }
    }

    /**
     * 收藏时调用这个方法
     */
    private void addFavourite() {
        if (mUgc != null) {
            CmdFavorite cmd = new CmdFavorite();
            cmd.request.resId = mUgc.resId;
            cmd.request.resType = mUgc.resType;
            // Selected before the request is sent; networkError clears it again.
            favBtn.setSelected(true);
            NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
                @Override
                protected void networkEnd(Object cmdObj) {

                    ToastUtil.showToast(context.getString(R.string.add_fav_succeed));
                    String str = SPUtil.getStringConfig(context, "myFavourite", "");
                    SPUtil.setConfig(context, "myFavourite", str + mUgc.resId + ",");
                    mUgc.isMyLike = 1;
                    // favList stores ids as strings, for example resId 42 as "42", matching the
                    // lookup in updateFavBtn.
                    favList.add("" + mUgc.resId);

                    // This row also receives UgcFavEvent if it is subscribed, and onEvent then
                    // raises faviorCount by one.
                    EventBus.getDefault().post(new UgcFavEvent(mUgc.resId, true));
                }

                @Override
                protected void networkError(Object cmdObj, String resCode, String resInfo) {
                    ToastUtil.showToast(resInfo == null ? context.getString(R.string.add_fav_err) : resInfo);
                    favBtn.setSelected(false);
                }
            });

            if (data.flag_um != null) {
                AppUtils.onUMengEvent(getContext(), "activity_list_collect", data.flag_um);
                CountlyHelper.recordEvent(getContext(), "activity_list_collect", data.flag_um);
            }
        }
    }

    /**
     * 取消收藏时调用这个方法
     */
    private void delFavourite() {
        CmdDelFavorite cmd = new CmdDelFavorite();
        cmd.request.resId = mUgc.resId;
        cmd.request.resType = mUgc.resType;
        // Cleared before the request is sent; networkError selects it again.
        favBtn.setSelected(false);
        NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
            @Override
            protected void networkEnd(Object cmdObj) {

                ToastUtil.showToast(context.getString(R.string.del_fav_succeed));
                String str = SPUtil.getStringConfig(context, "myFavourite", "");
                if (str != null) {
                    SPUtil.setConfig(context, "myFavourite", SPUtil.removeId(str, mUgc.resId));
                }
                favList.remove("" + mUgc.resId);
                // onEvent sets isMyLike to 0 for every matching subscribed row; updateFavBtn alone
                // would not, because it only ever sets the flag to 1 from favList.
                EventBus.getDefault().post(new UgcFavEvent(mUgc.resId, false));
                mUgc.isMyLike = 0;
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                ToastUtil.showToast(resInfo == null ? context.getString(R.string.del_fav_err) : resInfo);
                favBtn.setSelected(true);
            }
        });

        if (data.flag_um != null) {
            AppUtils.onUMengEvent(getContext(), "activity_list_collect_cancel", data.flag_um);
            CountlyHelper.recordEvent(getContext(), "activity_list_collect_cancel", data.flag_um);
        }
    }

    /**
     * 设置铃声时调用这个方法
     */
    private void setRing() {
        // The lock is the currently bound Ugc object, so it guards only against other code that
        // synchronizes on the same post.
        synchronized (mUgc) {
            DialogManager.showUgcRingtonesDialog(context, mUgc, data.flag_um, null, context.getSupportFragmentManager());
            if (data.flag_um != null) {
                AppUtils.onUMengEvent(getContext(), "activity_source_ugc_set_ring", data.flag_um);
                CountlyHelper.recordEvent(getContext(), "activity_source_ring", data.flag_um);
            }
        }
    }

    /**
     * 顶的时候调用这个方法
     */
    private void doUp() {
    }

    /**
     * 这个资源有问题，要举报
     */
    private void doTipOff() {
        CmdUgcTipOff cmd = new CmdUgcTipOff();
        cmd.request.resid = mUgc.resId;
        NetworkManager.getInstance().connector(getContext(), cmd, new QuietHandler(getContext()) {
            @Override
            protected void networkEnd(Object cmdObj) {

                CmdUgcTipOff ugcTipOff = (CmdUgcTipOff) cmdObj;
                // The server's message is shown only when it is non-empty; this handler adds
                // nothing on network errors.
                if (!TextUtils.isEmpty(ugcTipOff.response.resInfo)) {
                    ToastUtil.showToast(ugcTipOff.response.resInfo);
                }
            }
        });

        if (data.flag_um != null) {
            AppUtils.onUMengEvent(getContext(), "activity_list_report", data.flag_um);
            CountlyHelper.recordEvent(getContext(), "activity_list_report", data.flag_um);
        }
    }

    /**
     * EventBus delivers favourite changes here by type; a row whose post has a different resId
     * ignores them.
     */
    public void onEvent(UgcFavEvent event) {
        if (mUgc != null && mUgc.resId == event.resId) {
            if (event.isFav) {
                mUgc.isMyLike = 1;
                mUgc.faviorCount++;
            } else {
                mUgc.isMyLike = 0;
                // faviorCount never drops below zero: an un-favourite event with a count of 0
                // leaves it at 0.
                if (mUgc.faviorCount > 0) {
                    mUgc.faviorCount--;
                }
            }
            updateFavBtn();
        }
    }

    public void onEvent(FocusChangeEvent event) {
        // Any follow change refreshes the button, whichever author it concerned, because
        // updateFocusBtn re-reads focusList for this row's author.
        updateFocusBtn();
    }

    private void updateFavBtn() {
        if (mUgc != null) {
            // A hit in favList forces isMyLike to 1. A miss keeps the current value, so clearing
            // the flag is left to onEvent and delFavourite.
            if (favList.contains("" + mUgc.resId)) {
                mUgc.isMyLike = 1;
            }
            favBtn.setSelected(mUgc.isMyLike == 1);
        }
    }

    boolean isCurrentUser() {
        // False for a missing id or the literal "null"; otherwise true only when the id equals
        // newMemeberId of the logged-in user's info.
        return mUgc.newMemberId != null && !mUgc.newMemberId.equals("null") && mUgc.newMemberId.equals(UserInfoManager.getInstance().getUserInfo().newMemeberId);
    }
}
