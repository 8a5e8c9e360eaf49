// Stand-in for the Kingsoft short-video SDK (com.ksyun.media), which no registry serves: a colour effect filter, chosen by index. Without the SDK's GL pipeline it is kept but not drawn.
package com.ksyun.media.streamer.filter.imgtex;

import android.content.Context;

import com.ksyun.media.streamer.util.gles.GLRender;

public class ImgBeautySpecialEffectsFilter extends ImgFilterBase {
    private final int effectType;

    public ImgBeautySpecialEffectsFilter(GLRender glRender, Context context, int effectType) {
        this.effectType = effectType;
    }
}
