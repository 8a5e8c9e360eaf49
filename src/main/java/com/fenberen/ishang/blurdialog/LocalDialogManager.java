/*
 * Builds the app's server-described dialogs, plus progress and avatar-choice dialogs, and
 * registers each shown dialog in the inherited dialogCache under a string flag so it can later be
 * checked or closed by that flag alone. A purchase starts in cringPurchaseDialog: it checks that
 * the user has a mobile number, sends the purchase command behind a progress dialog, and turns the
 * returned DialogElement into a LocalDialog whose buttons carry URLs. A button click is dispatched
 * by URL scheme; an "http:" URL fetches another DialogElement, so dialogs can chain until a "msg:"
 * result reaches the caller's LocalCallInterface. The static timer, timerHandler and
 * localProgressFlag are shared by all dialogs, so only one timed request is tracked at a time.
 */
package com.fenberen.ishang.blurdialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ffcs.inapppaylib.PayHelper;
import com.ffcs.inapppaylib.bean.response.BaseResponse;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetDialog;
import com.telmerex.net.imusic.CmdSubscribeProductFeedback;
import com.telmerex.net.imusic.crbt.CmdCrPurchaseLocal;
import com.telmerex.net.imusic.element.DialogElement;
import com.telmerex.net.imusic.element.DiyProduct;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.ishang.IShangApplication;
import com.fenberen.ishang.R;
import com.fenberen.ishang.log.I;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.ugc.dialog.MoreDialog;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CRingManager;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.ToastUtil;

import im.yixin.sdk.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地对话框管理
 */
public class LocalDialogManager extends DialogManager {

    /**
     * Dialog whose title, message, optional input field and button row are filled from a
     * DialogElement; the inherited dialog_flag is the key it is registered under in dialogCache.
     */
    @SuppressLint("InflateParams")
    public static class LocalDialog extends MyDialog {
        /**
         * Button containers looked up from the inflated layout in init; setActionBtns fills only
         * the horizontal row.
         */
        protected LinearLayout h_btns, v_btns;
        private FragmentActivity activity;

