/*
 * Builds and shows DIY dialogs on top of the app's blurdialog DialogManager. Dialogs created here
 * are registered in the inherited static dialogCache under a string flag. Alerts and progress
 * dialogs pass through the private showDialog, which picks an overlay window for contexts that are
 * not Activities. Server-driven dialogs form a loop: showLocalDialog lays out a DialogElement's
 * buttons, each click runs doAction, and an http action calls requestDialog, which fetches the
 * next DialogElement and passes it back to showLocalDialog. Progress dialogs are tracked by flag,
 * so a user's cancel stops that loop.
 */
package com.telmerex.imusic.controller.diy.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.telmerex.imusic.controller.diy.crdiy_0.FullScreenTransProgressDlg;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetDialog;
import com.telmerex.net.imusic.element.DialogElement;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

/**
 * DIY模块的Dialog管理：用应用的 blurdialog.DialogManager 的对话框外观与缓存（closeDialog 等沿用），
 * 但任何 Context（不限 FragmentActivity）都可直接显示；非 Activity 的 Context 用系统悬浮窗显示。
 */
public class DialogManager extends com.fenberen.ishang.blurdialog.DialogManager {

    /**
     * 按钮点击；返回 true 时关闭对话框
     */
    public interface IClickListener extends com.fenberen.ishang.blurdialog.DialogManager.IClickListener {
    }

    /**
     * 服务器下发对话框的结果回调
     */
    public interface LocalCallInterface extends LocalDialogManager.LocalCallInterface {
    }

    /**
     * 右边为确定按钮，左边为取消按钮；文字为空时不显示该按钮
     */
    public static class MyDialog extends com.fenberen.ishang.blurdialog.DialogManager.MyDialog {

        public MyDialog(Context context) {
            super(context);
        }

        public void setOKButton(String text, IClickListener onClickListener) {
            // OK uses ButtonStyle.Default; cancel, below, uses ButtonStyle.White.
            setRightButton(text, ButtonStyle.Default, onClickListener);
        }

        public void setCancelButton(String text, IClickListener onClickListener) {
            setLeftButton(text, ButtonStyle.White, onClickListener);
        }

        /**
         * 输入框里的文字，没有输入框时为null
         */
        String getInputText() {
            return inputText == null ? null : inputText.getText().toString();
        }

        String getInputKey() {
            // actionListener uses this value as the query parameter name before '='.
            return input;
        }

        String getInputHint() {
            // Returns an empty string, never null, when there is no input box or hint, so the
            // result can go straight into a toast.
            return inputText == null || inputText.getHint() == null ? "" : inputText.getHint().toString();
        }
    }

    protected DialogManager() {
    }

    public static MyDialog createDialog(Context context) {
        MyDialog dialog = new MyDialog(context);
        // Registering under the dialog's own flag lets it be found later by that flag.
        dialogCache.put(dialog.dialog_flag, dialog);
        return dialog;
    }

    /**
     * 不是 Activity 的 Context（如 Service、Application）要以系统悬浮窗显示对话框
     */
    public static boolean isSetSystemWindowAttribute(Context context) {
        return !(context instanceof Activity);
    }

    public static boolean isProgressShowing(String flag) {
        // A null flag, or a flag no longer in the cache, counts as not showing.
        Dialog dialog = flag == null ? null : dialogCache.get(flag);
        return dialog != null && dialog.isShowing();
    }

    public static void showAlertDialog(Context context, String title, String msg, String okText, IClickListener okListener,
            String cancelText, IClickListener cancelListener) {
        // Passes no extra content view and no dismiss listener.
        showDialog(context, title, msg, null, okText, okListener, cancelText, cancelListener, null);
    }

    /**
     * contentView 不为null时放在消息下面（如改名的输入框）
     */
    public static void showDialog(Context context, String title, String msg, View contentView, String okText,
            IClickListener okListener, String cancelText, IClickListener cancelListener,
            DialogInterface.OnDismissListener onDismiss) {
        MyDialog dialog = createDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        if (contentView != null) {
            dialog.setContentView(contentView);
        }
        dialog.setOKButton(okText, okListener);
        dialog.setCancelButton(cancelText, cancelListener);
        if (onDismiss != null) {
            dialog.setOnDismissListener(onDismiss);
        }
        showDialog(context, dialog);
    }

