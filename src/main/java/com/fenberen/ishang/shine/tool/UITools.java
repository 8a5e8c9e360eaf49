/*
 * Static helpers fill Fresco and text views from a Ugc record: avatar, cover image, expression,
 * name, city and a gender/age badge, with the mobg drawable as the fallback when there is no path.
 * A lazily created shared instance handles following. It checks the comma-terminated "myFocus" id
 * string kept in preferences, calls the listener at once, then sends CmdConcernUser or
 * CmdConcernUserCancel. On success it rewrites that string, updates ItemBase.focusList and posts a
 * FocusChangeEvent. Expression saving downloads a GIF into a DCIM folder once and then shares it
 * by channel number. List helpers flatten rows, delete one item by resId and refill a list,
 * posting adapter refreshes through a Handler.
 */
package com.fenberen.ishang.shine.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.YWChannel;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ugc;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.newcmd.CmdConcernUser;
import com.telmerex.net.imusic.newcmd.CmdConcernUserCancel;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.discovery.DataUtil;
import com.fenberen.ishang.event.FocusChangeEvent;
import com.fenberen.ishang.event.UgcDeleteEvent;
import com.fenberen.ishang.expression.ItemExpressionData;
import com.fenberen.ishang.home.itemdata.ItemUgcContentData;
import com.fenberen.ishang.home.itemdata.ItemUgcContentMultiData;
import com.fenberen.ishang.home.itemdata.ItemUgcSmallData;
import com.fenberen.ishang.log.I;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.share.ShareManager;
import com.fenberen.ishang.share.ShareModel;
import com.fenberen.ishang.share.ShareModel.ShareTo;
import com.fenberen.ishang.share.ShareModel.ShareType;
import com.fenberen.ishang.ugc.utils.DownloadAndHandleTask;
import com.fenberen.ishang.ugc.utils.GenderUtil;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.DateUtil;
import com.fenberen.ishang.util.FrescoUtil;
import com.fenberen.ishang.util.SPUtil;
import com.fenberen.ishang.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 作用：UI工具类
 */
public class UITools {
    /**
     * Shared instance for the non-static follow and expression methods, filled on the first
     * getInstance call.
     */
    public static UITools uiTools;

    public static UITools getInstance() {
        if (uiTools == null) {
            uiTools = new UITools();
        }
        return uiTools;
    }

    public static final void drawUI() {
    }

    // 绘制个人头像
    public static final void update_ugc_userHeadImage(Ugc ugc, SimpleDraweeView headImage, int size) {

        // A null headImage leaves the view untouched, so a recycled view keeps whatever it showed
        // before; size is in dp and is converted once for both sides, giving a square decode.
        if (ugc.headImage != null) {
            FrescoUtil.loadResizeImg(headImage, ugc.headImage, AppUtils.dip2px(size), AppUtils.dip2px(size));
        }
    }

    // 绘制背景图片
    public static final void update_ugc_bgImg(Ugc ugc, SimpleDraweeView simpleDraweeView, int width, int height) {
        // Only the first entry of imgs is used as the cover; a null or empty list shows the mobg
        // placeholder.
        if (ugc.imgs != null && ugc.imgs.size() > 0) {
            String preViewPath = ugc.imgs.get(0);
            I.log("ugcbgImg = " + preViewPath);
            update_ugc_image(preViewPath, simpleDraweeView, width, height);
        } else {
            simpleDraweeView.setImageResource(R.drawable.mobg);
        }
    }

    /**
     * Same as the cover path but uses ugc.url as the single image source.
     */
    public static final void update_ugc_expression(Ugc ugc, SimpleDraweeView simpleDraweeView, int width, int height) {
        if (ugc.url != null) {
            String preViewPath = ugc.url;
            I.log("update_ugc_expression url = " + preViewPath);
            update_ugc_image(preViewPath, simpleDraweeView, width, height);
        } else {
            simpleDraweeView.setImageResource(R.drawable.mobg);
        }
    }

