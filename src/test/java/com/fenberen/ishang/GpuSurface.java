package com.fenberen.ishang;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * A GL view's surface, as a phone gives it: once the view with a renderer is laid out it has a surface of its size
 * (surfaceCreated, then surfaceChanged on each new size; detached, it has none), so its GL thread renders on the GPU
 * stand-in (Gpu, GpuEglHelper), whose swap shows the picture over the view.
 */
@Implements(GLSurfaceView.class)
public class GpuSurface extends ShadowGLSurfaceView {

    @RealObject private GLSurfaceView view;
    private boolean created;

    private final View.OnLayoutChangeListener sized = (v, left, top, right, bottom, oldLeft, oldTop, oldRight,
            oldBottom) -> {
        if (right - left <= 0 || bottom - top <= 0) return;
        if (!created) {
            created = true;
            view.surfaceCreated(view.getHolder());
        } else if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) {
            return;
        }
        view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, right - left, bottom - top);
    };

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        Shadow.directlyOn(view, GLSurfaceView.class, "setRenderer",
                ReflectionHelpers.ClassParameter.from(GLSurfaceView.Renderer.class, renderer));
        view.addOnLayoutChangeListener(sized);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                created = false;
            }
        });
    }

    @Resetter
    public static void reset() {
        ShadowGLSurfaceView.reset();
    }
}
