/*
 * Hosts the five bottom tabs as views stacked in one FrameLayout, creates each tab lazily and
 * shows only the selected one. Every switch goes through the RadioGroup: showTab checks the
 * button, and the button's listener calls showTab again to build, refresh and reveal the view.
 * Intents from onCreate and onNewIntent go to doIntent. doIntent can switch tab and turn a page
 * inside it, and it can forward a link whose action query parameter names another screen. The
 * application's isRunning flag is true between onCreate and onDestroy.
 */
package com.fenberen.ishang;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.fenberen.ishang.chat.ChatTab;
import com.fenberen.ishang.discovery.view.DiscoveryMain;
import com.fenberen.ishang.home.HomeMain;
import com.fenberen.ishang.mine.MyTab;
import com.fenberen.ishang.more.MoreTab;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.telmerex.net.NetConfig;

import org.json.JSONArray;

/**
 * 主界面：底部标签切换首页、发现、消息、我的、更多五个 MainBaseView，并处理其他界面发来的跳转。
 */
public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Tab indexes; each is a position in both TAB_IDS and tabs.
	 */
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
	/**
	 * Stays -1 until the first tab is shown; showTab compares against it to skip updateUI when the
	 * current tab is reselected.
	 */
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
		// Stores the new intent so later getIntent calls return it instead of the launch intent.
		setIntent(intent);
		doIntent(intent);
	}

	/** 处理 jump_* 跳转，以及带 action 参数的链接（打开该 action 的界面，链接的参数作为 extras 带上）。 */
	private void doIntent(Intent intent) {
		String action = intent.getAction();
		if ("jump_home".equals(action)) {
			showTab(TAB_HOME);
		} else if ("jump_discovery_find_user".equals(action)) {
			// Checked before showTab, because showTab would create the tab and hide whether it is
			// new.
			boolean existed = tabs[TAB_DISCOVERY] != null;
			showTab(TAB_DISCOVERY);
			final DiscoveryMain discovery = (DiscoveryMain) tabs[TAB_DISCOVERY];
			discovery.currSelectedPage = findUserPage();
			whenBuilt(discovery, existed, new Runnable() {
				@Override
				public void run() {
					discovery.updateUI();
				}
			});
		} else if ("jump_mine_ugc".equals(action) || "jump_mine_exp".equals(action)) {
			boolean existed = tabs[TAB_MINE] != null;
			showTab(TAB_MINE);
			final MyTab mine = (MyTab) tabs[TAB_MINE];
			mine.currentIndex = "jump_mine_ugc".equals(action) ? MyTab.INDEX_UGC : MyTab.INDEX_INFO;
			whenBuilt(mine, existed, new Runnable() {
				@Override
				public void run() {
					mine.updateIndex();
				}
			});
		}
		Uri uri = intent.getData();
		// Example: a link with the query action=A&id=5 starts an Intent with action A in this
		// package, carrying the string extras action=A and id=5.
		if (uri != null && uri.isHierarchical() && uri.getQueryParameter("action") != null) {
			Intent in = new Intent(uri.getQueryParameter("action"));
			in.setPackage(getPackageName());
			for (String key : uri.getQueryParameterNames()) {
				in.putExtra(key, uri.getQueryParameter(key));
			}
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
		// check() fires onCheckedChanged synchronously, which calls showTab again with the button
		// now checked; returning here keeps the work from running twice.
		if (tabGroup.getCheckedRadioButtonId() != TAB_IDS[index]) {
			tabGroup.check(TAB_IDS[index]);
			return;
		}
		if (tabs[index] == null) {
			tabs[index] = createTab(index);
			content.addView(tabs[index], FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		} else if (currentTab != index) {
			tabs[index].updateUI();
		}
		if (index == TAB_CHAT && ((ChatTab) tabs[index]).userHasChanged) {
			((ChatTab) tabs[index]).addConversation();
		}
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] != null) {
				tabs[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
			}
		}
		currentTab = index;
	}

	/** 新建的标签页 50 ms 后才在 initialize() 里建好页面：建好后再翻页；已有的立即翻页。 */
	private static void whenBuilt(View tab, boolean existed, Runnable turn) {
		if (existed) {
			turn.run();
		} else {
			tab.postDelayed(turn, 100);
		}
	}

	private MainBaseView createTab(int index) {
		switch (index) {
			case TAB_HOME:
				return new HomeMain(this);
			case TAB_DISCOVERY:
				return new DiscoveryMain(this);
			case TAB_CHAT:
				return new ChatTab(this);
			case TAB_MINE:
				return new MyTab(this);
			default:
				return new MoreTab(this);
		}
	}

	/** 发现页中“找人”页的位置：与 DiscoveryMain 按 topCatalogs 建页的规则相同。 */
	private int findUserPage() {
		// Any failure, such as a missing or malformed topCatalogs config, falls back to page 0, as
		// does finding no match.
		try {
			JSONArray catalogs = new JSONArray((String) NetConfig.getConfig("topCatalogs"));
			for (int i = 0; i < catalogs.length(); i++) {
				String name = catalogs.getJSONObject(i).optString("resName");
				// The first catalog whose name contains 找人 but not 彩铃 is the one used.
				if (!name.contains("彩铃") && name.contains("找人")) {
					return i;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	protected void onDestroy() {
		if (tabs[TAB_MINE] != null) {
			((MyTab) tabs[TAB_MINE]).onDestroy();
		}
		if (tabs[TAB_MORE] != null) {
			((MoreTab) tabs[TAB_MORE]).onDestory();
		}
		IShangApplication.getInstance().isRunning = false;
		super.onDestroy();
	}
}