    public static final void update_ugc_image(String imagePath, SimpleDraweeView simpleDraweeView, int width, int height) {
        if (imagePath != null) {
            I.log("update_ugc_image  " + imagePath);
            if (imagePath.startsWith("http")) {// 网络图片
                FrescoUtil.loadResizeImg(simpleDraweeView, imagePath, AppUtils.dip2px(width)
                        , AppUtils.dip2px(height));
            } else {// 本地图片
                Uri uri = Uri.parse("file://" + imagePath);
                int _width = AppUtils.dip2px(width);
                int _height = AppUtils.dip2px(height);
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(_width, _height))
                        .build();
                // Passing the old controller lets Fresco reuse it instead of allocating a new one
                // for each bind.
                PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                        .setOldController(simpleDraweeView.getController())
                        .setImageRequest(request)
                        .build();
                simpleDraweeView.setController(controller);
                System.out.println("===>>>local file use ResizeOptions...");
            }
        } else {
            simpleDraweeView.setImageResource(R.drawable.mobg);
        }
    }

    public static final void update_ugc_load_image(Ugc ugc, ImageView loadImage) {
        // A negative resId shows the loading indicator; zero or any positive id hides it.
        if (ugc.resId < 0) {
            loadImage.setVisibility(View.VISIBLE);
        } else {
            loadImage.setVisibility(View.GONE);
        }
    }

    public static final void update_ugc_userName(Ugc ugc, TextView textView) {
        textView.setText(ugc.userName);
    }

    public static final void update_ugc_city(TextView textView, String city, String defCity) {
        // The literal text "null" counts as empty along with null and "", so a city of "null"
        // shows defCity.
        if (TextUtils.isEmpty(city) || city.compareTo("null") == 0) {
            textView.setText(defCity);
        } else {
            textView.setText(city);
        }
    }

    /**
     * Same emptiness rule as the city binding: null, "" or the literal "null".
     */
    public static final boolean isEmpty(String str) {
        return TextUtils.isEmpty(str) || str.compareTo("null") == 0;
    }

    public static final void update_ugc_sexAndAge(Ugc ugc, TextView textView) {
        updateSexAndAge(textView, ugc.userGender, ugc.birthday);
    }

    /**
     * GenderUtil maps the raw gender to "女" or "男", which picks the icon and background; any other
     * result, or null, hides the view. The age text is still set afterwards, even while the view
     * is hidden.
     */
    public static final void updateSexAndAge(TextView age, String gender, String birthday) {
        Drawable sexDrawable = null;
        String genderStr = GenderUtil.getGender(gender);
        if (null != genderStr) {
            if ("女".equals(genderStr)) {
                sexDrawable = YWChannel.getResources().getDrawable(R.drawable.icon_female_white);
                age.setBackgroundDrawable(YWChannel.getResources().getDrawable(R.drawable.bg_age_female));
            } else if ("男".equals(genderStr)) {
                sexDrawable = YWChannel.getResources().getDrawable(R.drawable.icon_male_white);
                age.setBackgroundDrawable(YWChannel.getResources().getDrawable(R.drawable.bg_age_male));
            }
            if (null != sexDrawable) {
                age.setVisibility(View.VISIBLE);

                // setCompoundDrawables draws with the drawable's existing bounds, so the bounds
                // must be set to its minimum size first or the icon would not be drawn.
                sexDrawable.setBounds(0, 0, sexDrawable.getMinimumWidth(),
                        sexDrawable.getMinimumHeight());
                age.setCompoundDrawables(sexDrawable, null, null, null);
            } else {
                age.setVisibility(View.GONE);
            }
        } else {

            age.setVisibility(View.GONE);
        }

        // The birthday must be in yyyy-MM-dd form. A parse failure is printed and clears the text
        // and padding.
        if (null != birthday && !TextUtils.isEmpty(birthday)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date;
            try {
                date = sdf.parse(birthday);

                // An age of zero or less shows only the icon, with no number and no padding, so
                // the icon is not shifted.
                int ageValue = DateUtil.getAge(date);
                if (ageValue > 0) {
                    age.setText(ageValue + "");
                    // A 1dp gap separates the icon from the age number.
                    age.setCompoundDrawablePadding(AppUtils.dip2px(1.0F));
                } else {
                    age.setText("");// 不显示
                    age.setCompoundDrawablePadding(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                age.setText("");// 不显示
                age.setCompoundDrawablePadding(0);
            }
        } else {
            age.setText("");// 不显示
            age.setCompoundDrawablePadding(0);
        }
    }

    /**
     * 当前排行榜/搜索/详情页面所有关注状态 0:隐藏 1:正常 2:已关注
     */
    public static final int getFocusType(Context context, String newMemberId) {
        // Returns 0 when the id is the logged-in user's own, 2 when it is in the cached follow
        // list, and 1 otherwise, including whenever nobody is logged in. The user info fetched
        // first is only read inside the logged-in branch.
        int focusType;
        final UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        if (UserInfoManager.getInstance().isLogin()) {
            // A null newMemberId simply fails this comparison and falls through to the follow-list
            // lookup.
            if (userInfo.newMemeberId.equals(newMemberId)) {
                focusType = 0;
            } else {

                String focusIds = SPUtil.getStringConfig(context, "myFocus", "");
                // This tests for a whole "id," entry in the stored comma-terminated string.
                if (SPUtil.hasId(focusIds, newMemberId)) {
                    focusType = 2;
                } else {
                    focusType = 1;
                }
            }
        } else {
            focusType = 1;
        }
        return focusType;
    }

    /**
     * Null or the literal "null" returns false without consulting UserInfoManager.
     */
    public static final boolean isCurrentUserID(String newMemberId) {

        if (newMemberId != null && !newMemberId.equals("null")) {
            return newMemberId.equals(UserInfoManager.getInstance().getUserInfo().newMemeberId);
        } else {
            return false;
        }
    }

    /**
     * Same rule as isCurrentUserID, and a null ugc also yields false.
     */
    public static final boolean isCurrentUser(Ugc ugc) {

        if (ugc != null && ugc.newMemberId != null && !ugc.newMemberId.equals("null")) {
            return ugc.newMemberId.equals(UserInfoManager.getInstance().getUserInfo().newMemeberId);
        } else {
            return false;
        }
    }

    /**
     * 判断是否已关注此用户
     */
    public final boolean isFocusUserByNewMemberId(Context context, String newMemberId) {
        // Reads only the locally cached preference string; no network call is made.
        String focusIds = SPUtil.getStringConfig(context, "myFocus", "");
        return SPUtil.hasId(focusIds, newMemberId);
    }

    /**
     * 切换关注状态
     */
    public final void toggleFocus(Context context, String nickName, String newMemberId
            , OnSetFocusCallbackListener listener) {
        // Without a login this only opens the login dialog and the listener is never called.
        // Otherwise setFocus (already followed, so unfollow) or setLostFocus (follow) runs before
        // the request is sent, whatever the server later answers.
        if (!UserInfoManager.getInstance().isLogin()) {
            ActivityFuncManager.runToLoginDialog(context);
        } else if (isFocusUserByNewMemberId(context, newMemberId)) {
            listener.setFocus();
            delFocus(context, newMemberId, listener);
        } else {
            listener.setLostFocus();
            doFocus(context, newMemberId, listener);
        }
    }

    /**
     * Follows a user. On resCode "0" it appends "id," to myFocus, for example "a,b," plus "c"
     * gives "a,b,c,". It then adds the id to ItemBase.focusList, posts FocusChangeEvent(true) and
     * calls netCallback. Any other resCode reaching networkEnd only shows the toast.
     */
    private void doFocus(final Context context, String newMemberId, final OnSetFocusCallbackListener listener) {
        final CmdConcernUser cmdConcernUser = new CmdConcernUser();
        cmdConcernUser.request.userNewMemberId = newMemberId;
        NetworkManager.getInstance().connector(context, cmdConcernUser, new QuietHandler(context) {
            @Override
            protected void networkEnd(Object cmdObj) {
                CmdConcernUser cmd = (CmdConcernUser) cmdObj;
                // The server message is shown for success and failure alike whenever it is
                // non-empty.
                if (!TextUtils.isEmpty(cmd.response.resInfo)) {
                    ToastUtil.showToast(cmd.response.resInfo);
                }
                if (cmd.response.resCode.equals("0")) {
                    String focusIds = SPUtil.getStringConfig(this.context, "myFocus", "");
                    // The id comes from the command carried back in the response, and the context
                    // from the QuietHandler's own field.
                    SPUtil.setConfig(this.context, "myFocus", focusIds + cmd.request.userNewMemberId + ",");
                    ItemBase.focusList.add(cmd.request.userNewMemberId);
                    EventBus.getDefault().post(new FocusChangeEvent(true));
                    listener.netCallback();
                }
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                // The error path always ends in netCallback, so the caller can restore its view
                // state.
                super.networkError(cmdObj, resCode, resInfo);

                ToastUtil.showToast(TextUtils.isEmpty(resInfo) ? "关注失败" : resInfo);

                // When the server replies that the user is already followed, the id is appended to
                // the local string so the cache matches the server. ItemBase.focusList is not
                // touched on this path.
                if ("您已经关注了对方".equals(resInfo)) {
                    String focusIds = SPUtil.getStringConfig(this.context, "myFocus", "");
                    SPUtil.setConfig(this.context, "myFocus",
                            focusIds + ((CmdConcernUser) cmdObj).request.userNewMemberId + ",");

                    EventBus.getDefault().post(new FocusChangeEvent(true));
                }
                listener.netCallback();
            }
        });
    }

    /**
     * Unfollows a user. On resCode "0" SPUtil.removeId takes the id out of the stored string, it
     * is removed from ItemBase.focusList, FocusChangeEvent(false) is posted and netCallback runs.
     */
    private void delFocus(final Context context, String newMemberId, final OnSetFocusCallbackListener listener) {
        final CmdConcernUserCancel cmdConcernUserCancel = new CmdConcernUserCancel();
        cmdConcernUserCancel.request.userNewMemberId = newMemberId;
        NetworkManager.getInstance().connector(context, cmdConcernUserCancel, new QuietHandler(context) {
            @Override
            protected void networkEnd(Object cmdObj) {
                CmdConcernUserCancel cmd = (CmdConcernUserCancel) cmdObj;
                if (!TextUtils.isEmpty(cmd.response.resInfo)) {
                    ToastUtil.showToast(cmd.response.resInfo);
                }
                if (cmd.response.resCode.equals("0")) {
                    String focusIds = SPUtil.getStringConfig(this.context, "myFocus", "");
                    focusIds = SPUtil.removeId(focusIds, cmd.request.userNewMemberId);
                    SPUtil.setConfig(this.context, "myFocus", focusIds);
                    ItemBase.focusList.remove(cmd.request.userNewMemberId);
                    EventBus.getDefault().post(new FocusChangeEvent(false));
                    listener.netCallback();
                }
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                super.networkError(cmdObj, resCode, resInfo);
                // The fallback toast text is the same one used for a failed follow.
                ToastUtil.showToast(TextUtils.isEmpty(resInfo) ? "关注失败" : resInfo);
                listener.netCallback();
            }
        });
    }

    /**
     * toggleFocus calls setFocus or setLostFocus synchronously before the request. netCallback
     * follows later, always on a network error, and in networkEnd only when resCode is "0".
     */
    public interface OnSetFocusCallbackListener {
        void netCallback();

        void setFocus();

        void setLostFocus();
    }

    /**
     * Counts calls to downloadExpressionCallBack_share across all instances; it is only read to
     * log when more than one call has happened.
     */
    static int count = 1;

    /**
     * Returns true when the path already exists, including when it is a regular file, or when
     * mkdirs succeeds; null returns false.
     */
    public static boolean createDirectory(String dir) {
        if (dir == null) {
            return false;
        }
        File file = new File(dir);
        return file.exists() || file.mkdirs();
    }


    /**
     * The GIF is cached as expression_<resId>.gif, e.g. resId 42 gives
     * ".../DCIM/快玩铃声/expression_42.gif". A cached file is handled at once and the passed task is
     * returned unchanged. Otherwise a running previous task is cancelled and a new one is started
     * and returned, so callers must keep the returned task and pass it in on the next call.
     */
    public DownloadAndHandleTask downloadExpression(final FragmentActivity activity, final Ugc mUgc,
                                                    final int type, DownloadAndHandleTask mBgmLoadTask, final OnDownloadExpressionCallbackListener downloadExpressionCallbackListener) {
        I.log("downloadExpression ");
        final String localUrl = getExpressionDir() + "/" + "expression_" + mUgc.resId + ".gif";
        // The result of createDirectory is not checked; a failure only shows up later when the
        // download cannot write the file.
        createDirectory(getExpressionDir());

        String newUrl = mUgc.url;

        File file = new File(localUrl);

        if (file.exists()) {
            if (type == 0) {
                ToastUtil.showToast("表情已保存到手机。");
            } else {
                downloadExpressionCallBack_share(activity, mUgc, type, localUrl);
            }
        } else {
            if (mBgmLoadTask != null && mBgmLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
                mBgmLoadTask.cancel(true);
            }
            try {
                // If the progress UI throws, the method returns the old task without starting a
                // download.
                downloadExpressionCallbackListener.showComposeProgress();
            } catch (Exception e) {
                I.log("downloadExpression canceled progress showComposeProgress:");
                return mBgmLoadTask;
            }
            DownloadAndHandleTask.DownloadListener listener = new DownloadAndHandleTask.DownloadListener() {
                @Override
                public void onCompleted() {
                    File file = new File(localUrl);
                    // Asking the media scanner to index the new file makes the GIF appear in the
                    // gallery.
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    try {
                        downloadExpressionCallbackListener.hideComposeProgress();
                        // For type 0 the share step only shows the saved toast. Exceptions from
                        // hiding the progress or from sharing are logged and swallowed.
                        downloadExpressionCallBack_share(activity, mUgc, type, localUrl);
                    } catch (Exception e) {
                        I.log("downloadExpression canceled progress hideComposeProgress:");
                    }
                }
            };
            mBgmLoadTask = new DownloadAndHandleTask(localUrl, listener);
            mBgmLoadTask.execute(newUrl);
        }
        return mBgmLoadTask;
    }


    /**
     * Type 0 shows a toast and stops. Types 1 to 5 pick QQ, Qzone, Weixin, WeixinFriend or Weibo,
     * and any other value picks no channel here. The analytics event for each channel fires only
     * if flag_um_value is non-null, and this method never assigns it.
     */
    public void downloadExpressionCallBack_share(final FragmentActivity activity, final Ugc mUgc,
                                                 final int type, final String localUrl) {
        I.log("downloadExpressionCallBack_share");
        if (count > 1) {
            I.log("downloadExpressionCallBack_share count > 1");
        }
        count++;

        final ShareModel model = new ShareModel();
        model.flag_um_name = "activity_list_share";
        model.shareType = ShareType.shareCatalog;
        switch (type) {
            case 0:
                ToastUtil.showToast("表情已经保存到手机。");
                return;
            case 1:
                model.shareTo = ShareTo.QQ;
                if (model.flag_um_name != null && model.flag_um_value != null) {
                    CountlyHelper.recordEvent(activity, model.flag_um_name, model.flag_um_value + "_QQ");
                }
                break;
            case 2:
                model.shareTo = ShareTo.Qzone;
                if (model.flag_um_name != null && model.flag_um_value != null) {
                    CountlyHelper.recordEvent(activity, model.flag_um_name, model.flag_um_value + "_QQ空间");
                }
                break;
            case 3:
                model.shareTo = ShareTo.Weixin;
                if (model.flag_um_name != null && model.flag_um_value != null) {
                    CountlyHelper.recordEvent(activity, model.flag_um_name, model.flag_um_value + "_微信");
                }
                break;
            case 4:
                model.shareTo = ShareTo.WeixinFriend;
                if (model.flag_um_name != null && model.flag_um_value != null) {
                    CountlyHelper.recordEvent(activity, model.flag_um_name, model.flag_um_value + "_微信朋友圈");
                }
                break;
            case 5:
                model.shareTo = ShareTo.Weibo;
                if (model.flag_um_name != null && model.flag_um_value != null) {
                    CountlyHelper.recordEvent(activity, model.flag_um_name, model.flag_um_value + "_微博");
                }
                break;
            default:
                break;
        }
        // QQ and Weixin (types 1 and 3) send the local GIF as an emotion share, titled with the
        // current user's nickname. Every other case builds a catalog share from the Ugc through
        // ShareManager.getShareModel and fills in the title and summary only when they are blank.
        if (model.shareTo == ShareTo.QQ || model.shareTo == ShareTo.Weixin) {
            model.shareType = ShareType.shareEmotion;
            model.emotionPath = localUrl;
            model.title = "快玩铃声" + UserInfoManager.getInstance().getUserInfo().nickName;
            model.summary = model.title;
            ShareManager.share(activity, model);

        } else {
            ShareManager.getShareModel(activity, mUgc, model, ShareType.shareCatalog, new ShareManager.OnShare() {
                @Override
                public void share(ShareModel model) {
                    if (TextUtils.isEmpty(model.title)) {
                        model.title = "表情分享";
                    }
                    if (TextUtils.isEmpty(model.summary)) {
                        model.summary = "快玩铃声用户_" + UserInfoManager.getInstance().getUserInfo().nickName + "制作";
                    }
                    ShareManager.share(activity, model);
                }
            });
        }
    }

    public static void logAction(MotionEvent event, final String tag) {
    }

    /**
     * Folder "快玩铃声" under the public DCIM directory on external storage; downloadExpression builds
     * every cached GIF path from it.
     */
    public static String getExpressionDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                + "/快玩铃声";
    }

    public interface OnDownloadExpressionCallbackListener {
        public void showComposeProgress();

        public void hideComposeProgress();
    }

    /**
     * 把多列表的数据提取出来
     */
    public static List<ResBase> ugcMultiConvert(List<ListData> ugcData) {
        List<ResBase> ugcList = new ArrayList<>();
        for (ListData itemData : ugcData) {
            if (itemData instanceof ItemUgcContentMultiData) {
                for (ResBase rb : ((ItemUgcContentMultiData) itemData).ugcCatalog.childrens) {
                    ugcList.add(rb);
                }
            } else if (itemData instanceof ItemUgcContentData) {
                ugcList.add(((ItemUgcContentData) itemData).ugc);
            }
        }
        return ugcList;
    }

    /**
     * 删除对应的数据
     */
    public static void delUgcEvent(UgcDeleteEvent event, UgcListHelper ugcListHelper, final ExpressionListHelper userExpressionListHelper, Handler mHandler) {
        boolean hasDelUgc = false;
        if (ugcListHelper != null && ugcListHelper.getDatas().size() > 0) {
            Iterator<ListData> listDataIterator = ugcListHelper.getDatas().iterator();
            while (listDataIterator.hasNext()) {
                ItemUgcSmallData data = (ItemUgcSmallData) listDataIterator.next();
                if (data.ugc.resId == event.resId) {
                    listDataIterator.remove();
                    hasDelUgc = true;
                    break;
                }
            }
            if (hasDelUgc) {
                ugcListHelper.notifyDataSetChanged();
            }
        }
        if (!hasDelUgc) {
            Iterator<ListData> listDataIterator = userExpressionListHelper.getDatas().iterator();
            while (listDataIterator.hasNext()) {
                ItemExpressionData data = (ItemExpressionData) listDataIterator.next();
                if (data.ugc.resId == event.resId) {
                    listDataIterator.remove();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (userExpressionListHelper != null) {
                                userExpressionListHelper.notifyDataSetChanged();
                            }
                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * 重新设置ugc数据
     */
    public static void reSetUgcData(List<ResBase> resList, final UgcListHelper ugcListHelper, Handler mHandler) {
        // The list is cleared and refilled synchronously, tagging the rows "我的"; only the adapter
        // refresh is deferred to mHandler.
        ugcListHelper.getDatas().clear();
        DataUtil.addDatatoList(ugcListHelper.getDatas(), resList, "我的");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ugcListHelper != null) {
                    ugcListHelper.notifyDataSetChanged();
                }
            }
        });
    }
}
