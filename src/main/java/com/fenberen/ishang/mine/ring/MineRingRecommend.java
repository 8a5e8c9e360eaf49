/*
 * Recommended page of the ringtone screen, reusing MineRingRecommendBaseFragment with type() fixed
 * to the phone ringtone.
 */
package com.fenberen.ishang.mine.ring;

import com.fenberen.ishang.mine.MineRingRecommendBaseFragment;
import com.fenberen.ishang.util.RingToneSetManager;

public class MineRingRecommend extends MineRingRecommendBaseFragment {

    @Override
    protected RingToneSetManager.RingToneType type() {
        return RingToneSetManager.RingToneType.ringTone;
    }
}
