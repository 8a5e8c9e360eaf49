/*
 * Base activity that passes its create, resume, pause, destroy and activity-result callbacks to
 * DroidGapManager after the framework's own handling, so that DroidGap views in its layout follow
 * the activity's lifecycle. Both setContentView overloads end in one place, which scans the view
 * tree and registers the DroidGap views it finds. exitApp stops the app's running services and
 * then ends the process.
 */
package com.telmerex.globalLibrary.framework;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import java.util.List;

public class BaseActivity extends Activity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DroidGapManager.lifeCycle(this, DroidGapManager.ON_ACTIVITY_RESULT, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DroidGapManager.lifeCycle(this, DroidGapManager.ON_CREATE, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DroidGapManager.lifeCycle(this, DroidGapManager.ON_DESTROY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DroidGapManager.lifeCycle(this, DroidGapManager.ON_PAUSE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DroidGapManager.lifeCycle(this, DroidGapManager.ON_RESUME);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated with a null parent and handed to setContentView(View), so both
        // overloads reach the DroidGap scan.
        View v = getLayoutInflater().inflate(layoutResID, null);
        setContentView(v);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);

        // Each call appends without checking for existing entries, so setting the same view twice
        // registers its DroidGap views twice.
        DroidGapManager.cacheAllDroidGap(this, view);
    }

    protected void exitApp() {
        try {
            ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // Build.VERSION.SDK holds the API level as a string. Level 8 and above take the
            // service-stopping path, and older levels fall back to restartPackage.
            if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
                List<RunningServiceInfo> serviceList = mActivityManager.getRunningServices(100);
                for (RunningServiceInfo serviceInfo : serviceList) {
                    // The match is by prefix, so services in any process whose name starts with
                    // the package name, including the app's private ":" processes, are stopped.
                    if (serviceInfo.process.startsWith(getPackageName())) {
                        Intent serviceInt = new Intent();
                        serviceInt.setComponent(serviceInfo.service); // service的全名称
                        stopService(serviceInt);
                    }
                }

                android.os.Process.killProcess(android.os.Process.myPid());// 杀进程

            } else {
                mActivityManager.restartPackage(getPackageName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
