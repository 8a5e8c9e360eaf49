/*
 * Builds an order dialog whose fixed frame (title, message, price, cancel and OK buttons) wraps
 * content supplied by the caller. It keeps registered instances in a static map keyed by
 * dialog_flag, so any code holding the flag can close the dialog through closeDialog. createDialog
 * constructs the dialog and sizes its window; the constructor inflates the frame and registers a
 * random flag. Callers then set the title, message and buttons and call show(), which registers
 * the flag again. A button click runs the stored listener and closes the dialog when that listener
 * returns true or is null. Both dismiss and setDialog_flag remove a map entry only while it still
 * points at this instance.
 */
package com.telmerex.imusic.controller.diy.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.imusic.controller.diy.utils.DialogManager;
import com.fenberen.imusicdiy.R;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DIYOrderDialog extends Dialog {

    /**
     * Keyed by dialog_flag. An entry keeps its dialog here until closeDialog is called with that
     * key or the dialog is dismissed; showing the dialog again registers it again.
     */
    private static final Map<String, Dialog> dialogCache = new HashMap<String, Dialog>();
    private LinearLayout layout_dialog_bg;
    private TextView btnCancel;
    private Button btnOK;

    private View buttonBar;
    protected View mView;
    private DialogManager.IClickListener btnCancelListener = null;
    private DialogManager.IClickListener btnOKListener = null;

    private TextView tvPriority,tvInfinite,tvCool;

    //判断 dialog 是 什么
    public String dialog_flag;
    /**
     * Moves this dialog's registration from the old flag to the new one under the class lock that
     * show, dismiss and closeDialog also use. The old key is removed only if it still maps to this
     * dialog, so a different dialog registered under that key stays. A dialog already stored under
     * the new key is replaced by this one.
     */
    public void setDialog_flag(String dialog_flag) {
        synchronized (DIYOrderDialog.class) {
            if (DIYOrderDialog.dialogCache.get(this.dialog_flag) == this) {
                DIYOrderDialog.dialogCache.remove(this.dialog_flag);
            }
            this.dialog_flag = dialog_flag;
            DIYOrderDialog.dialogCache.put(dialog_flag, this);
        }
    }

    /**
     * @param context 通过 父类进行  设置 样式了 diyDialog
     */
    public DIYOrderDialog(Context context) {
        // The diyDialog style is applied through the superclass constructor, before init inflates
        // the frame.
        super(context, R.style.diyDialog);
        init();
    }

    /***
     * 初始化
     */
    private void init() {
        //父类方法
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The frame is inflated without a parent and then becomes the window content.
        mView = LayoutInflater.from(getContext()).inflate(R.layout.diy_dialog_order, null);
        // Calls the superclass directly because this class's setContentView override adds views
        // into the frame's content area instead of setting the window content.
        super.setContentView(mView);
        // Kept so that the click listener can pass this dialog to the IClickListener callbacks.
        dialog = this;


        // dialog_flag is still null while the constructor runs, so each new dialog starts with a
        // random UUID flag; setDialog_flag can move the entry later.
        if (TextUtils.isEmpty(dialog_flag)) {
            //每个对话框使用随机生成的标识
            dialog_flag = UUID.randomUUID().toString();
        }
        DIYOrderDialog.dialogCache.put(dialog_flag, this);


        layout_dialog_bg = (LinearLayout) mView.findViewById(R.id.layout_dialog_bg);
        btnCancel = (TextView) mView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(clickListener);
        btnOK = (Button) mView.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(clickListener);
        buttonBar = mView.findViewById(R.id.buttonBar);

        tvPriority= (TextView) mView.findViewById(R.id.tv_priority);
        tvInfinite= (TextView) mView.findViewById(R.id.tv_infinite);
        tvCool= (TextView) mView.findViewById(R.id.tv_cool);

        // The background and OK button drawable are chosen from the running package name; any
        // package other than these three keeps the colours defined in the layout.
        if("com.fenberen.iting".equals(getContext().getPackageName())){
            layout_dialog_bg.setBackgroundColor(getContext().getResources().getColor(R.color.iting_main_color));
            btnOK.setBackgroundResource(R.drawable.diy_order_ok_selector_red);
        }else if("com.telmerex.imusic.controller".equals(getContext().getPackageName())){
            layout_dialog_bg.setBackgroundColor(getContext().getResources().getColor(R.color.imusic_main_color));
            btnOK.setBackgroundResource(R.drawable.diy_order_ok_selector_green);
        }else if("com.fenberen.ishang".equals(getContext().getPackageName())){
            layout_dialog_bg.setBackgroundColor(getContext().getResources().getColor(R.color.ishang_main_color));
            btnOK.setBackgroundResource(R.drawable.diy_order_ok_selector_yellow);
        }




    }

    void setCancelText(String text){
        if(btnCancel != null && text != null){
            btnCancel.setText(text);
        }
    }

    /**
     * 中专换界面
     */
    @Override public void setContentView(View view) {

        // Appends the view to the frame's dialogCententView container rather than replacing it, so
        // repeated calls stack views in order.
        if (mView != null) {
            LinearLayout layout = (LinearLayout) mView.findViewById(R.id.dialogCententView);
            layout.addView(view);

        }
    }

    /**
     * Returns the container that setContentView fills, not the view that was passed in, or null
     * before the frame exists.
     */
    public View getContentView(){
        if (mView != null) {
            LinearLayout layout = (LinearLayout) mView.findViewById(R.id.dialogCententView);
            return layout;
        }else{
            return null;
        }
    }

    public View getDialogView(){
        return mView;
    }
    @Override public void setTitle(CharSequence title) {

        // An empty or null title is ignored, so the text from the layout stays in place.
        if (mView != null && !TextUtils.isEmpty(title)) {
            TextView txt = (TextView) mView.findViewById(R.id.dialogTitleText);
            txt.setText(title);
        }
    }


    /**
     * Only stores the listener used for btnCancel; when it is null, a cancel click always closes
     * the dialog.
     */
    public void setCancelButton(String text, DialogManager.IClickListener onClickListener) {
        if (mView != null) {
            btnCancelListener = onClickListener;
        }
    }

    public void setCancelButton(DialogManager.IClickListener onClickListener) {
        if (mView != null) {
            btnCancelListener = onClickListener;
        }
    }

    public void setCancelButton(String text, String cancelcolor,
                                String textColor, DialogManager.IClickListener onClickListener) {
        if (mView != null && !TextUtils.isEmpty(text)) {

            btnCancelListener = onClickListener;

        }
    }

    /**
     * A non-empty message is shown as HTML; an empty or null message hides the message view.
     */
    public void setMessage(String msg) {

        TextView txtMsg = (TextView) mView.findViewById(R.id.dialogMsg);

        if (mView != null && !TextUtils.isEmpty(msg)) {

            txtMsg.setVisibility(View.VISIBLE);
            //把html中的居中处理
            if(msg.contains("<center>")
                    && msg.contains("</center>")){

                // Both tags are removed and the centring is done through the view's layout gravity
                // instead.
                msg = msg.replace("<center>","");
                msg = msg.replace("</center>","");
                System.out.println("-----------!!!!!!msg:" + msg);
                LinearLayout.LayoutParams p = (android.widget.LinearLayout.LayoutParams) txtMsg
                        .getLayoutParams();
                p.gravity = Gravity.CENTER;
                txtMsg.setLayoutParams(p);
            }
            txtMsg.setText(Html.fromHtml(msg));
        } else {

            txtMsg.setVisibility(View.GONE);
        }
    }

    public void setPriceTextView(String price) {
        TextView txtPrice = (TextView) mView.findViewById(R.id.dialogPrice);
        if (mView != null && !TextUtils.isEmpty(price)) {

            txtPrice.setText(Html.fromHtml(price));

        }
    }

    public void setOKButton(String text, DialogManager.IClickListener onClickListener) {
        if (mView != null && !TextUtils.isEmpty(text)) {

            // The exact text "确定" is shown with two spaces between its characters; any other label
            // is used as given.
            if("确定".equals(text)){
                text = "确  定";
            }

            // The button bar and the OK button are made visible only here, once a label is
            // supplied.
            buttonBar.setVisibility(View.VISIBLE);
            btnOK.setVisibility(View.VISIBLE);
            btnOK.setText(text);
            btnOKListener = onClickListener;
        }
    }

    public void setOKButton(String text, String color,
                            String textColor,
                            DialogManager.IClickListener onClickListener) {
        if (mView != null && !TextUtils.isEmpty(text)) {

            if("确定".equals(text)){
                text = "确  定";
            }

            buttonBar.setVisibility(View.VISIBLE);
            btnOK.setVisibility(View.VISIBLE);
            btnOK.setText(text);
            btnOKListener = onClickListener;

        }
    }

    public void setTitleVisibility(boolean show) {
        if (mView != null) {
            View view = mView.findViewById(R.id.dialogTitle);
            view.setVisibility(show ? View.VISIBLE : View.GONE);
            mView.findViewById(R.id.dlgTitleSplit).setVisibility(
                    show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Registers the flag again because dismiss removes it, so a dialog that is shown again can
     * still be closed through closeDialog.
     */
    @Override public void show() {
        synchronized (DIYOrderDialog.class) {
            DIYOrderDialog.dialogCache.put(dialog_flag, this);
        }
        super.show();
    }

    /**
     * The entry is removed only while it maps to this instance, so another dialog that has taken
     * over the same flag is not evicted.
     */
    @Override public void dismiss() {
        super.dismiss();
        synchronized (DIYOrderDialog.class) {
            if (DIYOrderDialog.dialogCache.get(dialog_flag) == this) {
                DIYOrderDialog.dialogCache.remove(dialog_flag);
            }
        }
    }

    /**
     * Holds the same class lock as the instance blocks. If the stored dialog's context is an
     * Activity that is finishing, dismiss is skipped, but the map entry is removed either way. An
     * unknown flag does nothing, and exceptions are printed rather than thrown.
     */
    public static synchronized void closeDialog(String dialogFlag) {
        try {
            if (DIYOrderDialog.dialogCache !=null
                    && DIYOrderDialog.dialogCache.containsKey(dialogFlag)) {

                //在缓存里 存在   对话框
                Dialog dialog = DIYOrderDialog.dialogCache.get(dialogFlag);
                if (dialog != null && dialog.isShowing()) {
                    boolean close = (dialog.getContext() != null);

                    if (close
                            && dialog.getContext() instanceof Activity) {

                        close = !((Activity)dialog.getContext()).isFinishing();
                    }
                    if (close) {
                        dialog.dismiss();
                    }
                }

                DIYOrderDialog.dialogCache.remove(dialogFlag);
            }
        } catch (Exception exc) {

            exc.printStackTrace();
        }
    }

    private Dialog dialog;
    /**
     * Static, so each createDialog call overwrites the screen size kept here.
     */
    private static int width, height;
    public static DIYOrderDialog createDialog(Context ctx) {
        DIYOrderDialog diyOrderDialog = new DIYOrderDialog(ctx);
        android.view.WindowManager.LayoutParams params = diyOrderDialog
                .getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);

        manager.getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        // The dialog width is 80% of the screen width; for example, a 1080 px wide screen gives
        // 864 px, truncated to an int.
        params.width = (int) (width * 0.8);
        Window win = diyOrderDialog.getWindow();
        win.setWindowAnimations(R.style.dialogWindowAnim);
        win.setAttributes(params);

        return diyOrderDialog;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        // A listener returning true closes the dialog, and false keeps it open; with no listener
        // the click always closes it. Ids other than the two buttons close nothing.
        @Override public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnCancel) {
                if (btnCancelListener != null) {
                    boolean isCancel = btnCancelListener.click(dialog, v);
                    if (isCancel) {
                        closeDialog(dialog_flag);
                    }
                } else {
                    closeDialog(dialog_flag);
                }

            } else if (id == R.id.btnOK) {
                if (btnOKListener != null) {
                    boolean isOk = btnOKListener.click(dialog, v);
                    if (isOk) {
                        closeDialog(dialog_flag);
                    }
                } else {
                    closeDialog(dialog_flag);
                }
            }

            // The soft keyboard is hidden after every click, including when a listener keeps the
            // dialog open.
            AppUtils.hideInputKeyboard(DIYOrderDialog.this.getContext(), mView);
        }
    };
}
