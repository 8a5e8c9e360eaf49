package com.fenberen.ishang.web;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.share.ShareManager;
import com.fenberen.ishang.share.ShareModel;

/**
 * 应用内网页，由 ActivityFuncManager.runtoWebActivty 以 action "com.fenberen.ishang.web.WebActivity" 打开。
 * extras：title 标题（调用方没给时为 "TITLE"，此时用网页自己的标题）；url 网页地址；
 * shareType 非0时标题栏显示分享，imgUrl 为分享图片；fromLoading 从启动页广告进入，返回时进入主界面。
 */
public class WebActivity extends BaseActivity {

	/** runtoWebActivty 在调用方没给标题时填入的占位标题 */
	private static final String NO_TITLE = "TITLE";
	/** 网页里调用登录的 js 对象名：window.login.jumpToLogin() */
	public static final String JS_LOGIN = "login";

	private WebView webView;
	private ProgressBar progressBar;
	private String title;
	private String url;
	private int shareType;
	private String imgUrl;
	private boolean fromLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		shareType = intent.getIntExtra("shareType", 0);
		imgUrl = intent.getStringExtra("imgUrl");
		fromLoading = intent.getBooleanExtra("fromLoading", false);

		setTitle(NO_TITLE.equals(title) ? "" : title);
		if (shareType != 0) {
			setActionImage(R.drawable.item_share);
			setActionVisiable(true);
		}

		progressBar = (ProgressBar) findViewById(R.id.web_progress);
		webView = (WebView) findViewById(R.id.web_view);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.addJavascriptInterface(new LoginJsInterface(this), JS_LOGIN);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 网页内的链接仍在本页打开，其他协议（如 ishang://）交给系统
				if (url.startsWith("http:") || url.startsWith("https:")) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				if (NO_TITLE.equals(title) && !TextUtils.isEmpty(pageTitle)) {
					setTitle(pageTitle);
				}
			}
		});
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	/** 标题栏分享：分享当前网页 */
	@Override
	protected void onClickAction() {
		ShareModel model = new ShareModel();
		model.title = NO_TITLE.equals(title) ? webView.getTitle() : title;
		model.summary = model.title == null ? "" : model.title;
		model.targetUrl = url;
		model.webUrl = url;
		model.imageUrls = TextUtils.isEmpty(imgUrl) ? new String[0] : new String[]{imgUrl};
		ShareManager.share(this, null, ShareModel.ShareType.shareWeb, getSupportFragmentManager(), model);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return;
		}
		// 启动页广告进入时启动页已关闭，返回时进入主界面
		if (fromLoading) {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.removeJavascriptInterface(JS_LOGIN);
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
