// Stand-in for PictureSelector (com.luck.picture.lib, the app's fork of the support-library era), not served in this form: screen size helpers.
package com.luck.picture.lib.tools;

import android.content.Context;

public class ScreenUtils {
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