    /**
     * 显示进度对话框，返回它的标识（用于 closeDialog、isProgressShowing）；用户按返回键取消后就不算在显示
     */
    public static String showProgressDialog(Context context, String text, final DialogInterface.OnCancelListener onCancel) {
        // A random UUID flag keeps each progress dialog's cache entry distinct.
        final String flag = UUID.randomUUID().toString();
        FullScreenTransProgressDlg dialog = new FullScreenTransProgressDlg(context);
        dialog.setTitle(text);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // After a back-key cancel the dialog is no longer showing, so a pending
                // requestDialog that checks this flag drops its result. The caller's listener runs
                // after the flag has been closed.
                closeDialog(flag);
                if (onCancel != null) {
                    onCancel.onCancel(d);
                }
            }
        });
        dialogCache.put(flag, dialog);
        showDialog(context, dialog);
        return flag;
    }

    /**
     * 设置铃声要“修改系统设置”的权限：说明后带用户去开启
     */
    public static void showSetPhoneRingPermissionAlterDialog(final Context context) {
        showAlertDialog(context, "提示", "设置铃声需要允许“修改系统设置”，是否现在去开启？", "去开启", new IClickListener() {
            @Override
            public boolean click(Dialog dlg, View view) {
                // API 23 and above open this app's write-settings page; older versions open the
                // general settings screen.
                Intent intent = new Intent(Build.VERSION.SDK_INT >= 23 ? Settings.ACTION_MANAGE_WRITE_SETTINGS
                        : Settings.ACTION_SETTINGS, Uri.parse("package:" + context.getPackageName()));
                // NEW_TASK lets the page start even when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true closes the prompt whether or not the settings page opened.
                return true;
            }
        }, "取消", null);
    }

    /**
     * DIY开通/订购的服务器对话框：同 showLocalDialog，另把第一个扩展按钮的文字（价格）接在消息后
     */
    public static void showDIYDialog(Context context, DialogElement element, boolean cancelable, boolean showProgress,
            LocalCallInterface localCall) {
        // Example: message 'A' and first extended button text 'B' become 'A<br>B', and a null
        // message leaves just 'B'. The element itself is changed.
        if (element != null && element.extButtons != null && !element.extButtons.isEmpty()
                && !TextUtils.isEmpty(element.extButtons.get(0).text)) {
            element.message = (element.message == null ? "" : element.message + "<br>") + element.extButtons.get(0).text;
        }
        showLocalDialog(context, element, cancelable, showProgress, localCall);
    }

    /**
     * 按服务器下发的 DialogElement 显示对话框，每个按钮执行它的url：
     * http: 再请求下一个对话框，msg: 把结果交给 localCall，web: 打开网页，jump: 打开界面。
     * type 为4时不显示，直接执行第一个按钮。
     *
     * @param cancelable   能否用返回键、点外面关闭
     * @param showProgress 请求下一个对话框时是否显示进度
     */
    public static void showLocalDialog(Context context, DialogElement element, boolean cancelable, boolean showProgress,
            LocalCallInterface localCall) {
        if (element == null) {
            return;
        }
        List<DialogElement.Button> buttons = element.buttons;
        // Type 4 shows nothing. The first button's action runs at once with no input query, and
        // with no buttons nothing happens.
        if (element.type == 4) {
            if (buttons != null && !buttons.isEmpty()) {
                doAction(context, buttons.get(0), null, cancelable, showProgress, localCall);
            }
            return;
        }
        final MyDialog dialog = createDialog(context);
        dialog.setTitle(element.title);
        dialog.setMessage(element.message);
        dialog.setInput(element.input, element.inputHint);
        dialog.setOperator(element.operator);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        // At most three buttons are used. A single button goes in the centre, two go left and
        // right, and three go left, centre and right.
        int count = buttons == null ? 0 : Math.min(buttons.size(), 3);
        for (int i = 0; i < count; i++) {
            IClickListener listener = actionListener(context, buttons.get(i), dialog, cancelable, showProgress, localCall);
            String text = buttons.get(i).text;
            if (count == 1 || (count == 3 && i == 1)) {
                dialog.setCenterButton(text, ButtonStyle.Default, listener);
            } else if (i == 0) {
                dialog.setLeftButton(text, ButtonStyle.White, listener);
            } else {
                dialog.setRightButton(text, ButtonStyle.Default, listener);
            }
        }
        showDialog(context, dialog);
    }

    private static IClickListener actionListener(final Context context, final DialogElement.Button button,
            final MyDialog dialog, final boolean cancelable, final boolean showProgress, final LocalCallInterface localCall) {
        return new IClickListener() {
            @Override
            public boolean click(Dialog dlg, View view) {
                // When the dialog has an input box, blank text keeps the dialog open by returning
                // false and shows the hint as a toast.
                String input = dialog.getInputText();
                if (input != null && TextUtils.isEmpty(input.trim())) {
                    AppUtils.showToast(context, dialog.getInputHint());
                    return false;
                }
                // The trimmed input becomes 'key=value' with the value URL-encoded. Example: key
                // 'name' and text ' a b ' give 'name=a+b'.
                doAction(context, button, input == null ? null : dialog.getInputKey() + "=" + encode(input.trim()),
                        cancelable, showProgress, localCall);
                return true;
            }
        };
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the raw value is used unchanged.
            return value;
        }
    }

    /**
     * @param query 输入框的内容（key=value），接在 http: 请求地址后；没有时为null
     */
    private static void doAction(Context context, DialogElement.Button button, String query, boolean cancelable,
            boolean showProgress, LocalCallInterface localCall) {
        String url = button == null ? null : button.url;
        // A missing button or url is reported to the caller as a failure.
        if (url == null) {
            if (localCall != null) {
                localCall.onFailed();
            }
        } else if (url.startsWith("http:") || url.startsWith("https:")) {
            // The query is joined with '&' when the url already contains '?', and with '?'
            // otherwise.
            requestDialog(context, query == null ? url : url + (url.contains("?") ? "&" : "?") + query, cancelable,
                    showProgress, localCall);
        } else if (url.startsWith("msg:")) {
            doMsg(stripScheme(url, "msg"), localCall);
        } else if (url.startsWith("web:")) {
            ActivityFuncManager.doWebUrl(context, stripScheme(url, "web"));
        } else if (url.startsWith("jump:")) {
            doJump(context, stripScheme(url, "jump"));
        } else {
            Log.w("DialogManager", "unknown dialog action: " + url);
        }
    }

    private static String stripScheme(String url, String scheme) {
        return url.replace(scheme + "://", "").replace(scheme + ":", "");
    }

    /**
     * msg: 后为JSON；type 为 finish 时按 return（0为成功）回调，其他类型把JSON交给 onFinished
     */
    private static void doMsg(String json, LocalCallInterface localCall) {
        // Without a callback, the message is ignored.
        if (localCall == null) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(json);
            // A missing return value reads as 0 and counts as success. JSON that cannot be parsed
            // also reports failure.
            if ("finish".equals(obj.optString("type")) && obj.optInt("return") != 0) {
                localCall.onFailed();
            } else {
                localCall.onFinished(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            localCall.onFailed();
        }
    }

    /**
     * jump: 后为JSON，按 action 或 className 打开界面，source 作为参数带过去
     */
    private static void doJump(Context context, String json) {
        try {
            JSONObject obj = new JSONObject(json);
            String action = obj.optString("action");
            // An action takes precedence. Otherwise className is loaded, and a missing or unknown
            // class throws and is printed below.
            Intent intent = !TextUtils.isEmpty(action) ? new Intent(action)
                    : new Intent(context, Class.forName(obj.optString("className")));
            if (!TextUtils.isEmpty(obj.optString("source"))) {
                intent.putExtra("source", obj.optString("source"));
            }
            // Starting an activity from a context that is not an Activity requires NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void requestDialog(final Context context, String url, final boolean cancelable,
            final boolean showProgress, final LocalCallInterface localCall) {
        // A progress dialog that was not shown is treated as absent, for example when the activity
        // is finishing and showDialog drops it. This way later callbacks do not mistake it for a
        // user cancel.
        String shown = showProgress ? showProgressDialog(context, "正在请求数据,请您稍等...", null) : null;
        final String progress = isProgressShowing(shown) ? shown : null;
        CmdGetDialog cmd = new CmdGetDialog();
        cmd.httpUrl = url;
        NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
            @Override
            protected void networkEnd(Object cmdObj) {
                // 用户已取消进度对话框时不再继续
                if (progress != null && !isProgressShowing(progress)) {
                    return;
                }
                closeDialog(progress);
                CmdGetDialog result = (CmdGetDialog) cmdObj;
                // A response carrying another DialogElement continues the chain; otherwise resInfo
                // is passed to onFinished.
                if (result.response.result != null) {
                    showLocalDialog(context, result.response.result, cancelable, showProgress, localCall);
                } else if (localCall != null) {
                    localCall.onFinished(result.response.resInfo);
                }
            }

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                if (progress != null && !isProgressShowing(progress)) {
                    return;
                }
                closeDialog(progress);
                CmdGetDialog result = (CmdGetDialog) cmdObj;
                // Even on error, a returned DialogElement is shown. Only when there is none does
                // the user see a toast and the caller get onFailed.
                if (result != null && result.response.result != null) {
                    showLocalDialog(context, result.response.result, cancelable, showProgress, localCall);
                } else {
                    AppUtils.showToast(context, TextUtils.isEmpty(resInfo) ? "联网失败" : resInfo);
                    if (localCall != null) {
                        localCall.onFailed();
                    }
                }
            }
        });
    }

    /**
     * Activity 已结束时不显示（并移出缓存）
     */
    private static void showDialog(Context context, Dialog dialog) {
        // Contexts that are not Activities need an overlay window type: TYPE_APPLICATION_OVERLAY
        // from API 26, TYPE_SYSTEM_ALERT before that.
        if (isSetSystemWindowAttribute(context)) {
            dialog.getWindow().setType(Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        } else if (((Activity) context).isFinishing()) {
            // Removing it from the cache makes isProgressShowing report false for its flag.
            dialogCache.values().remove(dialog);
            return;
        }
        try {
            // Exceptions from show are printed and swallowed, so callers are not interrupted.
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
