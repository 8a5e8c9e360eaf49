package com.fenberen.ishang;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.nativecode.Bitmaps;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * Fresco's native library (libimagepipeline), as a phone loads it from the app's native library folder: its bitmap
 * copy, which a postprocessor's bitmap is made with. Bitmaps loads the library when first used and copies the source's
 * pixel rows into the destination (same config and size), stride by stride.
 */
@Implements(value = Bitmaps.class, isInAndroidSdk = false)
public class ImagePipelineLibrary {

    @Implementation
    protected static void __staticInitializer__() {
        // the library is this class
    }

    @Implementation
    protected static void nativeCopyBitmap(Bitmap dest, int destStride, Bitmap src, int srcStride, int rows) {
        ByteBuffer from = ByteBuffer.allocate(srcStride * rows);
        src.copyPixelsToBuffer(from);
        ByteBuffer to = ByteBuffer.allocate(destStride * rows);
        for (int row = 0; row < rows; row++) {
            from.limit(row * srcStride + Math.min(srcStride, destStride)).position(row * srcStride);
            to.position(row * destStride);
            to.put(from);
        }
        to.rewind();
        dest.copyPixelsFromBuffer(to);
    }
}
