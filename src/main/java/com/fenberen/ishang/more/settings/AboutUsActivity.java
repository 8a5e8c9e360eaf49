/*
 * Shows the about screen: it fills a text view with "版本号：" plus the installed package's version
 * name and closes when the back view is tapped. On API 19 and later it enlarges the header and
 * moves the back view below the status bar. The activity adds itself to the application's activity
 * list in onCreate, and finish and onDestroy both remove it.
 */
package com.fenberen.ishang.more.settings;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberen.ishang.IShangApplication;
import com.fenberen.ishang.R;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.StatusBarUtil;

/**
 * 关于我们
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.more_settings_aboutus);
        super.onCreate(savedInstanceState);
        StatusBarUtil.StatusBarDarkMode(this);
        IShangApplication.getInstance().addActivity(this);
        // Only from API 19: the header becomes 350dp tall, and the back view gets a top margin
        // equal to the status bar height so it sits below the bar.
        if(Build.VERSION.SDK_INT>=19){
            View top = findViewById(R.id.more_about_top);
            ViewGroup.LayoutParams lp =  top.getLayoutParams();
            lp.height = AppUtils.dip2px(350);
            View aboutTxt = findViewById(R.id.aboutus_back);
            RelativeLayout.LayoutParams abt = (RelativeLayout.LayoutParams) aboutTxt.getLayoutParams();
            abt.topMargin = AppUtils.getStatusBarHeight(this);
            aboutTxt.setLayoutParams(abt);
            // lp is the header's own params object, already changed above; passing it back asks
            // for a new layout with the new height.
            top.setLayoutParams(lp);
        }
        findViewById(R.id.aboutus_back).setOnClickListener(this);
        TextView tv = (TextView)findViewById(R.id.version_code);
        tv.setText(getVersionCode());
    }



    /**
     * Reads versionName, not versionCode. If the package lookup throws, only the prefix "版本号：" is
     * returned.
     */
    private CharSequence getVersionCode() {
        String version = "版本号：";
        try {
            PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version += packInfo.versionName;
        }catch (Exception e){
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.aboutus_back:
                onBackPressed();
                break;
        }
    }

    /**
     * The back view goes through onBackPressed, which ends here, so the activity always leaves the
     * application's activity list before finishing; onDestroy also removes it when it is destroyed
     * without finish().
     */
    @Override
    public void finish() {
        IShangApplication.getInstance().removeActivity(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        IShangApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
