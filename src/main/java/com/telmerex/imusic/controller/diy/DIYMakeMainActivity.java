/*
 * Runs the DIY creation screen: a non-swipeable pager of fragments driven by three radio buttons,
 * with a TabHost kept in step as a second record of the chosen tab. onCreate reads the stored user
 * info to decide between calling CrDIYCutManager.DIYUserToOpen and clearing
 * CrDIYCutManager.isDiyUser, builds the pager over the record and write fragments, and opens on
 * page 1. A page selection and a radio check both reset every button through initRadio, then
 * highlight one and let the matching fragment load its data. Closing asks for confirmation when
 * the current page holds a play URL, typed text or a cut file, and leftover files are deleted from
 * the recording directory at start and from the background-music directory at destroy.
 */
package com.telmerex.imusic.controller.diy;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v13.compat.permissons.PermissionUtil;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.Toast;

import com.telmerex.imusic.controller.diy.record.RecordMainActivity;
import com.telmerex.imusic.controller.diy.record.Settings;
import com.telmerex.imusic.controller.diy.record.WriteMainActivity;
import com.telmerex.imusic.controller.diy.tools.CrDIYCutManager;
import com.telmerex.imusic.controller.diy.utils.AppUtils;
import com.telmerex.imusic.controller.diy.utils.DialogManager;
import com.telmerex.imusic.controller.diy.utils.UnScrollViewPager;
import com.telmerex.imusic.controller.diy.utils.UserInfoManager;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.imusicdiy.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DIYMakeMainActivity extends FragmentActivity implements CompoundButton.OnCheckedChangeListener {
	List<View> listViews;
	TabHost tabHost = null;
	private RadioButton radio1;
	private RadioButton radio2;
	private RadioButton radio3;
	ImageView imageview_diy_back;
	private UnScrollViewPager pager;//页卡内容
	private RecordMainActivity recordFragment;
	private RingEditActivity ringEditFragment;
	private WriteMainActivity writeFragemnt;
	List<Fragment> fragments = new ArrayList<Fragment>();
	Context context = null;
	private int resId;
	/**
	 * Static so other classes can read it; -1 when the launching intent has no "theme" extra, and
	 * 3 turns the radio text white below.
	 */
	public static int mTheme = -1;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because the framework rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diy_make_main_activity);
		mTheme = getIntent().getIntExtra("theme",-1);
		System.out.println("~~~~~~~~mTheme~~~"+mTheme);

		UserInfo info =UserInfoManager.getInstance().getUserInfo(this);
		if (info != null){
			long loginAccountId=info.loginAccountId;
			String mobile=info.mobile;
			int source=info.mobileSource;
			// Since && binds tighter than ||, the second branch is (mobile of 11+ characters) or
			// isLogin(); for example accountId 5, source 0 and an 11-digit mobile take the first
			// branch, while a logged-in user with no mobile takes the second, and both call
			// DIYUserToOpen.
			if (loginAccountId > 0 && source==0 && mobile !=null && mobile.length() >= 11){
				CrDIYCutManager.DIYUserToOpen(this,"0",false,false,"",null);
			}else if (mobile != null && mobile.length() >= 11 || UserInfoManager.getInstance().isLogin() ){
				CrDIYCutManager.DIYUserToOpen(this,"0",false,false,"",null);
			}else if (loginAccountId>0 && source!=0){
				CrDIYCutManager.isDiyUser=false;
			}else {
				CrDIYCutManager.isDiyUser=false;
			}
		}else {
			CrDIYCutManager.isDiyUser=false;
		}

		resId = getIntent().getIntExtra("ResId", -1);

		context = this;
		imageview_diy_back = (ImageView) findViewById(R.id.imageview_diy_back);
		pager = (UnScrollViewPager) findViewById(R.id.viewpager);
		pager.setScrollable(false);
		listViews = new ArrayList<View>();
		// The manager must be created and sent dispatchCreate before tabHost.setup, since tabs
		// whose content is an Intent are started through it.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup(manager);
		// Every tab gets this same intent, so the tabs only track which index is current; the
		// visible content comes from the pager.
		Intent intent = new Intent(context,
				EmptyActivity.class);
		radio1 = (RadioButton) findViewById(R.id.radio_button1);
		radio1.setOnCheckedChangeListener(this);
		radio2 = (RadioButton) findViewById(R.id.radio_button2);
		radio2.setOnCheckedChangeListener(this);
		radio3 = (RadioButton) findViewById(R.id.radio_button3);
		radio3.setOnCheckedChangeListener(this);

		if (mTheme == 3) {
			radio1.setTextColor(Color.parseColor("#ffffff"));
			radio2.setTextColor(Color.parseColor("#ffffff"));
			radio3.setTextColor(Color.parseColor("#ffffff"));
		}

		tabHost.addTab(tabHost.newTabSpec("A").setIndicator("A")
				.setContent(intent));
		tabHost.addTab(tabHost.newTabSpec("B").setIndicator("B")
				.setContent(intent));
		tabHost.addTab(tabHost.newTabSpec("C").setIndicator("C")
				.setContent(intent));

		// The adapter pages over this list in insertion order, record fragment first and write
		// fragment second.
		recordFragment = new RecordMainActivity();
		fragments.add(recordFragment);
		writeFragemnt = new WriteMainActivity();
		fragments.add(writeFragemnt);
		pager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager(),
				fragments));
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				try {

					if (position == 0) {
						initRadio();
						recordFragment.pagerSelected = true;
						tabHost.setCurrentTab(0);
						if (DIYMainActivity.mTheme == 0){
							radio1.setBackgroundResource(R.drawable.diy_clip_left_sel_red);
						}
						else {
							radio1.setBackgroundResource(R.drawable.diy_clip_left_sel_green);
						}
						radio1.setChecked(true);
						recordFragment.initData();
					} else if (position == 1) {
						initRadio();
						tabHost.setCurrentTab(1);
						if (DIYMainActivity.mTheme == 0){
							radio2.setBackgroundResource(R.drawable.diy_clip_middle_sel_red);
						}
						else {
							radio2.setBackgroundResource(R.drawable.diy_clip_middle_sel_green);
						}
						radio2.setChecked(true);
					} else {
						initRadio();
						writeFragemnt.pagerSelected = true;
						tabHost.setCurrentTab(2);
						if (DIYMainActivity.mTheme == 0){
							radio3.setBackgroundResource(R.drawable.diy_clip_right_sel_red);
						}else {
							radio3.setBackgroundResource(R.drawable.diy_clip_right_sel_green);
						}
						radio3.setChecked(true);
						writeFragemnt.initData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
		// Starts on page 1 and mirrors that in the TabHost and radio2, so the screen opens on the
		// middle button.
		pager.setCurrentItem(1);
		tabHost.setCurrentTab(1);
		if (DIYMainActivity.mTheme == 0){
			radio2.setBackgroundResource(R.drawable.diy_clip_middle_sel_red);
			imageview_diy_back.setImageResource(R.drawable.diy_make_close_selector_red);
		}
		else {
			radio2.setBackgroundResource(R.drawable.diy_clip_middle_sel_green);
			imageview_diy_back.setImageResource(R.drawable.diy_make_close_selector_green);
		}
		radio2.setChecked(true);
		imageview_diy_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 音频播放页面,点击关闭时询问
				if (radio1.isChecked() && recordFragment.playUrl != null
						&& !recordFragment.playUrl.equals("")) {
					showExitTips();
				} else
					// 编辑页面,点击关闭时询问
					if (radio3.isChecked()
							&& writeFragemnt.edittext_saidDesc != null
							&& !writeFragemnt.edittext_saidDesc.getText().toString().trim().equals("")) {
						showExitTips();

					} else  if (radio2.isChecked() && RingEditActivity.mFile !=null && !RingEditActivity.mFile.equals("")
							&& RingEditActivity.mFile.isFile()){
						showExitTips();
					}
					else {
						finish();
					}
			}
		});
		// Deletes only regular files directly inside the recording directory, so nothing recorded
		// in an earlier session is picked up.
		clearDir();// 启动后删除之前产生的文件

		// Registers this activity with DIYManager.
		DIYManager.getInstance().addActivity(this);
		try {
			// Request code 123 is matched in onRequestPermissionsResult, where a refusal closes
			// the screen; any exception from the check is swallowed.
			if (!PermissionUtil.hasSelfPermission(this, "android.permission.RECORD_AUDIO")){
				ActivityCompat.requestPermissions(DIYMakeMainActivity.this, new String[]{"android.permission.RECORD_AUDIO"},123);
			}
		}catch (Exception e){

		}
	}

	/**
	 * Confirmation dialog: the exit button finishes the activity and the cancel button does
	 * nothing else.
	 */
	private void showExitTips(){
		DialogManager.showAlertDialog(context, "提示",
				"您正在制作DIY作品，确定退出?", "退出", new DialogManager.IClickListener() {
					@Override
					public boolean click(Dialog dlg, View view) {
						finish();
						return true;
					}
				}, "取消", new DialogManager.IClickListener() {
					@Override
					public boolean click(Dialog dlg, View view) {
						return true;
					}
				});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here, so default back handling never runs; unlike the
		// close image, the cut page only needs RingEditActivity.mFile to be non-null, not an
		// existing file.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 音频播放页面,点击关闭时询问
			if (radio1.isChecked() && recordFragment.playUrl != null && !recordFragment.playUrl.equals("")) {
				showExitTips();
			} else
				// 编辑页面弹框
				if (radio3.isChecked() && writeFragemnt.edittext_saidDesc != null && !writeFragemnt.edittext_saidDesc.getText().toString().trim().equals("")) {
					showExitTips();
				}else  if (radio2.isChecked() && RingEditActivity.mFile !=null && !RingEditActivity.mFile.equals("")){
					showExitTips();
				}
					else {
					finish();
				}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	LocalActivityManager manager = null;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		try {
			if (isChecked) {
				int id = buttonView.getId();
				if (id == R.id.radio_button1) {// 录一段
					initRadio();
					recordFragment.pagerSelected = true;
					tabHost.setCurrentTabByTag("tab1");
					if (DIYMainActivity.mTheme == 0){
						radio1.setBackgroundResource(R.drawable.diy_clip_left_sel_red);
					}else {
						radio1.setBackgroundResource(R.drawable.diy_clip_left_sel_green);
					}

					radio1.setChecked(true);
					pager.setCurrentItem(0);
					recordFragment.initData();
					if (writeFragemnt.edittext_saidDesc != null) {
						InputMethodManager imm = (InputMethodManager) writeFragemnt.edittext_saidDesc.getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(writeFragemnt.edittext_saidDesc.getWindowToken(), 0);
					}
					if (ringEditFragment != null) {
						ringEditFragment.handlePause();
					}
					AppUtils.onUMengEvent(context, "page_tab_diy_do", "录一段");
				} else if (id == R.id.radio_button2) {// 小剪刀
					initRadio();
					tabHost.setCurrentTabByTag("tab2");
					if (DIYMainActivity.mTheme == 0){
						radio2.setBackgroundResource(R.drawable.diy_clip_middle_sel_red);
					}else {
						radio2.setBackgroundResource(R.drawable.diy_clip_middle_sel_green);
					}

					radio2.setChecked(true);
					pager.setCurrentItem(1);
					if (writeFragemnt.edittext_saidDesc != null) {
						InputMethodManager imm = (InputMethodManager) writeFragemnt.edittext_saidDesc.getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(writeFragemnt.edittext_saidDesc.getWindowToken(), 0);
					}
					AppUtils.onUMengEvent(context, "page_tab_diy_do", "小剪刀");
				} else if (id == R.id.radio_button3) {// 写一段
					initRadio();
					writeFragemnt.pagerSelected = true;
					tabHost.setCurrentTabByTag("tab3");
					if (DIYMainActivity.mTheme == 0){
						radio3.setBackgroundResource(R.drawable.diy_clip_right_sel_red);
					}else {
						radio3.setBackgroundResource(R.drawable.diy_clip_right_sel_green);
					}

					radio3.setChecked(true);
					pager.setCurrentItem(2);
					writeFragemnt.initData();
					if (ringEditFragment != null) {
						ringEditFragment.handlePause();
					}
					AppUtils.onUMengEvent(context, "page_tab_diy_do", "写一段");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unchecking fires onCheckedChanged with isChecked false, which returns without doing
	 * anything, so callers can safely check a button right after.
	 */
	private void initRadio() {
		radio1.setBackgroundResource(R.drawable.diy_clip_left_nor);
		radio2.setBackgroundResource(R.drawable.diy_clip_middle_nor);
		radio3.setBackgroundResource(R.drawable.diy_clip_right_nor);
		radio1.setChecked(false);
		radio2.setChecked(false);
		radio3.setChecked(false);
	}

	/**
	 * Pager adapter that serves fragments from the list it was given; getCount follows the list
	 * size.
	 */
	class MyFragmentAdapter extends FragmentPagerAdapter {
		List<Fragment> frags;

		public MyFragmentAdapter(FragmentManager fm, List<Fragment> frag) {
			super(fm);
			frags = frag;
		}

		@Override
		public Fragment getItem(int position) {
			return frags.get(position);
		}

		@Override
		public int getCount() {
			return frags.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return fragTitles.get(position);
		}

		/**
		 * Any exception from the base implementation is printed instead of crashing the pager.
		 */
		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			try {
				super.setPrimaryItem(container, position, object);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		List<String> fragTitles;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes only regular files directly inside the background-music directory;
		// subdirectories stay, and a null or empty listing returns early.
		File file = new File(Settings.getBgMusicPath(context));
		if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			if (childFile == null || childFile.length == 0) {
				return;
			}
			for (File f : childFile) {
				if (f.isFile()) {
					f.delete();
				}
			}
		}
	}

	/**
	 * 删除目录下文件
	 */
	private void clearDir() {
		// listFiles returns null when the directory cannot be read, which is handled like an empty
		// directory; subdirectories and their contents are left alone.
		File file = new File(Settings.getRecordingPath(this));
		if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			if (childFile == null || childFile.length == 0) {
				return;
			}
			for (File f : childFile) {
				if (f.isFile()) {
					f.delete();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 设置状态栏透明
	 *
	 * @param on
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Only this one bit is set or cleared, leaving every other window flag as it was.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		try{
			// For code 123 an empty result (the request was interrupted) counts as a refusal: a
			// toast is shown and the activity closes. Other codes go to the base class, and any
			// exception also shows the toast and closes the screen.
			switch (requestCode) {
				case 123:
					if (!(grantResults != null && grantResults.length > 0
							&& grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
						AppUtils.showToast(DIYMakeMainActivity.this, "授权失败", Toast.LENGTH_LONG);
						DIYMakeMainActivity.this.finish();
					}
					break;
				default:
					super.onRequestPermissionsResult(requestCode, permissions,
							grantResults);
			}
		}catch (Exception e){
			AppUtils.showToast(DIYMakeMainActivity.this, "授权失败", Toast.LENGTH_LONG);
			DIYMakeMainActivity.this.finish();
		}

	}
}
