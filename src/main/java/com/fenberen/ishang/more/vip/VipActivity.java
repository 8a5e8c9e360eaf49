/*
 * Shows the VIP screen with the title bar hidden and a status-bar placeholder sized to the system
 * status bar, then routes taps: the upgrade button starts the subscription flow in
 * VipUtil.orderVip and the back button closes the screen.
 */
package com.fenberen.ishang.more.vip;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.util.AppUtils;

/**
 * Description: VIP页面
 */
public class VipActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_vip);
        setTitleVisiable(false);
        setTitleHidden();
        setStatusBar();

        findViewById(R.id.btn_update_vip).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    private void setStatusBar() {
        // Below API 19 the placeholder view keeps the height from its layout.
        if (Build.VERSION.SDK_INT < 19) { //4.4以上才需要处理状态栏
            return;
        }
        View statusBar = findViewById(R.id.status_bar);
        ViewGroup.LayoutParams lp = statusBar.getLayoutParams();
        lp.height = AppUtils.getStatusBarHeight(this);
        statusBar.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_update_vip:
                // Passes this activity so the login dialog, network callbacks and result dialog
                // all attach to the current screen.
                VipUtil.orderVip(this);
                break;
            case R.id.back:
                finish();
                break;
        }
    }
}
