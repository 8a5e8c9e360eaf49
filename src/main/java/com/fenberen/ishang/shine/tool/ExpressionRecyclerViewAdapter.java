/*
 * Binds expression rows in a RecyclerView and turns taps into actions. A tap on the name opens the
 * author's page, and a tap on the row opens ExpressionDetailDialog and records an analytics event.
 * A long press opens a more-options dialog whose choices lead to follow, favourite, report, delete
 * or share handlers. Follow and favourite send a command through NetworkManager, and on success
 * they update the Ugc flag, a comma-terminated id string in SPUtil and a static ItemBase list,
 * then post an EventBus event. Expression shares download through UITools, and the field tag
 * tracks the progress dialog between its start and hide callbacks. mContext is cast to
 * FragmentActivity throughout, so the adapter needs an activity context.
 */
package com.fenberen.ishang.shine.tool;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdDelFavorite;
import com.telmerex.net.imusic.CmdFavorite;
import com.telmerex.net.imusic.element.Ugc;
import com.telmerex.net.imusic.newcmd.CmdConcernUser;
import com.telmerex.net.imusic.newcmd.CmdConcernUserCancel;
import com.telmerex.net.imusic.newcmd.CmdUgcDelete;
import com.telmerex.net.imusic.newcmd.CmdUgcTipOff;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.event.FocusChangeEvent;
import com.fenberen.ishang.event.UgcDeleteEvent;
import com.fenberen.ishang.event.UgcFavEvent;
import com.fenberen.ishang.expression.ExpressionDetailDialog;
import com.fenberen.ishang.expression.ItemExpression;
import com.fenberen.ishang.expression.ItemExpressionData;
import com.fenberen.ishang.log.I;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.share.ShareManager;
import com.fenberen.ishang.share.ShareModel;
import com.fenberen.ishang.shine.adapter.recyclerview.MultiItemTypeAdapter;
import com.fenberen.ishang.shine.adapter.recyclerview.RecyclerViewAdapter;
import com.fenberen.ishang.shine.adapter.recyclerview.base.ViewHolder;
import com.fenberen.ishang.ugc.dialog.MoreDialog;
import com.fenberen.ishang.ugc.utils.DownloadAndHandleTask;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.SPUtil;
import com.fenberen.ishang.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Expression数据适配器
 */

public class ExpressionRecyclerViewAdapter extends RecyclerViewAdapter implements MultiItemTypeAdapter.OnItemClickListener {

    /**
     * When true and the item is not the current user's, a tap is recorded as
     * activity_expression_re instead of activity_person_ex. It is false unless the owner sets it.
     */
    public boolean isCatalogExpression = false;
    /**
     * Holds the last task returned by UITools.downloadExpression; each share passes it back into
     * the next call and replaces it with the new return value.
     */
    private DownloadAndHandleTask mBgmLoadTask;
    /**
     * Key of the open share progress dialog, or empty when none is tracked; showComposeProgress
     * closes the old key before storing a new one, and hideComposeProgress resets it.
     */
    String tag = "";

    public ExpressionRecyclerViewAdapter(Context mContext, List<ListData> dataList) {
        super( mContext, dataList);
    }

