/*
 * Starts the ringtone cutting editor and the DIY ringback order flow from other screens. Cutting
 * entry points ask DIYManager for a resource's details and build an intent with the download URI,
 * name, singer, picture and lyric. They then either start an editor activity or pass the intent to
 * a CallBack. The order flow starts in DIYUserToOpen, which checks the account, broadcasts the
 * result and, when an order is wanted, goes on to showDIYDescDialog, showOrderDialog and
 * doCmdGetDialog. These steps share the static progress-dialog key in ProgressFlag and the static
 * timer, so a flow started while another runs replaces that key and timer; outcomes reach callers
 * as message 0 for success or 1 for failure on the Handler they pass in.
 */
package com.telmerex.imusic.controller.diy.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.telmerex.imusic.controller.diy.DIYManager;
import com.telmerex.imusic.controller.diy.LyricShowActivity;
import com.telmerex.imusic.controller.diy.RingEditActivity;
import com.telmerex.imusic.controller.diy.RingEditActivityDiy;
import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.imusic.controller.diy.utils.DialogManager;
import com.telmerex.imusic.utils.CountlyAgent;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdCrDiyIsOpen;
import com.telmerex.net.imusic.CmdGetDialog;
import com.telmerex.net.imusic.element.DialogElement;
import com.telmerex.net.imusic.element.Ring;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 包含裁剪的外部操作
 * 
 */
public class CrDIYCutManager {

    /**
     * Holds the key returned by DialogManager.showProgressDialog, so later callbacks can check and
     * close that same dialog. DIYUserToOpen replaces the whole reference on each call, while
     * doCmdGetDialog and the cancel-label showDIYDescDialog create it only when it is still null.
     */
    private static AtomicReference<String> ProgressFlag;
    /**
     * One-shot 15-second timer started by doCmdGetDialog; any running timer is cancelled before a
     * new one is scheduled, and it is cancelled again once the order request ends.
     */
    private static Timer timer;
    private static Handler timerHandler;
    /**
     * Set by DIYUserToOpen: true only when the check reports both crDiyOpen and crOpen equal to 1,
     * false on any other answer or on a failed check; it stays false until the first check runs.
     */
    public static boolean isDiyUser = false;

    /**
     * 获得裁剪界面
     */

