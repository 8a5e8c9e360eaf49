// Stand-in for the Kingsoft short-video SDK (com.ksyun.media), which no registry serves: how a selected sticker's frame and handles look.
package com.ksyun.media.shortvideo.view;

import android.graphics.Bitmap;
import android.graphics.Paint;

public class StickerHelpBoxInfo {
    /** 左上角的删除按钮 */
    public Bitmap deleteBit;
    /** 右下角的缩放按钮 */
    public Bitmap rotateBit;
    /** 边框 */
    public Paint helpBoxPaint;
}
