/*
 * Mutable holder for image-crop settings: MIME type, output format, aspect ratio, output size,
 * optional compression limits and the temporary Uri that receives the cropped image. The
 * constructor fills every field with a default: 1:1 aspect, 300x300 output, JPEG, compression off
 * with quality 90 and bounds of 640x854. It then calls refreshUri to obtain a temporary Uri from
 * CropHelper. Callers change the public fields directly after construction.
 */
package com.telmerex.imusic.controller.diy.cropphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Use this class to override global crop parameters
 */
public class CropParams {

    /**
     * The enum constant's toString gives its name, so this holds "JPEG".
     */
    public static final String OUTPUT_FORMAT =
            Bitmap.CompressFormat.JPEG.toString();

    public static final String CROP_TYPE = "image/*";

    /**
     * aspect
     */
    public static final int DEFAULT_ASPECT = 1;

    /**
     * outputX,outputy
     */
    public static final int DEFAULT_OUTPUT = 300;

    /**
     * the temp uri to crop the original photo
     */
    public Uri uri;

    public boolean enable;

    /**
     * construction
     *
     * @param context
     */
    public CropParams(Context context) {
        this.context = context;
        type = CROP_TYPE;
        outputFormat = OUTPUT_FORMAT;
        crop = "true";
        scale = true;
        returnData = false;
        noFaceDetection = true;
        scaleUpIfNeeded = true;
        this.enable = true;
        this.rotateToCorrectDirection = false;
        // The compression quality and size defaults below are stored even though compression
        // starts disabled.
        this.compress = false;
        this.compressQuality = DEFAULT_COMPRESS_QUALITY;
        this.compressWidth = DEFAULT_COMPRESS_WIDTH;
        this.compressHeight = DEFAULT_COMPRESS_HEIGHT;
        this.aspectX = DEFAULT_ASPECT;
        this.aspectY = DEFAULT_ASPECT;
        this.outputX = DEFAULT_OUTPUT;
        this.outputY = DEFAULT_OUTPUT;
        // This runs last, so each new instance starts with its own generated temporary Uri.
        refreshUri();
    }

    /**
     * refresh the temp uri
     */
    public void refreshUri() {
        // Replaces the current Uri with a newly generated one. Any earlier Uri is no longer
        // referenced by this object.
        this.uri = CropHelper.generateUri();
    }

    public Context context;

    /**
     * mime type of the image to crop
     */
    public String type;

    /**
     * Bitmap.CompressFormat.JPEG.toString()
     */
    public String outputFormat;

    /**
     * crop
     */
    public String crop;

    /**
     * scale
     */
    public boolean scale;

    /**
     * returnData
     */
    public boolean returnData;

    /**
     * noFaceDetection
     */
    public boolean noFaceDetection;

    /**
     * scaleUpIfNeeded
     */
    public boolean scaleUpIfNeeded;

    /**
     * rotateToCorrectDirection
     */
    public boolean rotateToCorrectDirection;

    // Compression:

    /**
     * DEFAULT_COMPRESS_QUALITY
     */
    public static final int DEFAULT_COMPRESS_QUALITY = 90;

    /**
     * compress
     */
    public boolean compress;

    /**
     * compressQuality
     */
    public int compressQuality;

    /**
     * DEFAULT_COMPRESS_WIDTH
     */
    public static final int DEFAULT_COMPRESS_WIDTH = 640;

    /**
     * DEFAULT_COMPRESS_HEIGHT
     */
    public static final int DEFAULT_COMPRESS_HEIGHT = 854;

    /**
     * compressWidth
     */
    public int compressWidth;

    /**
     * compressHeight
     */
    public int compressHeight;

    /**
     * aspectX
     */
    public int aspectX;

    /**
     * aspectY
     */
    public int aspectY;

    /**
     * outputX
     */
    public int outputX;

    /**
     * outputY
     */
    public int outputY;
}