    public static void CrDIYCut(final Context context, long ressid,
            final int resourceFrom, final CallBack callBack) {

        // The Handler binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the main thread; the reply comes as what 0 with a detail map or
        // what 1 with an optional error text.
        DIYManager.getInstance().getRingDes(context, ressid, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 0:
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    String zlurl = (String) map.get("downloadUrl");

                    // Without a download URL nothing more happens and callBack is not called, so a
                    // caller waiting on exec gets no answer in that case.
                    if (zlurl != null && !("".equals(zlurl))) {
                        int resId = (Integer) map.get("resId");
                        String musicName = (String) map.get("songName");
                        System.out.println("crdiy : 参数：resId:" + resId + " musicName :"
                                + musicName + " uri :" + zlurl);
                        Intent intent = new Intent("com.telmerex.imusic.crdiy.RING_EDIT",
                                Uri.parse(zlurl));
                        // The editor gets a name ending in mp3: "Hello" becomes "Hello.mp3", while
                        // "Hello.mp3" is left as is; a name that contains ".mp3" anywhere is also
                        // left unchanged.
                        if(!musicName.contains(".mp3")){
                            musicName = musicName+".mp3";
                        }
                        intent.putExtra("musicName", musicName);
                        intent.putExtra("resId", resId);
                        intent.putExtra("lyric", (String) map.get("lyric"));
                        // resourceFrom 2 hands the intent back as the caller's result and finishes
                        // it, which needs context to be an Activity or the cast fails; other
                        // values, such as the 1 used by DIYCutInitMusic, leave the caller open.
                        if (resourceFrom == 2) {
                            ((Activity) context).setResult(Activity.RESULT_OK, intent);
                            ((Activity) context).finish();
                        }
                        if(callBack != null) {
                            callBack.exec(intent);
                        }
                    } 
                    break;
                case 1:
                    // On failure the callback hears first, with null in place of an intent, and
                    // then the server's text, or a fixed text when none came, is shown in an
                    // alert.
                    if(callBack != null) {
                        callBack.exec(null);
                    }
                    if (msg.obj != null) {
                        DialogManager.showAlertDialog(context, "提示",
                            msg.obj.toString(), null, null, "返回", null);
                    } else {
                        DialogManager.showAlertDialog(context, "提示", 
                            "此资源不支持该操作", null, null, "返回", null);
                    }
                    break;
                }
            }
        });
    }

    /**
     * Opens the lyric screen directly with no extras and no server call.
     */
    public static void jumpToLrcDiy(Context context) {
        Intent intent = new Intent(context, LyricShowActivity.class);
        context.startActivity(intent);
    }

    /**
     * 跳转到剪彩通界面
     */
    public static void jumpToDIY(final Context context, long ressid) {

        // Same lookup as CrDIYCut, but the result starts RingEditActivity here instead of going
        // back through a callback, and nothing is finished.
        DIYManager.getInstance().getRingDes(context, ressid, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 0:
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    String zlurl = (String) map.get("downloadUrl");

                    if (zlurl != null && !("".equals(zlurl))) {
                        int resId = (Integer) map.get("resId");
                        String musicName = (String) map.get("songName");
                        String singer = (String) map.get("singer");
                        String pic = (String) map.get("pic");
                        System.out.println("crdiy : 参数：resId:" + resId + " musicName :"
                                + musicName + " uri :" + zlurl);
                        Intent intent = new Intent("com.telmerex.imusic.crdiy.RING_EDIT",
                                Uri.parse(zlurl));
                        if(!musicName.contains(".mp3")) {
                            musicName = musicName+".mp3";
                        }
                        intent.setData(Uri.parse(zlurl));
                        intent.putExtra("musicName", musicName);
                        intent.putExtra("singer", singer);
                        intent.putExtra("resId", resId);
                        intent.putExtra("pic", pic);
                        intent.putExtra("lyric", (String) map.get("lyric"));
                        // setClass makes the intent explicit, so the target is RingEditActivity
                        // whatever the action string says.
                        intent.setClass(context, RingEditActivity.class);
                        context.startActivity(intent);
                    } 
                    break;
                case 1:
                    if (msg.obj != null) {
                        DialogManager.showAlertDialog(context, "提示",
                            msg.obj.toString(), null, null, "返回", null);
                    } else {
                        DialogManager.showAlertDialog(context, "提示", 
                            "此资源不支持该操作", null, null, "返回", null);
                    }
                    break;
                }
            }
        });
    }

    public static void jumpToDIY(final Activity context, Ring ring) {
        // A ring with a positive resId is looked up on the server for its download URL and
        // details; a resId of 0 or below is built straight from the ring's own fields.
        if (ring.resId > 0) {
            DIYManager.getInstance().getRingDes(context, ring.resId, new Handler() {
                
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                    case 0:
                        HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                        String zlurl = (String) map.get("downloadUrl");

                        if (zlurl != null && !("".equals(zlurl))) {
                            int resId = (Integer) map.get("resId");
                            String musicName = (String) map.get("songName");
                            String singer = (String) map.get("singer");
                            String pic = (String) map.get("pic");
                            System.out.println("crdiy : 参数：resId:" + resId + " musicName :"
                                    + musicName + " uri :" + zlurl);
                            Intent intent = new Intent("com.telmerex.imusic.crdiy.RING_EDIT",
                                    Uri.parse(zlurl));
                            if(!musicName.contains(".mp3")) {
                                musicName = musicName+".mp3";
                            }
                            intent.setData(Uri.parse(zlurl));
                            intent.putExtra("musicName", musicName);
                            intent.putExtra("singer", singer);
                            intent.putExtra("resId", resId);
                            intent.putExtra("pic", pic);
                            intent.putExtra("lyric", (String) map.get("lyric"));
                            // Unlike the other jumpToDIY, this opens RingEditActivityDiy with
                            // request code 20003, so the calling Activity receives the editor's
                            // result in onActivityResult under that code.
                            intent.setClass(context, RingEditActivityDiy.class);
                            context.startActivityForResult(intent, 20003);
                            
                        } 
                        break;
                    case 1:
                        if (msg.obj != null) {
                            DialogManager.showAlertDialog(context, "提示",
                                msg.obj.toString(), null, null, "返回", null);
                        } else {
                            DialogManager.showAlertDialog(context, "提示", 
                                "此资源不支持该操作", null, null, "返回", null);
                        }
                        break;
                    }
                }
            });
        } else {
            // Local rings skip the lookup and the mp3 suffix: resId is 0, pic and lyric are empty
            // strings, and musicName is the ring's resName unchanged.
            Intent intent = new Intent("com.telmerex.imusic.crdiy.RING_EDIT",
                    Uri.parse(ring.zlurl));
            intent.setData(Uri.parse(ring.zlurl));
            intent.putExtra("resId", 0);
            intent.putExtra("musicName", ring.resName);
            intent.putExtra("singer", ring.singer);
            intent.putExtra("resId",  0);
            intent.putExtra("pic", "");
            intent.putExtra("lyric", "");
            intent.setClass(context,RingEditActivityDiy.class);// 跳转到裁剪
            context.startActivityForResult(intent, 20003);
        }
    }

    public static void DIYCutInitMusic(final Context context,
            final CallBack callBack) {
        
        // Fetches a cutting list and opens the cutter for its first entry; the two 1 arguments are
        // passed through to DIYManager as given.
        DIYManager.getInstance().getDIYCuttingList(context, 1, 1, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0 && null != msg.obj) {
                    List<Ring> ringlist = (List<Ring>) msg.obj;

                    // An empty list or a failed fetch ends here without calling callBack. Passing
                    // 1 as resourceFrom means CrDIYCut never finishes the calling screen on this
                    // path.
                    if (ringlist.size() > 0) {
                        CrDIYCut(context, ringlist.get(0).resId,
                                1, callBack);
                    }
                }
                super.handleMessage(msg);
            }
        });
    }

    /**
     * 检查用户是否已开通DIY彩铃，并广播结果；comefrom 为来源场景
     */
    public static void DIYUserToOpen(final Context context, final String diyId,
            final boolean isOrder, final boolean setring,
            final String comefrom, final Handler handler) {
        // A fresh reference replaces any earlier one, so callbacks from an older flow that read
        // ProgressFlag now see this call's key. When isOrder is false no dialog is shown and the
        // reference stays empty.
        ProgressFlag = new AtomicReference<String>();
        if (isOrder) {
            ProgressFlag.set(DialogManager
                    .showProgressDialog(context, "正在请求数据,请您稍等...",
                            null));
        }
        DIYManager.getInstance().DiyOpenCheck(context, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    CmdCrDiyIsOpen result = (CmdCrDiyIsOpen) msg.obj;
                    // Both flags must be 1. For example, crDiyOpen 1 with crOpen 0 falls to the
                    // else branch, where needOpenCr becomes true.
                    if (result.response.crDiyOpen == 1
                            && result.response.crOpen == 1) {
                        AppUtils.onUMengEvent(context,
                                "activity_diy_set_rbt_1", comefrom);
                        DialogManager.closeDialog(ProgressFlag.get());
                        isDiyUser = true;
                        Intent intent = new Intent();
                        intent.setAction("com.fenberen.diy.isCRUser");
                        // Receivers of the broadcast see canCancelOrder only on this branch; the
                        // other two broadcasts carry just the action.
                        intent.putExtra("canCancelOrder", result.response.canCancelOrder);
                        context.sendBroadcast(intent);
                        if(handler != null) {
                            handler.sendEmptyMessage(0);
                        }
                    } else {
                        isDiyUser = false;
                        Intent intent = new Intent();
                        intent.setAction("com.fenberen.diy.isCRUser");
                        context.sendBroadcast(intent);
                        // The progress dialog is left showing here, and showDIYDescDialog closes
                        // it when its own request answers. Without isOrder, the caller's handler
                        // gets no message from this branch.
                        if (isOrder) {
                            boolean diyOrderSucess = false;
                            // needOpenCr is true only when crOpen is exactly 0; crOpen 1 with
                            // crDiyOpen not 1 gives false.
                            if (result.response.crOpen == 0) {
                                // 彩铃未开通
                                diyOrderSucess = true;
                            }
                            showDIYDescDialog(context, diyId, comefrom,
                                    diyOrderSucess, handler);
                        }
                    }
                } else {
                    isDiyUser = false;
                    Intent intent = new Intent();
                    intent.setAction("com.fenberen.diy.isCRUser");
                    context.sendBroadcast(intent);
                    DialogManager.closeDialog(ProgressFlag.get());
                    if (handler != null) {
                        handler.sendEmptyMessage(1);
                    }
                }
                super.handleMessage(msg);
            }
        });
    }

    /**
     * comefrom 从哪个界面来的，类似diy设置铃声界面
     * needOpenCr 是否需要开通彩铃
     */
    public static void showDIYDescDialog(final Context context, final String diyId, final String comefrom,
            final boolean needOpenCr, final Handler handler) {
        // Reads ProgressFlag without a null check, so it relies on DIYUserToOpen having created
        // the reference; the tracked progress dialog is closed before either outcome is handled.
        DIYManager.getInstance().getDIYWidows(context, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                DialogManager.closeDialog(ProgressFlag.get());
                if (msg.what == 0) {
                    MobclickAgent.onEvent(context,"trigger_scissors_order",diyId);
                    CountlyAgent.onEvent(context, "trigger_scissors_order", diyId);
                    DialogElement dlgElement = (DialogElement) msg.obj;
                    showOrderDialog(context, dlgElement, diyId, comefrom, needOpenCr, handler);
                } else {
                    // On failure only the handler hears, with 1; no dialog is shown to the user.
                    if (handler != null) {
                        handler.sendEmptyMessage(1);
                    }
                    System.out.println("~~~~~~~~~" + msg.obj.toString());
                }
                super.handleMessage(msg);
            }
        });
    }

    /**
     * comefrom 从哪个界面来的，类似diy设置铃声界面
     */
    public static void showOrderDialog(final Context context, final DialogElement dlgElement,
            final String diyId, final String comefrom, final boolean needOpenCr 
            ,final Handler handler) {
        // Builds the order dialog from the server's DialogElement: the first extButton gives the
        // price text, and the first button gives the OK label and order URL. The handler hears 1
        // when the user taps cancel, and 0 or 1 through doCmdGetDialog for the order result.
        final DIYOrderDialog dialog = DIYOrderDialog.createDialog(context);
        if(dlgElement.extButtons != null && dlgElement.extButtons.size() > 0) {
            dialog.setPriceTextView(dlgElement.extButtons.get(0).text);
        }
        System.out.println("===========dlgElement.message==============" + dlgElement.message);
        dlgElement.message.trim().split("<br>");
        LinearLayout sv = (LinearLayout)dialog.getContentView();
        dialog.setCancelable(true);
        // Cancel records an analytics event, sends 1 to the handler, then dismisses the dialog
        // itself.
        dialog.setCancelButton(null, new DialogManager.IClickListener() {
            @Override
            public boolean click(Dialog dlg, View view) {
                AppUtils.onUMengEvent(context,
                        "activity_diy_set_rbt_2_save", comefrom);
                if(handler != null) {
                    handler.sendEmptyMessage(1);
                }
                dialog.dismiss();
                return false;
            }
        });
        if (dlgElement.buttons != null && dlgElement.buttons.size() > 0) {
            final DialogElement.Button btndata = dlgElement.buttons.get(0);

            dialog.setOKButton(btndata.text, new DialogManager.IClickListener() {
                @Override
                public boolean click(Dialog dlg, View view) {
                    // The analytics event separates orders with needOpenCr set from those without;
                    // both then go through the same URL check.
                    if (needOpenCr) {
                        // 彩铃未开通
                        AppUtils.onUMengEvent(context,
                                "activity_diy_set_rbt_3", comefrom);
                    } else {
                        AppUtils.onUMengEvent(context,
                                "activity_diy_set_rbt_2_ok", comefrom);
                    }
                    // Only a URL with the exact prefix "http:" starts the order request; with any
                    // other URL the click records its analytics event and nothing more.
                    if (btndata.url.startsWith("http:")) {
                        MobclickAgent.onEvent(context,
                                "activity_scissors_orderok", diyId);
                        CountlyAgent.onEvent(context, "activity_scissors_orderok", diyId);
                        doCmdGetDialog(context, btndata.url, diyId, handler);
                    }
                    return true;
                }
            });
        }
        // The dialog is shown only on an Activity that is neither finishing nor restricted; a
        // non-Activity context leaves it unshown and only writes a debug log.
        if (context != null && context instanceof Activity) {
            Activity currentActivity = (Activity)context;
            if(currentActivity != null && !currentActivity.isFinishing() && !currentActivity.isRestricted()){
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.d("imusic", "currentActivity has finished when show dialog in " +
                   "DIYOrderDialog...");
        }
        // Back is consumed on both key down and key up, but the dialog is dismissed only on up, so
        // one press closes it once.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean consumed = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        dialog.dismiss();
                    }
                    consumed = true;
                }
                return consumed;
            }
        });
    }

    /**
     * Same dialog without a caller Handler: cancel only records analytics, the order result is not
     * reported back, and cancelBtnName goes to setCancelText after the dialog is shown.
     */
    public static void showOrderDialog(final Context context, final DialogElement dlgElement,
            final String diyId, final String comefrom, final boolean needOpenCr, final String cancelBtnName) {
        final DIYOrderDialog dialog = DIYOrderDialog.createDialog(context);
        if(dlgElement.extButtons != null && dlgElement.extButtons.size() > 0) {
            dialog.setPriceTextView(dlgElement.extButtons.get(0).text);
        }
        System.out.println("===========dlgElement.message==============" + dlgElement.message);
        dlgElement.message.trim().split("<br>");
        LinearLayout sv = (LinearLayout)dialog.getContentView();
        dialog.setCancelable(true);
        dialog.setCancelButton(null, new DialogManager.IClickListener() {
            @Override
            public boolean click(Dialog dlg, View view) {
                AppUtils.onUMengEvent(context,
                        "activity_diy_set_rbt_2_save", comefrom);
                dialog.dismiss();
                return false;
            }
        });
        if (dlgElement.buttons != null && dlgElement.buttons.size() > 0) {
            final DialogElement.Button btndata = dlgElement.buttons.get(0);

            dialog.setOKButton(btndata.text, new DialogManager.IClickListener() {
                @Override
                public boolean click(Dialog dlg, View view) {
                    if (needOpenCr) {
                        // 彩铃未开通
                        AppUtils.onUMengEvent(context,
                                "activity_diy_set_rbt_3", comefrom);
                    } else {
                        AppUtils.onUMengEvent(context,
                                "activity_diy_set_rbt_2_ok", comefrom);
                    }
                    // Passes null for the handler, so doCmdGetDialog reports the outcome only
                    // through its own toast or dialog.
                    if (btndata.url.startsWith("http:")) {
                        doCmdGetDialog(context, btndata.url, diyId, null);
                    }
                    return true;
                }
            });
        }
        if (context != null && context instanceof Activity) {
            Activity currentActivity = (Activity)context;
            if(currentActivity != null && !currentActivity.isFinishing() && !currentActivity.isRestricted()){
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.d("imusic", "currentActivity has finished when show dialog in " +
                   "DIYOrderDialog...");
        }
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean consumed = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        dialog.dismiss();
                    }
                    consumed = true;
                }
                return consumed;
            }
        });
        dialog.setCancelText(cancelBtnName);
    }
    /**
     * httpurl：后端给的订购的请求地址
     */
    private static void doCmdGetDialog(final Context context, String httpurl, final String DIYId, final Handler handler) {
        // Creates the shared reference only if no earlier flow did, then stores the new progress
        // dialog's key in it, replacing any older key.
        if (ProgressFlag == null) {
            ProgressFlag = new AtomicReference<String>();
        }
        ProgressFlag.set(DialogManager.showProgressDialog(context, "正在请求数据,请您稍等...", null));
        // Any timer left from an earlier order is cancelled, so at most one 15-second timeout is
        // pending.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // After 15000 ms the task, running on the Timer's own thread, posts message 1 to
        // timerHandler if one is set.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (timerHandler != null) {
                    timerHandler.sendEmptyMessage(1);
                }
            }
        }, 15000);
        CmdGetDialog cmdGetDialog = new CmdGetDialog();
        cmdGetDialog.httpUrl = httpurl;
        NetworkManager.getInstance().connector(context, cmdGetDialog, new QuietHandler(context) {
            @Override
            protected void networkEnd(Object cmdObj) {
                // If the progress dialog is no longer showing, the user has already left the wait
                // and the success result is dropped with no toast or handler message; with no
                // reference at all the result is handled anyway.
                if (ProgressFlag == null || DialogManager.isProgressShowing(ProgressFlag.get())) {
                    final CmdGetDialog getdialgo = (CmdGetDialog) cmdObj;
                    try {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        if(ProgressFlag != null){
                            DialogManager.closeDialog(ProgressFlag.get());
                        }
                        // A null resInfo falls back to a fixed success text; otherwise the
                        // server's text is toasted.
                        AppUtils.showToast(this.context, getdialgo.response.resInfo == null ? "彩铃开通成功" : getdialgo.response.resInfo);
                        if(handler != null) {
                            handler.sendEmptyMessage(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void networkError(Object cmdObj, String resultCode, String errorInfo) {
                try {
                    // The handler hears 1 before any other check, so it learns of the failure even
                    // when the user has already dismissed the wait.
                    if (handler != null) {
                        handler.sendEmptyMessage(1);
                    }
                    if (!DialogManager.isProgressShowing(ProgressFlag.get())) {
                        // 此时用户已经取消操作
                        return;
                    }
                    if (cmdObj != null) {
                        final CmdGetDialog getdialgo = (CmdGetDialog) cmdObj;
                        // A server-provided result is shown as a local dialog; without one,
                        // errorInfo is toasted, or a fixed network-failure text when errorInfo is
                        // empty. A null cmdObj shows nothing.
                        if (getdialgo.response.result != null) {
                            DialogManager.showLocalDialog(this.context, getdialgo.response.result, false, false, null);
                        } else {
                            AppUtils.showToast(this.context, TextUtils.isEmpty(errorInfo) ? "联网失败" : errorInfo);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(this.context, TextUtils.isEmpty(errorInfo) ? "联网失败" : errorInfo);
                }
                // Reached on every path but the early return above, so the timeout and progress
                // dialog are cleared after the error is shown.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                DialogManager.closeDialog(ProgressFlag.get());
            }
        });
    }

    /**
     * Standalone entry to the order dialog: unlike the Handler variant it shows and closes its own
     * progress dialog, so it does not depend on DIYUserToOpen having run first.
     */
    public static void showDIYDescDialog(final Context context, final String diyId, final String comefrom,
            final boolean needOpenCr, final String cancelBtnName) {
        if (ProgressFlag == null) {
            ProgressFlag = new AtomicReference<String>();
        }
        ProgressFlag.set(DialogManager.showProgressDialog(context, "正在请求数据,请您稍等...", null));
        DIYManager.getInstance().getDIYWidows(context, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // An exception while closing the dialog or building the order dialog is caught and
                // printed, so a bad reply leaves the screen as it was.
                try {
                    if(ProgressFlag != null && ProgressFlag.get() != null){
                        DialogManager.closeDialog(ProgressFlag.get());
                    }
                    if (msg.what == 0) {
                        DialogElement dlgElement = (DialogElement) msg.obj;
                        showOrderDialog(context, dlgElement, diyId, comefrom,
                                needOpenCr, cancelBtnName);
                    } else {
                        System.out.println("~~~~~~~~~" + msg.obj.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.handleMessage(msg);
            }
        });
    }
    /**
     * exec receives the editor intent on success or null when the detail request fails; CrDIYCut
     * does not call it when the reply lacks a download URL.
     */
    public static interface CallBack {
        void exec(Intent intent);
    }

    
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        };
    };
}
