package com.fenberen.ishang;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** GLUtils on the GPU stand-in (Gpu): a bitmap given as a texture is the current context's picture. */
@Implements(GLUtils.class)
public class GpuTextures {

    @Implementation
    protected static int native_texImage2D(int target, int level, int internalformat, Bitmap bitmap, int type,
            int border) {
        Gpu.texture(bitmap);
        return 0;
    }

    @Implementation
    protected static int native_texSubImage2D(int target, int level, int xoffset, int yoffset, Bitmap bitmap,
            int format, int type) {
        Gpu.texture(bitmap);
        return 0;
    }
}
