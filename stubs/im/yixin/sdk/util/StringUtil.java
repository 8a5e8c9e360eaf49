// Stand-in for the Yixin share SDK (im.yixin.sdk), which no registry serves; Yixin is not available here: string helper.
package im.yixin.sdk.util;

public final class StringUtil {
    /** null、空串和只有空白都算空 */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }
}
