/*
 * Builds a full-width popup from the diy_completed_dialog layout that slides in with the
 * AnimBottom style. The edit and share buttons both report to the caller's one listener, which
 * tells them apart by view id. Cancel, or a touch released above the pop_layout box, only
 * dismisses it.
 */
package com.telmerex.imusic.controller.diy.record;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.fenberen.imusicdiy.R;

/**
 * DIY作品的更多操作（重命名、分享），从底部弹出；两个按钮共用调用方的监听，按 id 区分
 */
public class SelectPicPopupWindow extends PopupWindow {
    private final View mMenuView;

    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.diy_completed_dialog, null);
        mMenuView.findViewById(R.id.btn_edit).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.btn_share).setOnClickListener(itemsOnClick);
        // 取消按钮
        mMenuView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        this.setContentView(mMenuView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes input focus from the window beneath while it is shown.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        // 半透明背景
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // 点在选择框上方时关闭
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // getTop is relative to mMenuView, which is the view whose coordinates getY
                // reports. So with a top of 300 px, a release at y 120 dismisses and one at y 320
                // does not.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < height) {
                    dismiss();
                }
                // Every touch on the menu view is consumed, whether or not it dismisses the popup.
                return true;
            }
        });
    }
}
