/*
 * Shows the user's music choices as circular cover pictures with names and reports taps by
 * position straight away, with no download step. Each row's look follows MusicPicInfo.isSelected.
 * A selected row gets a highlighted border, a selected name state and a visible check mark. Other
 * rows get a plain border and a hidden check mark. The adapter never changes the selection itself.
 */
package com.fenberen.ishang.ugc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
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

import java.util.List;

/**
 *  用于展示可选的原生音乐
 */
public class MyMusicPicsAdapter extends RecyclerView.Adapter<MyMusicPicsAdapter.ViewHolder>{
private List<MusicPicInfo> musicPicList;
    private Context context;
    int borderWidth;
    /**
     * Set this before any rows are created, because onCreateViewHolder attaches the tap handler
     * only when a listener exists.
     */
    public void setOnItemClickLisener(OnItemClickLisener onItemClickLisener) {
        this.onItemClickLisener = onItemClickLisener;
    }


    private OnItemClickLisener onItemClickLisener;


    public interface OnItemClickLisener{
        public void onItemClick(View clickView,int positon);
    }
    public MyMusicPicsAdapter(Context c, List<MusicPicInfo> list) {
        this.musicPicList = list;
        context = c;
        // 1 dp in pixels. The selected and unselected borders both use this width, so only the
        // border colour differs between them.
        borderWidth = DeviceUtils.dip2px(context,1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context,R.layout.item_ugc_select_music,null);
        final ViewHolder viewHolder = new ViewHolder(view);
        if (onItemClickLisener != null) {
            viewHolder.singerPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the holder at tap time, so it reflects any moves
                    // since the row was bound.
                    onItemClickLisener.onItemClick(viewHolder.itemView,viewHolder.getAdapterPosition());

                }
            });
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MusicPicInfo picInfo = musicPicList.get(position);
        if (!TextUtils.isEmpty(picInfo.getPicUrl())) {
            holder.singerPic.setImageURI(Uri.parse(picInfo.getPicUrl()));
        } else {
            holder.singerPic.setImageURI("");
        }
        holder.musicName.setText(picInfo.getMusicName());
        holder.musicName.setSelected(picInfo.isSelected());
        // Both branches install a fresh circle RoundingParams, so a recycled row never keeps the
        // border of its previous state.
        if (picInfo.isSelected()) {
            RoundingParams roundingParams = RoundingParams.asCircle();
            roundingParams.setBorder(Color.parseColor("#ffac00"), borderWidth);
        holder.singerPic.getHierarchy().setRoundingParams(roundingParams);
            holder.btnChecked.setVisibility(View.VISIBLE);
        } else {
            holder.btnChecked.setVisibility(View.GONE);

            RoundingParams roundingParams = RoundingParams.asCircle();
            roundingParams.setBorder(Color.parseColor("#4d4e50"), borderWidth);
            holder.singerPic.getHierarchy().setRoundingParams(roundingParams);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return musicPicList != null ? musicPicList.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView singerPic;
        TextView musicName;
        View btnChecked;
        public ViewHolder(View itemView) {
            super(itemView);
            singerPic = (SimpleDraweeView) itemView.findViewById(R.id.singer_pic);
            musicName = (TextView) itemView.findViewById(R.id.music_name);
            btnChecked = itemView.findViewById(R.id.btn_checked);
        }
    }
}
