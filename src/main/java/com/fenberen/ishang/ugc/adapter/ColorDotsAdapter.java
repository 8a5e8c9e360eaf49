/*
 * Shows a fixed palette of colour dots, one for each entry in colors, and reports the chosen
 * colour as an int when a dot is tapped. The selected dot is tracked by position in
 * currentPosition. It is set from the initial colour in the constructor and from taps, and
 * onBindViewHolder highlights only the dot at that position. A tap plays a short press animation;
 * when the animation ends, every dot is rebound and the listener receives the colour at that
 * position.
 */
package com.fenberen.ishang.ugc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.fenberen.ishang.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 用于展示文字FilterView,五颜六色的圆点
 */
public class ColorDotsAdapter extends RecyclerView.Adapter<ColorDotsAdapter.ViewHolder> {
    private Context context;
    private int currentPosition;//当前选中的position

    /**
     * The palette. A dot's adapter position is its index in this array, and getItemCount returns
     * the array's length, so each value added here adds a dot.
     */
    public static final int[] colors = {0xFF000000, 0xFF02D47F, 0xFF3C3C3C, 0xFF00B6FC, 0xFF999999, 0xFF4D4EFF, 0xFFEBEBEB,
            0xFF985AFF, 0xFFE83E2D, 0xFFFE9DFE, 0xFFFE993D, 0xFFE74058, 0xFFFFFF2D, 0xFFC4FF2F, 0xFF76E116};

    /**
     * Set this before any dots are created, because onCreateViewHolder attaches the tap handler
     * only when a listener exists.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        public void onItemClick(View clickView, int color);
    }

    /**
     * If initColor matches no palette value exactly, currentPosition becomes -1 and no dot starts
     * highlighted.
     */
    public ColorDotsAdapter(Context c, int initColor) {
        context = c;
        currentPosition = getColorPosition(initColor);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.color_dot_item, null);
        final ViewHolder viewHolder = new ViewHolder(view);
        if (onItemClickListener != null) {
            viewHolder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is stored at tap time, so the rebind after the animation
                    // highlights this dot.
                    currentPosition = viewHolder.getAdapterPosition();

                    // Shrinks the whole item to 0.8 and back on both axes over 150 ms, with the
                    // two animations played together.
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
                            int pos = viewHolder.getAdapterPosition();
                            viewHolder.focusBg.setSelected(true);
                            // Rebinding every dot clears the previous highlight, because
                            // onBindViewHolder selects focusBg only where the position equals
                            // currentPosition.
                            notifyDataSetChanged();
                            onItemClickListener.onItemClick(viewHolder.itemView, getColorInt(pos));
                        }
                    });


                }
            });
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.img.setColorFilter(getColorInt(position));
        holder.focusBg.setSelected(currentPosition == position);
    }

    private int getColorInt(int position) {
        return colors[position];
    }

    /**
     * Linear search for an exact int match. Returns the first matching index, or -1 when the
     * colour is not in the palette.
     */
    private int getColorPosition(int color) {

        int position = -1;

        for (int i = 0; i < colors.length; i++) {
            if (color == colors[i]) {
                position = i;
                break;
            }
        }

        return position;
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        View focusBg;

        public ViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.color_dot_img);
            focusBg = itemView.findViewById(R.id.focus_bg_img);
        }
    }
}
