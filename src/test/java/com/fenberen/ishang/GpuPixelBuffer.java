package com.fenberen.ishang;

import android.opengl.GLSurfaceView;

import jp.co.cyberagent.android.gpuimage.PixelBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * GPUImage's offscreen surface on the GPU stand-in (Gpu): made, it is a context current on the making thread, with
 * the stand-in's GL; its renderer, draws and read-back (setRenderer, getBitmap) are GPUImage's own.
 */
@Implements(value = PixelBuffer.class, isInAndroidSdk = false)
public class GpuPixelBuffer {

    @RealObject private PixelBuffer buffer;

    @Implementation
    protected void __constructor__(int width, int height) {
        ReflectionHelpers.setField(buffer, "mWidth", width);
        ReflectionHelpers.setField(buffer, "mHeight", height);
        ReflectionHelpers.setField(buffer, "mGL", Gpu.gl);
        ReflectionHelpers.setField(buffer, "mThreadOwner", Thread.currentThread().getName());
        Gpu.makeCurrent(new Gpu.Context());
    }

    @Implementation
    protected void destroy() {
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(buffer, "mRenderer");
        renderer.onDrawFrame(Gpu.gl);
        renderer.onDrawFrame(Gpu.gl);
        Gpu.makeCurrent(null);
    }
}
