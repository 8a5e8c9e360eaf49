package com.fenberen.ishang;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.fenberen.ishang.util.ActivityFuncManager;

/**
 * 主界面：底部标签切换首页、发现、消息、我的、更多五个 MainBaseView，并处理其他界面发来的跳转。
 */
public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

	public static final int TAB_HOME = 0;
	public static final int TAB_DISCOVERY = 1;
	public static final int TAB_CHAT = 2;
	public static final int TAB_MINE = 3;
	public static final int TAB_MORE = 4;

	private static final int[] TAB_IDS = {R.id.main_tab_home, R.id.main_tab_discovery, R.id.main_tab_chat,
			R.id.main_tab_mine, R.id.main_tab_more};

	private FrameLayout content;
	private RadioGroup tabGroup;
	private MainBaseView[] tabs = new MainBaseView[TAB_IDS.length];
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		IShangApplication.getInstance().isRunning = true;
		content = (FrameLayout) findViewById(R.id.main_content);
		tabGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		tabGroup.setOnCheckedChangeListener(this);
		showTab(TAB_HOME);
		doIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		doIntent(intent);
	}

	/** 处理 jump_* 跳转，以及带 action 参数的链接（打开该 action 的界面并带上链接）。 */
	private void doIntent(Intent intent) {
		String action = intent.getAction();
		if ("jump_home".equals(action)) {
			showTab(TAB_HOME);
		} else if ("jump_discovery_find_user".equals(action)) {
			showTab(TAB_DISCOVERY);
		} else if ("jump_mine_ugc".equals(action) || "jump_mine_exp".equals(action)) {
			showTab(TAB_MINE);
		}
		Uri uri = intent.getData();
		if (uri != null && uri.isHierarchical() && uri.getQueryParameter("action") != null) {
			Intent in = new Intent(uri.getQueryParameter("action"));
			in.setData(uri);
			try {
				startActivity(in);
			} catch (Exception e) {
				ActivityFuncManager.runtoAction(this, uri.getQueryParameter("action"));
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == checkedId) {
				showTab(i);
			}
		}
	}

	public void showTab(int index) {
		if (tabGroup.getCheckedRadioButtonId() != TAB_IDS[index]) {
			tabGroup.check(TAB_IDS[index]);
			return;
		}
		if (tabs[index] == null) {
			tabs[index] = createTab(index);
			if (tabs[index] != null) {
				content.addView(tabs[index], -1, -1);
			}
		} else if (currentTab != index) {
			tabs[index].updateUI();
		}
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] != null) {
				tabs[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
			}
		}
		currentTab = index;
	}

	/** 各标签在其所在部分编入构建时加入这里。 */
	private MainBaseView createTab(int index) {
		switch (index) {
			default:
				return null;
		}
	}

	@Override
	protected void onDestroy() {
		IShangApplication.getInstance().isRunning = false;
		super.onDestroy();
	}
}
