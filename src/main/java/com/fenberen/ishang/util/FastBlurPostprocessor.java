/*
 * Fresco postprocessor that blurs each decoded bitmap through FastBlurHelper with a fixed radius;
 * a failure is printed and not rethrown.
 */
package com.fenberen.ishang.util;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.request.BasePostprocessor;
import com.fenberen.ishang.blurdialog.FastBlurHelper;

public class FastBlurPostprocessor extends BasePostprocessor {
    private int mRadius;

    public FastBlurPostprocessor(int blurRadius) {
        mRadius = blurRadius;
    }

    @Override
    public void process(Bitmap bitmap) {
        try {
            FastBlurHelper.doBlur(bitmap, mRadius, true);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return "FastBlurPostprocessor";
    }
}
