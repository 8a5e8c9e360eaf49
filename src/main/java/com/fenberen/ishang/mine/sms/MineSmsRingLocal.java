/*
 * Local page of the message tone screen: the shared local fragment, with type() returning the
 * notification tone.
 */
package com.fenberen.ishang.mine.sms;

import com.fenberen.ishang.mine.MineRingLocalBaseFragment;
import com.fenberen.ishang.util.RingToneSetManager;

public class MineSmsRingLocal extends MineRingLocalBaseFragment {
    @Override
    public RingToneSetManager.RingToneType type() {
        return RingToneSetManager.RingToneType.notification;
    }
}
