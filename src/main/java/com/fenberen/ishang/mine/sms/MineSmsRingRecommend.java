/*
 * Recommended page of the message tone screen: the shared recommend fragment, with type()
 * returning the notification tone type.
 */
package com.fenberen.ishang.mine.sms;

import com.fenberen.ishang.mine.MineRingRecommendBaseFragment;
import com.fenberen.ishang.util.RingToneSetManager;

public class MineSmsRingRecommend extends MineRingRecommendBaseFragment{

    @Override
    protected RingToneSetManager.RingToneType type() {
        return RingToneSetManager.RingToneType.notification;
    }
}
