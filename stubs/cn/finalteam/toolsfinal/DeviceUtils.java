// Stand-in for ToolsFinal (cn.finalteam.toolsfinal), which no registry serves: device helpers.
package cn.finalteam.toolsfinal;

import android.content.Context;
import android.os.Environment;

public class DeviceUtils {
    public static boolean existSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
