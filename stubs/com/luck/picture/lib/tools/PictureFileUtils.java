// Stand-in for PictureSelector (com.luck.picture.lib, the app's fork of the support-library era), not served in this form: file helpers.
package com.luck.picture.lib.tools;

import java.io.File;

public class PictureFileUtils {
    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }
}
