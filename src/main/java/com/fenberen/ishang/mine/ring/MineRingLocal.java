/*
 * Local page of the ringtone screen; it keeps all of MineRingLocalBaseFragment's behaviour and
 * only makes type() report the phone ringtone.
 */
package com.fenberen.ishang.mine.ring;

import android.view.View;

import com.fenberen.ishang.mine.MineRingLocalBaseFragment;
import com.fenberen.ishang.util.RingToneSetManager;

public class MineRingLocal extends MineRingLocalBaseFragment implements View.OnClickListener {

    @Override
    public RingToneSetManager.RingToneType type() {
        return RingToneSetManager.RingToneType.ringTone;
    }
}
