package com.fenberen.ishang;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL;

/**
 * A GL view's EGL (GLSurfaceView's GL thread) on the GPU stand-in (Gpu): its context, current on the GL thread while
 * it has a surface, and the stand-in's GL; a swap shows the context's picture over the view, scaled to it.
 */
@Implements(className = "android.opengl.GLSurfaceView$EglHelper", isInAndroidSdk = false)
public class GpuEglHelper {

    @RealObject private Object helper;
    private final Gpu.Context context = new Gpu.Context();

    @Implementation
    protected void start() {
        // the context is made with the helper
    }

    @Implementation
    protected boolean createSurface() {
        Gpu.makeCurrent(context);
        return true;
    }

    @Implementation
    protected GL createGL() {
        return Gpu.gl;
    }

    @Implementation
    protected int swap() {
        GLSurfaceView view = ReflectionHelpers.<WeakReference<GLSurfaceView>>getField(helper, "mGLSurfaceViewWeakRef")
                .get();
        Bitmap picture = context.picture;
        if (view != null && picture != null) {
            view.post(() -> view.setForeground(new BitmapDrawable(view.getResources(), picture)));
        }
        return EGL10.EGL_SUCCESS;
    }

    @Implementation
    protected void destroySurface() {
        Gpu.makeCurrent(null);
    }

    @Implementation
    protected void finish() {
        // nothing held
    }
}
