/*
 * Builds the discovery screen as a tabbed pager, with a search page first and then one page for
 * each catalog in the "topCatalogs" network config entry, shown in a ViewPager linked to a tab
 * indicator. initialize() hands the fragment list built in the constructor to the pager adapter.
 * If the notification setting is on, a notice is fetched five seconds after setup and shown in a
 * banner the user can close, and tapping it acts according to the notice type. Each page change
 * records the selected index and sends an analytics event.
 */
package com.fenberen.ishang.discovery;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetTopNotice;
import com.telmerex.net.imusic.element.Catalog;
import com.fenberen.ishang.BaseFragment;
import com.fenberen.ishang.MainActivity;
import com.fenberen.ishang.MainBaseView;
import com.fenberen.ishang.R;
import com.fenberen.ishang.discovery.fragments.DiscoveryFragment;
import com.fenberen.ishang.discovery.fragments.SearchFragment;
import com.fenberen.ishang.more.settings.SettingsManager;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.widget.pagerindicator.TabPageIndicatorLinear;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryMain extends MainBaseView implements ViewPager.OnPageChangeListener {

    /**
     * Starts at 1, so the first catalog page rather than the search page at index 0 is selected
     * when the screen first shows; onPageSelected keeps it updated.
     */
    public int currSelectedPage = 1;

    private List<BaseFragment> fragments;
    private DiscoveryPagerAdapter adapter;
    private ViewPager viewPager;
    private TabPageIndicatorLinear titleIndicator;

    private View notiLay;

    private TextView notiText;

    private ImageView closeBtn;

    public DiscoveryMain(Context context) {
        super(context);
        initFragments();
    }

    private void initFragments() {
        // The search page always sits at index 0, which is why onPageSelected treats position 0 as
        // search.
        fragments = new ArrayList<BaseFragment>();
        fragments.add(new SearchFragment());

        // If the config value is missing, is not a String or is not valid JSON, the exception is
        // caught and the array stays null, so only the search page remains.
        JSONArray jsonTopCatalogs = null;
        try {
            jsonTopCatalogs = new JSONArray(
                    (String) NetConfig.getConfig("topCatalogs"));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (jsonTopCatalogs == null || jsonTopCatalogs.length() <= 0) {
            return;
        }
        // Each entry is parsed separately, so a malformed entry is skipped while later catalogs
        // still get a page, one index earlier.
        for (int i = 0; i < jsonTopCatalogs.length(); i++) {
            try {
                Catalog catalog = new Catalog();
                catalog.fromJSON((JSONObject) jsonTopCatalogs.get(i));

                DiscoveryFragment dFragment = new DiscoveryFragment();
                dFragment.setCatalog(catalog);
                fragments.add(dFragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initialize() {
        setContentView(R.layout.discovery_main);
        // From KitKat on, the status_bar placeholder is given the status bar height so the content
        // below it starts beneath the system bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View top = findViewById(R.id.status_bar);

            ViewGroup.LayoutParams lp = top.getLayoutParams();
            lp.height = AppUtils.getStatusBarHeight(getContext());
            top.setLayoutParams(lp);
        }

        // The hosting context must be a MainActivity, because its support fragment manager drives
        // the adapter; any other context makes this cast throw.
        MainActivity ma = (MainActivity) getContext();
        adapter = new DiscoveryPagerAdapter(ma.getSupportFragmentManager(),
                fragments);
        viewPager = (ViewPager) findViewById(R.id.discovery_viewpager);
        titleIndicator = (TabPageIndicatorLinear) findViewById(R.id.discovery_pagertitle);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        titleIndicator.setViewPager(viewPager);
        titleIndicator.setOnPageChangeListener(this);
        // Posting delays the selection until the pager's message queue runs it, after the adapter
        // and indicator are linked above.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                titleIndicator.setCurrentItem(currSelectedPage);
            }
        });
        initNotice();
    }

    private void initNotice() {
        boolean isNotify = SettingsManager.instance().getBooleanConfig(
                SettingsManager.Settings.notification, false);
        if (!isNotify) {
            return;
        }
        // This Handler uses the looper of the thread that calls initialize(); the banner views are
        // looked up and the notice is requested only after the 5000 ms delay.
        new Handler() {
            public void handleMessage(Message msg) {
                notiLay = findViewById(R.id.found_notify);
                notiText = (TextView) findViewById(R.id.found_notify_text);
                closeBtn = (ImageView) findViewById(R.id.found_notify_close);
                closeBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        notiLay.setVisibility(View.GONE);
                    }
                });
                getNotice();
            }
        }.sendEmptyMessageDelayed(0, 5000);
    }

    /**
     * The banner only becomes visible inside networkEnd, after a response arrives; until then
     * notiText and notiLay stay as the delayed handler left them.
     */
    private void getNotice() {
        NetworkManager.getInstance().connector(context,
                new CmdGetTopNotice(), new QuietHandler(context) {

                    @Override
                    protected void networkEnd(Object cmdObj) {
                        final CmdGetTopNotice cmd = (CmdGetTopNotice) cmdObj;
                        notiText.setText(cmd.response.content);
                        notiText.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Type 1 runs an app action, 2 opens a web page from a JSON param,
                                // and 3 opens a hot-detail page tagged "notice"; any other type
                                // only hides the banner.
                                switch (cmd.response.type) {
                                case 1:
                                    ActivityFuncManager.runtoAction(context,
                                            cmd.response.action);
                                    break;
                                case 2:
                                    runtoWeb(cmd.response.param);
                                    break;
                                case 3:
                                    ActivityFuncManager.runtoHotDetail(context,
                                            cmd.response.param, "notice");
                                    break;
                                default:
                                    break;
                                }
                                // Whatever the type, the banner hides 2500 ms after the tap, so it
                                // is still on screen while the target opens.
                                new Handler() {
                                    public void handleMessage(Message msg) {
                                        notiLay.setVisibility(View.GONE);
                                    }
                                }.sendEmptyMessageDelayed(0, 2500);
                            }

                            /** Opens the web page described by the JSON param. */
                            private void runtoWeb(String param) {
                                try {
                                    // The param must be a JSON object; a missing resName or href
                                    // becomes an empty string through optString, and a parse
                                    // failure is printed and opens nothing.
                                    JSONObject json = new JSONObject(param);
                                    ActivityFuncManager.runtoWebActivty(
                                            context,
                                            json.optString("resName"),
                                            json.optString("href"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        notiLay.setVisibility(View.VISIBLE);
                    }

                });

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // setContentViews runs on every selection, including pages selected again.
        BaseFragment fm = (BaseFragment) adapter.getItem(position);
        fm.setContentViews();
        // For example, selecting position 2 sends "page_tab" with the second catalog's title,
        // while position 0 sends the search event.
        if (position == 0) {
            MobclickAgent.onEvent(getContext(), "activity_search");
        } else {
            AppUtils.onUMengEvent(getContext(), "page_tab", fm.title());
        }
        currSelectedPage = position;

        // Logs each adapter item with its index after every page change.
        for (int i = 0; i < adapter.getCount(); i++) {
            Log.e("", i + "-=-=-=-=-=-遍历：" + adapter.getItem(i));
        }
    }
}
