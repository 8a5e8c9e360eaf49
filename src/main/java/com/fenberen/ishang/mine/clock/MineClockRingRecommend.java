/*
 * Recommended ringtone list for alarms, reusing the shared recommend fragment with the alarm
 * ringtone type selected.
 */
package com.fenberen.ishang.mine.clock;

import com.fenberen.ishang.mine.MineRingRecommendBaseFragment;
import com.fenberen.ishang.util.RingToneSetManager;

/**
 * 闹钟推荐铃声
 */
public class MineClockRingRecommend extends MineRingRecommendBaseFragment {

	@Override
	protected RingToneSetManager.RingToneType type() {
		return RingToneSetManager.RingToneType.alarm;
	}

}
