/*
 * Lists the image files of asset folders as square cells 64 dp wide. Each cell shows a
 * down-sampled decode of its image with the file name laid over the bottom edge. addStickerImages
 * appends paths to mPaths, which drives both the count and the binding. A tap moves the single
 * highlight to that cell and passes the cell's asset path to the listener. Each holder keeps the
 * bitmap it last decoded and recycles it on the next bind.
 */
package com.fenberen.ishang.ugc.sticker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 贴纸选择条：列出 assets 某目录下的图片，点一项回调它的 assets 路径（"目录/文件名"）
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {
    private final FragmentActivity mActivity;
    /**
     * Asset paths in display order. mSelected and the click callback both index into this list.
     */
    private final List<String> mPaths = new ArrayList<String>();
    private final int mItemSize;
    private OnStickerItemClick mOnStickerItemClick;
    /**
     * Highlighted position, -1 when none. At most one cell is highlighted.
     */
    private int mSelected = -1;

    public interface OnStickerItemClick {
        void selectedStickerItem(String path);
    }

    public StickerAdapter(FragmentActivity activity) {
        mActivity = activity;
        // Cell edge in pixels, which is also the target size for decoding.
        mItemSize = (int) (activity.getResources().getDisplayMetrics().density * 64);
    }

    public void setOnStickerItemClick(OnStickerItemClick onStickerItemClick) {
        mOnStickerItemClick = onStickerItemClick;
    }

    /**
     * 追加 assets/folder 下的文件（按文件名排序）
     */
    public void addStickerImages(String folder) {
        try {
            // list returns bare names, so the folder is prefixed back on to make an openable path.
            // Sorting orders only this folder's names, which are appended after any earlier
            // folder's. Adding the same folder twice lists its files twice.
            String[] names = mActivity.getAssets().list(folder);
            if (names != null) {
                Arrays.sort(names);
                for (String name : names) {
                    mPaths.add(folder + "/" + name);
                }
            }
        } catch (IOException e) {
            // A folder that cannot be listed adds nothing, but the notify below still runs.
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mPaths.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout cell = new FrameLayout(mActivity);
        cell.setLayoutParams(new RecyclerView.LayoutParams(mItemSize, mItemSize));
        ImageView view = new ImageView(mActivity);
        // One-eighth padding, e.g. 8 px on a 64 px cell.
        int pad = mItemSize / 8;
        view.setPadding(pad, pad, pad, pad);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        cell.addView(view, new FrameLayout.LayoutParams(mItemSize, mItemSize));
        // 图是占位图：格子下方写上文件名，点图点字都是点这一格
        TextView word = new TextView(mActivity);
        word.setTextColor(Color.WHITE);
        word.setTextSize(10);
        word.setBackgroundColor(0x80000000);
        cell.addView(word, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // The holder finds the image and label by child index 0 and 1, so the add order above must
        // stay the same.
        final ViewHolder holder = new ViewHolder(cell);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at creation because
                // holders are reused. A negative value means the item has no current position, and
                // the tap is ignored.
                int position = holder.getAdapterPosition();
                if (position < 0) {
                    return;
                }
                // Both the old and new cells are rebound, which clears the old highlight and draws
                // the new one. Tapping the selected cell again rebinds it and fires the callback
                // again.
                int old = mSelected;
                mSelected = position;
                if (old >= 0) {
                    notifyItemChanged(old);
                }
                notifyItemChanged(position);
                if (mOnStickerItemClick != null) {
                    mOnStickerItemClick.selectedStickerItem(mPaths.get(position));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Bitmap old = holder.bitmap;
        // The new bitmap is shown before the old one is recycled, so the ImageView never draws a
        // recycled bitmap. A failed decode gives null and an empty image.
        holder.bitmap = decode(mPaths.get(position));
        holder.image.setImageBitmap(holder.bitmap);
        // The regex strips everything up to the last slash and the last extension, e.g.
        // "emoji/smile.png" becomes "smile".
        holder.word.setText(mPaths.get(position).replaceAll("^.*/|\\.[^.]*$", ""));
        if (old != null) {
            old.recycle();
        }
        // The highlight is applied only at bind time, which is why the click handler notifies
        // instead of painting.
        holder.image.setBackgroundColor(position == mSelected ? 0x33FFFFFF : 0);
    }

    /** 缩小到一格大小再解码 */
    private Bitmap decode(String path) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = mActivity.getAssets().open(path);
            // This first pass fills only outWidth and outHeight. The stream is then reopened for
            // the real decode.
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // The sample halves the image while both sides would stay at least one cell. Example:
            // a 512x512 image with a 192 px cell reaches sample 2 (256 ≥ 192) and stops before 4
            // (128 < 192), giving 256x256.
            while (options.outWidth / (sample * 2) >= mItemSize && options.outHeight / (sample * 2) >= mItemSize) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            in = mActivity.getAssets().open(path);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the reopened stream after the decode, including when the method has already
            // returned.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView word;
        Bitmap bitmap;

        public ViewHolder(View itemView) {
            super(itemView);
            // Child order is fixed by onCreateViewHolder: the image first, then the label.
            image = (ImageView) ((ViewGroup) itemView).getChildAt(0);
            word = (TextView) ((ViewGroup) itemView).getChildAt(1);
        }
    }
}
