// Stand-in for GalleryFinal (cn.finalteam.galleryfinal), which no registry serves. The app never initialises it with a
// context, so there is no gallery to open: every request reports a failure.
package cn.finalteam.galleryfinal;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

public class GalleryFinal {
    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void openGalleryMuti(int requestCode, int maxSize, OnHanlderResultCallback callback) {
        if (callback != null) {
            callback.onHanlderFailure(requestCode, "相册未初始化，无法打开");
        }
    }

    /** 不保存回调，无需清理 */
    public static void removeCallback() {
    }
}
