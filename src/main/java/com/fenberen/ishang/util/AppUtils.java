/*
 * Static helpers used across the app: dp conversion, date and phone text, bitmap cropping, storage
 * folders, soft keyboard control, emptiness checks and analytics events. The methods are
 * independent of each other, with a few exceptions. The folder getters go through makeDir, which
 * creates the folder on first use. getUserHeadImage reads the current user from UserInfoManager.
 * The only state held here is one Random, used by getRandomColor.
 */
package com.fenberen.ishang.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenberen.ishang.service.UserInfoManager;
import com.telmerex.net.imusic.element.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 应用常用工具
 */
public class AppUtils {
    private static final Random random = new Random();

    /**
     * dp转px（四舍五入）
     */
    public static int dip2px(float dip) {
        // Reads the density from the system resources, so no Context is needed; the +0.5 rounds a
        // positive result to the nearest pixel, e.g. 25dp at density 1.5 gives 37.5 + 0.5 = 38.
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 解析"yyyy-MM-dd HH:mm:ss"或"yyyy-MM-dd"格式的日期，不能解析时返回null
     */
    public static Date getDateFromStr(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        // The full pattern is tried first because parse(String) only needs a matching prefix, so
        // the date-only pattern would also accept a full timestamp and drop its time. A new
        // formatter on each call means no formatter state is shared between threads.
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.getDefault()).parse(str);
            } catch (Exception e) {
                // 试下一种格式
            }
        }
        return null;
    }

    /**
     * 11位手机号隐去中间四位，如13812345678→138****5678；其他文字原样返回
     */
    public static String getFormatPhone(String phone) {
        // Only exactly eleven digits starting with 1 match; text with spaces, a country prefix or
        // a dash is returned unchanged, and so is null.
        if (phone != null && phone.matches("1\\d{10}")) {
            return phone.substring(0, 3) + "****" + phone.substring(7);
        }
        return phone;
    }

    /**
     * 随机的柔和颜色，用作图片加载前的底色
     */
    public static int getRandomColor() {
        // nextInt(80) gives 0..79, so each channel lies in 150..229; the color is always light and
        // never pure white.
        return Color.rgb(150 + random.nextInt(80), 150 + random.nextInt(80), 150 + random.nextInt(80));
    }

    /**
     * 裁成圆形（以短边为直径，居中）
     */
    public static Bitmap getRoundImg(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The shorter side becomes the diameter, and the translation centers the source under the
        // circle. For a 400×300 bitmap, size is 300 and the shader shifts by (-50, 0), so source
        // columns 50..349 are drawn.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the framework's own dimension by name; when it is not found (id 0), 25dp is
        // used instead.
        return id > 0 ? res.getDimensionPixelSize(id) : dip2px(25);
    }

    /**
     * 当前用户的头像地址，未登录时为null
     */
    public static String getUserHeadImage() {
        UserInfo user = UserInfoManager.getInstance().getUserInfo();
        // Reads the shared user on every call, so the result follows logins and logouts made after
        // earlier calls.
        return user == null ? null : user.headImage;
    }

    /**
     * 合成视频的存放目录（不带末尾的/）
     */
    public static String getVideoComposeFileFolder() {
        // The path is returned whether or not the folder could be created, because makeDir ignores
        // the result of mkdirs.
        return makeDir(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ishang/video/compose");
    }

    /**
     * 录制视频片段的存放目录（不带末尾的/）
     */
    public static String getVideoRecordFileFolder() {
        return makeDir(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ishang/video/record");
    }

    /**
     * 保存到本地相册的目录，带末尾的/
     */
    public static String getVideoSavePath() {
        // The slash is added after makeDir, so the folder is created without it and callers can
        // append a file name directly.
        return makeDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .getAbsolutePath() + "/Camera") + "/";
    }

    private static String makeDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    public static void hideInputKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // When nothing has focus, the decor view still supplies a window token, so the hide
        // request can be sent.
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 为当前获得焦点的输入框弹出键盘
     */
    public static void showInputKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // The toggle runs only when there is no focused view or showSoftInput returns false.
        if (focus == null || !imm.showSoftInput(focus, InputMethodManager.SHOW_FORCED)) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * null、空白和服务器给的"null"都算空
     */
    public static boolean isEmpty(CharSequence text) {
        // Whitespace-only text counts as empty through the trim. The "null" test compares the
        // untrimmed text exactly, so " null " and "NULL" are not treated as empty.
        return text == null || TextUtils.isEmpty(text.toString().trim()) || "null".equals(text.toString());
    }

    /**
     * 没有绑定手机号（第三方登录的用户）
     */
    public static boolean isEmptyMobileNum(String mobile) {
        // Uses the same rules as isEmpty, so a mobile number stored as the text "null" counts as
        // not bound.
        return isEmpty(mobile);
    }

    /**
     * 友盟统计事件，label为事件说明
     */
    public static void onUMengEvent(Context context, String eventId, String label) {
        // Calls with a null context or event id are dropped without notice; a null label is passed
        // through as it is.
        if (context == null || eventId == null) {
            return;
        }
        MobclickAgent.onEvent(context, eventId, label);
    }

    /**
     * 毫秒换成"分:秒"，如 65000→"1:05"
     */
    public static String voiceTimeFormat(int millis) {
        // Negative input counts as zero, and integer division drops the leftover milliseconds,
        // e.g. 65999 → 65 s → "1:05". Minutes are not capped, so 3600000 → "60:00".
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60);
    }
}
