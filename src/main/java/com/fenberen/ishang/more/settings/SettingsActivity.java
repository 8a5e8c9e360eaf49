/*
 * Runs the settings screen. init fills the cache size, binds two switches to SettingsManager, and
 * shows or hides the update dot and the partner row from NetConfig values. onClick routes each row
 * to its action. The share and user-info listeners registered in onCreate are removed in
 * onDestroy. A user-info change updates the login/logout label and closes the page once the user
 * is logged in.
 */
package com.fenberen.ishang.more.settings;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telmerex.net.NetConfig;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.cache.CacheManager;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.IShangApplication;
import com.fenberen.ishang.R;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.login.LoginActivity;
import com.fenberen.ishang.more.MoreCommendAppFragment;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.share.ShareManager;
import com.fenberen.ishang.share.ShareModel;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUpgrade;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.DownloadFileUtil;
import com.fenberen.ishang.widget.SwitchOnOff;

/**
 * 设置
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener,
		ShareManager.OnShareCompleteListener, UserInfoManager.OnUserInfoChangeListener {
	
	/**
	 * Holds the text from CacheManager.fileCacheSize(). It is reset to "0KB" after clearing rather
	 * than measured again.
	 */
	private TextView cacheSize;
	private TextView logout;
	/**
	 * Visible only while the "newerApp" config holds a non-empty string.
	 */
	private View updatePoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_settings);
		
		cacheSize = (TextView) findViewById(R.id.more_settings_cache_size);
		logout = (TextView) findViewById(R.id.exit_app);
		
		ShareManager.addOnShareCompleteListener(this);
		UserInfoManager.getInstance().setOnUserInfoChangeListener(this);
		setTitle("设置");
		setActionVisibility(View.INVISIBLE);
		
		// init writes to cacheSize, so it must run after cacheSize is assigned above.
		init();	
		setClick(R.id.more_settings_about);
		setClick(R.id.more_settings_share);
		setClick(R.id.more_settings_check_update);
		setClick(R.id.more_settings_clear_cache);
		setClick(R.id.exit_app);
		setClick(R.id.more_settings_partner);
		
		updateLogout();
	}

	private void init() {
		cacheSize.setText(CacheManager.fileCacheSize());
		SwitchOnOff continuePlay = (SwitchOnOff) findViewById(R.id.more_settings_continue_play_switch);
		final SettingsManager sm = SettingsManager.instance();
		// continuePlay uses the enum default (true). The notification switch below passes true
		// explicitly because that constant has no default and would otherwise read as false.
		continuePlay.setIsOn(sm.getBooleanConfig(SettingsManager.Settings.continuePlay));
		continuePlay.setOnSwitchChangedListener(new SwitchOnOff.OnSwitchChangedListener() {
			@Override
			public void switchChanged(boolean on, SwitchOnOff switchOnOff) {
				// setConfig both saves the value and notifies any SettingsManager listeners for
				// that setting.
				sm.setConfig(SettingsManager.Settings.continuePlay, on);
			}
		});
		
		SwitchOnOff notification = (SwitchOnOff) findViewById(R.id.more_settings_notification_switch);
		notification.setIsOn(sm.getBooleanConfig(SettingsManager.Settings.notification, true));
		notification.setOnSwitchChangedListener(new SwitchOnOff.OnSwitchChangedListener() {
			@Override
			public void switchChanged(boolean on, SwitchOnOff switchOnOff) {
				sm.setConfig(SettingsManager.Settings.notification, on);
			}
		});
		
		updatePoint = findViewById(R.id.update_point);
		String newerApp = NetConfig.getStringConfig("newerApp", null);
		// TextUtils.isEmpty treats null and "" the same, so any non-empty value shows the dot.
		if (!TextUtils.isEmpty(newerApp)) {
			updatePoint.setVisibility(View.VISIBLE);
		} else {
			updatePoint.setVisibility(View.GONE);
		}
		// The row and its divider are hidden when the URL is absent or is the literal string
		// "null".
		if(NetConfig.getStringConfig("partner_url", null) == null || "null".equals(NetConfig.getStringConfig("partner_url", null))){
			findViewById(R.id.more_settings_partner).setVisibility(View.GONE);
			findViewById(R.id.more_settings_partner_divider).setVisibility(View.GONE);
		}
	}
	private void setClick(int id) {
		findViewById(id).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.more_settings_clear_cache:
				clearCache();
				break;
			case R.id.more_settings_check_update:
				AppUpgrade.upgrade(this);
				break;
			case R.id.more_settings_about:
				Intent about = new Intent(this, AboutUsActivity.class);
				startActivity(about);
				break;
			case R.id.more_settings_share:
				ShareManager.shareApp(this, getSupportFragmentManager());
				break;
			case R.id.more_settings_partner:
				// The second argument of getStringConfig is the value used when the key is
				// missing.
				ActivityFuncManager.runtoWebActivty(this,"合作伙伴",NetConfig.getStringConfig("partner_url", "http://www.partner-site.example"));
				break;
			case R.id.exit_app:
				// The same view acts as logout when logged in and as login otherwise; updateLogout
				// keeps its label matching this state.
				if(UserInfoManager.getInstance().isLogin()) {
					UserInfoManager.getInstance().logout();
					CountlyHelper.recordEvent(this,"activity_settings_page_logout","点击注销登录");
					ActivityFuncManager.runToLoginDialog(this);
				} else {
					Intent login = new Intent(this, LoginActivity.class);
					startActivity(login);
					CountlyHelper.recordEvent(this,"activity_settings_page_login","点击手机登录");
				}
				break;
		}
	}
	
	/**
	 * Both branches check logout for null, so this is harmless if the view is missing from the
	 * layout.
	 */
	private void updateLogout(){
		if(UserInfoManager.getInstance().isLogin()){
			if (logout != null) {
				logout.setText("退出当前账号");
			}
		} else {
			if (logout != null) {
				logout.setText("手机快速登录");
			}
		}
	}

	private void downloadCheck(){
		if (DownloadFileUtil.hasDownloading()){
			DialogManager.showCommonDialog(this, getSupportFragmentManager(), "退出快玩", "还有应用下载任务正在执行，退出后会终止下载，确定退出快玩吗？", "等待下载完成", DialogManager.ButtonStyle.White, null, "退出快玩", DialogManager.ButtonStyle.Default, new DialogManager.IClickListener() {
		
				@Override
				public boolean click(Dialog dlg, View view) {
					NotificationManager m = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					for (Integer id:MoreCommendAppFragment.notificationIds){
						m.cancel(id);
					}
					DownloadFileUtil.delTasks();
					exit();
					return true;
				}
				
			});
		}else{
			exit();
		}
	}
	
	private void exit() {
		IShangApplication.getInstance().removeActivity(this);
		finish();
		IShangApplication.getInstance().AppExit();
	}
	/** 清除缓存 */
	private void clearCache() {
		// The right button clears the file cache and shows "0KB" directly instead of asking
		// CacheManager for a new size.
		DialogManager.IClickListener right = new DialogManager.IClickListener() {
			@Override
			public boolean click(Dialog dlg, View view) {
				CacheManager.clearFileCache();
				cacheSize.setText("0KB");
				return true;
			}
		};
		// The cancel button has no listener, so it only closes the dialog.
		DialogManager.showCommonDialog(this, getSupportFragmentManager(), "清空缓存", "您将清空快玩铃声使用过程中的所有缓存，是否清空？", "取消", DialogManager.ButtonStyle.White, null, "是的", DialogManager.ButtonStyle.Default, right);
	}

	

	@Override
	public boolean onShareComplete(ShareModel.ShareTo to, ShareModel.ShareType type) {
		return false;
	}

	@Override
	public void onShareError(ShareModel.ShareTo to, ShareModel.ShareType type, String msg) {
		// The failure message from the share layer is shown as-is in an alert.
		DialogManager.showAlertDialog(this, "分享失败", msg);
	}
	
	@Override
	protected void onDestroy() {
		// Undoes the two registrations made in onCreate, so neither manager calls back into a
		// destroyed activity.
		ShareManager.removeOnShareCompleteListener(this);
		UserInfoManager.getInstance().removeUserInfoChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void change(UserInfo userInfo) {
		// The label is refreshed first so it is correct if the page stays open after a logout.
		updateLogout();
		// 登录后直接关闭这页面
		if(UserInfoManager.getInstance().isLogin()) {
			finish();
		}
	}

}
