/*
 * Friend cring tab: it reports type 1 to the shared base fragment and handles that base's two row
 * buttons.
 */
package com.fenberen.ishang.mine.friend;

import android.view.View;

import com.fenberen.ishang.R;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.util.ContactUtil.Contactor;

public class MineFriendCringFragment extends MineFriendRingBaseFragment {

    @Override
    public String title() {
        return "朋友彩铃";
    }
    
    @Override
    int type() {
        return 1;
    }
    
    @Override
    public void onClick(View v) {
        // "Set" opens RingChooseForFriendActivity with true for the tapped contact; a starred
        // row's button opens the purchase dialog for that contact's current ring.
        if(v.getId()==R.id.mine_friend_ring_all_item_right_btn ){
            Contactor c = (Contactor) v.getTag();
            RingChooseForFriendActivity.start(getActivity(),true,c);
        }else if(v.getId()==R.id.mine_friend_star_item_right_btn){
            Contactor c = (Contactor) v.getTag();
            LocalDialogManager.cringPurchaseDialog(c.ring, getActivity(), null);
        }
    }
}
