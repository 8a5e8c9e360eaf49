/*
 * Runs the avatar change flow. changeHead shows a choice dialog and then either sets a random
 * built-in drawable and saves its id in settings, starts the camera writing to tempFile, or opens
 * the gallery picker. The page's onActivityResult must pass the picked Uri to startCut, and after
 * the crop returns it must call showCutResult. showCutResult decodes cutFile, shows the image and
 * deletes both temporary files. For a logged-in user it then uploads the image as Base64 and
 * updates the shared user info. Both files have fixed paths on external storage, so only one
 * change can run at a time.
 */
package com.fenberen.ishang.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;

import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.more.settings.SettingsManager;
import com.fenberen.ishang.service.UserInfoManager;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdUploadUserImage;
import com.telmerex.net.imusic.element.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Random;

/**
 * 更换头像：拍照(请求码1)或相册(2)取图，裁剪(3)成正方形后显示并上传；也可随机选一个内置头像。
 * 页面在onActivityResult里按请求码调用startCut/showCutResult。
 */
public class HeadUtil {
    /**
     * The page's onActivityResult must check these same request codes to send each result to the
     * next step.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_CUT = 3;

    /**
     * 内置头像（drawable资源id）
     */
    public static Object[] headImages = {R.drawable.head_01, R.drawable.head_02, R.drawable.head_03,
            R.drawable.head_04, R.drawable.head_05, R.drawable.head_06, R.drawable.head_07, R.drawable.head_08,
            R.drawable.head_09, R.drawable.head_10, R.drawable.head_11, R.drawable.head_12};

    /**
     * 拍照的输出文件
     */
    public static File tempFile = new File(Environment.getExternalStorageDirectory(), "/ishang/ishang_head_pick.jpg");
    private static final File cutFile = new File(Environment.getExternalStorageDirectory(), "/ishang/ishang_head_cut.jpg");
    /**
     * Width and height in pixels of the square that the crop app is asked to output.
     */
    private static final int CUT_SIZE = 300;

    /**
     * 弹出头像选择框：随机内置头像、拍照、相册
     */
    public static void changeHead(final BaseActivity activity, final ImageView head) {
        LocalDialogManager.showHeadImageDialgo(activity, new LocalDialogManager.HeadImageInterface() {
            @Override
            public void onBack(int type) {
                // The dialog's type numbers are not the request codes: type 1 starts the camera,
                // type 2 picks a built-in image, type 3 opens the gallery.
                if (type == 1) {
                    takePhoto(activity);
                } else if (type == 2) {
                    // The array holds boxed Integers, so the entry is cast back to an int resource
                    // id.
                    int resId = (Integer) headImages[new Random().nextInt(headImages.length)];
                    head.setImageResource(resId);
                    // The built-in choice is only stored in local settings; no upload is made for
                    // it.
                    SettingsManager.instance().setConfig(SettingsManager.Settings.headImage, resId);
                } else if (type == 3) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    start(activity, intent, REQUEST_GALLERY);
                }
            }
        });
    }

    private static void takePhoto(BaseActivity activity) {
        if (!hasSdcard()) {
            ToastUtil.showToast("未找到存储卡，无法存储照片！");
            return;
        }
        // The camera app writes to tempFile, so its folder must exist before the intent is sent.
        tempFile.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        start(activity, intent, REQUEST_TAKE_PHOTO);
    }

    /**
     * True only for MEDIA_MOUNTED
     */
    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 裁剪成CUT_SIZE见方，结果写到cutFile
     */
    public static void startCut(BaseActivity activity, Uri uri) {
        cutFile.getParentFile().mkdirs();
        // start catches the exception thrown when no installed app handles this crop action, and
        // shows a toast instead.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CUT_SIZE);
        intent.putExtra("outputY", CUT_SIZE);
        // With return-data false the crop app writes the result to EXTRA_OUTPUT instead of putting
        // a bitmap in the result Intent, which keeps large image data out of the Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cutFile));
        intent.putExtra("noFaceDetection", true);
        start(activity, intent, REQUEST_CUT);
    }

    private static void start(BaseActivity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // 没有可处理的应用，或系统不允许传file://地址
            e.printStackTrace();
            ToastUtil.showToast("无法打开，请重试");
        }
    }

    /**
     * 显示裁剪结果；已登录时上传为用户头像，成功后更新本地用户信息。临时文件随后删除。
     */
    public static void showCutResult(final BaseActivity activity, ImageView head) {
        Bitmap photo = BitmapFactory.decodeFile(cutFile.getPath());
        // The temporary files are deleted right after decoding, whether or not decoding worked, so
        // a retry starts from empty files.
        tempFile.delete();
        cutFile.delete();
        if (photo == null) {
            ToastUtil.showToast("对不起,没有找到图片数据，请重试.");
            return;
        }
        head.setImageBitmap(photo);

        UserInfo info = UserInfoManager.getInstance().getUserInfo();
        // Not logged in: the new avatar is shown locally but not uploaded.
        if (info == null || info.newMemeberId == null) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Full-quality JPEG bytes; Android's Base64.DEFAULT adds line breaks to the encoded text.
        photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        CmdUploadUserImage cmd = new CmdUploadUserImage();
        cmd.request.loginAccountId = info.loginAccountId;
        cmd.request.image = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
        // Each of the two callbacks hides this progress indicator again.
        activity.showProgress("头像上传中...");
        NetworkManager.getInstance().connector(activity, cmd, new QuietHandler(activity) {
            @Override
            protected void networkEnd(Object obj) {
                activity.hiddenProgress();
                CmdUploadUserImage result = (CmdUploadUserImage) obj;
                UserInfo user = UserInfoManager.getInstance().getUserInfo();
                // The head image fields are copied only when the response has user info and a user
                // is still logged in; listeners are then told so other views can refresh.
                if (result.response != null && result.response.userInfo != null && user != null) {
                    user.headImage = result.response.userInfo.headImage;
                    user.bigHeadImage = result.response.userInfo.bigHeadImage;
                    UserInfoManager.getInstance().notifyUserInfoChangeListener();
                }
                ToastUtil.showToast("头像上传成功");
            }

            @Override
            protected void networkError(Object obj, String resCode, String resInfo) {
                activity.hiddenProgress();
                ToastUtil.showToast(resInfo == null ? "头像上传失败，请重试" : resInfo);
            }
        });
    }
}
