/*
 * Shows a preview of a DIY slideshow card and offers ways to share it. onCreate reads the track
 * URL and the share picture and link from the launching intent. findView configures the WebView.
 * setUpView fills the card_preview.html asset template through Mustache with
 * KKMusicFmApplication.mClipPaths, the track and an effect number, writes the page to app-specific
 * external storage and loads it by file URL. setListener routes the buttons to onClick. Audio
 * focus is requested in onPause and released in onResume or onDestroy, onRestart rebuilds and
 * reloads the preview, and onDestroy detaches and tears down the WebView.
 */
package com.welnodor.activity.cat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.diy.share.QQLogin;
import com.telmerex.imusic.controller.diy.share.ShareDialog;
import com.telmerex.imusic.controller.diy.share.SinaWeiboV2;
import com.telmerex.imusic.controller.diy.share.WXShareUtil;
import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.imusic.controller.diy.utils.EventHelper;
import com.telmerex.imusic.controller.diy.yxapi.YXShareUtil;
import com.telmerex.imusic.utils.CountlyAgent;
import com.fenberen.imusicdiy.R;
import com.fenberen.ishang.util.FileUtils;
import com.welnodor.KKMusicFmApplication;
import com.welnodor.activity.postcard.ScreenUtils;
import com.welnodor.util.AndroidUtils;
import com.welnodor.widget.GradientTextView;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks itself: the back button in the title bar and all seven share views go to onClick,
 * which tells them apart by view id.
 */
@SuppressLint("NewApi") public class MakePostCardPreviewActivity extends Activity implements View.OnClickListener
{

    private GradientTextView main_title_message;
    private ImageButton main_title_user;//标题文本和用户图标
    private TextView post_card_mode_song;//歌曲
    private RelativeLayout mode_webview_rl;
    private WebView mode_webview;

    private View share_qzone;//空间
    private View share_yixin;//易信
    private View share_yixin_friends;//易信朋友圈
    private View weixinView;//微信好友
    private View friendsView;//微信朋友圈
    private View qqView;//QQ
    private View weiboView;//新浪微博
    private List<String> coverImgList = new ArrayList<>();
    private File mCurrentPhotoFile;
    private MakePostCardActivity makePostCardActivity;
    private int isPosition = 0;

