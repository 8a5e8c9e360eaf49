/*
 * Lets the user pick a new profile background with the camera or the gallery, crops it square,
 * blurs it and previews it. On confirm it stores the image locally and also uploads it when a user
 * is logged in. onCreate shows the saved background, then opens the gallery (extra value 2) or the
 * camera. onActivityResult passes each pick to the crop activity, and the crop result goes to
 * showCutResult, which decodes the cropped file into the shared photo field. The ok button hands
 * photo to uploadBackgroundImg, which calls saveBackgroundImageFile in both of its branches. The
 * two temp files carry data between the camera, crop and decode steps.
 */
package com.fenberen.ishang.mine;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdUploadUserImageBackground;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.blurdialog.FastBlurHelper;
import com.fenberen.ishang.blurdialog.LocalDialogManager;
import com.fenberen.ishang.more.settings.SettingsManager;
import com.fenberen.ishang.more.settings.SettingsManager.Settings;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.ToastUtil;
import com.fenberen.ishang.widget.RadiusImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class MineBackgroundChooseActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Intent extra that picks the first picker: value 2 opens the gallery, and any other value,
	 * including an absent extra (read as 0), opens the camera.
	 */
	public final static String EXTRA = "extra_b";
	private SimpleDraweeView image;
	/**
	 * The camera writes its capture here through EXTRA_OUTPUT, and this file is then the crop
	 * input.
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory(),
			"/ishang/ishang_temp_pick.jpg");
	/**
	 * The crop activity writes its square output here, and showCutResult decodes it back.
	 */
	private File tempFileCut = new File(
			Environment.getExternalStorageDirectory(),
			"/ishang/ishang_temp_cut.jpg");
	/**
	 * The cropped and blurred bitmap; it stays null until a crop succeeds, and save() does nothing
	 * while it is null.
	 */
	private Bitmap photo;

	/**
	 * Request codes that route onActivityResult; the crop code only follows one of the other two.
	 */
	private final static int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private final static int PHOTO_REQUEST_GALLERY = 2;// 相册选择
	private final static int PHOTO_REQUEST_CUT = 3;// 结果

	private SettingsManager sm;

	/**
	 * Edge length in pixels of the crop output, converted from 320 dp; startCut uses it for both
	 * width and height.
	 */
	private int size = AppUtils.dip2px(320);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_choose_background);
		setTitle("设置背景");
		setActionVisibility(View.INVISIBLE);
		size = AppUtils.dip2px(320);
		RadiusImage headImage = (RadiusImage) findViewById(R.id.mine_head_image);
		sm = SettingsManager.instance();
		// Falls back to head_09 when no avatar is stored; the stored value is a drawable resource
		// id, as MineHeadImageChooseActivity saves it.
		headImage.setImageResource(sm.getIntConfig(Settings.headImage,
				R.drawable.head_09));
		image = (SimpleDraweeView) findViewById(R.id.image);
		// Shows the saved background before the picker opens, so backing out of the picker still
		// leaves a preview.
		setBackground(sm);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.reselect).setOnClickListener(this);
		if (getIntent().getIntExtra(EXTRA, 0) == 2) {
			selectFromGalley();
		} else {
			pickPhoto();
		}
	}

	/**
	 * Restores the preview from the stored backgroundImage path: a null path shows the bundled
	 * drawable, while a path whose file no longer exists leaves the view unchanged.
	 */
	private void setBackground(SettingsManager sm) {
		String filePath = sm.getStringConfig(Settings.backgroundImage, null);
		if (filePath == null) {
			if (image != null) {
				image.setImageResource(R.drawable.mine_background);
			}
		} else {
			File f = new File(filePath);
			if (f.exists()) {
				Bitmap bm = BitmapFactory.decodeFile(filePath);
				if (image != null) {
					image.setImageBitmap(bm);
				}
			}
		}
	}

	/**
	 * Asks the camera to write into tempFile; the result branch crops tempFile and never reads the
	 * returned intent.
	 */
	private void pickPhoto() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(tempFile));
		startActivityForResult(cameraIntent, PHOTO_REQUEST_TAKEPHOTO);
	}

	/**
	 * Any image type may be picked; the chosen content Uri comes back as the result intent's data.
	 */
	private void selectFromGalley() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			// The capture is cropped only when external storage is mounted and the user confirmed;
			// with no storage the toast shows even if the capture was cancelled.
			if (hasSdcard()) {
				if (resultCode == RESULT_OK) {
					startCut(Uri.fromFile(tempFile));
				}
			} else {
				ToastUtil.showToast("未找到存储卡，无法存储照片！");
			}
			break;
		case PHOTO_REQUEST_GALLERY:

			if (data != null) // 这里data=null的原因是，打开相册后，不选择，直接点返回
				startCut(data.getData());
			break;

		case PHOTO_REQUEST_CUT:
			// 图片解析成Bitmap对象
			if (resultCode == RESULT_CANCELED) {
				Log.v("from==", "back");
			}
			// Only a confirmed crop is decoded; a cancel just logs and leaves photo at its
			// previous value.
			if (resultCode == RESULT_OK) {
				showCutResult(data);
				Log.v("from==", "success and back");
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("InlinedApi")
	private void startCut(Uri uri) {
		// 裁剪
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX",
				size);
		intent.putExtra("outputY",
				size);
		// The output goes to a file, which is why showCutResult reads tempFileCut instead of the
		// intent it receives.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFileCut));
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);

	}

	/**
	 * Decodes tempFileCut and ignores picdata. If decoding throws, photo keeps its earlier value,
	 * a toast shows and the stored background is shown again.
	 */
	private void showCutResult(Intent picdata) {
		try {
			photo = MediaStore.Images.Media.getBitmap(getContentResolver(),
					Uri.fromFile(tempFileCut));
			try {
				// Blur with radius 10; if doBlur throws, photo keeps the unblurred crop and is
				// still shown.
				photo = FastBlurHelper.doBlur(photo, 10, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			image.setImageBitmap(photo);
		} catch (Exception e) {
			ToastUtil.showToast("对不起,没有找到图片数据，请重试.");
			setBackground(sm);
			e.printStackTrace();
		} finally {
			// Both temp files are deleted whether decoding worked or not, so the next pick writes
			// fresh files.
			tempFile.delete();
			tempFileCut.delete();
		}
	}

	/**
	 * True only for MEDIA_MOUNTED, so a read-only mount counts as no storage.
	 */
	private boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel) {
			onBackPressed();
		} else if (v.getId() == R.id.ok) {
			save();
		} else if (v.getId() == R.id.reselect) {
			// The dialog's left button (gallery) and right button (camera) start the same pickers
			// that onCreate uses.
			DialogManager.IClickListener left = new DialogManager.IClickListener() {
				@Override
				public boolean click(Dialog dlg, View view) {
					selectFromGalley();
					return true;
				}
			};
			DialogManager.IClickListener right = new DialogManager.IClickListener() {
				@Override
				public boolean click(Dialog dlg, View view) {
					pickPhoto();
					return true;
				}
			};
			DialogManager.showCommonDialog(MineBackgroundChooseActivity.this,
					getSupportFragmentManager(), "重新选择背景图", "拍照或从手机相册中选择",
					"手机相册", DialogManager.ButtonStyle.Green, left, "拍照",
					DialogManager.ButtonStyle.Default, right);
		}
	}

	/**
	 * Confirm does nothing until a crop has produced photo.
	 */
	private void save() {
		if (photo != null) {
			uploadBackgroundImg(photo);
		}
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG to ishang/background.jpg under external storage,
	 * creating the folder first; a null bitmap is ignored. If the write fails, the stored path is
	 * not updated, so setBackground keeps showing the earlier file.
	 */
	public static void saveBackgroundImageFile(Bitmap photo) {
		if (photo == null) {
			return;
		}

		File backgroundFile = new File(Environment
				.getExternalStorageDirectory().getPath()
				+ "/ishang/background.jpg");

		if (!backgroundFile.getParentFile().exists()) {
			backgroundFile.getParentFile().mkdirs();
		}
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(backgroundFile);
			photo.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The path is recorded only if compressing and writing did not throw above.
		SettingsManager.instance().setConfig(Settings.backgroundImage,
				backgroundFile.getPath());
	}

	/**
	 * Compresses to a quality-100 JPEG, then Base64-encodes it with DEFAULT flags, so the request
	 * carries Base64 text bytes rather than raw JPEG; a null bitmap gives null.
	 */
	private byte[] bitmapToBytes(Bitmap bm) {
		byte[] bytes = null;
		if (bm != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			bytes = baos.toByteArray();
			bytes = Base64.encode(bytes, Base64.DEFAULT);
		}
		return bytes;
	}

	// 始终更新本地背景，只有登录以后设置才能更新服务器背景
	private void uploadBackgroundImg(Bitmap photo) {
		UserInfo info = UserInfoManager.getInstance().getUserInfo();
		// A missing user or a null newMemeberId counts as logged out: the image is saved locally
		// only, then the activity closes.
		if (info == null || info.newMemeberId == null) {
			ToastUtil.showToast("只有登录后设置的背景图才可上传");
			saveBackgroundImageFile(photo);
			finish();
			return;
		}

		byte[] image = bitmapToBytes(photo);

		CmdUploadUserImageBackground cmd = new CmdUploadUserImageBackground();
		cmd.request.loginAccountId = info.loginAccountId;
		cmd.request.image = image;

		// Handle of the progress dialog; both network callbacks close it with this flag before
		// they finish the activity.
		final String flag = LocalDialogManager.showProgressDialog(this,
				"背景图上传中...");
		// On success the server URL is stored under backgroundImageUrl; on success or error the
		// activity finishes.
		NetworkManager.getInstance().connector(this, cmd,
				new QuietHandler(this) {
					@Override
					protected void networkEnd(Object cmdObj) {
						LocalDialogManager.closeDialog(flag);
						CmdUploadUserImageBackground cmd = (CmdUploadUserImageBackground) cmdObj;
						SettingsManager.instance().setConfig(
								Settings.backgroundImageUrl,
								cmd.response.backImgUrl);
						ToastUtil.showToast("背景图上传成功");
						MineBackgroundChooseActivity.this.finish();
					}

					@Override
					protected void networkError(Object cmdObj, String resCode,
							String resInfo) {
						LocalDialogManager.closeDialog(flag);
						ToastUtil.showToast("背景图上传失败，仅限本地使用");
						MineBackgroundChooseActivity.this.finish();
					}
				});
		// Runs right after the request is handed to NetworkManager, so the local file is written
		// whether or not the upload later succeeds.
		saveBackgroundImageFile(photo);
	}
}
