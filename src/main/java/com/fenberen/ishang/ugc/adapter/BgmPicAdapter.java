/*
 * Shows background-music items as circular cover pictures with names, and on a tap makes sure the
 * item's audio is in the local cache before reporting the tap. onViewClick picks the item's URL
 * and maps it to a cache path with getFilePath. If that file exists, the click is reported at
 * once; otherwise a DownloadAndHandleTask runs and the click is reported from its completion
 * callback. mBgmLoadTask and mBgmLoadHolder hold the single active download, so a new download or
 * cancelDownload can stop it and restore its row. onBindViewHolder uses isExistMusicFile to hide
 * the download icon for items already cached.
 */
package com.fenberen.ishang.ugc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.finalteam.toolsfinal.DeviceUtils;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenberen.ishang.R;
import com.fenberen.ishang.ugc.model.MusicPicInfo;
import com.fenberen.ishang.ugc.utils.DownloadAndHandleTask;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.FileUtils;

import java.io.File;
import java.util.List;

/**
 * 用于展示可选的原生音乐
 */
public class BgmPicAdapter extends RecyclerView.Adapter<BgmPicAdapter.ViewHolder> {
    private List<MusicPicInfo> musicPicList;
    private Context context;
    /**
     * Border stroke for the circular cover: 1 dp, converted to pixels once in the constructor and
     * used for both selected and unselected rows.
     */
    int borderWidth;

    /**
     * Set this before any rows are created. onCreateViewHolder attaches the tap handler only when
     * a listener is already present, so rows made earlier ignore taps.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The single download in progress, shared by all rows. Each new download replaces it, so only
     * the most recent one can be cancelled.
     */
    private DownloadAndHandleTask mBgmLoadTask;

