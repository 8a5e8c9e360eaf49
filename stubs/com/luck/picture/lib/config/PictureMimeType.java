// Stand-in for PictureSelector (com.luck.picture.lib, the app's fork of the support-library era), not served in this form: which media the gallery offers.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    /** 图片和视频 */
    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }
}
