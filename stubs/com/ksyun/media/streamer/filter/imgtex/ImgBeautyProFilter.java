// Stand-in for the Kingsoft short-video SDK (com.ksyun.media), which no registry serves: the beauty filter's settings. Without the SDK's GL pipeline they are kept but not drawn.
package com.ksyun.media.streamer.filter.imgtex;

import android.content.Context;

import com.ksyun.media.streamer.util.gles.GLRender;

public class ImgBeautyProFilter extends ImgFilterBase {
    /** 磨皮、美白 0~1，红润 -1~1 */
    private float grindRatio = 0.3f;
    private float whitenRatio = 0.3f;
    private float ruddyRatio = 0f;

    public ImgBeautyProFilter(GLRender glRender, Context context) {
    }

    public float getGrindRatio() {
        return grindRatio;
    }

    public void setGrindRatio(float grindRatio) {
        this.grindRatio = grindRatio;
    }

    public float getWhitenRatio() {
        return whitenRatio;
    }

    public void setWhitenRatio(float whitenRatio) {
        this.whitenRatio = whitenRatio;
    }

    public float getRuddyRatio() {
        return ruddyRatio;
    }

    public void setRuddyRatio(float ruddyRatio) {
        this.ruddyRatio = ruddyRatio;
    }

    public boolean isWhitenRatioSupported() {
        return true;
    }
}