    /**
     * The row that started mBgmLoadTask. Cancelling uses it to hide that row's progress bar and
     * show its download icon again.
     */
    private ViewHolder mBgmLoadHolder;

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        public void onItemClick(View clickView, int positon);
    }

    public BgmPicAdapter(Context c, List<MusicPicInfo> list) {
        this.musicPicList = list;
        context = c;
        borderWidth = DeviceUtils.dip2px(context, 1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_ugc_bgm_layout, null);
        final ViewHolder viewHolder = new ViewHolder(view);
        if (onItemClickListener != null) {
            viewHolder.singerPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onViewClick(viewHolder);
                }
            });
        }
        return viewHolder;
    }

    /**
     * Prefers the ring's zlurl and falls back to fullUrl. If both are empty, nothing happens and
     * the listener is not called.
     */
    public void onViewClick(final ViewHolder holder) {
        String music = null;

        if (!AppUtils.isEmpty(musicPicList.get(holder.getAdapterPosition()).getRing().zlurl)) {
            music = musicPicList.get(holder.getAdapterPosition()).getRing().zlurl;
        } else if (!AppUtils.isEmpty(musicPicList.get(holder.getAdapterPosition()).getRing().fullUrl)) {
            music = musicPicList.get(holder.getAdapterPosition()).getRing().fullUrl;
        }

        System.out.println("===>>>onViewClick:" + holder + " music:" + music);

        if (music != null) {
            String filePath = getFilePath(music);
            File f = new File(filePath);

            if (!f.exists()) {
                // Only one download runs at a time. A running one is cancelled and its row reset
                // before the next starts, even when the same row is tapped again.
                if (mBgmLoadTask != null && mBgmLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
                    mBgmLoadTask.cancel(true);
                    mBgmLoadHolder.progressBar.setVisibility(View.GONE);
                    mBgmLoadHolder.downloadImg.setVisibility(View.VISIBLE);
                }

                // The click is reported from the task's completion callback, not at tap time. The
                // position is read when the callback runs, so it follows any moves of the row in
                // the meantime.
                DownloadAndHandleTask.DownloadListener downloadListener = new DownloadAndHandleTask.DownloadListener() {
                    @Override
                    public void onCompleted() {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.downloadImg.setVisibility(View.GONE);

                        onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                    }
                };

                // filePath is the same path that the existence checks in this adapter test, and
                // the URL is what the task is executed with.
                mBgmLoadTask = new DownloadAndHandleTask(filePath, downloadListener);
                mBgmLoadHolder = holder;
                mBgmLoadTask.execute(music);
                // While downloading, the row shows the progress bar in place of the download icon.
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.downloadImg.setVisibility(View.GONE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.downloadImg.setVisibility(View.GONE);

                onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
            }
        }

    }

    public String getFilePath(String httpUrl) {
        String filePath = null;
        if (!AppUtils.isEmpty(httpUrl)) {
            if (httpUrl.startsWith("http")) {
                String filename;
                if (httpUrl.contains("?")) {
                    filename = httpUrl.substring(
                            httpUrl.lastIndexOf('/', httpUrl.lastIndexOf('?')), httpUrl
                                    .lastIndexOf('?'));
                } else {
                    filename = httpUrl.substring(httpUrl.lastIndexOf('/'));
                }
                filePath = FileUtils.getCacheDirectory(context.getApplicationContext()) + filename;
                System.out.println("==>>>BGM filePATH:" + filePath);
            } else {
                filePath = httpUrl;
            }
        }

        return filePath;
    }

    /**
     * Repeats onViewClick's URL choice and path mapping. The download icon shown at bind time then
     * matches whether a tap would start a download or report the click directly.
     */
    public boolean isExistMusicFile(ViewHolder holder) {
        boolean isExist = false;

        String music = null;

        if (!AppUtils.isEmpty(musicPicList.get(holder.getAdapterPosition()).getRing().zlurl)) {
            music = musicPicList.get(holder.getAdapterPosition()).getRing().zlurl;
        } else if (!AppUtils.isEmpty(musicPicList.get(holder.getAdapterPosition()).getRing().fullUrl)) {
            music = musicPicList.get(holder.getAdapterPosition()).getRing().fullUrl;
        }

        if (music != null) {
            String filePath = getFilePath(music);
            File f = new File(filePath);

            if (f.exists()) {
                isExist = true;
            }
        }

        return isExist;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final MusicPicInfo picInfo = musicPicList.get(position);

        if (!TextUtils.isEmpty(picInfo.getPicUrl())) {
            holder.singerPic.setImageURI(Uri.parse(picInfo.getPicUrl()));
        } else {
            holder.singerPic.setImageURI("");
        }

        holder.musicName.setText(picInfo.getMusicName());
        holder.musicName.setSelected(picInfo.isSelected());

        // A selected row gets a highlighted circle border. An unselected row gets a transparent
        // border of the same width.
        if (picInfo.isSelected()) {
            RoundingParams roundingParams = RoundingParams.asCircle();
            roundingParams.setBorder(Color.parseColor("#ffc000"), borderWidth);
            holder.singerPic.getHierarchy().setRoundingParams(roundingParams);
        } else {
            RoundingParams roundingParams = RoundingParams.asCircle();
            roundingParams.setBorder(Color.TRANSPARENT, borderWidth);
            holder.singerPic.getHierarchy().setRoundingParams(roundingParams);
        }

        // The download icon is hidden only when the mapped cache file already exists.
        if(isExistMusicFile(holder)){
            holder.downloadImg.setVisibility(View.GONE);
        }else{
            holder.downloadImg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return musicPicList != null ? musicPicList.size() : 0;
    }

    /**
     * Stops the active download if it is still running and resets its row, the same way a new
     * download does. A task that has finished or never started is left alone.
     */
    public void cancelDownload() {
        if (mBgmLoadTask != null && mBgmLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
            mBgmLoadTask.cancel(true);
            mBgmLoadHolder.progressBar.setVisibility(View.GONE);
            mBgmLoadHolder.downloadImg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView singerPic;
        TextView musicName;
        View downloadImg, progressBar;
        public ViewHolder(View itemView) {
            super(itemView);
            singerPic = (SimpleDraweeView) itemView.findViewById(R.id.singer_pic);
            musicName = (TextView) itemView.findViewById(R.id.music_name);
            downloadImg = itemView.findViewById(R.id.btn_download);
            progressBar = itemView.findViewById(R.id.download_progress);
        }
    }
}
