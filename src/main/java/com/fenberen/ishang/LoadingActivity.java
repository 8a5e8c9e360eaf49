/*
 * Acts as the launch splash. If the application is already marked running, it forwards a deep link
 * with an "action" query parameter to MainActivity, or otherwise just finishes. Otherwise it shows
 * the splash layout and an optional cached promotional image, then starts user authorization. Both
 * the success and the error of authorization lead to runtoMain, which holds the splash for at
 * least one second from startTime, opens MainActivity, and finishes 1500 ms later. The isBack flag
 * stops that hand-off once the user has tapped the promo image, which opens a web page instead, or
 * has pressed back.
 */
package com.fenberen.ishang;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdUserAuthorize;
import com.fenberen.ishang.log.I;
import com.fenberen.ishang.service.UserAuthorizeService;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.SPUtil;
import com.fenberen.ishang.util.ToastUtil;
import com.fenberen.ishang.view.CustomVideoView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class LoadingActivity extends Activity {

    private View welcomeLay;
    private CustomVideoView videoView;
    private View skipBtn;
    private ImageView loadingBg;
    private boolean videoShowing = false;

    /**
     * Opens the career choice screen and closes the splash.
     */
    private Runnable gotoCareerChoiceRunnable = new Runnable() {

        @Override
        public void run() {
            startActivity(new Intent(LoadingActivity.this, CareerChoiceActivity.class));
            finish();
        }
    };
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideStatusBar();
        // Skips the splash entirely when the application instance reports it is already running.
        if (IShangApplication.getInstance().isRunning) {
            if (!doIntent()) {
                Log.i("iShang", "app is running,goto the last activity");
                finish();
            }
        } else {
            setContentView(R.layout.loading_lay);
            findViews();
            initBg();
            doUserAuthorize();
            startTime = System.currentTimeMillis();
        }
    }

    private void hideStatusBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    private void findViews() {
        skipBtn = findViewById(R.id.skip_btn);
        videoView = (CustomVideoView) findViewById(R.id.welcome_video_view);
        // Removes any click listener and makes the video view non-clickable.
        videoView.setOnClickListener(null);
        videoView.setClickable(false);
        welcomeLay = findViewById(R.id.welcome_lay);
    }

    private boolean doIntent() {
        Intent intent = getIntent();
        if (intent.getData() != null) {
            Uri localUri = intent.getData();
            // Only a URI carrying an "action" query parameter is forwarded. Anything else returns
            // false, so onCreate finishes without opening a screen.
            if (localUri.getQueryParameter("action") != null) {
                Intent in = new Intent(this, MainActivity.class);
                in.setData(localUri);
                startActivity(in);
                finish();
                return true;
            }
        }
        return false;
    }

    /**
     * Set when the user leaves through the promo link or back key; runtoMain and its delayed
     * handler both check it before opening MainActivity.
     */
    boolean isBack = false;

    private void initBg() {
        loadingBg = (ImageView) findViewById(R.id.loading_img);
        String loadingImgUrl = SPUtil.getStringConfig("loadingPath", null);
        I.log("-=-=-=-=loadingImgUrl:::" + loadingImgUrl);
        // A missing path, or one of 10 characters or fewer, counts as no custom image and records
        // the default start event. A long path whose file is missing records no event.
        if (loadingImgUrl != null && loadingImgUrl.length() > 10) {

            File file = new File(loadingImgUrl);
            if (file.exists()) {
                loadingBg.setImageURI(Uri.parse(loadingImgUrl));
                loadingBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        runtoWeb();
                    }
                });

                final String loadingContent = SPUtil.getStringConfig("loadingContent", null);
                if (!TextUtils.isEmpty(loadingContent)) {
                    CountlyHelper.recordEvent(this, "page_start", loadingContent);
                }
            }
        } else {
            CountlyHelper.recordEvent(this, "page_start", "默认");
        }
    }

    protected void doUserAuthorize() {
        final UserAuthorizeService userAuthorizeService = new UserAuthorizeService();
        CmdUserAuthorize cmdUserAuthorize = userAuthorizeService.getCmdUserAuthorise(this);
        NetworkManager.getInstance().connector(this, cmdUserAuthorize, new QuietHandler(this) {
            @Override
            protected void networkEnd(Object cmdObj) {
                // Marks authorization as succeeded in NetConfig before the response is parsed.
                NetConfig.setConfig("isAuthenticated", true, true);

                CmdUserAuthorize cmdUserAuthorize = (CmdUserAuthorize) cmdObj;
                // context here comes from the QuietHandler built with this activity.
                userAuthorizeService.parserCmdUserAuthorize(context, cmdUserAuthorize);

                runtoMain();
            }

            @Override
            public void networkError(Object cmdObj, String resCode, String resInfo) {
                NetConfig.setConfig("isAuthenticated", false, false);
                ToastUtil.showToast(resInfo);
                runtoMain();
            }

        });
    }

    private void runtoWeb() {
        final String title = SPUtil.getStringConfig("loadingContent", null);
        final String url = SPUtil.getStringConfig("loadingPicHref", null);
        Log.e("", "-=-=-=-=loadingPicHref-" + url);
        // The literal string "null" is treated the same as no link.
        if (url != null && !"null".equals(url)) {
            // Set before the web page opens, so a later runtoMain or its pending message will not
            // also start MainActivity.
            isBack = true;
            ActivityFuncManager.runtoWebActivty(this, title, url, true);
            // Waits 1500 ms after opening the web page, then records the event and closes the
            // splash.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    CountlyHelper.recordEvent(LoadingActivity.this, "activity_start", title + "_" + url);
                    finish();
                }
            }.sendEmptyMessageDelayed(0, 1500);
        }
    }

    private void runtoMain() {
        if (!isBack) {
            long delay = 0;
            long currT = System.currentTimeMillis();
            // Keeps the splash up for at least 1000 ms. Authorization done 300 ms after startTime
            // gives a 700 ms delay.
            if (currT - startTime < 1000) {
                delay = 1000 - (currT - startTime);
            }

            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Message 0 opens MainActivity and schedules message 1, which finishes the
                    // splash 1500 ms later. isBack is checked again because back or the promo tap
                    // may have happened during the delay.
                    if (msg.what == 0) {
                        if (!isBack) {
                            startActivity(getMainIntent());
                            sendEmptyMessageDelayed(1, 1500);
                        }
                    } else {
                        finish();
                    }
                }

                private Intent getMainIntent() {
                    Intent mainIntent = new Intent(LoadingActivity.this, MainActivity.class);
                    // Passes on the launch URI so MainActivity can act on a deep link.
                    mainIntent.setData(getIntent().getData());
                    return mainIntent;
                }

                private Intent getSplashLoginIntent() {
                    Intent loginIntent = new Intent(LoadingActivity.this, SplashLoginActivity.class);
                    loginIntent.setData(getIntent().getData());
                    return loginIntent;
                }
            }.sendEmptyMessageDelayed(0, delay);
        }
    }

    private void showWelcomeAnim() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes and pauses the analytics session together with the activity lifecycle.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // Setting isBack stops any pending message 0 from opening MainActivity before the process
        // is ended.
        isBack = true;
        finish();
        System.exit(0);
    }
}
