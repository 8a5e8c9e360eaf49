/*
 * Binds one user post (the Ugc inside an ItemUgcSmallData) into a small list cell that shows a
 * preview image, the author's head image and nickname, a description, sex and age, a city or rank
 * badge, and media-type and uploading icons. setData stores the data, and update() refills every
 * view from mUgc. Every click and long-press handler reads that same mUgc and data, so setData
 * must have run first. A long press on the preview opens a menu whose choices send network
 * commands to follow, favourite, report or delete. Other choices set a ring, share, open the
 * author's profile or block the author. Successful follow and favourite replies update mUgc's
 * flags, the inherited focusList and favList, comma-terminated id strings in SPUtil config, and
 * post EventBus events.
 */
package com.fenberen.ishang.home.itemview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdDelFavorite;
import com.telmerex.net.imusic.CmdFavorite;
import com.telmerex.net.imusic.element.Catalog;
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
import com.fenberen.ishang.home.itemdata.ItemUgcSmallData;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.share.ShareManager;
import com.fenberen.ishang.share.ShareModel;
import com.fenberen.ishang.shine.tool.UITools;
import com.fenberen.ishang.ugc.dialog.MoreDialog;
import com.fenberen.ishang.userinfo.UserPageActivity;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.FrescoUtil;
import com.fenberen.ishang.util.SPUtil;
import com.fenberen.ishang.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ItemUgcSmall extends ItemBase implements View.OnClickListener {
    /**
     * Holds the whole bound item, not just the post. The handlers read flag_um from it as the
     * analytics label and update reads orderNum from it for the rank badge.
     */
    private ItemUgcSmallData data;
    /**
     * The post is copied out of data.ugc in setData. Every update step and network callback reads
     * and mutates this object, so changes such as isMyLike and isConcernedUser land on the shared
     * item.
     */
    private Ugc mUgc;
    private Catalog catalog;
    private TextView ugcDescribe;
    private TextView nickName;
    private TextView sexAge;
    private TextView city;
    private TextView ugc_order;
    private SimpleDraweeView ugcPicImg;
    private SimpleDraweeView headImg;
    private ImageView ugcTypeImg;
    private ImageView ugcUploadingImg;

    /**
     * Inflates the layout into this view before init, because findViews looks children up on this
     * view.
     */
    public ItemUgcSmall(Context context) {
        super(context);
        View.inflate(context, R.layout.item_ugc_small, this);
        init();
    }

    /**
     * findViews must run before initEvent, since initEvent attaches listeners to the fields that
     * findViews fills.
     */
    private void init() {
        findViews();
        initEvent();

    }

    private void initRandomBackgroundColor() {
        setBackgroundColor(AppUtils.getRandomColor());
    }

    private void findViews() {
        ugcDescribe = (TextView) findViewById(R.id.ugc_describe);
        nickName = (TextView) findViewById(R.id.ugc_username);
        sexAge = (TextView) findViewById(R.id.ugc_age);
        city = (TextView) findViewById(R.id.ugc_city);
        ugc_order = (TextView) findViewById(R.id.ugc_order);
        ugcPicImg = (SimpleDraweeView) findViewById(R.id.ugc_pic_img);
        headImg = (SimpleDraweeView) findViewById(R.id.ugc_user_head_img);
        ugcTypeImg = (ImageView) findViewById(R.id.ugc_type_img);
        ugcUploadingImg = (ImageView) findViewById(R.id.ugc_uploading_img);
    }

    /**
     * Both the preview and the description lead to the same tap handling in onClick, and so do the
     * head image and the nickname. Only the preview gets the long-press menu.
     */
    private void initEvent() {
        ugcPicImg.setOnClickListener(this);
        headImg.setOnClickListener(this);
        nickName.setOnClickListener(this);
        ugcDescribe.setOnClickListener(this);
        ugcPicImg.setOnLongClickListener(onLongClickListener);
    }

    @Override
    public byte getType() {
        return 62;
    }

    @Override
    public void setData(Object data) {
        if (data != null && data instanceof ItemUgcSmallData) {
            this.data = (ItemUgcSmallData) data;
            mUgc = this.data.ugc;
            update();
        }
    }

    private void update() {
        // When data.ugc is null, the data field is still replaced but no view is touched, so the
        // cell keeps showing the previously bound post.
        if (mUgc != null) {
            nickName.setText(mUgc.userName);
            ugcDescribe.setText(mUgc.resDesc);
            updateCity();
            UITools.update_ugc_sexAndAge(mUgc, sexAge);
            updateHeadImg();
            updatePreImg();
            updateUgcType();
            updateUploadingImg();
            updateOrderNum();
        }
    }

    private void updateOrderNum() {
        // Only ranks 1 to 3 get a badge, and the badge takes the city's place. For example,
        // orderNum 2 shows "2" and hides the city, while orderNum 0 or 4 hides the badge and shows
        // the city.
        if (data.orderNum > 0 && data.orderNum < 4) {
            ugc_order.setText("" + data.orderNum);
            ugc_order.setVisibility(VISIBLE);
            city.setVisibility(GONE);

        } else {
            ugc_order.setVisibility(GONE);
            city.setVisibility(VISIBLE);

        }
    }

    private void updatePreImg() {
        String preViewPath = null;
        // The preview source is chosen in order: a non-empty pic, then the first entry of imgs. If
        // both are missing, preViewPath stays null and the image is cleared below.
        if (!AppUtils.isEmpty(mUgc.pic)) {
            // 优先使用pic
            preViewPath = mUgc.pic;
        } else if (mUgc.imgs != null && mUgc.imgs.size() > 0) {
            // 如果pic为空再去imgs
            preViewPath = mUgc.imgs.get(0);
        }

        GenericDraweeHierarchy hierarchy = ugcPicImg.getHierarchy();
        // Each bind gets a fresh random placeholder colour, which shows until the image loads and
        // stays when there is nothing to load.
        hierarchy.setPlaceholderImage(new ColorDrawable(AppUtils.getRandomColor()));// 先设置随机背景
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        if (!AppUtils.isEmpty(preViewPath)) {
            if (preViewPath.startsWith("http")) {
                FrescoUtil.loadResizeImg(ugcPicImg, preViewPath, AppUtils.dip2px(180), AppUtils.dip2px(256));
            } else {
                FrescoUtil.loadResizeImg(ugcPicImg, "file://" + preViewPath, AppUtils.dip2px(180), AppUtils.dip2px(256));
            }
        } else {
            // Clearing the controller stops a reused cell from keeping the previous post's image
            // when this post has none.
            ugcPicImg.setController(null);
        }
    }

    private void updateHeadImg() {
        // Only null skips the load. An empty headImage string is still passed to FrescoUtil.
        if (mUgc.headImage != null) {
            FrescoUtil.loadResizeImg(headImg, mUgc.headImage, AppUtils.dip2px(22), AppUtils.dip2px(22));
        } else {
            headImg.setController(null);
        }
    }

    private void updateCity() {
        // The literal text "null" counts as no city, the same as an empty value, and both show the
        // fixed fallback label.
        if (!TextUtils.isEmpty(mUgc.userCity) && !"null".equals(mUgc.userCity)) {
            city.setText(mUgc.userCity);
        } else {
            city.setText("快玩星球");
        }
    }

    private void updateUploadingImg() {
        // A resId of 0 or below shows the uploading icon. toggleFavourite refuses favouriting for
        // the same case.
        if (mUgc.resId > 0) {
            ugcUploadingImg.setVisibility(View.GONE);
        } else {
            ugcUploadingImg.setVisibility(View.VISIBLE);
        }
    }

    private void updateUgcType() {
        // Any positive fileType shows the video icon. Zero and negative values show the picture
        // icon, though only fileType 0 offers the ring option in ugcOnLongClick.
        if (mUgc.fileType > 0) {
            ugcTypeImg.setImageResource(R.drawable.icon_video);
        } else {
            ugcTypeImg.setImageResource(R.drawable.icon_picture);
        }
    }

    /**
     * Re-derives isMyLike from favList, whose entries are resId as a string. This runs just before
     * the menu opens, so toggleFavourite picks add or delete from the latest list rather than from
     * the value bound earlier.
     */
    private void updateUgcFavState() {
        if (favList.contains("" + mUgc.resId)) {
            mUgc.isMyLike = 1;
        } else {
            mUgc.isMyLike = 0;
        }
    }

    /**
     * Only the preview image is registered here. Returning true for it consumes the long press so
     * no click follows, and any other id returns false.
     */
    OnLongClickListener onLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            boolean result = false;
            switch (v.getId()) {
                case R.id.ugc_pic_img:
                    updateUgcFavState();
                    ugcOnLongClick();
                    result = true;
                    break;
            }
            return result;
        }
    };

    /**
     * Requires the context to be a FragmentActivity, because it is cast both for the dialog and
     * for its fragment manager. The analytics events fire only when flag_um is set.
     */
    private void setRing() {
        synchronized (mUgc) {
            DialogManager.showUgcRingtonesDialog((FragmentActivity) getContext(), mUgc, data.flag_um, null,
                    ((FragmentActivity) getContext()).getSupportFragmentManager());
            if (data.flag_um != null) {
                AppUtils.onUMengEvent(getContext(), "activity_source_ugc_set_ring", data.flag_um);
                CountlyHelper.recordEvent(getContext(), "activity_source_ring",
                        data.flag_um);
            }
        }
    }

    private void doTipOff() {
        CmdUgcTipOff cmdUgcTipOff = new CmdUgcTipOff();
        cmdUgcTipOff.request.resid = mUgc.resId;
        // The reply is shown only when the server returns a non-empty resInfo. Otherwise the
        // report finishes without feedback.
        NetworkManager.getInstance().connector(getContext(), cmdUgcTipOff, new QuietHandler(getContext()) {
            @Override
            protected void networkEnd(Object cmd) {
                CmdUgcTipOff tipOff = (CmdUgcTipOff) cmd;
                if (!TextUtils.isEmpty(tipOff.response.resInfo)) {
                    ToastUtil.showToast(tipOff.response.resInfo);
                }
            }
        });
        // The report analytics are recorded as soon as the request is sent, whatever the server
        // later answers.
        if (data.flag_um != null) {
            AppUtils.onUMengEvent(getContext(), "activity_list_report", data.flag_um);
            CountlyHelper.recordEvent(getContext(), "activity_list_report",
                    data.flag_um);
        }
    }


    /**
     * The share target comes from the clicked menu item's view id. An id outside these five cases
     * leaves shareTo unset, and the model is still passed to ShareManager.
     */
    private void doShare(View v) {
        ShareModel mShareModel = new ShareModel();
        // 友盟统计
        mShareModel.flag_um_name = "activity_list_share";
        mShareModel.shareType = ShareModel.ShareType.shareCatalog;
        switch (v.getId()) {
            case R.id.share_item_weibo:
                mShareModel.shareTo = ShareModel.ShareTo.Weibo;
                if (mShareModel.flag_um_name != null && mShareModel.flag_um_value != null) {
                    CountlyHelper.recordEvent(getContext(),
                            mShareModel.flag_um_name, mShareModel.flag_um_value + "_微博");
                }
                break;
            case R.id.share_item_qq:
                mShareModel.shareTo = ShareModel.ShareTo.QQ;
                if (mShareModel.flag_um_name != null && mShareModel.flag_um_value != null) {
                    CountlyHelper.recordEvent(getContext(),
                            mShareModel.flag_um_name, mShareModel.flag_um_value + "_QQ");
                }
                break;
            case R.id.share_item_weixin:
                mShareModel.shareTo = ShareModel.ShareTo.Weixin;
                if (mShareModel.flag_um_name != null && mShareModel.flag_um_value != null) {
                    CountlyHelper.recordEvent(getContext(),
                            mShareModel.flag_um_name, mShareModel.flag_um_value + "_微信");
                }
                break;
            case R.id.share_item_weixin_friends:
                mShareModel.shareTo = ShareModel.ShareTo.WeixinFriend;
                if (mShareModel.flag_um_name != null && mShareModel.flag_um_value != null) {
                    CountlyHelper.recordEvent(getContext(),
                            mShareModel.flag_um_name, mShareModel.flag_um_value + "_微信朋友圈");
                }
                break;
            case R.id.share_item_qzone:
                mShareModel.shareTo = ShareModel.ShareTo.Qzone;
                if (mShareModel.flag_um_name != null && mShareModel.flag_um_value != null) {
                    CountlyHelper.recordEvent(getContext(),
                            mShareModel.flag_um_name, mShareModel.flag_um_value + "_QQ空间");
                }
                break;
        }
        // ShareManager fills the model from mUgc and hands it back through the OnShare callback,
        // which performs the share. The context cast needs a FragmentActivity host.
        ShareManager.getShareModel((FragmentActivity) getContext(),
                mUgc, mShareModel, ShareModel.ShareType.shareCatalog, new ShareManager.OnShare() {

                    @Override
                    public void share(ShareModel model) {
                        ShareManager.share((FragmentActivity) getContext(), model);
                    }
                });

    }

    /**
     * A user who is not logged in is sent to the login dialog and no request is made. Otherwise
     * the current isConcernedUser value decides between unfollow (value 1) and follow (any other
     * value).
     */
    private void toggleFocus() {
        if (UserInfoManager.getInstance().isLogin()) {
            if (mUgc.isConcernedUser == 1) {
                delFocus();
            } else {
                doFocus();
            }
        } else {
            ActivityFuncManager.runToLoginDialog(getContext());
        }
    }

    private void doFocus() {
        CmdConcernUser cmdConcernUser = new CmdConcernUser();
        // Follows are keyed by the author's newMemberId, not by the post.
        cmdConcernUser.request.userNewMemberId = mUgc.newMemberId;

        NetworkManager.getInstance().connector(getContext(), cmdConcernUser, new QuietHandler(getContext()) {
            @Override
            protected void networkEnd(Object cmd) {
                CmdConcernUser concernUser = (CmdConcernUser) cmd;
                // Only resCode "0" counts as success. It appends the id to the comma-terminated
                // "myFocus" config string, so "12,34," with id 56 becomes "12,34,56,". Only this
                // path posts a FocusChangeEvent(true).
                if (concernUser.response.resCode.equals("0")) {
                    ToastUtil.showToast("关注成功！");
                    String myFocus = SPUtil.getStringConfig(context, "myFocus", "");
                    SPUtil.setConfig(context, "myFocus",
                            myFocus + mUgc.newMemberId + ",");
                    EventBus.getDefault().post(new FocusChangeEvent(true));

                } else {
                    // The already-following reply is treated as success for local state: the id is
                    // recorded the same way, and the server's text is still shown as the toast.
                    if ("您已经关注了对方".equals(concernUser.response.resInfo)) {
                        String myFocus = SPUtil
                                .getStringConfig(context, "myFocus", "");
                        SPUtil.setConfig(context, "myFocus",
                                myFocus + mUgc.newMemberId + ",");
                    }
                    ToastUtil.showToast(TextUtils.isEmpty(concernUser.response.resInfo) ? "关注失败！"
                            : concernUser.response.resInfo);
                }
                // On success or the already-following reply, the cell is marked as followed and
                // the id is added to focusList.
                if (concernUser.response.resCode.equals("0")
                        || "您已经关注了对方".equals(concernUser.response.resInfo)) {
                    mUgc.isConcernedUser = 1;
                    focusList.add(mUgc.newMemberId);
                }

            }

            @Override
            protected void networkError(Object cmd, String resCode, String resInfo) {
                super.networkError(cmd, resCode, resInfo);
                ToastUtil.showToast(resInfo == null ? "关注失败" : resInfo);
                // The error path also recognises the already-following message. It records the id
                // and sets isConcernedUser, but does not add the id to focusList.
                if ("您已经关注了对方".equals(resInfo)) {
                    String myFocus = SPUtil.getStringConfig(context, "myFocus", "");
                    SPUtil.setConfig(context, "myFocus", myFocus + mUgc.newMemberId + ",");
                    mUgc.isConcernedUser = 1;
                }
            }
        });

        // With no flag_um, the post's resId is used as the analytics value instead.
        if (data.flag_um != null) {
            AppUtils.onUMengEvent(getContext(), "activity_list_attention", data.flag_um);
            CountlyHelper.recordEvent(getContext(), "activity_list_attention",
                    data.flag_um);
        } else {
            CountlyHelper.recordEvent(getContext(), "activity_list_attention", mUgc.resId + "");

        }
    }

    private void delFocus() {
        CmdConcernUserCancel cmdCancelConcernUser = new CmdConcernUserCancel();
        cmdCancelConcernUser.request.userNewMemberId = mUgc.newMemberId;
        NetworkManager.getInstance().connector(getContext(), cmdCancelConcernUser, new QuietHandler(getContext()) {
            @Override
            protected void networkEnd(Object cmd) {
                ToastUtil.showToast("取消关注成功！");
                String myFocus = SPUtil.getStringConfig(context, "myFocus", "");
                if (myFocus != null) {
                    myFocus = SPUtil.removeId(myFocus, mUgc.newMemberId);
                    SPUtil.setConfig(context, "myFocus", myFocus);
                }
                mUgc.isConcernedUser = 0;
                focusList.remove(mUgc.newMemberId);
                EventBus.getDefault().post(new FocusChangeEvent(false));
            }

            @Override
            protected void networkError(Object cmd, String resCode, String resInfo) {
                super.networkError(cmd, resCode, resInfo);
                ToastUtil.showToast(resInfo == null ? "关注失败" : resInfo);
            }
        });
        // Unfollow analytics use the same fallback to resId as doFocus when flag_um is null.
        if (data.flag_um != null) {
            AppUtils.onUMengEvent(getContext(), "activity_list_attention_cancel",
                    data.flag_um);
            CountlyHelper.recordEvent(getContext(), "activity_list_attention_cancel",
                    data.flag_um);
        } else {
            CountlyHelper.recordEvent(getContext(), "activity_list_attention_cancel", mUgc.resId + "");

        }
    }

    /**
     * Three gates apply in order: the user must be logged in, resId must be positive, and then
     * isMyLike 1 selects delete while any other value selects add.
     */
    private void toggleFavourite() {
        if (UserInfoManager.getInstance().isLogin()) {
            if (mUgc.resId > 0) {
                if (mUgc.isMyLike == 1) {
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

    private void addFavourite() {
        if (mUgc != null) {
            CmdFavorite cmdFav = new CmdFavorite();
            // The favourite is keyed by resId together with resType, and delFavourite sends the
            // same pair.
            cmdFav.request.resId = mUgc.resId;
            cmdFav.request.resType = mUgc.resType;
            NetworkManager.getInstance().connector(getContext(), cmdFav, new QuietHandler(getContext()) {
                @Override
                protected void networkEnd(Object cmd) {
                    ToastUtil.showToast(context.getString(R.string.add_fav_succeed));
                    // On success the resId is appended to the comma-terminated "myFavourite"
                    // config string and to favList. A UgcFavEvent carrying the id and true is then
                    // posted.
                    String myFavourite = SPUtil.getStringConfig(context, "myFavourite", "");
                    SPUtil.setConfig(context, "myFavourite",
                            myFavourite + mUgc.resId + ",");
                    mUgc.isMyLike = 1;
                    favList.add(mUgc.resId + "");
                    EventBus.getDefault().post(new UgcFavEvent(mUgc.resId, true));
                }

                @Override
                protected void networkError(Object cmd, String resCode, String resInfo) {
                    ToastUtil.showToast(resInfo == null ? context.getString(R.string.add_fav_err)
                            : resInfo);
                }
            });
            if (data.flag_um != null) {
                AppUtils.onUMengEvent(getContext(), "activity_list_collect",
                        data.flag_um);
                CountlyHelper.recordEvent(getContext(), "activity_list_collect",
                        data.flag_um);
            }
        }
    }

    private void delFavourite() {
        CmdDelFavorite cmdDel = new CmdDelFavorite();
        cmdDel.request.resId = mUgc.resId;
        cmdDel.request.resType = mUgc.resType;
        NetworkManager.getInstance().connector(getContext(), cmdDel, new QuietHandler(getContext()) {
            @Override
            protected void networkEnd(Object cmd) {
                ToastUtil.showToast(context.getString(R.string.del_fav_succeed));
                // Removes the resId from "myFavourite" and from favList and posts UgcFavEvent with
                // false. isMyLike is reset only after the event is posted.
                String myFavourite = SPUtil.getStringConfig(context, "myFavourite", "");
                if (myFavourite != null) {
                    myFavourite = SPUtil.removeId(myFavourite, mUgc.resId);
                    SPUtil.setConfig(context, "myFavourite", myFavourite);
                }
                favList.remove(mUgc.resId + "");
                EventBus.getDefault().post(new UgcFavEvent(mUgc.resId, false));
                mUgc.isMyLike = 0;
            }

            @Override
            protected void networkError(Object cmd, String resCode, String resInfo) {
                ToastUtil.showToast(resInfo == null ? context.getString(R.string.del_fav_err)
                        : resInfo);
            }
        });
        if (data.flag_um != null) {
            AppUtils.onUMengEvent(getContext(), "activity_list_collect_cancel",
                    data.flag_um);
            CountlyHelper.recordEvent(getContext(), "activity_list_collect_cancel",
                    data.flag_um);
        }
    }

    private void ugcOnLongClick() {
        // The list carries only the conditional extras: the ring option for fileType 0 and delete
        // for the post's own author. The callback below also dispatches ids this method never
        // adds, such as item_fav and ids starting with share_item.
        List<String> ids = new ArrayList<String>();
        if (mUgc.fileType == 0) {
            ids.add("设为铃声");
        }

        if (UITools.isCurrentUser(mUgc)) {
            ids.add("删除");
        }
        LocalDialogManager.showMoreDialog(getContext(), mUgc, ids, true, new MoreDialog.ItemClickCallBack() {

            @Override
            public void onItemClick(View item, String id) {
                if ("设为铃声".equals(id)) {
                    setRing();
                } else if ("item_fav".equals(id)) {
                    toggleFavourite();
                } else if ("item_focus".equals(id)) {
                    toggleFocus();
                } else if ("item_jubao".equals(id)) {
                    doTipOff();
                } else if (id.startsWith("share_item")) {
                    doShare(item);
                } else if ("资料".equals(id)) {
                    ActivityFuncManager.runToUserInfo(getContext(), mUgc.newMemberId);
                } else if ("拉黑".equals(id)) {
                    UserInfoManager.getInstance().pullBlackUser(getContext(), mUgc.newMemberId);
                } else if ("删除".equals(id)) {
                    // Delete sends the post's resId. On a reply it shows the server's text and
                    // posts UgcDeleteEvent with that id, and on error it shows resInfo as given.
                    CmdUgcDelete cmd = new CmdUgcDelete();
                    cmd.request.resId = mUgc.resId;
                    NetworkManager.getInstance().connector(getContext(), cmd, new QuietHandler(getContext()) {
                        @Override
                        protected void networkEnd(Object cmd) {
                            CmdUgcDelete ugcDelete = (CmdUgcDelete) cmd;
                            ToastUtil.showToast(ugcDelete.response.resInfo);
                            EventBus.getDefault().post(new UgcDeleteEvent(mUgc.resId));
                        }

                        @Override
                        protected void networkError(Object cmd, String resCode, String resInfo) {
                            super.networkError(cmd, resCode, resInfo);
                            ToastUtil.showToast(resInfo);
                        }
                    });
                }
            }
        });

        // The menu-open analytics fire right after the dialog is requested, before any choice is
        // made.
        if (data.flag_um != null) {
            AppUtils.onUMengEvent(getContext(), "activity_list_more", data.flag_um);
            CountlyHelper.recordEvent(getContext(), "activity_list_more", data.flag_um);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ugc_pic_img:
            case R.id.ugc_describe:
                // Opening the post needs at least one entry in imgs and a url that is neither
                // empty nor the text "null". Any other case shows a not-playable toast instead of
                // navigating.
                if (mUgc != null && mUgc.imgs != null && mUgc.imgs.size() > 0 && !TextUtils.isEmpty(mUgc.url) && !mUgc.url.equals("null")) {
                    if (data.flag_um != null) {
                        // The analytics label is rewritten with the author's name, depending on
                        // the host. In a UserPageActivity, "home_x" with userName "Ann" becomes
                        // "home_Ann". A label ending in "我的", such as "recent_我的", becomes
                        // "recent_Ann". Any other label is recorded unchanged.
                        if (getContext() instanceof UserPageActivity) {
                            CountlyHelper.recordEvent(getContext(), "activity_person_re",
                                    data.flag_um.split("_")[0] + "_" + mUgc.userName);
                        } else if (data.flag_um.endsWith("我的")) {
                            CountlyHelper.recordEvent(getContext(), "activity_my_recent",
                                    data.flag_um.replace("_我的", "_" + mUgc.userName));
                        } else {
                            CountlyHelper.recordEvent(getContext(), "page_recommendation_re",
                                    data.flag_um);
                        }
                        ActivityFuncManager.runToUgcPage(getContext(), mUgc, data.flag_um);
                        AppUtils.onUMengEvent(getContext(), "page_recommendation_re", data.flag_um);

                    } else {
                        // Without flag_um, the post page is opened with the fixed source "list".
                        ActivityFuncManager.runToUgcPage(getContext(), mUgc, "list");
                    }
                } else {
                    ToastUtil.showToast("此资源不支持播放");
                }

                break;
            case R.id.ugc_user_head_img:
            case R.id.ugc_username:
                // flag_um is passed through as it is and may be null here.
                ActivityFuncManager.runToUserPage(getContext(), mUgc.newMemberId, data.flag_um);
                break;
        }
    }
}
