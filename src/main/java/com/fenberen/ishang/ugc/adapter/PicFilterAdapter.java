/*
 * Shows a preview of each GPUImage filter applied to one small copy of a picture, so the user can
 * tap to choose a filter. The constructor makes sure the thumbnail folder exists and decodes the
 * picture into smallPic once. Each bind either reuses the saved thumbnail URI for that position
 * from picsMap, or renders, shows and saves a new one. A tap reports the position to the listener,
 * records it in currentPistion and rebinds every item.
 */
package com.fenberen.ishang.ugc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenberen.ishang.R;
import com.fenberen.ishang.ugc.utils.BitmapUtils;
import com.fenberen.ishang.util.BitmapUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * GPUImageFilter 的Adapter
 */
public class PicFilterAdapter extends RecyclerView.Adapter<PicFilterAdapter.ViewHolder> {
    private Context context;
    private List<GPUImageFilter> filterList;
    private Bitmap smallPic;
    /**
     * Maps position to the URI of that filter's saved thumbnail. The first bind of a position fills
     * it, so later binds reuse the file instead of rendering again.
     */
    private Map<Integer, Uri> picsMap;
    /**
     * Path of the source picture, passed to BitmapUtils.getImage in the constructor.
     */
    private String url;
    private int currentPistion = 0;

    public void setOnItemClickLisener(OnItemClickLisener onItemClickLisener) {
        this.onItemClickLisener = onItemClickLisener;
    }

    private OnItemClickLisener onItemClickLisener;

    public interface OnItemClickLisener{
        public void onItemClick(View clickView,int positon);
    }
    /**
     * Thumbnail folder. Each position writes filter_<position>.img here, so a position always
     * overwrites its own earlier file.
     */
    private static final String floder = "/sdcard/Android/data/com.fenberen.ishang/cache/filterimgs";

    public PicFilterAdapter(Context c, String url, List<GPUImageFilter> list) {
        context = c;
        this.url = url;
        filterList = list;

        picsMap = new HashMap<>();

        // mkdirs also creates any missing parent folders.
        File f = new File(floder);

        if (!f.exists()) {
            f.mkdirs();
        }

        if (smallPic == null) {
            // Decoded once here and reused as the input for every filter preview.
            smallPic = BitmapUtils.getImage(this.url, 20, 100, 100);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.pic_filter_small_preview_item, null);
        final ViewHolder viewHolder = new ViewHolder(view);

        if (onItemClickLisener != null) {
            viewHolder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told before the rebind. notifyDataSetChanged then rebinds
                    // every item, and each item reuses its cached thumbnail URI where one exists.
                    onItemClickLisener.onItemClick(viewHolder.itemView,viewHolder.getAdapterPosition());
                    currentPistion = viewHolder.getAdapterPosition();
                    notifyDataSetChanged();
                }
            });
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Position 0 is labelled 原图 (original picture), and every other position gets a numbered
        // label.
        if (position == 0) {
            holder.filterName.setText("原图");
        } else {
            holder.filterName.setText("filter " + position);
        }

        Uri uri = null;

        // Equivalent to picsMap.get(position): each Integer key is unboxed and compared with
        // position by value.
        for (Integer i : picsMap.keySet()) {
            if (i == position) {
                uri = picsMap.get(i);
                break;
            }
        }

        if (uri != null) {
            holder.img.setImageURI(uri);
        } else {
            // The first bind of a position renders the filter synchronously and shows it at once,
            // then saves it into floder and caches the saved file's URI in picsMap.
            GPUImage gpuImage = new GPUImage(context);
            gpuImage.setScaleType(GPUImage.ScaleType.CENTER_CROP);
            gpuImage.setImage(smallPic);
            gpuImage.setFilter(filterList.get(position));
            Bitmap filtered = gpuImage.getBitmapWithFilterApplied();
            holder.img.setImageBitmap(filtered);
            // If saving fails, nothing is cached, so the next bind of this position renders the
            // filter again.
            String saved = BitmapUtil.saveBitmap(filtered, floder, "filter_" + position + ".img");
            if (saved != null) {
                picsMap.put(position, Uri.fromFile(new File(saved)));
            }


        }
    }

    @Override
    public int getItemCount() {
        return filterList != null ? filterList.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView filterName;
        SimpleDraweeView img;

        public ViewHolder(View itemView) {
            super(itemView);
            filterName = (TextView) itemView.findViewById(R.id.small_preview_text);
            img = (SimpleDraweeView) itemView.findViewById(R.id.small_preview_img);
        }
    }

}
