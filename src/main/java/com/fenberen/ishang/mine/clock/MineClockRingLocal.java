/*
 * Local ringtone list for alarms: reuses the shared local fragment and only selects the alarm
 * ringtone type.
 */
package com.fenberen.ishang.mine.clock;

import com.fenberen.ishang.mine.MineRingLocalBaseFragment;
import com.fenberen.ishang.util.RingToneSetManager;

/**
 * 闹钟本地铃声
 */
public class MineClockRingLocal extends MineRingLocalBaseFragment {

	@Override
	public RingToneSetManager.RingToneType type() {
		return RingToneSetManager.RingToneType.alarm;
	}
	
}
