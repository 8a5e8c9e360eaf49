package com.fenberen.ishang;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;

/** GLES20 on the GPU stand-in (Gpu): a texture given as pixels is the context's picture; its read-back. */
@Implements(GLES20.class)
public class GpuGles20 extends ShadowGLES20 {

    @Implementation
    protected static void glTexImage2D(int target, int level, int internalformat, int width, int height, int border,
            int format, int type, Buffer pixels) {
        Gpu.texture(width, height, pixels);
    }

    @Implementation
    protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        Gpu.read(width, height, pixels);
    }
}
