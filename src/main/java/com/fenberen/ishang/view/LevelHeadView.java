/*
 * Shows a circular avatar with a small badge image pinned to one corner, used for a user level or
 * an author mark. The two-argument and three-argument constructors read the declared size first,
 * because init sizes the avatar from width, height and innerMargin. After that, setters change the
 * avatar image, the badge icon, the badge gravity and the circle border. The one-argument
 * constructor skips parsing, so it keeps the default size and a zero inset.
 */
package com.fenberen.ishang.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenberen.ishang.R;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.FrescoUtil;

/**
 * 右下角有等级水印的头像view
 */

public class LevelHeadView extends FrameLayout {
    /**
     * Level n maps to index n - 1, so levels 1 to 15 are supported.
     */
    private static int[] levelIcon = new int[]{
            R.drawable.level_1,
            R.drawable.level_2,
            R.drawable.level_3,
            R.drawable.level_4,
            R.drawable.level_5,
            R.drawable.level_6,
            R.drawable.level_7,
            R.drawable.level_8,
            R.drawable.level_9,
            R.drawable.level_10,
            R.drawable.level_11,
            R.drawable.level_12,
            R.drawable.level_13,
            R.drawable.level_14,
            R.drawable.level_15
    };

    private SimpleDraweeView headImg;
    private ImageView levelImg;

    // 默认尺寸，未从属性中解析到时使用
    private int width = 90, height = 90;;
    private int innerMargin;

    public LevelHeadView(@NonNull Context context) {
        super(context);
        init();
    }

    public LevelHeadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        parseSize(attrs);
        init();
    }

    public LevelHeadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseSize(attrs);
        init();
    }

    /**
     * Note: 这里没有使用资源获取自定义属性 而是直接获取属性值
     * @param attrs 传入的attrs
     */
    private void parseSize(AttributeSet attrs) {
        // Only plain "dip" values parse, such as "60dip"; "60dp", "match_parent" or a resource
        // reference would make Float.parseFloat throw NumberFormatException. For example, at
        // density 2, "60dip" gives 120 px.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("layout_height".equals(attrs.getAttributeName(i))) {
                height = AppUtils.dip2px(Float.parseFloat(attrs.getAttributeValue(i).replace("dip", "")));
            } else if ("layout_width".equals(attrs.getAttributeName(i))) {
                width = AppUtils.dip2px(Float.parseFloat(attrs.getAttributeValue(i).replace("dip", "")));
            }
        }
        // 图片尺寸调整, 让圆形边框显示出来
        innerMargin = AppUtils.dip2px(3);
    }

    private void init(){
        headImg = new SimpleDraweeView(getContext());
        // The avatar is innerMargin smaller than the view and centered, so the border ring stays
        // visible; for example, 120 px with a 6 px inset gives a 114 px image.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width - innerMargin, height - innerMargin);
        headImg.setLayoutParams(layoutParams);
        GenericDraweeHierarchy hierarchy;
        // A SimpleDraweeView created from a Context usually already has a hierarchy, and the
        // builder covers the case where it does not.
        if(headImg.getHierarchy() != null) {
            headImg.getHierarchy().setPlaceholderImage(R.drawable.login_default_head);
            hierarchy = headImg.getHierarchy();
        }else{
            hierarchy = new GenericDraweeHierarchyBuilder(getContext().getResources()).setPlaceholderImage(R.drawable.login_default_head).build();
        }
        headImg.setHierarchy(hierarchy);
        addView(headImg);
        RoundingParams roundingParams = RoundingParams.asCircle();
        // Applied after setHierarchy, so the rounding lands on the hierarchy the view actually
        // uses.
        headImg.getHierarchy().setRoundingParams(roundingParams);
        headImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ((FrameLayout.LayoutParams)headImg.getLayoutParams()).gravity = Gravity.CENTER;

        levelImg = new ImageView(getContext());
        levelImg.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        levelImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ((FrameLayout.LayoutParams)levelImg.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.BOTTOM;
        addView(levelImg);
    }

    public void setHeadImage(String headImgUrl){
        if(com.fenberen.ishang.util.AppUtils.isEmpty(headImgUrl)){
            headImg.setImageURI(Uri.parse("res://" + getContext().getPackageName() + "/2130838995"));
        }else{
            // Requests a decode at the displayed size rather than the source size.
            FrescoUtil.loadResizeImg(headImg, headImgUrl, width - innerMargin, height - innerMargin);
        }
    }

    public void setHeadImage(Uri headImgUri){
        if(headImgUri == null){
            headImg.setImageURI(Uri.parse("res://" + getContext().getPackageName() + "/2130838995"));
        }else{
            headImg.setImageURI(headImgUri);
        }
    }

    public void setLevel(int level){
        // Values outside 1 to 15 are ignored and leave the current badge unchanged.
        if(level > 0 && level <= levelIcon.length){
            levelImg.setImageResource(levelIcon[level - 1]);
        }
    }

    public void setLevelIconGravity(int gravity){
        ((FrameLayout.LayoutParams)levelImg.getLayoutParams()).gravity = gravity;
        System.out.println("===>>>set gravity request layout...");
        // The LayoutParams are changed in place, so a layout pass is needed for the new gravity to
        // take effect.
        requestLayout();
    }

    public void setRoundParams(int roundColor, float roundWidth){
        if(headImg.getHierarchy() != null) {
            RoundingParams roundingParams = RoundingParams.asCircle();
            roundingParams.setBorderColor(roundColor);
            roundingParams.setBorderWidth(roundWidth);
            headImg.getHierarchy().setRoundingParams(roundingParams);
        }
    }

    public void setRoundParams(String roundColor, float roundWidth){
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        setRoundParams(Color.parseColor(roundColor), roundWidth);
    }

    public void setRoundParams(String roundColor){
        setRoundParams(Color.parseColor(roundColor), com.fenberen.ishang.util.AppUtils.dip2px(1));
    }

    public void setIsAuthor(boolean isAuthor){
        if(isAuthor){
            // The author badge replaces any level icon and moves to the bottom center with a gold
            // ring; a non-author hides the badge entirely.
            levelImg.setImageResource(R.drawable.ic_author);
            ((FrameLayout.LayoutParams) levelImg.getLayoutParams()).rightMargin = 0;
            ((FrameLayout.LayoutParams) levelImg.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            setRoundParams("#ffc000");
            levelImg.setVisibility(View.VISIBLE);
        }else{
            levelImg.setVisibility(View.GONE);
            setRoundParams("#ccf0f0f0");
        }
    }

    public static int getLevelIconResId(int level){
        // Levels of 0 or below map to the first icon, but a level above 15 indexes past the array
        // and throws.
        return levelIcon[level > 0 ? level - 1 : 0];
    }
}
