// Stand-in for the PermissionUtil helper in android.support.v13.compat.permissons, which no support library or registry has: runtime permission checks.
package android.support.v13.compat.permissons;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {
    /** Android 6.0 以下安装即授权 */
    public static boolean hasSelfPermission(Context context, String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** 能否修改系统设置（设置铃声需要） */
    public static boolean canWriteSettings(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }
}
