/*
 * Renders a list row with up to two user uploads side by side, taken from the first two children
 * of a Catalog. Taps and long presses on either half lead to navigation, favourite, follow,
 * report, share, ringtone and delete actions. setData stores the data and its catalog, then update
 * fills each half; leftUgc and rightUgc record which item each half shows, so the shared click and
 * long-click listeners can dispatch by view id. Favourite and follow actions send a network
 * command; on success they update the item's flags, favList or focusList, a comma-separated id
 * string in SPUtil config, and post an EventBus event.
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
import com.fenberen.ishang.home.itemdata.ItemUgcContentMultiData;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.share.ShareManager;
import com.fenberen.ishang.share.ShareModel;
import com.fenberen.ishang.shine.tool.UITools;
import com.fenberen.ishang.ugc.dialog.MoreDialog;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.FrescoUtil;
import com.fenberen.ishang.util.SPUtil;
import com.fenberen.ishang.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ItemUgcMulti extends ItemBase implements View.OnClickListener {

    private SimpleDraweeView leftHeadImg;
    private TextView leftUgcDescribe;
    private TextView leftNickName;
    private TextView leftSexAge;
    private TextView leftCity;
    private SimpleDraweeView leftUgcPicImg;
    private ImageView leftUgcTypeImg;
    private ImageView leftUgcUploadingImg;

    /**
     * Container for the whole right half; update hides it when the catalog has fewer than two
     * children.
     */
    private View rightUgcLayout;
    private SimpleDraweeView rightHeadImg;
    private TextView rightUgcDescribe;
    private TextView rightNickName;
    private TextView rightSexAge;
    private TextView rightCity;
    private SimpleDraweeView rightUgcPicImg;
    private ImageView rightUgcTypeImg;
    private ImageView rightUgcUploadingImg;

    /**
     * Catalog taken from the last accepted setData; update reads its childrens list, treating
     * index 0 as the left item and index 1 as the right one.
     */
    private Catalog catalog;
    private ItemUgcContentMultiData data;
    /**
     * Set by update, one per half. The click and long-click handlers read them by view id, so they
     * must match what each half currently shows. rightUgc is not cleared when a later catalog has
     * one child; the right layout is made INVISIBLE instead, and Android does not deliver touches
     * to invisible views.
     */
    private Ugc leftUgc, rightUgc;

    /**
     * Before opening the menu it refreshes isMyLike from favList, so toggleFavourite, reached from
     * that menu, picks add or delete from the current favourites list. Returning true consumes the
     * press so no click follows; unknown ids return false.
     */
    View.OnLongClickListener onLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.ugc_pic_left_img:
                case R.id.ugc_left_describe:
                    updateUgcFavState(leftUgc);
                    ugcOnLongClick(leftUgc);
                    return true;
                case R.id.ugc_pic_right_img:
                case R.id.ugc_right_describe:
                    updateUgcFavState(rightUgc);
                    ugcOnLongClick(rightUgc);
                    return true;
            }
            return false;
        }
    };


    /**
     * The layout must be inflated into this view before init runs, because findViews looks the
     * child views up by id.
     */
    public ItemUgcMulti(Context context) {
        super(context);
        inflate(context, R.layout.item_ugc_small_multi, this);
        init();
    }

    private void init() {
        findViews();
        initEvent();
    }

    private void findViews() {
        leftUgcDescribe = (TextView) findViewById(R.id.ugc_left_describe);
        leftNickName = (TextView) findViewById(R.id.ugc_left_username);
        leftSexAge = (TextView) findViewById(R.id.ugc_left_age);
        leftCity = (TextView) findViewById(R.id.ugc_left_city);

        leftUgcPicImg = (SimpleDraweeView) findViewById(R.id.ugc_pic_left_img);
        leftHeadImg = (SimpleDraweeView) findViewById(R.id.ugc_user_head_left_img);
        leftUgcTypeImg = (ImageView) findViewById(R.id.ugc_type_left_img);
        leftUgcUploadingImg = (ImageView) findViewById(R.id.ugc_left_uploading_img);

        rightUgcDescribe = (TextView) findViewById(R.id.ugc_right_describe);
        rightNickName = (TextView) findViewById(R.id.ugc_right_username);
        rightSexAge = (TextView) findViewById(R.id.ugc_right_age);
        rightCity = (TextView) findViewById(R.id.ugc_right_city);

        rightUgcPicImg = (SimpleDraweeView) findViewById(R.id.ugc_pic_right_img);
        rightHeadImg = (SimpleDraweeView) findViewById(R.id.ugc_user_head_right_img);
        rightUgcTypeImg = (ImageView) findViewById(R.id.ugc_type_right_img);
        rightUgcUploadingImg = (ImageView) findViewById(R.id.ugc_right_uploading_img);

        rightUgcLayout = findViewById(R.id.right_ugc_layout);
    }

    /**
     * Picture and description open the item; avatar and nickname open the uploader's page. Only
     * picture and description get the long-press menu.
     */
    private void initEvent() {
        leftUgcPicImg.setOnClickListener(this);
        leftHeadImg.setOnClickListener(this);
        leftNickName.setOnClickListener(this);
        leftUgcDescribe.setOnClickListener(this);

        rightUgcPicImg.setOnClickListener(this);
        rightHeadImg.setOnClickListener(this);
        rightNickName.setOnClickListener(this);
        rightUgcDescribe.setOnClickListener(this);

        rightUgcPicImg.setOnLongClickListener(onLongClickListener);
        rightUgcDescribe.setOnLongClickListener(onLongClickListener);

        leftUgcDescribe.setOnLongClickListener(onLongClickListener);
        leftUgcPicImg.setOnLongClickListener(onLongClickListener);
    }

    @Override
    public void setData(Object obj) {
        if (obj != null && obj instanceof ItemUgcContentMultiData) {
            this.data = (ItemUgcContentMultiData) obj;
            this.catalog = data.ugcCatalog;
            update();
        }
    }

    @Override
    public byte getType() {
        return 56;
    }

    /**
     * With a null catalog nothing changes. With an empty childrens list the left half keeps its
     * old contents, and the right half is made INVISIBLE. INVISIBLE keeps its layout space, so a
     * single item does not stretch. With three or more children only the first two are shown. Each
     * child is cast to Ugc, so childrens must hold only Ugc objects.
     */
    private void update() {
        if (catalog != null) {
            if (catalog.childrens.size() > 0) {
                leftUgc = (Ugc) catalog.childrens.get(0);
                updateUserName(leftUgc, leftNickName);
                updateUgcDescribe(leftUgc, leftUgcDescribe);
                updateCity(leftUgc, leftCity);

                UITools.update_ugc_sexAndAge(leftUgc, leftSexAge);
                updateHeadImg(leftUgc, leftHeadImg);
                updatePreImg(leftUgc, leftUgcPicImg);
                updateUploadingImg(leftUgc, leftUgcUploadingImg);
                updateUgcType(leftUgc, leftUgcTypeImg);
                updateUgcFavState(leftUgc);
            }
            if (catalog.childrens.size() > 1) {
                rightUgc = (Ugc) catalog.childrens.get(1);
                updateUserName(rightUgc, rightNickName);
                updateUgcDescribe(rightUgc, rightUgcDescribe);
                updateCity(rightUgc, rightCity);

                UITools.update_ugc_sexAndAge(rightUgc, rightSexAge);
                updateHeadImg(rightUgc, rightHeadImg);
                updatePreImg(rightUgc, rightUgcPicImg);
                updateUploadingImg(rightUgc, rightUgcUploadingImg);
                updateUgcType(rightUgc, rightUgcTypeImg);
                updateUgcFavState(rightUgc);
                rightUgcLayout.setVisibility(View.VISIBLE);
            } else {
                rightUgcLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * favList holds resIds as strings, so resId 1024 is looked up as "1024". The flag is
     * overwritten either way, so the local isMyLike always follows favList after this call.
     */
    private void updateUgcFavState(Ugc ugc) {
        if (favList.contains("" + ugc.resId)) {
            ugc.isMyLike = 1;
        } else {
            ugc.isMyLike = 0;
        }
    }

    /**
     * Any fileType above 0 gets the video icon. ugcClick treats only fileType 1 as video, and the
     * long-press menu offers a ringtone only for fileType 0. A fileType of 2, for example, shows
     * the video icon but opens through the non-video branch of ugcClick.
     */
    private void updateUgcType(Ugc ugc, ImageView ugcTypeImg) {
        if (ugc.fileType > 0) {
            ugcTypeImg.setImageResource(R.drawable.icon_video);
        } else {
            ugcTypeImg.setImageResource(R.drawable.icon_picture);
        }
    }

    /**
     * A resId of 0 or below marks an item without a server id and shows the uploading indicator.
     * toggleFavourite uses the same test to refuse favouriting such items.
     */
    private void updateUploadingImg(Ugc ugc, ImageView uploadingImg) {
        if (ugc.resId > 0) {
            uploadingImg.setVisibility(GONE);
        } else {
            uploadingImg.setVisibility(VISIBLE);
        }
    }

    private void updateUserName(Ugc ugc, TextView textView) {
        textView.setText(ugc.userName);
    }

    private void updateUgcDescribe(Ugc ugc, TextView textView) {
        textView.setText(ugc.resDesc);
    }

    private void updatePreImg(Ugc ugc, SimpleDraweeView ugcPicImg) {
        if (null != ugc.imgs && ugc.imgs.size() > 0) {
            String preViewPath = ugc.imgs.get(0);
            if (preViewPath.startsWith("http")) {
                FrescoUtil.loadResizeImg(ugcPicImg, preViewPath, AppUtils.dip2px(180), AppUtils.dip2px(256));
            } else {
                Uri uri = Uri.parse("file://" + preViewPath);
                int width = AppUtils.dip2px(180), height = AppUtils.dip2px(256);
                // ResizeOptions of 180x256 dp make Fresco decode the local image downscaled to
                // roughly the view size rather than at full resolution.
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(width, height))
                        .build();

                // setOldController lets Fresco reuse the view's current controller instead of
                // allocating a new one on every rebind.
                PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                        .setOldController(ugcPicImg.getController()).setImageRequest(request).build();

                ugcPicImg.setController(controller);

                System.out.println("===>>>local file use ResizeOptions...");
            }
        } else {
            // Items with no image list, or an empty one, show a fixed placeholder drawable.
            ugcPicImg.setImageResource(R.drawable.mobg);
        }
    }

    private void updateHeadImg(Ugc ugc, SimpleDraweeView headImg) {
        // With a null headImage the previous avatar is cleared.
        if (ugc.headImage != null) {
            FrescoUtil.loadResizeImg(headImg, ugc.headImage, AppUtils.dip2px(22), AppUtils.dip2px(22));
        } else {
            headImg.setController(null);
        }
    }

    private void updateCity(Ugc ugc, TextView textView) {
        // The literal text "null", as well as an empty or null city, is replaced by a fixed
        // fallback label.
        if (TextUtils.isEmpty(ugc.userCity) || "null".equals(ugc.userCity))
            textView.setText("快玩星球");
        else
            textView.setText(ugc.userCity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ugc_pic_left_img:
            case R.id.ugc_left_describe:
                ugcClick(leftUgc);
                break;
            case R.id.ugc_user_head_left_img:
            case R.id.ugc_left_username:
                ugcHeadClick(leftUgc);
                break;

            case R.id.ugc_pic_right_img:
            case R.id.ugc_right_describe:
                ugcClick(rightUgc);
                break;
            case R.id.ugc_user_head_right_img:
            case R.id.ugc_right_username:
                ugcHeadClick(rightUgc);
                break;
        }
    }

    /**
     * An item belongs to the logged-in user when its newMemberId equals the user's newMemeberId;
     * null or the text "null" never matches. This decides whether the long-press menu offers
     * delete.
     */
    boolean isCurrentUser(Ugc mUgc) {
        return mUgc.newMemberId != null && !mUgc.newMemberId.equals("null") && mUgc.newMemberId.equals(UserInfoManager.getInstance().getUserInfo().newMemeberId);
    }

    /**
     * Both the dialog and its fragment manager come from casting the context to FragmentActivity,
     * so this row must be hosted in one, or a ClassCastException is thrown. Analytics are recorded
     * only when data.flag_um is set.
     */
    private void setRing(Ugc ugc) {
        synchronized (ugc) {
            DialogManager.showUgcRingtonesDialog((FragmentActivity) getContext(), ugc, data.flag_um, null, ((FragmentActivity) getContext()).getSupportFragmentManager());
            if (data.flag_um != null) {
                AppUtils.onUMengEvent(getContext(), "activity_source_ugc_set_ring", data.flag_um);
                CountlyHelper.recordEvent(getContext(), "activity_source_ring", data.flag_um);
            }
        }
    }

    /**
     * Sends a report for the item's resId and shows the server's resInfo only when it is
     * non-empty. The analytics below are recorded right after sending, without waiting for the
     * response.
     */
    private void doTipOff(Ugc ugc) {
        CmdUgcTipOff cmd = new CmdUgcTipOff();
        cmd.request.resid = ugc.resId;
        NetworkManager.getInstance().connector(getContext(), cmd, new QuietHandler(getContext()) {
            @Override
            protected void networkEnd(Object cmdObj) {
                CmdUgcTipOff ugcTipOff = (CmdUgcTipOff) cmdObj;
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
     * The share target is chosen by the id of the menu view that was clicked; an id not listed
     * leaves shareTo unset. The model then goes to getShareModel, whose callback passes the
     * completed model to ShareManager.share.
     */
    private void doShare(final Ugc mUgc, View v) {
        ShareModel model = new ShareModel();
        model.flag_um_name = "activity_list_share";
        model.shareType = ShareModel.ShareType.shareCatalog;
        switch (v.getId()) {
            case R.id.share_item_weibo:
                model.shareTo = ShareModel.ShareTo.Weibo;
                if (model.flag_um_name != null && model.flag_um_value != null) {
                    CountlyHelper.recordEvent(getContext(), model.flag_um_name, model.flag_um_value + "_微博");
                }
                break;
            case R.id.share_item_qq:
                model.shareTo = ShareModel.ShareTo.QQ;
                if (model.flag_um_name != null && model.flag_um_value != null) {
                    CountlyHelper.recordEvent(getContext(), model.flag_um_name, model.flag_um_value + "_QQ");
                }
                break;
            case R.id.share_item_weixin:
                model.shareTo = ShareModel.ShareTo.Weixin;
                if (model.flag_um_name != null && model.flag_um_value != null) {
                    CountlyHelper.recordEvent(getContext(), model.flag_um_name, model.flag_um_value + "_微信");
                }
                break;
            case R.id.share_item_weixin_friends:
                model.shareTo = ShareModel.ShareTo.WeixinFriend;
                if (model.flag_um_name != null && model.flag_um_value != null) {
                    CountlyHelper.recordEvent(getContext(), model.flag_um_name, model.flag_um_value + "_微信朋友圈");
                }
                break;
            case R.id.share_item_qzone:
                model.shareTo = ShareModel.ShareTo.Qzone;
                if (model.flag_um_name != null && model.flag_um_value != null) {
                    CountlyHelper.recordEvent(getContext(), model.flag_um_name, model.flag_um_value + "_QQ空间");
                }
                break;
        }

        ShareManager.getShareModel((FragmentActivity) getContext(), mUgc, model, ShareModel.ShareType.shareCatalog, new ShareManager.OnShare() {
            @Override
            public void share(ShareModel model) {
                ShareManager.share((FragmentActivity) getContext(), model);
            }
        });
    }

    /**
     * Users who are not logged in get the login dialog and no request is sent. Otherwise
     * isConcernedUser equal to 1 cancels the follow, and any other value follows.
     */
    private void toggleFocus(Ugc ugc) {
        if (UserInfoManager.getInstance().isLogin()) {
            if (ugc.isConcernedUser == 1)
                delFocus(ugc);
            else
                doFocus(ugc);
        } else {
            ActivityFuncManager.runToLoginDialog(getContext());
        }
    }


    /**
     * Sends a follow request for the uploader's newMemberId. Analytics use data.flag_um when set
     * and otherwise fall back to the item's resId as text.
     */
    private void doFocus(final Ugc mUgc) {
        CmdConcernUser cmd = new CmdConcernUser();
        cmd.request.userNewMemberId = mUgc.newMemberId;
        NetworkManager.getInstance().connector(getContext(), cmd, new QuietHandler(getContext()) {


            @Override
            protected void networkEnd(Object cmdObj) {
                CmdConcernUser cmd = (CmdConcernUser) cmdObj;
                // Success is resCode "0". The id is appended with a trailing comma, so "a1,"
                // becomes "a1,b2,". FocusChangeEvent is posted only on this branch.
                if (cmd.response.resCode.equals("0")) {
                    ToastUtil.showToast("关注成功！");
                    String str = SPUtil.getStringConfig(context, "myFocus", "");
                    SPUtil.setConfig(context, "myFocus", str + mUgc.newMemberId + ",");
                    EventBus.getDefault().post(new FocusChangeEvent(true));
                } else {
                    // One exact resInfo text is treated as "already following". It also appends
                    // the id to "myFocus" and, in the check below, marks the item as followed,
                    // even though resCode is not "0".
                    if ("您已经关注了对方".equals(cmd.response.resInfo)) {
                        String str = SPUtil.getStringConfig(context, "myFocus", "");
                        SPUtil.setConfig(context, "myFocus", str + mUgc.newMemberId + ",");
                    }
                    ToastUtil.showToast(TextUtils.isEmpty(cmd.response.resInfo) ? "关注失败！" : cmd.response.resInfo);
                }
                // The in-memory flag and focusList are updated in both accepted cases, success or
                // the already-following text.
                if (cmd.response.resCode.equals("0") || "您已经关注了对方".equals(cmd.response.resInfo)) {
                    mUgc.isConcernedUser = 1;
                    focusList.add(mUgc.newMemberId);
                }
            }

            @Override
            protected void networkError(Object cmd, String resCode, String resInfo) {
                super.networkError(cmd, resCode, resInfo);
                ToastUtil.showToast(resInfo == null ? "关注失败" : resInfo);
                if ("您已经关注了对方".equals(resInfo)) {
                    String str = SPUtil.getStringConfig(context, "myFocus", "");
                    SPUtil.setConfig(context, "myFocus", str + mUgc.newMemberId + ",");
                    mUgc.isConcernedUser = 1;
                }
            }
        });

        if (data.flag_um != null) {
            AppUtils.onUMengEvent(getContext(), "activity_list_attention", data.flag_um);
            CountlyHelper.recordEvent(getContext(), "activity_list_attention", data.flag_um);
        } else {
            CountlyHelper.recordEvent(getContext(), "activity_list_attention", mUgc.resId + "");
        }
    }

    /**
     * Sends an unfollow request. networkEnd does not inspect resCode, so any response that reaches
     * it is handled as a successful cancel.
     */
    private void delFocus(final Ugc mUgc) {
        CmdConcernUserCancel cmd = new CmdConcernUserCancel();
        cmd.request.userNewMemberId = mUgc.newMemberId;
        NetworkManager.getInstance().connector(getContext(), cmd, new QuietHandler(getContext()) {
            @Override
            protected void networkEnd(Object cmdObj) {
                ToastUtil.showToast("取消关注成功！");
                String str = SPUtil.getStringConfig(context, "myFocus", "");
                if (str != null)
                    SPUtil.setConfig(context, "myFocus", SPUtil.removeId(str, mUgc.newMemberId));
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
        if (data.flag_um != null) {
            AppUtils.onUMengEvent(getContext(), "activity_list_attention_cancel", data.flag_um);
            CountlyHelper.recordEvent(getContext(), "activity_list_attention_cancel", data.flag_um);
        } else {
            CountlyHelper.recordEvent(getContext(), "activity_list_attention_cancel", mUgc.resId + "");
        }
    }

    /**
     * Requires login. It then requires a positive resId, since items without a server id cannot be
     * favourited. isMyLike, refreshed by the long-click listener just before, picks delete or add.
     */
    private void toggleFavourite(Ugc ugc) {
        if (UserInfoManager.getInstance().isLogin()) {
            if (ugc.resId > 0) {
                if (ugc.isMyLike == 1) {
                    delFavourite(ugc);
                } else {
                    addFavourite(ugc);
                }
            } else {
                ToastUtil.showToast("此资源不支持收藏");
            }
        } else {
            ActivityFuncManager.runToLoginDialog(getContext());
        }
    }

    /**
     * The null check covers only this method; toggleFavourite has already read fields of the same
     * item. The request carries both resId and resType.
     */
    private void addFavourite(final Ugc mUgc) {
        if (mUgc != null) {
            CmdFavorite cmd = new CmdFavorite();
            cmd.request.resId = mUgc.resId;
            cmd.request.resType = mUgc.resType;
            NetworkManager.getInstance().connector(getContext(), cmd, new QuietHandler(getContext()) {
                @Override
                protected void networkEnd(Object cmdObj) {
                    ToastUtil.showToast(context.getString(R.string.add_fav_succeed));
                    // The id is appended to the comma-separated "myFavourite" string. It is also
                    // added to favList as a string, which is what updateUgcFavState reads on the
                    // next long press.
                    String str = SPUtil.getStringConfig(context, "myFavourite", "");
                    SPUtil.setConfig(context, "myFavourite", str + mUgc.resId + ",");
                    mUgc.isMyLike = 1;
                    favList.add("" + mUgc.resId);
                    EventBus.getDefault().post(new UgcFavEvent(mUgc.resId, true));
                }

                @Override
                protected void networkError(Object cmd, String resCode,
                                         String resInfo) {
                    ToastUtil.showToast(resInfo == null ? context.getString(R.string.add_fav_err) : resInfo);
                }

            });

            if (data.flag_um != null) {
                AppUtils.onUMengEvent(getContext(), "activity_list_collect", data.flag_um);
                CountlyHelper.recordEvent(getContext(), "activity_list_collect", data.flag_um);
            }
        }
    }

    /**
     * Mirror of addFavourite: on networkEnd the id is removed from "myFavourite" via removeId and
     * from favList, UgcFavEvent is posted with false, and isMyLike is cleared.
     */
    private void delFavourite(final Ugc mUgc) {
        CmdDelFavorite cmd = new CmdDelFavorite();
        cmd.request.resId = mUgc.resId;
        cmd.request.resType = mUgc.resType;
        NetworkManager.getInstance().connector(getContext(), cmd, new QuietHandler(getContext()) {
            @Override
            protected void networkEnd(Object cmdObj) {
                ToastUtil.showToast(context.getString(R.string.del_fav_succeed));
                String str = SPUtil.getStringConfig(context, "myFavourite", "");
                if (str != null)
                    SPUtil.setConfig(context, "myFavourite", SPUtil.removeId(str, mUgc.resId));
                favList.remove("" + mUgc.resId);
                EventBus.getDefault().post(new UgcFavEvent(mUgc.resId, false));
                mUgc.isMyLike = 0;

            }

            @Override
            protected void networkError(Object cmd, String resCode, String resInfo) {
                ToastUtil.showToast(resInfo == null ? context.getString(R.string.del_fav_err) : resInfo);
            }
        });

        if (data.flag_um != null) {
            AppUtils.onUMengEvent(getContext(), "activity_list_collect_cancel", data.flag_um);
            CountlyHelper.recordEvent(getContext(), "activity_list_collect_cancel", data.flag_um);
        }
    }

    /**
     * The extra items list adds a ringtone entry only for fileType 0, and delete only when
     * isCurrentUser holds. The other click types handled below (favourite, follow, report, share,
     * profile, block) are supplied by the dialog. clickType is matched as a string; any
     * "share_item..." type goes to doShare with the clicked view.
     */
    private void ugcOnLongClick(final Ugc ugc) {
        List<String> items = new ArrayList<>();
        if (ugc.fileType == 0)
            items.add("设为铃声");
        if (isCurrentUser(ugc))
            items.add("删除");
        LocalDialogManager.showMoreDialog(getContext(), ugc, items, false, new MoreDialog.ItemClickCallBack() {
            @Override
            public void onItemClick(View item, String clickType) {
                if ("设为铃声".equals(clickType)) {
                    setRing(ugc);
                } else if ("item_fav".equals(clickType)) {
                    toggleFavourite(ugc);
                } else if ("item_focus".equals(clickType)) {
                    toggleFocus(ugc);
                } else if ("item_jubao".equals(clickType)) {
                    doTipOff(ugc);
                } else if (clickType.startsWith("share_item")) {
                    doShare(ugc, item);
                } else if ("资料".equals(clickType)) {
                    ActivityFuncManager.runToUserInfo(getContext(), ugc.newMemberId);
                } else if ("拉黑".equals(clickType)) {
                    UserInfoManager.getInstance().pullBlackUser(getContext(), ugc.newMemberId);
                } else if ("删除".equals(clickType)) {
                    // Deletes by resId, shows the server's resInfo, then posts UgcDeleteEvent with
                    // the same resId for EventBus subscribers. This row does not change its own
                    // display.
                    CmdUgcDelete cmdUgcDelete = new CmdUgcDelete();
                    cmdUgcDelete.request.resId = ugc.resId;
                    NetworkManager.getInstance().connector(getContext(), cmdUgcDelete, new QuietHandler(getContext()) {
                        @Override
                        protected void networkEnd(Object cmdObj) {
                            CmdUgcDelete cmd = (CmdUgcDelete) cmdObj;
                            ToastUtil.showToast(cmd.response.resInfo);
                            EventBus.getDefault().post(new UgcDeleteEvent(ugc.resId));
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

        // Recorded when the menu opens, whatever the user later chooses.
        if (data.flag_um != null) {
            AppUtils.onUMengEvent(getContext(), "activity_list_more", data.flag_um);
            CountlyHelper.recordEvent(getContext(), "activity_list_more", data.flag_um);
        }
    }

    /**
     * An item opens only if it has at least one image and a non-empty url; otherwise a toast is
     * shown. fileType 1 opens directly and passes data.flag_um, which may be null. Other types
     * pass data.flag_um and record analytics when it is set, or pass the source "list" when it is
     * null.
     */
    private void ugcClick(Ugc ugc) {
        if (ugc != null && ugc.imgs != null && ugc.imgs.size() > 0 && !AppUtils.isEmpty(ugc.url)) {
            if (ugc.fileType == 1) {
                System.out.println("===>>>Ugc video:" + ugc);
                ActivityFuncManager.runToUgcPage(getContext(), ugc, data.flag_um);
            } else {
                if (data.flag_um != null) {
                    ActivityFuncManager.runToUgcPage(getContext(), ugc, data.flag_um);
                    AppUtils.onUMengEvent(getContext(), "page_recommendation_re", data.flag_um);
                    CountlyHelper.recordEvent(getContext(), "page_recommendation_re", data.flag_um);
                } else {
                    ActivityFuncManager.runToUgcPage(getContext(), ugc, "list");
                }
            }
        } else {
            ToastUtil.showToast("此资源不支持播放");
        }
    }

    /**
     * Opens the uploader's page by newMemberId with a fixed source label; no analytics are
     * recorded here.
     */
    private void ugcHeadClick(Ugc ugc) {
        ActivityFuncManager.runToUserPage(getContext(), ugc.newMemberId, "动态列表");
    }

}