    /**
     * After the base binding, attaches a listener to the name view that opens the author's user
     * page for the bound item.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.getView(R.id.bottom_info_name);
        holder.setOnClickListener(R.id.bottom_info_name, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time and casts the item to
                // ItemExpressionData, so every row in this adapter must carry that data type.
                ItemExpressionData itemExpressionData = (ItemExpressionData) getData(position);
                ugcHeadClick(itemExpressionData.ugc);
            }
        });
    }


    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
        // A negative position, such as RecyclerView.NO_POSITION (-1), means the holder is no
        // longer bound to a row, so nothing is done.
        if (position < 0) {
            return;
        }
        ItemExpressionData itemExpressionData = (ItemExpressionData)getData(position);
        if (itemExpressionData == null) {
            return;
        }
        // Only items whose url is neither empty nor the literal text "null" can be opened;
        // anything else, including a null ugc, shows the not-playable toast.
        if (itemExpressionData.ugc != null &&
                (!TextUtils.isEmpty(itemExpressionData.ugc.url) && !"null".equals(itemExpressionData.ugc.url))) {

            // The dialog and the events use a 1-based index, so position 0 becomes 1.
            ExpressionDetailDialog detailDialog = new ExpressionDetailDialog((FragmentActivity) mContext, itemExpressionData.ugc, position + 1);
            detailDialog.showDialog();

            if (UITools.isCurrentUser(itemExpressionData.ugc)) {     //自己
                // The event value joins index, resId and userName with underscores; for example,
                // position 2, resId 77 and userName "a" give "3_77_a". The personal-centre branch
                // below leaves out resId.
                CountlyHelper.recordEvent(mContext, "activity_my_expression", (position + 1) + "_" + itemExpressionData.ugc.resId + "_"
                        + itemExpressionData.ugc.userName);
            } else if (isCatalogExpression) {       //表情转发页
                //表情包
                CountlyHelper.recordEvent(mContext, "activity_expression_re", (position + 1) + "_" + itemExpressionData.ugc.resId + "_"
                        + itemExpressionData.ugc.userName);
            } else {
                //个人中心 表情
                CountlyHelper.recordEvent(mContext, "activity_person_ex", (position + 1) + "_" + itemExpressionData.ugc.userName);
            }
        } else {
            ToastUtil.showToast("此资源不支持播放");
        }
    }

    /**
     * Takes the item data from the row view rather than from the adapter list, so the holder's
     * convert view must be an ItemExpression. Returning true consumes the long press so no click
     * follows it.
     */
    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
        ItemExpression itemExpression = (ItemExpression)(((ViewHolder)viewHolder).getConvertView());
        ugcOnLongClick(itemExpression.data.ugc, itemExpression.data.flag_um, position + 1);
        return true;
    }

    /**
     * Sends a report for the item's resId and, on reply, shows the server's resInfo when it is
     * non-empty. The analytics events are recorded at once, before any reply, and only when
     * flag_um is set.
     */
    private void doTipOff(final Ugc ugc, String flag_um) {
        CmdUgcTipOff cmdUgcTipOff = new CmdUgcTipOff();
        cmdUgcTipOff.request.resid = ugc.resId;
        NetworkManager.getInstance().connector((FragmentActivity) mContext, cmdUgcTipOff, new QuietHandler((FragmentActivity) mContext) {
            @Override
            protected void networkEnd(Object data) {
                CmdUgcTipOff cmd = (CmdUgcTipOff) data;
                if (!TextUtils.isEmpty(cmd.response.resInfo)) {
                    ToastUtil.showToast(cmd.response.resInfo);
                }
            }
        });

        if(flag_um != null) {
            AppUtils.onUMengEvent((FragmentActivity) mContext, "activity_list_report", flag_um);
            //Count统计
            CountlyHelper.recordEvent((FragmentActivity) mContext, "activity_list_report", flag_um);
        }
    }

    /**
     * Handles the platform share used by the dialog's share_item entries. It picks the target from
     * the clicked view's id, then asks ShareManager to build a catalog share model for the ugc and
     * shares that model in the callback.
     */
    private void doShare(Ugc mUgc , View v) {
        ShareModel shareModel = new ShareModel();
        shareModel.flag_um_name = "activity_list_share";
        shareModel.shareType = ShareModel.ShareType.shareCatalog;
        switch (v.getId()) {
            case R.id.share_item_weibo:
                shareModel.shareTo = ShareModel.ShareTo.Weibo;
                if(shareModel.flag_um_name != null && shareModel.flag_um_value != null) {
                    CountlyHelper.recordEvent((FragmentActivity) mContext, shareModel.flag_um_name,shareModel.flag_um_value + "_微博");
                }
                break;
            case R.id.share_item_qq:
                shareModel.shareTo = ShareModel.ShareTo.QQ;
                if(shareModel.flag_um_name != null && shareModel.flag_um_value != null) {
                    CountlyHelper.recordEvent((FragmentActivity) mContext, shareModel.flag_um_name,shareModel.flag_um_value + "_QQ");
                }
                break;
            case R.id.share_item_weixin:
                shareModel.shareTo = ShareModel.ShareTo.Weixin;
                if(shareModel.flag_um_name != null && shareModel.flag_um_value != null) {
                    CountlyHelper.recordEvent((FragmentActivity) mContext, shareModel.flag_um_name,shareModel.flag_um_value + "_微信");
                }
                break;
            case R.id.share_item_weixin_friends:
                shareModel.shareTo = ShareModel.ShareTo.WeixinFriend;
                if(shareModel.flag_um_name != null && shareModel.flag_um_value != null) {
                    CountlyHelper.recordEvent((FragmentActivity) mContext, shareModel.flag_um_name,shareModel.flag_um_value + "_微信朋友圈");
                }
                break;
            case R.id.share_item_qzone:
                shareModel.shareTo = ShareModel.ShareTo.Qzone;
                if(shareModel.flag_um_name != null && shareModel.flag_um_value != null) {
                    CountlyHelper.recordEvent((FragmentActivity) mContext, shareModel.flag_um_name,shareModel.flag_um_value + "_QQ空间");
                }
                break;
            // An unmatched view id leaves shareTo unset, but the share model is still requested
            // below.
            default:
                break;
        }
        ShareManager.getShareModel((FragmentActivity) mContext, mUgc, shareModel, ShareModel.ShareType.shareCatalog, new ShareManager.OnShare() {
            @Override
            public void share(ShareModel shareModel) {
                ShareManager.share((FragmentActivity) mContext, shareModel);
            }
        });
    }

    /**
     * Unfollows when isConcernedUser is 1 and follows otherwise. A logged-out user gets the login
     * dialog, and no request is sent.
     */
    private void toggleFocus(Ugc ugc, String flag_um) {
        if (UserInfoManager.getInstance().isLogin()) {
            if (ugc.isConcernedUser == 1) {
                delFocus(ugc, flag_um);
            } else {
                doFocus(ugc, flag_um);
            }
        } else {
            ActivityFuncManager.runToLoginDialog((FragmentActivity) mContext);
        }
    }

    /**
     * Sends a follow request for the author's newMemberId. Analytics are recorded right away,
     * using resId as the value when flag_um is null.
     */
    private void doFocus(Ugc mUgc, String flag_um) {
        CmdConcernUser cmdConcernUser = new CmdConcernUser();
        cmdConcernUser.request.userNewMemberId = mUgc.newMemberId;
        NetworkManager.getInstance().connector((FragmentActivity) mContext, cmdConcernUser, new QuietHandler((FragmentActivity) mContext) {
            @Override
            protected void networkEnd(Object data) {
                final CmdConcernUser cmd = (CmdConcernUser) data;
                if (cmd.response.resCode.equals("0")) {
                    ToastUtil.showToast("关注成功！");
                    // myFocus stores followed ids as a comma-terminated string, so appending turns
                    // "12," into "12,34," for id 34.
                    String  ids = SPUtil.getStringConfig(context, "myFocus", "");
                    ids += mUgc.newMemberId + ",";
                    SPUtil.setConfig(context, "myFocus", ids);
                    EventBus.getDefault().post(new FocusChangeEvent(true));
                } else {
                    // The server's already-followed message is treated as matching local state:
                    // the id is stored locally, but the message is still shown as a toast and no
                    // FocusChangeEvent is posted.
                    if ("您已经关注了对方".equals(cmd.response.resInfo)) {
                        String ids = SPUtil.getStringConfig(context, "myFocus", "");
                        ids += mUgc.newMemberId + ",";
                        SPUtil.setConfig(context, "myFocus", ids);
                    }
                    ToastUtil.showToast(TextUtils.isEmpty(cmd.response.resInfo) ? "关注失败！" : cmd.response.resInfo);
                }
                // networkEnd only runs for resCode "0" (NetworkManager sends any other code to
                // networkError), so the item is marked followed and its id is added to focusList.
                mUgc.isConcernedUser = 1;
                ItemBase.focusList.add(mUgc.newMemberId);
            }

            @Override
            protected void networkError(Object data, String code, String message) {
                super.networkError(data, code, message);
                ToastUtil.showToast(message == null ? "关注失败" : message);
                // On an already-followed error, the stored string and the isConcernedUser flag are
                // brought in line, but focusList is left unchanged here.
                if ("您已经关注了对方".equals(message)) {
                    String ids = SPUtil.getStringConfig(context, "myFocus", "");
                    ids += mUgc.newMemberId + ",";
                    SPUtil.setConfig(context, "myFocus", ids);
                    mUgc.isConcernedUser = 1;
                }
            }
        });

        if(flag_um != null) {
            AppUtils.onUMengEvent((FragmentActivity) mContext, "activity_list_attention", flag_um);
            //Count统计
            CountlyHelper.recordEvent((FragmentActivity) mContext, "activity_list_attention", flag_um);
        } else {
            CountlyHelper.recordEvent((FragmentActivity) mContext, "activity_list_attention", mUgc.resId + "");
        }
    }

    /**
     * Mirror of doFocus. On success it removes the id from the myFocus string with
     * SPUtil.removeId, clears the flag, drops the id from focusList and posts
     * FocusChangeEvent(false).
     */
    private void delFocus(Ugc mUgc, String flag_um) {
        CmdConcernUserCancel cmdConcernUserCancel = new CmdConcernUserCancel();
        cmdConcernUserCancel.request.userNewMemberId = mUgc.newMemberId;
        NetworkManager.getInstance().connector((FragmentActivity) mContext, cmdConcernUserCancel, new QuietHandler((FragmentActivity) mContext) {
            @Override
            protected void networkEnd(Object data) {
                ToastUtil.showToast("取消关注成功！");
                String  ids = SPUtil.getStringConfig(context, "myFocus", "");
                // The stored string is rewritten only when SPUtil returns a non-null value.
                if (ids != null) {
                    ids = SPUtil.removeId(ids, mUgc.newMemberId);
                    SPUtil.setConfig(context, "myFocus", ids);
                }
                mUgc.isConcernedUser = 0;
                ItemBase.focusList.remove(mUgc.newMemberId);
                EventBus.getDefault().post(new FocusChangeEvent(false));
            }

            @Override
            protected void networkError(Object data, String code, String message) {
                super.networkError(data, code, message);
                ToastUtil.showToast(message == null ? "关注失败" : message);
            }
        });

        // Cancel analytics fall back to resId when flag_um is null, the same way doFocus does.
        if(flag_um != null) {
            AppUtils.onUMengEvent((FragmentActivity) mContext, "activity_list_attention_cancel", flag_um);
            //Count统计
            CountlyHelper.recordEvent((FragmentActivity) mContext, "activity_list_attention_cancel", flag_um);
        } else {
            CountlyHelper.recordEvent((FragmentActivity) mContext, "activity_list_attention_cancel", mUgc.resId + "");
        }
    }

    /**
     * Requires login and a positive resId; a resId of 0 or less shows the not-collectable toast
     * instead. An isMyLike of 1 means the item is already a favourite, so the call removes it.
     */
    private void toggleFavourite(Ugc ugc, String flag_um) {
        if (UserInfoManager.getInstance().isLogin()) {
            if (ugc.resId > 0) {
                if (ugc.isMyLike == 1) {
                    delFavourite(ugc, flag_um);
                } else {
                    addFavourite(ugc, flag_um);
                }
            } else {
                ToastUtil.showToast("此资源不支持收藏");
            }
        } else {
            ActivityFuncManager.runToLoginDialog((FragmentActivity) mContext);
        }
    }

    /**
     * A null ugc is ignored, with no request and no analytics. On success the resId is appended to
     * the comma-terminated myFavourite string, isMyLike is set to 1, the id is added to favList
     * and UgcFavEvent(resId, true) is posted.
     */
    private void addFavourite(Ugc mUgc, String flag_um) {
        if (mUgc != null) {
            final CmdFavorite cmdFav = new CmdFavorite();
            cmdFav.request.resId = mUgc.resId;
            cmdFav.request.resType = mUgc.resType;
            NetworkManager.getInstance().connector((FragmentActivity) mContext, cmdFav, new QuietHandler((FragmentActivity) mContext) {
                @Override
                protected void networkEnd(Object object) {
                    ToastUtil.showToast(context.getString(R.string.add_fav_succeed));
                    String  ids = SPUtil.getStringConfig(context, "myFavourite", "");
                    ids += mUgc.resId + ",";
                    SPUtil.setConfig(context, "myFavourite", ids);
                    mUgc.isMyLike = 1;
                    // favList holds ids as strings, so resId is turned into a string here to match
                    // the remove call in delFavourite.
                    ItemBase.favList.add(mUgc.resId + "");
                    EventBus.getDefault().post(new UgcFavEvent(mUgc.resId, true));
                }

                @Override
                protected void networkError(Object object, String code, String message) {
                    ToastUtil.showToast(message == null ? context.getString(R.string.add_fav_err) : message);
                }
            });

            if(flag_um != null) {
                AppUtils.onUMengEvent((FragmentActivity) mContext, "activity_list_collect", flag_um);
                //Count统计
                CountlyHelper.recordEvent((FragmentActivity) mContext, "activity_list_collect", flag_um);
            }
        }
    }

    /**
     * On success, undoes each step of addFavourite: removes the id from the myFavourite string and
     * from favList, posts UgcFavEvent(resId, false) and sets isMyLike to 0.
     */
    private void delFavourite(final Ugc mUgc, String flag_um) {
        CmdDelFavorite delFavorite = new CmdDelFavorite();
        delFavorite.request.resId = mUgc.resId;
        delFavorite.request.resType = mUgc.resType;
        NetworkManager.getInstance().connector((FragmentActivity) mContext, delFavorite, new QuietHandler((FragmentActivity) mContext) {
            @Override
            protected void networkEnd(Object object) {
                ToastUtil.showToast(context.getString(R.string.del_fav_succeed));
                String  ids = SPUtil.getStringConfig(context, "myFavourite", "");
                if (ids != null) {
                    ids = SPUtil.removeId(ids, mUgc.resId);
                    SPUtil.setConfig(context, "myFavourite", ids);
                }
                ItemBase.favList.remove(mUgc.resId + "");
                EventBus.getDefault().post(new UgcFavEvent(mUgc.resId, false));
                mUgc.isMyLike = 0;
            }

            @Override
            protected void networkError(Object object, String code, String message) {
                ToastUtil.showToast(message == null ? context.getString(R.string.del_fav_err) : message);
            }
        });

        if(flag_um != null) {
            AppUtils.onUMengEvent((FragmentActivity) mContext, "activity_list_collect_cancel", flag_um);
            //Count统计
            CountlyHelper.recordEvent((FragmentActivity) mContext, "activity_list_collect_cancel", flag_um);
        }
    }

    /**
     * Builds the extra labels for the more-options dialog: 删除 only for the current user's own
     * item, then the QQ and WeChat shares. The callback matches the name string that MoreDialog
     * passes back, so each literal below must equal what the dialog reports.
     */
    private void ugcOnLongClick(final Ugc ugc, final String flag_um, final int listIndex) {
        if(ugc != null) {
            List<String> moreOptions = new ArrayList<>();
            if (UITools.isCurrentUser(ugc)) {
                moreOptions.add("删除");
            }
            moreOptions.add("QQ分享");
            moreOptions.add("微信分享");

            LocalDialogManager.showMoreDialog((FragmentActivity) mContext, ugc, moreOptions, false, new MoreDialog.ItemClickCallBack() {
                @Override
                public void onItemClick(View view, String itemName) {
                    if ("item_fav".equals(itemName)) {     //收藏
                        toggleFavourite(ugc, flag_um);
                    } else if ("item_focus".equals(itemName)) {    //关注
                        toggleFocus(ugc, flag_um);
                    } else if ("item_jubao".equals(itemName)) {    //举报
                        doTipOff(ugc, flag_um);
                    } else if (itemName.startsWith("share_item")) {        //分享
                        doShare(ugc, view);
                    } else if ("资料".equals(itemName)) {    //进入用户资料
                        ActivityFuncManager.runToUserInfo(((FragmentActivity) mContext), ugc.newMemberId);
                    } else if ("拉黑".equals(itemName)) {
                        UserInfoManager.getInstance().pullBlackUser(((FragmentActivity) mContext), ugc.newMemberId);
                    }else if ("删除".equals(itemName)) {
                        // UgcDeleteEvent is posted from networkEnd, which only runs for resCode
                        // "0", and carries the deleted resId.
                        CmdUgcDelete mCmd = new CmdUgcDelete();
                        // Deletes by resId; the server's resInfo or error message is shown as a
                        // toast as given.
                        mCmd.request.resId = ugc.resId;
                        NetworkManager.getInstance().connector((FragmentActivity) mContext, mCmd, new QuietHandler((FragmentActivity) mContext) {
                            @Override
                            protected void networkEnd(Object data) {
                                CmdUgcDelete cmd = (CmdUgcDelete) data;
                                ToastUtil.showToast(cmd.response.resInfo);
                                EventBus.getDefault().post(new UgcDeleteEvent(ugc.resId));
                            }
                            @Override
                            protected void networkError(Object data, String code, String message) {
                                super.networkError(data, code, message);
                                ToastUtil.showToast(message);
                            }
                        });
                    }else if("QQ分享".equals(itemName)) {
                        // The two share labels added above take the download route instead, with 1
                        // for QQ and 3 for WeChat, which are the values doShare(Ugc, int, int)
                        // switches on.
                        doShare(ugc, 1, listIndex);
                    }else if("微信分享".equals(itemName)) {
                        doShare(ugc, 3, listIndex);
                    }
                }
            });
            // Records that the dialog was opened, only when flag_um is set.
            if (flag_um != null) {
                AppUtils.onUMengEvent((FragmentActivity) mContext, "activity_list_more", flag_um);
                //Count统计
                CountlyHelper.recordEvent((FragmentActivity) mContext, "activity_list_more", flag_um);
            }
        }
    }

    /**
     * Records a share event built from the 1-based listIndex, resId and userName, then starts the
     * expression download through UITools, passing the previous task and storing the new one. A
     * which value other than 1 or 3 skips the event but still starts the download.
     */
    private void doShare(Ugc ugc, int which, int listIndex) {
        switch (which) {
            case 3:   //微信分享
                which = 3;
                CountlyHelper.recordEvent(mContext, "activity_expression_weixin", listIndex + "_" + ugc.resId + "_"
                        + ugc.userName);
                break;
            case 1:    //QQ分享
                which = 1;
                CountlyHelper.recordEvent(mContext, "activity_expression_qq", listIndex + "_" + ugc.resId + "_"
                        + ugc.userName);
                break;
            default:
                break;
        }
        // Progress for this download comes back through downloadExpressionCallbackListener.
        mBgmLoadTask = UITools.getInstance().downloadExpression((FragmentActivity) mContext, ugc, which, mBgmLoadTask, downloadExpressionCallbackListener);
    }

    /**
     * The callbacks are qualified with ExpressionRecyclerViewAdapter.this because the anonymous
     * class declares methods with the same names; unqualified calls would call themselves and
     * recurse.
     */
    UITools.OnDownloadExpressionCallbackListener downloadExpressionCallbackListener = new UITools.OnDownloadExpressionCallbackListener() {
        @Override
        public void showComposeProgress() {
            ExpressionRecyclerViewAdapter.this.showComposeProgress();
        }

        @Override
        public void hideComposeProgress() {
            ExpressionRecyclerViewAdapter.this.hideComposeProgress();
        }
    };

    /**
     * Closes any dialog still open under the old tag before opening a new one, so a second share
     * does not leave the first progress dialog on screen.
     */
    private void showComposeProgress() {
        if (tag != "") {
            DialogManager.closeDialog(tag);
        }
        tag = LocalDialogManager.showProgressDialog((FragmentActivity) mContext, "分享内容获取中...");
    }

    /**
     * Resets tag to empty so the next showComposeProgress does not try to close a dialog that is
     * already gone.
     */
    private void hideComposeProgress() {
        DialogManager.closeDialog(tag);
        tag = "";
    }

    //用户头像点击事件
    private void ugcHeadClick(Ugc mUgc) {
        I.log("ExpressionRecyclerViewAdapter ugc.newMemberId = " + mUgc.newMemberId);
        // Opens the author's user page for newMemberId and passes 表情 as the third argument.
        ActivityFuncManager.runToUserPage(((FragmentActivity)mContext), mUgc.newMemberId,
                "表情");
    }
}
