/*
 * Binds a list of FilterPicInfo entries to tiles that each show a name and an image, marking the
 * selected entry's text as selected and showing its focus background. Selection is read only from
 * each entry's isSelected flag, and getCurrentPosition finds the first selected index. A tap on
 * any other tile plays a short shrink-and-restore animation and then reports the tap to the
 * OnItemClickListener. The listener must be set before view holders are created, because
 * onCreateViewHolder attaches the tap handler only when one is present.
 */
package com.fenberen.ishang.ugc.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenberen.ishang.R;
import com.fenberen.ishang.ugc.model.FilterPicInfo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.List;

public class VideoFilterAdapter extends RecyclerView.Adapter<VideoFilterAdapter.ViewHolder>{
    private Context context;
    /**
     * Holds the caller's list reference rather than a copy; getItemCount treats null as empty,
     * while binding and getCurrentPosition index into it directly.
     */
    private List<FilterPicInfo> filterList;
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }
    public VideoFilterAdapter(Context context, List<FilterPicInfo> filterList) {
        this.context = context;
        this.filterList = filterList;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so this call does not apply the item layout's root layout
        // params.
        final View view = View.inflate(context, R.layout.video_filter_item,null);
        final ViewHolder viewHolder = new ViewHolder(view);
        if(onItemClickListener!=null){
            viewHolder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on the tile that is already selected do nothing; for example, if entry
                    // 2 is selected, tapping tile 2 is ignored, while tapping tile 0 animates and
                    // then reports position 0.
                    if(getCurrentPosition() != viewHolder.getAdapterPosition()) {
                        // Scales both axes together from 1 to 0.8 and back to 1 over 150 ms,
                        // giving a brief press pulse.
                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.8f, 1f).setDuration(150);
                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.8f, 1f).setDuration(150);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                        animatorSet.play(scaleX).with(scaleY);
                        animatorSet.start();
                        animatorSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // The position is read again when the animation ends, so it
                                // reflects any change in adapter position during the 150 ms.
                                onItemClickListener.onItemClick(viewHolder.itemView, viewHolder.getAdapterPosition());
                            }
                        });
                    }
                }
            });
        }
        return viewHolder;
    }

    public interface OnItemClickListener{
        public void onItemClick(View view,int position);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.filterName.setText(filterList.get(position).getName());
        holder.img.setImageURI(Uri.parse("res://"+filterList.get(position).getPath()));
        // Both branches set both views, so a recycled holder never keeps the previous item's
        // highlight.
        if(filterList.get(position).isSelected()){
            holder.filterName.setSelected(true);
            holder.focusBg.setVisibility(View.VISIBLE);
        }
        else {
            holder.filterName.setSelected(false);
            holder.focusBg.setVisibility(View.GONE);
        }
    }
    /**
     * Returns the index of the first selected entry, or 0 when none is selected or the list is
     * empty; with flags false, false, true it returns 2. Because 0 is also the fallback, a tap on
     * tile 0 is ignored when nothing is selected.
     */
    int getCurrentPosition() {
        int position = 0;
        if (getItemCount() > 0)
        {
            for(int index = 0; index < filterList.size(); index++){
                FilterPicInfo filterPicInfo = filterList.get(index);
                if (filterPicInfo.isSelected()){
                    position = index;
                    break;
                }
            }
        }
        return position;
    }

    @Override
    public int getItemCount() {
        return filterList!=null?filterList.size():0;
    }

    /**
     * Caches the name text, the image and the focus background, each looked up by id in the item
     * view.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        TextView filterName;
        SimpleDraweeView img;
        View focusBg;

        public ViewHolder(View itemView) {
            super(itemView);
            filterName = (TextView)itemView.findViewById(R.id.small_preview_text);
            img = (SimpleDraweeView)itemView.findViewById(R.id.small_preview_img);
            focusBg = itemView.findViewById(R.id.focus_bg_img);
        }
    }
}
