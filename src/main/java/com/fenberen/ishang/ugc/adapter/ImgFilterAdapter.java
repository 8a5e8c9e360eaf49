/*
 * Lists image filters as thumbnails with names and highlights whichever entries the FilterPicInfo
 * model marks as selected. Selection lives entirely in the model: the adapter reads isSelected
 * when binding and in getCurrentPosition but never changes it. Tapping an unselected thumbnail
 * plays a press animation and reports the thumbnail's position when the animation ends. The
 * highlight moves only after the caller updates the model and refreshes the adapter.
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

/**
 * 图片处理的Filter的Adapter
 */
public class ImgFilterAdapter extends RecyclerView.Adapter<ImgFilterAdapter.ViewHolder> {
    private Context context;
    private List<FilterPicInfo> filterList;

    /**
     * Set this before any items are created, because onCreateViewHolder attaches the tap handler
     * only when a listener exists.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        public void onItemClick(View clickView, int positon);
    }

    public ImgFilterAdapter(Context c,List<FilterPicInfo> list) {
        filterList = list;
        context = c;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.pic_filter_small_preview_item, null);
        final ViewHolder viewHolder = new ViewHolder(view);
        if (onItemClickListener != null) {
            viewHolder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on the current selection are ignored. Because getCurrentPosition falls
                    // back to 0, a tap on the first item is also ignored when nothing is selected.
                    if (getCurrentPosition() != viewHolder.getAdapterPosition()) {
                        // Shrinks the whole item to 0.8 and back on both axes over 150 ms.
                        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.8f, 1.0f);
                        objectAnimatorX.setDuration(150);
                        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.8f, 1.0f);
                        objectAnimatorY.setDuration(150);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                        animatorSet.play(objectAnimatorX).with(objectAnimatorY);
                        animatorSet.start();
                        animatorSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                // The position is read when the animation ends, not at tap time.
                                onItemClickListener.onItemClick(viewHolder.itemView, viewHolder.getAdapterPosition());
                            }
                        });
                    }
                }
            });
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.filterName.setText(filterList.get(position).getName());
        holder.img.setImageURI(Uri.parse("file://" + filterList.get(position).getPath()));

        // A selected item shows focusBg and puts its name in the selected state. Other items hide
        // focusBg completely.
        if (filterList.get(position).isSelected()) {
            holder.filterName.setSelected(true);
            holder.focusBg.setVisibility(View.VISIBLE);
        } else {
            holder.filterName.setSelected(false);
            holder.focusBg.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the index of the first selected filter. With an empty list or no selection, it
     * returns 0, the same value as when the first item is selected.
     */
    int getCurrentPosition(){
        int currentPosition = 0;
        if (getItemCount() > 0) {
            for (int i = 0; i < filterList.size(); i++) {
                FilterPicInfo picInfo = filterList.get(i);

                if (picInfo.isSelected()) {
                    currentPosition = i;
                    break;
                }
            }
        }
        return currentPosition;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return filterList != null ? filterList.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView filterName;
        SimpleDraweeView img;
        View focusBg;

        public ViewHolder(View itemView) {
            super(itemView);
            filterName = (TextView) itemView.findViewById(R.id.small_preview_text);
            img = (SimpleDraweeView) itemView.findViewById(R.id.small_preview_img);
            focusBg = itemView.findViewById(R.id.focus_bg_img);
        }
    }
}
