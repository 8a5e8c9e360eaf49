// Stand-in for PictureSelector (com.luck.picture.lib, the app's fork of the support-library era), not served in this form: the gallery request being built.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelectionModel {
    private final Activity activity;
    private final int mimeType;
    final Context context;
    int maxSelectNum = 9;
    int imageSpanCount = 4;
    boolean gif;
    boolean onlyGif;
    final List<LocalMedia> selected = new ArrayList<LocalMedia>();

    PictureSelectionModel(Activity activity, int mimeType) {
        this.activity = activity;
        this.mimeType = mimeType;
        this.context = activity.getApplicationContext();
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    /** 每行显示几张；系统相册自行排版 */
    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        this.imageSpanCount = imageSpanCount;
        return this;
    }

    /** 是否可选 GIF */
    public PictureSelectionModel isGif(boolean gif) {
        this.gif = gif;
        return this;
    }

    /** 只显示 GIF */
    public PictureSelectionModel isOnlyGif(boolean onlyGif) {
        this.onlyGif = onlyGif;
        return this;
    }

    /** 已选中的文件，结果里保留它们 */
    public PictureSelectionModel selectionMedia(List<LocalMedia> selection) {
        selected.clear();
        if (selection != null) {
            selected.addAll(selection);
        }
        return this;
    }

    /** 打开系统相册；结果在 onActivityResult(requestCode) 里由 PictureSelector.obtainMultipleResult 取得 */
    public void forResult(int requestCode) {
        // PictureSelector opens its own gallery screen, which lays out imageSpanCount columns.
        // This stub hands the request to the system picker instead, so imageSpanCount is stored
        // but never read.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (onlyGif) {
            gif = true;
            intent.setType("image/gif");
        } else if (mimeType == PictureMimeType.ofImage()) {
            intent.setType("image/*");
        } else {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectNum - selected.size() > 1);
        PictureSelector.lastRequest = this;
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可用的相册", Toast.LENGTH_SHORT).show();
        }
    }
}
