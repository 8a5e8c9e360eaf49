package com.fenberen.ishang;

import android.graphics.Bitmap;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * The phone's GPU, a plain stand-in (no shader runs), behind the shadows that reach it: GpuPixelBuffer (GPUImage's
 * offscreen surface), GpuEglHelper (a GL view's surface), GpuTextures and GpuGles20 (textures, read-back). Each surface
 * has a context, current on the thread that draws on it. A picture handed to GL as a texture is the current context's
 * picture: a read-back (glReadPixels) gives it scaled to the size read, a GL view shows it scaled to the view. Pictures
 * are unfiltered: a filter's look is shader work. (Robolectric loads the javax EGL classes outside its sandbox, where
 * an EGLContext's GL can't be had, so the surfaces stand in for the EGL calls.)
 */
public final class Gpu {

    /** A context: the picture last handed to it as a texture. */
    static class Context {
        volatile Bitmap picture;
    }

    private static final ThreadLocal<Context> current = new ThreadLocal<>();

    /**
     * The GL10 of a context (and a GL, Robolectric's sandbox having its own GL, which a GL view's helper returns): calls
     * succeed, glReadPixels reads back.
     */
    static final GL10 gl = (GL10) Proxy.newProxyInstance(Gpu.class.getClassLoader(),
            new Class<?>[] {GL.class, GL10.class}, (proxy, method, args) -> {
                if (method.getName().equals("glReadPixels")) read((int) args[2], (int) args[3], (Buffer) args[6]);
                Class<?> type = method.getReturnType();
                return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
            });

    private Gpu() {
    }

    static void makeCurrent(Context context) {
        current.set(context);
    }

    /** The current context's picture becomes a copy of this one. */
    static void texture(Bitmap picture) {
        if (current.get() != null) current.get().picture = picture.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** A texture given as pixels (a null one is only room to draw in), laid out as the phone's bitmaps are. */
    static void texture(int width, int height, Buffer pixels) {
        if (pixels == null) return;
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.copyPixelsFromBuffer(pixels.duplicate());
        texture(picture);
    }

    /**
     * glReadPixels: the current context's picture scaled to width × height, bottom row first, its pixels laid out as
     * the phone's bitmaps are (so a bitmap they are copied into shows the picture).
     */
    static void read(int width, int height, Buffer pixels) {
        Bitmap picture = current.get() == null ? null : current.get().picture;
        if (picture == null) return;
        ByteBuffer rows = ByteBuffer.allocate(width * height * 4);
        Bitmap.createScaledBitmap(picture, width, height, true).copyPixelsToBuffer(rows);
        ByteBuffer flipped = ByteBuffer.allocate(rows.capacity()).order(ByteOrder.nativeOrder());
        for (int row = height - 1; row >= 0; row--) flipped.put(rows.array(), row * width * 4, width * 4);
        flipped.rewind();
        if (pixels instanceof IntBuffer) ((IntBuffer) pixels).duplicate().put(flipped.asIntBuffer());
        else ((ByteBuffer) pixels).duplicate().put(flipped);
    }
}
