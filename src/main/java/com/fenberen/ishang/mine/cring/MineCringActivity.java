/*
 * A two-page ring screen: page 0 holds the recommendations and page 1 holds MineCring. The
 * fragments and the adapter are built before super.onCreate and re-pointed at the restored
 * instances after recreation. A "批量" right button shows only on page 1 for users with no user info
 * or mobileSource 0. Tapping it passes MineCring's ring list to the batch chooser, or shows an
 * alert when that list is empty.
 */
package com.fenberen.ishang.mine.cring;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.Button;

import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.ishang.BaseFragmentActivity;
import com.fenberen.ishang.BaseFragmentAdapter;
import com.fenberen.ishang.R;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.service.UserInfoManager;

import java.util.ArrayList;

public class MineCringActivity extends BaseFragmentActivity {



    private MineCring mineCring;
    private MineCringRecommend recommend;
    private RingAdapter adapter;

    private Button btnRight;

    @Override
    protected FragmentPagerAdapter getPagerAdapter() {
        return adapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so that getPagerAdapter returns a non-null adapter even if
        // it is asked for during that call.
        mineCring = new MineCring();
        recommend = new MineCringRecommend();
        adapter = new RingAdapter(getSupportFragmentManager());

        super.onCreate(savedInstanceState);
        // After recreation the pager shows the restored fragments, so point the fields (and so
        // RingAdapter.getItem) at them.
        if (savedInstanceState != null && getSupportFragmentManager().getFragments() != null) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof MineCringRecommend) {
                    recommend = (MineCringRecommend) f;
                } else if (f instanceof MineCring) {
                    mineCring = (MineCring) f;
                }
            }
        }
    }



    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        UserInfo info=UserInfoManager.getInstance().getUserInfo();
        // The button is hidden for any non-zero mobileSource and shown when there is no user info.
        boolean show=true;
        if (info!=null && info.mobileSource!=0)
            show=false;

        if (position ==1&&show) {         //索引 1 是我的彩铃的 fragment

            // The button is fetched and styled once, then reused on later page changes.
            if (btnRight == null) {
                btnRight = getRightButton();
                btnRight.setText("批量");
                btnRight.setTextColor(Color.WHITE);
                btnRight.setBackgroundResource(R.drawable.navi_btn_bg);
            }

            setRightButtonVisible(true);
        } else {
            setRightButtonVisible(false);

        }
    }

    @Override
    protected void buttonRightOnclick() {
        // The list is empty until MineCring's fetch has succeeded.
        ArrayList<ColorRing> datas = mineCring.getListDatas();
        if (datas.size() > 0) {
            MineCringBatchChooseActivity.choose(MineCringActivity.this, datas);
        } else {
            DialogManager.showAlertDialog(MineCringActivity.this, "提示", "抱歉，暂无可操作的彩铃，您可以先去订购彩铃哦！");
        }
    }



    private class RingAdapter extends BaseFragmentAdapter {

        public RingAdapter(FragmentManager fm) {
            super(fm);
            // The order of adding matches getItem: index 0 is the recommendations page and index 1
            // is MineCring.
            addFragment(recommend);
            addFragment(mineCring);
        }

        @Override
        public Fragment getItem(int position) {
            // Reads the fields, so after recreation onPageSelected loads the restored fragments.
            return position == 0 ? recommend : mineCring;
        }
    }
}
