/*
 * Friend incoming-call tab: it reports type 2 to the shared base fragment and handles that base's
 * two row buttons.
 */
package com.fenberen.ishang.mine.friend;

import android.view.View;

import com.fenberen.ishang.R;
import com.fenberen.ishang.util.ContactUtil.Contactor;
import com.fenberen.ishang.util.RingToneSetManager;

public class MineFriendCallFragment extends MineFriendRingBaseFragment {
    
    @Override
    public String title() {
        return "朋友来电";
    }

    @Override
    int type() {
        return 2;
    }
    
    @Override
    public void onClick(View v) {
        // "Set" opens RingChooseForFriendActivity with false for the tapped contact; "cancel" on a
        // starred row resets that contact's ring.
        if(v.getId()==R.id.mine_friend_ring_all_item_right_btn ){
            Contactor c = (Contactor) v.getTag();
            RingChooseForFriendActivity.start(getActivity(),false,c);
        }else if(v.getId()==R.id.mine_friend_star_item_right_btn){
            Contactor c = (Contactor) v.getTag();
            RingToneSetManager.instance(getActivity()).resetContactorRingTone(c);
        }
    }

}