    private long playId;
    private String playName;
    private String playUrl;
    private String shareDesc;
    private String sharePic;
    private String shareUrl;
    /**
     * Non-null only between the focus request in onPause and its release in abandonAudioFocus; the
     * listener itself ignores every focus change.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener;

    /**
     * Releases the focus held under the current listener and then drops it, so a second call, such
     * as onDestroy after onResume, does nothing.
     */
    private void abandonAudioFocus()
    {
        if (afChangeListener != null) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(afChangeListener);
            afChangeListener = null;
        }
    }

    private void findView()
    {
        main_title_user = (ImageButton) findViewById(R.id.main_title_user);
        main_title_message = (GradientTextView) findViewById(R.id.main_title_message);
        post_card_mode_song = (TextView) findViewById(R.id.post_card_mode_song);
        mode_webview_rl = (RelativeLayout) findViewById(R.id.mode_webview_rl);
        mode_webview = (WebView) findViewById(R.id.mode_webview);
        WebSettings webSettings = mode_webview.getSettings();
        // Clearing cache and history here means each setup starts without cached resources or a
        // back stack from earlier loads.
        mode_webview.clearCache(true);
        mode_webview.clearHistory();
        mode_webview.setBackgroundColor(Color.TRANSPARENT);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);
        // Built-in zoom controls are switched off only when the API level is exactly 15; every
        // other level gets them.
        if (Build.VERSION.SDK_INT == 15) {
            webSettings.setBuiltInZoomControls(false);
        } else {
            webSettings.setBuiltInZoomControls(true);
        }
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(false);
        //使webview不能硬件加速的正常滑动，不要删除
        mode_webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        weixinView = findViewById(R.id.share_weixin);
        friendsView = findViewById(R.id.share_friends);
        qqView = findViewById(R.id.share_qq);
        weiboView = findViewById(R.id.share_weibo);
        share_qzone = findViewById(R.id.share_qzone);
        share_yixin = findViewById(R.id.share_yixin);
        share_yixin_friends = findViewById(R.id.share_yixin_friends);
    }

    /**
     * Every share view and the title button report to this activity's onClick; onRestart calls
     * this again, which just sets the same listener once more.
     */
    private void setListener()
    {
        main_title_user.setOnClickListener(this);

        weixinView.setOnClickListener(this);
        friendsView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        weiboView.setOnClickListener(this);
        share_qzone.setOnClickListener(this);
        share_yixin.setOnClickListener(this);
        share_yixin_friends.setOnClickListener(this);
    }

    /**
     * Runs from onCreate and again from onRestart, so the preview page is regenerated and reloaded
     * each time the activity comes back to the front.
     */
    private void setUpView()
    {
        main_title_message.setText("预览：" + KKMusicFmApplication.CardName);

        // The WebView is made square with side screen width minus dip2px(30f); with a 1080 px
        // screen and dip2px returning 90, it becomes 990 by 990.
        int width=  AndroidUtils.dip2px(this, 30f);
        int screenWidth = ScreenUtils.getScreenW();
        width = screenWidth - width;
        mode_webview.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
        String templateHtml = getFromAssets("diyjs/card_preview.html");//js模版路径
        System.out.println("===>>MakePostCardPreviewActivity localObject:" + templateHtml);
        // getFromAssets returns null when the asset cannot be read, and then nothing is loaded,
        // though the clients below are still installed.
        if (templateHtml != null) {

            System.out.println("=====playurl="+ playUrl +"====effect=" + KKMusicFmApplication.playType);

            Template template = Mustache.compiler().compile(templateHtml);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("images", KKMusicFmApplication.mClipPaths);
            params.put("track", playUrl);
            // An empty playType gives effect 0 and "3" gives 3; a non-numeric value makes
            // Integer.parseInt throw NumberFormatException out of setUpView.
            params.put("effect", KKMusicFmApplication.playType.equals("") ? 0 : Integer.parseInt(KKMusicFmApplication.playType));
            String result = template.execute(params);
            try
            {
                // Each run overwrites the same card_preview1.html; if writing fails the stack
                // trace is printed and the WebView keeps whatever it showed before.
                String path = writeFile(result, "card_preview1.html");
                System.out.println(path);
                System.out.println(result);
                mode_webview.loadUrl("file://" + path);
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }


        // Returning true from shouldOverrideUrlLoading means link navigations it reports are
        // neither loaded in this WebView nor passed to another app, so the generated page stays
        // shown.
        mode_webview.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
            }
        });
        mode_webview.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);
            }

            // Returning true tells the WebView the page's alert is handled here; the dialog cannot
            // be dismissed by back or outside taps, so the only way out is the button that calls
            // confirm.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
            {
                //自定义的警告框
                AlertDialog.Builder builder = new AlertDialog.Builder(MakePostCardPreviewActivity.this);
                builder.setTitle("提示");
                builder.setMessage(message);
                builder.setPositiveButton("提交", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        result.confirm();
                    }
                });
                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }

            // The 提交 button answers the page's confirm with true through result.confirm and 取消
            // answers false through result.cancel; being non-cancelable, the dialog always
            // resolves the JsResult one way or the other.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(MakePostCardPreviewActivity.this);
                builder.setTitle("提示");
                builder.setMessage(message);
                builder.setPositiveButton("提交", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        result.confirm();
                    }
                });
                builder.setNeutralButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        result.cancel();
                    }
                });
                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }

            // Whatever title the loaded page declares becomes the activity's title.
            @Override
            public void onReceivedTitle(WebView view, String title)
            {
                MakePostCardPreviewActivity.this.setTitle(title);
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onGeolocationPermissionsHidePrompt()
            {
                super.onGeolocationPermissionsHidePrompt();
            }

            // Grants geolocation to whichever origin asks, for this request only, since the retain
            // argument is false.
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
            {
                callback.invoke(origin, true, false);
            }
        });
    }

    /**
     * Reads a text asset line by line and joins the lines with no separator, returning null if
     * opening or reading throws; the reader is closed in every case.
     */
    public String getFromAssets(String fileName)
    {
        BufferedReader reader = null;
        try
        {
            String str = "";
            reader = new BufferedReader(new InputStreamReader(getResources().getAssets().open(fileName)));
            while (true)
            {
                String result = reader.readLine();
                if (result == null)
                    break;
                // Line breaks are dropped, so lines "<div>" and "a</div>" come back as
                // "<div>a</div>".
                str = str + result;
            }
            return str;
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            FileUtils.close(reader);
        }
        return null;
    }

    /**
     * The EventHelper.isRubbish check with key MakePostCardPreviewActivity_share_click and 700L
     * runs before anything else; when it returns true the click is ignored entirely, analytics
     * included.
     */
    @Override
    public void onClick(View v)
    {
        if (EventHelper.isRubbish(this, "MakePostCardPreviewActivity_share_click", 700L)) {
            return;
        }
        // These two events are logged for every click that passes the check, including the back
        // button.
        MobclickAgent.onEvent(this, "activity_chartlet_share3");
        CountlyAgent.onEvent(this, "activity_chartlet_share3");
        if (v.getId() == R.id.main_title_user)
        {
            finish();
        } else if (v.getId() == R.id.share_weixin)//微信好友
        {
            MobclickAgent.onEvent(this, "activity_diy_slide_share", "微信好友");
            CountlyAgent.onEvent(this, "activity_diy_slide_share", "微信好友");
            // Both WeChat branches pass the same title, description, picture and link; the last
            // argument is false here and true in the moments branch.
            WXShareUtil.shareUrl(this, KKMusicFmApplication.CardName, KKMusicFmApplication.CardName, sharePic, shareUrl, false);
        } else if (v.getId() == R.id.share_friends)//微信朋友圈
        {
            MobclickAgent.onEvent(this, "activity_diy_slide_share", "朋友圈");
            CountlyAgent.onEvent(this, "activity_diy_slide_share", "朋友圈");
            WXShareUtil.shareUrl(this, KKMusicFmApplication.CardName, KKMusicFmApplication.CardName, sharePic, shareUrl, true);
        } else if (v.getId() == R.id.share_qq)//QQ
        {
            MobclickAgent.onEvent(this, "activity_diy_slide_share", "QQ");
            CountlyAgent.onEvent(this, "activity_diy_slide_share", "QQ");
            // A fresh QQLogin is built on each click with a null second argument; the QQ zone
            // branch does the same but calls shareMessageToQzone.
            QQLogin qqLogin = new QQLogin(MakePostCardPreviewActivity.this, null);
            qqLogin.shareMessage(MakePostCardPreviewActivity.this, KKMusicFmApplication.CardName, KKMusicFmApplication.CardName, sharePic, shareUrl);
        } else if (v.getId() == R.id.share_qzone)//QQ空间
        {
            MobclickAgent.onEvent(this, "activity_diy_slide_share", "QQ空间");
            CountlyAgent.onEvent(this, "activity_diy_slide_share", "QQ空间");
            QQLogin qqLogin = new QQLogin(MakePostCardPreviewActivity.this, null);
            qqLogin.shareMessageToQzone(MakePostCardPreviewActivity.this, KKMusicFmApplication.CardName, KKMusicFmApplication.CardName, sharePic, shareUrl);
        } else if (v.getId() == R.id.share_weibo)//新浪微博
        {
            MobclickAgent.onEvent(this, "activity_diy_slide_share", "新浪微博");
            CountlyAgent.onEvent(this, "activity_diy_slide_share", "新浪微博");
            // Weibo goes through ShareDialog first; the post is only sent when the dialog's
            // onShare callback fires, and dismissing it does nothing.
            ShareDialog.show(this, KKMusicFmApplication.CardName, KKMusicFmApplication.CardName, sharePic, new ShareDialog.OnShareListener() {
                @Override
                public void onShare(String content) {
                    // Empty or null text falls back to 分享DIY幻灯片, and shareUrl is appended with no
                    // separator, so "hi" and a link give "hi" directly followed by that link.
                    String msg = TextUtils.isEmpty(content) ? "分享DIY幻灯片" : content;
                    SinaWeiboV2.toShare(MakePostCardPreviewActivity.this, msg + shareUrl, sharePic);
                }

                @Override
                public void onDismiss() {
                }
            });
        } else if (v.getId() == R.id.share_yixin)//易信
            {
                MobclickAgent.onEvent(this, "activity_diy_slide_share", "易信好友");
                CountlyAgent.onEvent(this, "activity_diy_slide_share", "易信好友");
                // Same pattern as WeChat: false for a single friend, true in the branch below for
                // the friends circle.
                YXShareUtil.shareUrl(this, KKMusicFmApplication.CardName, KKMusicFmApplication.CardName,
                        sharePic, shareUrl, false);
        } else if (v.getId() == R.id.share_yixin_friends)//易信朋友圈
            {
                MobclickAgent.onEvent(this, "activity_diy_slide_share", "易信朋友圈");
                CountlyAgent.onEvent(this, "activity_diy_slide_share", "易信朋友圈");
                YXShareUtil.shareUrl(this, KKMusicFmApplication.CardName, KKMusicFmApplication.CardName,
                        sharePic, shareUrl, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kkmusic_post_card_preview);
        initStatusbarVisibility();
        // playId is -1 when the intent carries no MSG_ID; playUrl, read next, becomes the
        // template's track value.
        playId = getIntent().getLongExtra("MSG_ID", -1L);
        playName = getIntent().getStringExtra("MSG_NAME");
        playUrl = getIntent().getStringExtra("MSG_URL");
        shareDesc = getIntent().getStringExtra(MakePostCardModeActivity.MSG_MSG);
        sharePic = getIntent().getStringExtra(MakePostCardModeActivity.MSG_PIC);
        shareUrl = getIntent().getStringExtra(MakePostCardModeActivity.MSG_SHARE);
        // Runs before findView so the reflective hook is set while this activity is alive;
        // onDestroy passes null to undo it.
        setConfigCallback((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        findView();
        // findView must come first because setUpView uses mode_webview, main_title_message and
        // their settings.
        setUpView();
        setListener();
        MobclickAgent.onEvent(this, "page_chartlet_3");
        CountlyAgent.onEvent(this, "page_chartlet_3");
    }

    /**
     * Sizes a placeholder view to the status bar height on API 19 and above; on older levels it
     * keeps its layout-defined height.
     */
    private void initStatusbarVisibility() {
        // 透明通知栏（添加一个透明布局）：4.4及以上系统有效
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusbarView = findViewById(R.id.view_statusbar_lay);
            ViewGroup.LayoutParams layoutParams = statusbarView.getLayoutParams();
            // The LayoutParams object is changed in place before the first layout pass, so no
            // setLayoutParams call is made.
            layoutParams.height = AppUtils.getStatusBarHeight(this);
        }
    }

    /**
     * Requests transient music-stream focus while the activity is paused, using a new listener
     * each time and replacing the field.
     */
    @Override protected void onPause() {
        super.onPause();
        afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
            }
        };
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(afChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /**
     * Gives back any focus taken in onPause once the activity is in front again.
     */
    @Override protected void onResume() {
        super.onResume();
        abandonAudioFocus();
    }

    /**
     * Rebuilds the preview after the activity was stopped; findView is not repeated, so the
     * existing views and WebView settings are reused.
     */
    @Override protected void onRestart() {
        super.onRestart();
        setUpView();
        setListener();
    }

    @Override
    protected void onDestroy()
    {
        // Clears the window manager set through setConfigCallback in onCreate before the views are
        // torn down.
        setConfigCallback(null);
        abandonAudioFocus();
        // Removes the WebView from its container before destroying it, so it is detached from the
        // view tree first.
        mode_webview_rl.removeAllViews();
        if (mode_webview != null) {
            // The page is swapped for about:blank before pausing, stopping and destroying the
            // WebView.
            mode_webview.loadUrl("about:blank");
            try
            {
                // Calls WebView.onPause by reflection; if that lookup or call throws, the page is
                // instead replaced with empty HTML data.
                Method onPauseMethod = WebView.class.getMethod("onPause");
                onPauseMethod.invoke(mode_webview);
            }
            catch (Exception e)
            {
                Log.e("TAG", "Didn't work");
                mode_webview.loadData("", "text/html", "utf-8");
            }
            mode_webview.stopLoading();
            mode_webview.destroyDrawingCache();
            mode_webview.destroy();
        }
        // Only asks the runtime to collect garbage; neither call forces a collection.
        System.gc();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    /**
     * Walks private WebView internals by reflection, mWebViewCore to mBrowserFrame to the static
     * sConfigCallback, and sets that object's mWindowManager to the given value. Any missing field
     * or access error is swallowed, so on platforms without these fields the call does nothing.
     */
    public void setConfigCallback(WindowManager windowManager) {
        Field field;
        try {
            field = WebView.class.getDeclaredField("mWebViewCore");
            field = field.getType().getDeclaredField("mBrowserFrame");
            field = field.getType().getDeclaredField("sConfigCallback");
            field.setAccessible(true);
            Object configCallback = field.get(null);
            // The static callback may not exist yet, in which case there is nothing to update.
            if (null == configCallback) {
                return;
            }

            field = field.getType().getDeclaredField("mWindowManager");
            field.setAccessible(true);
            field.set(configCallback, windowManager);
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (SecurityException e) {
        } catch (NoSuchFieldException e) {
        } catch (Exception e) {
        }
    }

    // 写入文件，父目录不存在时先创建
    protected String writeFile(String content,String fileName) throws IOException
    {
        String tool_path = getExternalFilesDir(null) + "/diyjs/"+fileName;
        File destinationFile = new File(tool_path);
        if (!destinationFile.exists())
        {
            // Parent directories are created only when the file is absent; an existing file is
            // simply truncated and rewritten by FileOutputStream.
            destinationFile.getParentFile().mkdirs();
        }
        OutputStream destination = new FileOutputStream(destinationFile);
        // The writer uses the platform default charset, since none is given.
        OutputStreamWriter out = new OutputStreamWriter(destination);
        try
        {
            out.write(content);
            // Closing the writer flushes the content; the finally block still closes the
            // underlying stream if write throws.
            out.close();
        } finally
        {
            destination.close();
        }
        return tool_path;
    }

}
