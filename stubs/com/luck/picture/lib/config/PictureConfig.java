// Stand-in for PictureSelector (com.luck.picture.lib, the app's fork of the support-library era), not served in this form: request codes.
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int CHOOSE_REQUEST = 188;
}
