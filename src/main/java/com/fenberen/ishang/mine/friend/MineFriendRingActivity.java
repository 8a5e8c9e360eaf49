/*
 * Pager screen with the friend ring tabs: the call tab is always added, and the cring tab is added
 * only for a logged-in user whose mobile number meets the check below. FrameAdapter builds the tab
 * list once in its constructor, which onCreate calls, and getPagerAdapter returns that adapter.
 */
package com.fenberen.ishang.mine.friend;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;

import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.ishang.BaseFragmentActivity;
import com.fenberen.ishang.BaseFragmentAdapter;
import com.fenberen.ishang.service.UserInfoManager;

public class MineFriendRingActivity extends BaseFragmentActivity {
    
    private FrameAdapter adapter;
    /**
     * Held per activity, so both fragments are created once and added to this activity's
     * adapter.
     */
    private MineFriendCallFragment call;
    private MineFriendCringFragment cring;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate, so getPagerAdapter already has an adapter to return if the
        // base onCreate asks for it.
        adapter = new FrameAdapter(getSupportFragmentManager());
        super.onCreate(savedInstanceState);
    }
    
    
    @Override
    protected FragmentPagerAdapter getPagerAdapter() {
        return adapter;
    }

    private class FrameAdapter extends BaseFragmentAdapter{

        public FrameAdapter(FragmentManager fm) {
            super(fm);
            if(call==null){
                call = new MineFriendCallFragment();
            }
            // The call tab is added before the user check, so it appears for every user, including
            // those with no user info.
            addFragment(call);
            UserInfo info = UserInfoManager.getInstance().getUserInfo();
            
            if(info!=null&&!TextUtils.isEmpty(info.mobile)){
                    // Inside the outer check info is non-null and mobile is non-empty, so of these
                    // three conditions only mobileSource == 0 can decide the result.
                    if(info==null||TextUtils.isEmpty(info.mobile)||info.mobileSource==0){
                        // The friend cring tab is added only when a mobile number is known
                        // and its mobileSource is 0
                        if(cring==null){
                            cring = new MineFriendCringFragment();
                        }
                        
                        addFragment(cring);
                    }
            }
        }
    }
}