        public LocalDialog(FragmentActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void setDialog_flag(String dialog_flag) {
            this.dialog_flag = dialog_flag;
        }

        @Override
        @SuppressLint("InflateParams")
        protected void init() {
            super.init();
            h_btns = (LinearLayout) mView.findViewById(R.id.layout_button);
            v_btns = (LinearLayout) mView.findViewById(R.id.layout_button_vertical);
        }

        /**
         * Rebuilds the button row from element.buttons, one inflated button per entry, in list
         * order, and stores resId for the analytics checks in the click listener. The row is
         * emptied first, so calling it again replaces the buttons instead of adding more.
         */
        @SuppressLint("InflateParams")
        private void setActionBtns(DialogElement element, final LocalCallInterface localCall, final String flag_umeng, long resId) {
            this.resId = resId;
            List<DialogElement.Button> btns = element.buttons;
            Button btn;
            h_btns.setVisibility(View.VISIBLE);
            h_btns.removeAllViews();
            int index = 0;
            int size = btns.size();
            // Outer margin of 15dp, converted to pixels, so the row does not touch the dialog
            // edges.
            int margin = AppUtils.dip2px(15);
            for (DialogElement.Button b : btns) {
                btn = (Button) LayoutInflater.from(getContext()).inflate(R.layout.base_dialog_btn, h_btns, false);
                // The first button gets a left margin and the last a right margin; with a single
                // button index 0 equals size - 1, so it gets both.
                if (index == 0) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) btn.getLayoutParams();
                    lp.leftMargin = margin;
                    btn.setLayoutParams(lp);
                }
                if (index == size - 1) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) btn.getLayoutParams();
                    lp.rightMargin = margin;
                    btn.setLayoutParams(lp);
                }
                btn.setText(b.text);
                btn.setVisibility(View.VISIBLE);
                // Color.parseColor accepts forms such as "#RRGGBB" and throws
                // IllegalArgumentException on any other non-empty text, which is not caught here.
                // Empty colors fall back to white text, the pink background and the darker pink
                // pressed color.
                if (!TextUtils.isEmpty(b.textColor)) {
                    btn.setTextColor(Color.parseColor(b.textColor));
                } else {
                    btn.setTextColor(Color.WHITE);
                }
                btn.setOnClickListener(new CrLocalClickListener(b, localCall, flag_umeng));
                GradientDrawable gd = new GradientDrawable();
                if (!TextUtils.isEmpty(b.color)) {
                    gd.setColor(Color.parseColor(b.color));
                } else {
                    gd.setColor(getContext().getResources().getColor(R.color.blur_button_pink));
                }
                gd.setCornerRadius(AppUtils.dip2px(2));
                GradientDrawable pressed = new GradientDrawable();
                if (!TextUtils.isEmpty(b.clickColor)) {
                    pressed.setColor(Color.parseColor(b.clickColor));
                } else {
                    pressed.setColor(getContext().getResources().getColor(R.color.blur_button_pink_clicked));
                }
                pressed.setCornerRadius(AppUtils.dip2px(2));
                // StateListDrawable uses the first state that matches. The empty state array
                // matches every state, so the pressed entry has to be added before it or it would
                // never be shown.
                StateListDrawable states = new StateListDrawable();
                states.addState(new int[]{android.R.attr.state_pressed}, pressed);
                states.addState(new int[]{}, gd);
                btn.setBackgroundDrawable(states);
                h_btns.addView(btn);
                index++;
            }
        }

        /**
         * Puts the given view inside the dialog's content container instead of replacing the whole
         * window content, so the title and buttons stay. Before init has inflated mView the call
         * does nothing.
         */
        @Override
        public void setContentView(View view) {
            if (mView != null) {
                LinearLayout layout = (LinearLayout) mView.findViewById(R.id.dialogCententView);
                layout.removeAllViews();
                layout.addView(view);
            }
        }


        /**
         * Opens the in-app web page for the URL, with the fixed title "彩铃" (ringback tone).
         */
        private void doWebUrl(String url) {
            ActivityFuncManager.runtoWebActivty(activity, "彩铃", url);
        }

        /**
         * Encodes a value for use in a query string, e.g. "a b&c" becomes "a+b%26c". UTF-8 is
         * always supported, so the catch branch that returns the raw value should not be reached.
         */
        private static String encodeQueryValue(String value) {
            try {
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return value;
            }
        }

        /**
         * Starts an activity described by JSON, e.g. {"className":"com.x.Foo","source":"dlg"}. A
         * non-blank "action" wins over "className". If neither gives a loadable class,
         * Class.forName throws and the exception is only printed, so nothing opens.
         */
        private void doJumpLocal(String json) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                String action = jsonObj.optString("action");
                String source = jsonObj.optString("source");
                Intent intent;
                if (action != null && action.trim().length() > 0) {
                    intent = new Intent(action);
                } else {
                    String className = jsonObj.optString("className");
                    intent = new Intent(activity, Class.forName(className));
                }
                // NEW_TASK lets the intent start even when the dialog's activity is not the one in
                // front.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (!TextUtils.isEmpty(source)) {
                    intent.putExtra("source", source);
                }
                activity.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }


        /**
         * Resource id of the purchase that produced this dialog; 0 when the dialog did not come
         * from a purchase, which turns off the order analytics events below.
         */
        private long resId;

        /**
         * 按钮点击监听
         */
        class CrLocalClickListener implements View.OnClickListener {
            /**
             * Runs one button's action when clicked. It keeps that button's data, the caller's
             * callback and the analytics tag given to setActionBtns.
             */
            DialogElement.Button btndata;
            final LocalCallInterface localCall;
            final String flag_umeng;

            public CrLocalClickListener(DialogElement.Button btndata, LocalCallInterface localCall, String flag_umeng) {
                this.btndata = btndata;
                this.localCall = localCall;
                this.flag_umeng = flag_umeng;
            }

            /**
             * Order of work: install a new timeout handler, check and append the input text,
             * dispatch by URL scheme, close this dialog, then send analytics by button text. The
             * dialog closes whatever the action does; any request it starts reports back through
             * its own progress dialog and callbacks.
             */
            @Override
            public void onClick(View v) {
                // Replaces the shared static handler on every click, so a pending timeout is
                // delivered to the handler of the latest click. It runs on the main looper because
                // the timer fires on a background thread and toasts and dialogs need the UI
                // thread.
                timerHandler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            // Message 1 is the request timeout posted by the timer in
                            // doCmdGetDialog: it shows a timeout toast, closes the progress dialog
                            // if it is still up and reports failure.
                            case 1:
                                ToastUtil.showToast("网络连接超时,请稍后再试");
                                if (LocalDialogManager.isProgressShowing(localProgressFlag.get()))
                                    LocalDialogManager.closeDialog(localProgressFlag.get());
                                if (localCall != null) localCall.onFailed();
                                break;
                            // Message 2 shows the input field's hint as a toast when the user left
                            // the field blank.
                            case 2:
                                ToastUtil.showToast(inputText.getHint());
                                break;
                        }
                    }
                };
                // When the dialog has an input field, a blank entry stops the click here and the
                // dialog stays open.
                if (inputText != null) {
                    String inputStr = inputText.getText().toString();
                    if (StringUtil.isBlank(inputStr)) {
                        timerHandler.obtainMessage(2).sendToTarget();
                        return;
                    }
                    btndata.url += "&" + input + "=" + encodeQueryValue(inputStr);
                }

                if (btndata == null || btndata.url == null) {
                    if (localCall != null) localCall.onFailed();
                } else {
                    if (btndata.url.startsWith("http:")) {
                        doCmdGetDialog(btndata.url);
                    } else if (btndata.url.startsWith("msg:")) {
                        doMsgLocal(btndata.url.replace("msg://", "").replace("msg:", ""));
                    } else if (btndata.url.startsWith("ssosdk:")) {
                        doSsoSdk(btndata.url.replace("ssosdk://", "").replace("ssosdk:", ""));
                    } else if (btndata.url.startsWith("mobilesdk:")) {
                        doMobileSdk(btndata.url.replace("mobilesdk://", "").replace("mobilesdk:", ""));
                    } else if (btndata.url.startsWith("web:")) {
                        doWebUrl(btndata.url.replace("web://", "").replace("web:", ""));
                    } else if (btndata.url.startsWith("jump:")) {
                        doJumpLocal(btndata.url.replace("jump://", "").replace("jump:", ""));
                    } else if (btndata.url.startsWith("sms:")) {

                    } else if (btndata.url.startsWith("sdkpay:")) {

                    } else {
                        Log.w("", "-=-=-=-参数未知类型错误:::" + btndata.url);
                    }
                }
                // Closes the dialog both as a Dialog and through the flag registry, so
                // isProgressShowing no longer sees it.
                dismiss();
                closeDialog(dialog_flag);

                // Analytics are sent only when an analytics tag was given. They match the button
                // text exactly, and the order events also need a non-zero resId.
                if (flag_umeng != null) {
                    if (btndata.text.equals("赠送好友")) {
                        AppUtils.onUMengEvent(activity, "activity_source_deliver", flag_umeng);
                        if (resId > 0) {
                            CountlyHelper.recordEvent(activity, "activity_order_friend", flag_umeng);
                        }
                    } else if (btndata.text.equals("赠送")) {
                        AppUtils.onUMengEvent(activity, "activity_source_deliver_ok", flag_umeng);
                    } else if (btndata.text.equals("确定") && resId > 0) {
                        CountlyHelper.recordEvent(activity, "activity_order_ok", flag_umeng);
                    }
                }
            }

            private void doMobileSdk(String json) {
                ToastUtil.showLongToast("该歌曲无法订购彩铃");
            }

            /**
             * Expects JSON with "appid", "appPwd", "feeId" and "productId". It sets up the payment
             * helper with the first two and pays with feeId. The result arrives as a message on a
             * handler bound to the main looper.
             */
            private void doSsoSdk(String json) {
                try {
                    final JSONObject jsonObj = new JSONObject(json);
                    PayHelper payHelper = PayHelper.getInstance(activity);
                    payHelper.init(jsonObj.optString("appid"), jsonObj.optString("appPwd"));

                    String payCode = jsonObj.optString("feeId");
                    payHelper.pay(activity, payCode, new Handler(activity.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                // 292 reports success to the server with productId and then shows
                                // the response code and message; 293 and 294 only show them, and
                                // any other code shows a generic "unknown operation" toast.
                                case 292:// 支付成功回调
                                    BaseResponse resp = (BaseResponse) msg.obj;
                                    feedback(jsonObj.optString("productId"));
                                    ToastUtil.showToast(resp.getRes_code() + ":" + resp.getRes_message());
                                    break;
                                case 293:
                                    resp = (BaseResponse) msg.obj;
                                    ToastUtil.showToast(resp.getRes_code() + ":" + resp.getRes_message());
                                    break;
                                case 294:
                                    resp = (BaseResponse) msg.obj;
                                    ToastUtil.showToast(resp.getRes_code() + ":" + resp.getRes_message());
                                    break;
                                default:
                                    ToastUtil.showToast("未知操作");
                                    break;
                            }
                        }
                    }, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * Tells the server about a completed payment with payType "ssosdk". The result is not
             * passed to any callback.
             */
            private void feedback(String productId) {
                CmdSubscribeProductFeedback cmd = new CmdSubscribeProductFeedback();
                cmd.request.productId = productId;
                cmd.request.payType = "ssosdk";
                NetworkManager.getInstance().connector(activity, cmd, new
                        QuietHandler(activity) {
                    @Override
                    protected void networkEnd(Object cmdObj) {
                        I.log("CmdSubscribeProductFeedback success!!");
                    }
                });
            }

            /**
             * Handles the JSON carried by a "msg:" button. "finish" is judged by its "return"
             * field; other types, except the two download types, are passed to onFinished as the
             * raw JSON string.
             */
            private void doMsgLocal(String json) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    String type = jsonObj.optString("type");
                    if ("finish".equals(type)) {
                        doFinish(jsonObj);
                    } else if ("download".equals(type)
                            || "download_and_openweb".equals(type)) {
                    } else {
                        if (localCall != null) {
                            localCall.onFinished(json);
                        }
                    }
                    // Stops the shared timeout and closes the shared progress dialog if it is
                    // still showing, so a later timeout cannot report failure after this result.
                    if (localProgressFlag != null && LocalDialogManager.isProgressShowing(localProgressFlag.get())) {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        closeDialog(localProgressFlag.get());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * optInt returns 0 for a missing or non-numeric "return", so {"type":"finish"} counts
             * as success and the whole object is passed to onFinished.
             */
            private void doFinish(JSONObject jsonObj) {
                if (jsonObj.optInt("return") == 0) {
                    if (localCall != null) {
                        localCall.onFinished(jsonObj.toString());
                    }
                } else {
                    if (localCall != null) {
                        localCall.onFailed();
                    }
                }
            }

            /**
             * Fetches the next DialogElement from an "http:" URL behind a progress dialog that
             * cannot be cancelled, with a timer that gives up after the configured
             * connectionTimeout (15000 ms by default).
             */
            private void doCmdGetDialog(String url) {
                // A new reference per request, so the callbacks and the timeout handler read the
                // flag of the progress dialog shown here.
                localProgressFlag = new AtomicReference<>();
                localProgressFlag.set(showProgressDialog(activity, "正在请求数据,请您稍等...", false, localCall));
                // Only one timeout can be pending: any timer from an earlier request is cancelled
                // before the new one is scheduled.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (timerHandler != null) timerHandler.sendEmptyMessage(1);
                    }
                }, NetConfig.getIntConfig("connectionTimeout", 15000));


                CmdGetDialog cmdGetDialog = new CmdGetDialog();
                cmdGetDialog.httpUrl = url;
                NetworkManager.getInstance().connector(getContext(), cmdGetDialog, new QuietHandler(getContext()) {
                    @Override
                    protected void networkEnd(Object cmdObj) {
                        // If the progress dialog is gone, for example closed by the timeout, a
                        // late response is dropped, so the caller never gets both onFailed and a
                        // result.
                        if (LocalDialogManager.isProgressShowing(localProgressFlag.get())) {
                            CmdGetDialog getdialgo = (CmdGetDialog) cmdObj;
                            try {
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                                closeDialog(localProgressFlag.get());
                                // A result element opens the next dialog with the same callback,
                                // which lets server dialogs chain; with no element, the response's
                                // resInfo text is passed to onFinished.
                                if (getdialgo.response.result != null) {
                                    LocalDialogManager.showLocaleDialog(activity, getdialgo.response.result, localCall, null);
                                } else {
                                    if (localCall != null) localCall.onFinished(getdialgo.response.resInfo);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void networkError(Object cmdObj, String resCode, String resInfo) {
                        try {
                            // As in networkEnd, an error that arrives after the progress dialog
                            // has closed is ignored.
                            if (!LocalDialogManager.isProgressShowing(localProgressFlag.get())) {
                                return;
                            }
                            // An error response can still carry a dialog to show; showLocaleDialog
                            // does nothing for a null element. If reading the response throws, a
                            // toast shows resInfo or "联网失败" (network failure) instead.
                            LocalDialogManager.showLocaleDialog(activity, ((CmdGetDialog) cmdObj).response.result, localCall, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, TextUtils.isEmpty(resInfo) ? "联网失败" : resInfo, Toast.LENGTH_SHORT).show();
                        }
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        closeDialog(localProgressFlag.get());
                        // With no resInfo the caller gets onFailed. Otherwise the text is shown as
                        // a toast, except for result code "506", where nothing is shown.
                        if (localCall != null) {
                            if (TextUtils.isEmpty(resInfo))
                                localCall.onFailed();
                            else if (resCode != null && !resCode.equals("506")) {
                                Toast.makeText(context, resInfo, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Creates a LocalDialog and registers it under its dialog_flag, so closeDialog and
     * isProgressShowing can find it before and after it is shown.
     */
    public static LocalDialog createDialog(FragmentActivity activity) {
        LocalDialog dialog = new LocalDialog(activity);
        dialogCache.put(dialog.dialog_flag, dialog);
        return dialog;
    }

    /**
     * 判断dialog是否处于显示状态
     */
    public static boolean isProgressShowing(String flag) {
        // Returns true only when a dialog is registered under the flag and is currently showing;
        // an unknown flag gives false.
        if (dialogCache != null && dialogCache.containsKey(flag)) {
            Dialog dialog = dialogCache.get(flag);
            if (dialog != null
                    && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Progress dialog that the user cannot cancel and that has no callback; returns its flag so
     * the caller can close it later.
     */
    public static String showProgressDialog(FragmentActivity activity, String text) {
        return showProgressDialog(activity, text, false, null);
    }

    /**
     * Shows a new progress dialog each time and returns its random flag. Pass the flag to
     * closeDialog to hide it. cancel controls back-key dismissal, and local receives onFailed when
     * back is pressed.
     */
    public static String showProgressDialog(FragmentActivity activity, String text, boolean cancel, final LocalCallInterface local) {
        LocalProgressDialog pdlg = LocalProgressDialog.getDialog(activity);
        pdlg.setProgressText(text);
        pdlg.setCancelable(cancel);
        pdlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acts on the key release only, so one back press triggers it once. onFailed is
                // sent even when the dialog cannot be cancelled, while the dialog itself stays up.
                if (KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_UP == event.getAction()) {
                    if (cancel) {
                        closeDialog(pdlg.flag);
                    }
                    if (local != null) local.onFailed();
                }
                // Returning false keeps the default back handling, so a cancellable dialog is also
                // cancelled by the system.
                return false;
            }
        });
        // If showing fails, the exception is only printed and the flag is still returned, but it
        // was never added to dialogCache, so isProgressShowing reports false for it.
        try {
            pdlg.showDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pdlg.flag;
    }

    public static void showHeadImageDialgo(FragmentActivity activity, HeadImageInterface onback) {
        new HeadImageDialog(activity, onback).showDialog();

    }


    /**
     * Progress dialog with an animated image and a text line, shown through a BaseDialogFragment
     * that wraps it and registered in dialogCache by a random flag.
     */
    public static class LocalProgressDialog extends Dialog {
        protected View mView;
        protected TextView text;
        public String flag;
        private ImageView progressAnim;
        protected Dialog dialog;
        private FragmentActivity activity;

        /**
         * Always builds a new instance; earlier progress dialogs are not reused.
         */
        public static LocalProgressDialog getDialog(FragmentActivity activity) {
            return new LocalProgressDialog(activity);
        }

        private BaseDialogFragment baseDialogFragment;

        /**
         * The fragment wrapper is built before init so that setCancel and showDialog can use it.
         */
        public LocalProgressDialog(FragmentActivity activity) {
            super(activity, R.style.Transparent);
            this.activity = activity;
            baseDialogFragment = new BaseDialogFragment(activity, this);
            init();
        }

        /**
         * Sets whether the wrapping fragment can be cancelled; setCancelable, used by
         * showProgressDialog, acts on the Dialog itself.
         */
        public void setCancel(boolean flag) {
            baseDialogFragment.setCancelable(flag);
        }

        @Override
        public void setCanceledOnTouchOutside(boolean cancel) {
            super.setCanceledOnTouchOutside(cancel);
        }

        @SuppressLint("InflateParams")
        protected void init() {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            mView = LayoutInflater.from(getContext()).inflate(R.layout.base_dialog_progressing_fragment, null, false);

            text = (TextView) mView.findViewById(R.id.progressing_txt);
            progressAnim = (ImageView) mView.findViewById(R.id.progressing_anim);
            super.setContentView(mView);
            dialog = this;
            // flag has no initializer and init runs from the constructor, so every instance gets a
            // new UUID here.
            if (TextUtils.isEmpty(flag)) {
                flag = UUID.randomUUID().toString();
            }
        }


        /**
         * 提示文本
         */
        public void setProgressText(String str) {
            if (!TextUtils.isEmpty(str) && text != null) {
                text.setText(str);
            }
        }

        /**
         * Starts the frame animation, shows the dialog through its fragment, then registers it.
         * The image's drawable must be an AnimationDrawable or the cast throws.
         */
        public void showDialog() {
            if (progressAnim != null) {
                AnimationDrawable animationDrawable = (AnimationDrawable) progressAnim.getDrawable();
                animationDrawable.start();
            }
             baseDialogFragment.show(activity.getSupportFragmentManager(), "showProgressDialog");
            // Registering after show means isProgressShowing can only find this dialog once it has
            // been shown.
            dialogCache.put(flag, this);
        }

    }
    /**
     * 头像中的  更换头像
     */
    public static class HeadImageDialog extends Dialog {
        protected View mView;
        protected TextView btnRandom;
        public String flag;
        private ImageView progressAnim;
        private ImageView takePhoto;
        private ImageView picture;
        private FragmentActivity activity;
        private BaseDialogFragment baseDialogFragment;
        private HeadImageInterface onback;

        /**
         * Avatar-change dialog that reports the chosen option to onback and then closes. It is
         * shown and registered the same way as the progress dialog.
         */
        public HeadImageDialog(FragmentActivity activity, HeadImageInterface onback) {
            super(activity, R.style.Transparent);
            this.activity = activity;
            this.onback = onback;
            baseDialogFragment = new BaseDialogFragment(activity, this);
            init();
        }

        public void setCancel(boolean flag) {
            baseDialogFragment.setCancelable(flag);
        }

        @Override
        public void setCanceledOnTouchOutside(boolean cancel) {
            super.setCanceledOnTouchOutside(cancel);
        }

        @SuppressLint("InflateParams")
        protected void init() {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_headimage_fragment, null, false);
            btnRandom = (TextView) mView.findViewById(R.id.head_btn_random);
            takePhoto = (ImageView) mView.findViewById(R.id.head_btn_takephoto);
            picture = (ImageView) mView.findViewById(R.id.head_btn_picture);
            progressAnim = (ImageView) mView.findViewById(R.id.progressing_anim);
            super.setContentView(mView);
            if (TextUtils.isEmpty(flag)) {
                flag = UUID.randomUUID().toString();
            }
            btnRandom.setOnClickListener(click);
            takePhoto.setOnClickListener(click);
            picture.setOnClickListener(click);
            mView.setOnClickListener(click);

        }
        /**
         * Codes sent to onBack: 1 for taking a photo, 2 for the random button, 3 for picking a
         * picture. A tap on the background view sends no code and only closes the dialog.
         */
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.head_btn_random:
                        onback.onBack(2);
                        break;
                    case R.id.head_btn_takephoto:
                        onback.onBack(1);
                        break;
                    case R.id.head_btn_picture:
                        onback.onBack(3);
                        break;
                }
                // Every handled click closes the dialog, whether or not a choice was reported.
                cancel();
            }
        };

        public void showDialog() {
            if (progressAnim != null) {
                AnimationDrawable animationDrawable = (AnimationDrawable) progressAnim.getDrawable();
                animationDrawable.start();
            }
            baseDialogFragment.show(activity.getSupportFragmentManager(), "showProgressDialog");
            dialogCache.put(flag, this);
        }

    }

    /**
     * Timeout timer for the request started by an "http:" button, shared by all dialogs and
     * replaced or cancelled by each new request.
     */
    private static Timer timer;
    /**
     * Main-thread handler that receives the timer's timeout message; it is set again on every
     * button click.
     */
    private static Handler timerHandler;

    /**
     * Each showMoreDialog overload builds a MoreDialog with the matching constructor and shows it
     * at once.
     */
    public static void showMoreDialog(Context activity, ResBase res, MoreDialog.ItemClickCallBack callBack) {
        new MoreDialog(activity, res, callBack).showDialog();
    }

    public static void showMoreDialog(Context activity, MoreDialog.ItemClickCallBack callBack) {
        new MoreDialog(activity, callBack).showDialog();
    }


    public static void showMoreDialog(Context activity, ResBase res, List<String> itemList, MoreDialog.ItemClickCallBack callBack) {
        new MoreDialog(activity, res, itemList, callBack).showDialog();
    }

    public static void showMoreDialog(Context activity, ResBase res, List<String> itemList, boolean isUser, MoreDialog.ItemClickCallBack callBack) {
        new MoreDialog(activity, res, itemList, isUser, callBack).showDialog();
    }

    /**
     * 本地回调接口
     */
    public interface LocalCallInterface {
        String CANCEL = "cancel";

        /**
         * 操作成功时回调
         */
        void onFinished(String json);

        /**
         * 操作失败时回调
         */
        void onFailed();
    }

    /**
     * Callback that also offers key events to the caller through onKey.
     */
    public interface KeyLocalCallInterface extends LocalCallInterface {
        boolean onKey(int keyCode, KeyEvent event);
    }

    public interface HeadImageInterface {
        public void onBack(int type);
    }

    /**
     * 根据DialogElement显示本地自定义对话框
     */
    public static void showLocaleDialog(FragmentActivity activity, DialogElement element, LocalCallInterface localCall, String flag_umeng) {
        // Without a purchase resource id, resId is 0, so the order analytics events are skipped.
        showLocaleDialog(activity, element, 0l, localCall, flag_umeng);
    }

    /**
     * 根据DialogElement显示本地自定义对话框
     */
    public static void showLocaleDialog(FragmentActivity activity, DialogElement element, long resId, LocalCallInterface localCall, String flag_umeng) {
        // A null element shows nothing and calls no callback.
        if (element != null) {
            // Type 4 shows no dialog: it runs the first button's action at once, with no analytics
            // tag. The element must have at least one button or get(0) throws.
            if (element.type == 4) {
                (new LocalDialog(activity)).new CrLocalClickListener(element.buttons.get(0), localCall, null).onClick(null);
            } else {
                // The fields are filled before the fragment is shown; setActionBtns also stores
                // resId for the click listener.
                LocalDialog dialog = createDialog(activity);
                dialog.setTitle(element.title);
                dialog.setMessage(element.message);
                dialog.setInput(element.input, element.inputHint);
                dialog.setActionBtns(element, localCall, flag_umeng, resId);
                dialog.setOperator(element.operator);
                BaseDialogFragment dialogFragment = new BaseDialogFragment(activity, dialog);
                dialogFragment.show(activity.getSupportFragmentManager(), "showlocaleDialog");
            }
        }
    }

    /**
     * 翻唱原唱彩铃订购
     */
    public static void diyCringPurchaseDialog(DiyProduct diy, FragmentActivity activity) {
        // Maps the user-made product onto a Ring, with parentId 0, so it goes through the normal
        // purchase flow without an analytics tag.
        Ring ring = new Ring();
        ring.resId = diy.diyId;
        ring.parentId = 0;
        ring.zlurl = diy.diyUrl;
        ring.resName = diy.diyName;
        ring.singer = diy.userName;
        cringPurchaseDialog(ring, activity, null);
    }

    /**
     * Purchase with a default callback that reloads the ringback tone list from the server on
     * success and ignores failure.
     */
    public static void cringPurchaseDialog(Ring ring, FragmentActivity activity, String flag_umeng) {
        LocalCallInterface local = new LocalCallInterface() {
            @Override
            public void onFinished(String json) {
                CRingManager.getInstance().getCRingFromService(IShangApplication.getInstance());
            }

            @Override
            public void onFailed() {
            }
        };
        cringPurchaseDialog(ring, activity, flag_umeng, local);
    }

    /**
     * Purchase entry point. Without a logged-in user with a mobile number it opens the login
     * dialog. After a successful login it restarts through the three-argument overload, so the
     * default callback is used instead of localCall.
     */
    @SuppressLint("InflateParams")
    public static void cringPurchaseDialog(final Ring ring, final FragmentActivity activity, final String flag_umeng, final LocalCallInterface localCall) {
        OnPhoneLoginListener onLogin = new OnPhoneLoginListener() {
            @Override
            public void onLoginSuccess(UserInfo info) {
                cringPurchaseDialog(ring, activity, flag_umeng);
            }

            @Override
            public void onLoginError(String code, String resInfo) {
            }
        };
        UserInfo info = UserInfoManager.getInstance().getUserInfo();
        if (info == null || StringUtil.isBlank(info.mobile)) {
            showLoginDialog(activity, onLogin);
        } else {
            cringPurchaseCmdDialog(ring, activity, onLogin, flag_umeng, localCall);
        }
    }

    /**
     * Checks the ring and the login again before the request is sent. A null ring only shows the
     * "没有彩铃数据" (no ringback tone data) toast.
     */
    private static void cringPurchaseCmdDialog(@NonNull final Ring ring, @NonNull final FragmentActivity activity, OnPhoneLoginListener onLogin, final String flag_umeng, final LocalCallInterface localCall) {
        if (ring == null) {
            ToastUtil.showToast("没有彩铃数据");
        } else {
            UserInfo info = UserInfoManager.getInstance().getUserInfo();
            if (info == null || StringUtil.isBlank(info.mobile)) {
                showLoginDialog(activity, onLogin);
            } else {
                crPurchaseLocal(ring.resId, ring.parentId, activity, flag_umeng, localCall);
            }
        }
    }

    /**
     * Holds the flag of the progress dialog for the current "http:" button request. It is read by
     * the timeout handler and by doMsgLocal.
     */
    private static AtomicReference<String> localProgressFlag;

    /**
     * Sends the purchase request for resId and parentId with source "SongList", behind a progress
     * dialog that cannot be cancelled.
     */
    private static void crPurchaseLocal(final long resId, long parentId, final FragmentActivity activity, final String flag_umeng, final LocalCallInterface localCall) {
        CmdCrPurchaseLocal cmd = new CmdCrPurchaseLocal();
        cmd.request.resId = resId;
        cmd.request.parentId = parentId;
        cmd.request.source = "SongList";
        final String pre = showProgressDialog(activity, "彩铃订购请求中...");
        NetworkManager.getInstance().connector(activity, cmd, new QuietHandler(activity) {
            @Override
            protected void networkEnd(Object cmdObj) {
                LocalDialogManager.closeDialog(pre);
                CmdCrPurchaseLocal ccp = (CmdCrPurchaseLocal) cmdObj;
                // On success the server's result element is shown with resId, so its buttons can
                // send the order analytics events.
                LocalDialogManager.showLocaleDialog(activity, ccp.response.result, resId, localCall, flag_umeng);
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                LocalDialogManager.closeDialog(pre);
                CmdCrPurchaseLocal ccp = (CmdCrPurchaseLocal) cmdObj;
                // On error a result element from the server is still shown, without resId.
                // Otherwise an alert shows resInfo or "请求错误" (request error).
                if (ccp.response.result != null) {
                    LocalDialogManager.showLocaleDialog(activity, ccp.response.result, localCall, flag_umeng);
                } else {
                    LocalDialogManager.showAlertDialog(activity, "提示", resInfo == null ? "请求错误" : resInfo);
                }
            }

        });

    }
}
