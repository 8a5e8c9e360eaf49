/*
 * Shows a list of tags as small rounded chips, one TextView per tag, built in code instead of
 * inflated from a layout. onCreateViewHolder sets the look that every chip shares: margins,
 * padding and single-line centered 12sp text. onBindViewHolder then applies each tag's name and
 * colors and draws a new rounded background. Both colors go through parseColor, so a missing or
 * malformed server value falls back to a fixed default color instead of throwing.
 */
package com.fenberen.ishang.userinfo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmerex.net.imusic.element.UserTag;
import com.fenberen.ishang.util.AppUtils;

import java.util.List;

/**
 * 用户标签横排列表：每个标签是一个圆角小块，底色和字色取标签的bgColor、fontColor。
 */
public class UserTagsAdapter extends RecyclerView.Adapter<UserTagsAdapter.TagHolder> {
    private Context context;
    private List<UserTag> tags;

    public UserTagsAdapter(Context context, List<UserTag> tags) {
        this.context = context;
        this.tags = tags;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before the data arrives;
        // onBindViewHolder does not check for null itself.
        return tags == null ? 0 : tags.size();
    }

    @Override
    public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView tv = new TextView(context);
        int dp4 = AppUtils.dip2px(4), dp10 = AppUtils.dip2px(10);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(dp4, dp4, dp4, dp4);
        tv.setLayoutParams(lp);
        tv.setPadding(dp10, dp4, dp10, dp4);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        return new TagHolder(tv);
    }

    @Override
    public void onBindViewHolder(TagHolder holder, int position) {
        UserTag tag = tags.get(position);
        holder.text.setText(tag.tagName);
        holder.text.setTextColor(parseColor(tag.fontColor, Color.parseColor("#555555")));
        // A new drawable on every bind means recycled views never share one mutable background, so
        // one tag's color cannot carry over to another chip.
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(AppUtils.dip2px(12));
        bg.setColor(parseColor(tag.bgColor, Color.parseColor("#f2f4f6")));
        holder.text.setBackgroundDrawable(bg);
    }

    /**
     * 服务端给的颜色串，空或格式不对时用默认色
     */
    private static int parseColor(String color, int def) {
        if (TextUtils.isEmpty(color)) {
            return def;
        }
        try {
            // A leading # is added when it is missing, so "ff0000" and "#ff0000" give the same
            // color; text that Color.parseColor rejects throws IllegalArgumentException, which is
            // caught below.
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    static class TagHolder extends RecyclerView.ViewHolder {
        TextView text;

        TagHolder(TextView itemView) {
            super(itemView);
            text = itemView;
        }
    }
}
