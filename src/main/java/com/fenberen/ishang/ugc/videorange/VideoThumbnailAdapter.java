/*
 * Feeds an array of VideoThumbnailInfo cells to a RecyclerView, sizing each item view to the
 * cell's width and showing the cell's bitmap once it exists. The first view creation records the
 * parent's height and starts a background thread on the edit kit's current file. That thread grabs
 * a frame at each normal cell's time, scales it into the info and asks the UI thread to rebind
 * that position. The info array is shared by the loader and binding, with the bitmap field as the
 * hand-off.
 */
package com.fenberen.ishang.ugc.videorange;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenberen.ishang.ugc.CutVideoActivity;
import com.ksyun.media.shortvideo.kit.KSYEditKit;

import java.util.HashMap;

/**
 * 视频缩略图条：首尾两格（TYPE_START/TYPE_END）是与遮罩同宽的空白，中间每格显示 mCurrentTime 秒处的画面。
 * 画面由后台线程从编辑中的视频文件逐格取出，取到一格刷新一格。
 */
public class VideoThumbnailAdapter extends RecyclerView.Adapter<VideoThumbnailAdapter.ViewHolder> {
    private final Activity mActivity;
    private final VideoThumbnailInfo[] mInfos;
    private final KSYEditKit mEditKit;
    private Thread mLoader;
    private int mFrameHeight;

    public VideoThumbnailAdapter(CutVideoActivity activity, VideoThumbnailInfo[] infos, KSYEditKit editKit) {
        mActivity = activity;
        // A null array is treated as empty, so no item views are created.
        mInfos = infos == null ? new VideoThumbnailInfo[0] : infos;
        mEditKit = editKit;
    }

    @Override
    public int getItemCount() {
        return mInfos.length;
    }

    @Override
    public int getItemViewType(int position) {
        // The cell type serves as the view type, although every type uses the same ImageView.
        return mInfos[position].mType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Width 0 is only a starting value; binding sets each cell's real width.
        view.setLayoutParams(new RecyclerView.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        // The first creation records the list height used for scaling. Once a loader thread
        // exists, later creations skip this. With no edit URL no thread is made, so each later
        // creation tries again.
        if (mLoader == null) {
            mFrameHeight = parent.getHeight();
            startLoading();
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VideoThumbnailInfo info = mInfos[position];
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // The params are reset only when the width differs, which avoids a relayout on every
        // rebind.
        if (lp.width != info.mWidth) {
            lp.width = info.mWidth;
            holder.itemView.setLayoutParams(lp);
        }
        // Passing null also clears a recycled view's old frame. A normal cell stays empty until
        // the loader stores its frame and notifies.
        holder.image.setImageBitmap(info.mType == VideoThumbnailInfo.TYPE_NORMAL ? info.mBitmap : null);
    }

    /** 逐格取帧；页面结束后停下 */
    private void startLoading() {
        final String url = mEditKit == null ? null : mEditKit.getEditUrl();
        if (url == null) {
            return;
        }
        mLoader = new Thread("video-thumbnails") {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // Remote sources use the overload that takes a header map, here with no
                    // headers. Local paths use the plain overload.
                    if (url.startsWith("http")) {
                        retriever.setDataSource(url, new HashMap<String, String>());
                    } else {
                        retriever.setDataSource(url);
                    }
                    // Stops early once the activity is finishing. Frames already stored stay in
                    // their infos.
                    for (int i = 0; i < mInfos.length && !mActivity.isFinishing(); i++) {
                        VideoThumbnailInfo info = mInfos[i];
                        if (info.mType != VideoThumbnailInfo.TYPE_NORMAL || info.mWidth <= 0) {
                            continue;
                        }
                        // Seconds are converted to microseconds, e.g. 2.5 s becomes 2,500,000.
                        // CLOSEST_SYNC returns the nearest sync frame, which may be slightly off
                        // the requested time.
                        Bitmap frame = retriever.getFrameAtTime((long) (info.mCurrentTime * 1000 * 1000),
                                MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame == null) {
                            continue;
                        }
                        // Written on this thread and read on the UI thread at the next bind of
                        // that position.
                        info.mBitmap = scale(frame, info.mWidth, mFrameHeight);
                        final int position = i;
                        // notifyItemChanged must run on the UI thread, hence one post per frame.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyItemChanged(position);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Runs whether the loop finished, stopped early or threw.
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mLoader.start();
    }

    /** 等比缩到刚好盖住 w x h，显示时再居中裁切 */
    private static Bitmap scale(Bitmap src, int w, int h) {
        // The larger ratio keeps both sides at least the cell size. Frames already no bigger than
        // that are returned unchanged. Example: a 1280x720 frame for a 94x160 cell uses ratio
        // 0.222 and becomes 284x160.
        float ratio = Math.max((float) w / src.getWidth(), (float) h / src.getHeight());
        if (ratio >= 1) {
            return src;
        }
        Bitmap dst = Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * ratio)),
                Math.max(1, Math.round(src.getHeight() * ratio)), true);
        // createScaledBitmap may return the source itself, which must not then be recycled.
        if (dst != src) {
            src.recycle();
        }
        return dst;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView;
        }
    }
}
