/*
 * Shows a choice screen with three buttons: open QuanFragmentActivity, open UgcCreatePlusActivity,
 * or close. On KitKat and later a top spacer is sized to the status bar height.
 */
package com.fenberen.ishang.ugc;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.quan.QuanFragmentActivity;
import com.fenberen.ishang.util.AppUtils;

public class DiyChoosePageActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diy_choose);
        findViewById(R.id.btn_diy).setOnClickListener(this);
        findViewById(R.id.btn_publish).setOnClickListener(this);
        findViewById(R.id.btn_title_back).setOnClickListener(this);
        setTitleHidden();
        initStatusBarVisibility();
    }

    private void initStatusBarVisibility(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusBarFill = findViewById(R.id.top_blank);
            // The spacer's parent must be a LinearLayout for this cast; the height is changed
            // before the first layout pass, so it takes effect when the view is first measured.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarFill.getLayoutParams();
            layoutParams.height = AppUtils.getStatusBarHeight(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Each button opens its screen without closing this one, so back returns here; only the
        // back button finishes it.
        switch (v.getId()){
            case R.id.btn_diy:
                startActivity(new Intent(this,QuanFragmentActivity.class));
                break;
            case R.id.btn_publish:
                startActivity(new Intent(this,UgcCreatePlusActivity.class));
                break;

            case R.id.btn_title_back:
                finish();
                break;
        }
    }
}
