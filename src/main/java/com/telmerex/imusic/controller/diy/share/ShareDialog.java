/*
 * Shows a title-less dialog with a work's name, description and picture above a text box. Since
 * the constructor is private, the static show both builds and displays it. OK dismisses the dialog
 * and hands the trimmed text to onShare, while cancel only dismisses. Every dismissal, OK
 * included, also reaches onDismiss, and a null listener is allowed.
 */
package com.telmerex.imusic.controller.diy.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenberen.imusicdiy.R;
import com.telmerex.imusic.controller.diy.utils.QLAsyncImage;

/**
 * 分享到微博前编辑分享语：显示作品图片、名称和说明，确定后把输入的文字交给 onShare
 */
public class ShareDialog extends Dialog {

    public interface OnShareListener {
        /**
         * @param text 输入的分享语（可能为空）
         */
        void onShare(String text);

        void onDismiss();
    }

    public static void show(Context context, String title, String desc, String picUrl, OnShareListener listener) {
        new ShareDialog(context, title, desc, picUrl, listener).show();
    }

    private ShareDialog(Context context, String title, String desc, String picUrl, final OnShareListener listener) {
        super(context, R.style.diyDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_dialog);
        ((TextView) findViewById(R.id.txtMusicName)).setText(title);
        ((TextView) findViewById(R.id.txtSingerName)).setText(desc);
        final ImageView pic = (ImageView) findViewById(R.id.imgMusicPic);
        // The picture loads only when there is a URL and an Activity context, which QLAsyncImage
        // requires; otherwise the layout's own image stays. A null bitmap also leaves the image
        // unchanged.
        if (picUrl != null && context instanceof Activity) {
            new QLAsyncImage((Activity) context).loadImage(picUrl, pic, new QLAsyncImage.ImageCallback() {
                @Override
                public void imageLoaded(Bitmap bitmap, String imageUrl) {
                    if (bitmap != null) {
                        pic.setImageBitmap(bitmap);
                    }
                }
            });
        }
        final EditText content = (EditText) findViewById(R.id.edtShareContent);
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // The text is trimmed, so a blank entry arrives as an empty string, never
                    // null.
                    listener.onShare(content.getText().toString().trim());
                }
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Fires however the dialog closes, so callers can clean up in onDismiss whichever button
        // was used.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }
}
