/*
 * Shows one expression as a grid cell. It inflates its layout into itself, paints a random
 * background once at construction, and in setData accepts only ItemExpressionData, then fills the
 * name, head image, picture, sex and age, and upload image through UITools. getType returns 59,
 * the same code that ItemExpressionData reports.
 */
package com.fenberen.ishang.expression;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.log.I;
import com.fenberen.ishang.shine.tool.UITools;
import com.fenberen.ishang.util.AppUtils;

public class ItemExpression extends ItemBase implements View.OnClickListener {

    private TextView user_name, age;
    private SimpleDraweeView bg_img;
    private SimpleDraweeView user_head_img;
    private ImageView uploading_img;

    public ItemExpressionData data;

    public ItemExpression(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Inflates with this view as the parent, so the lookups below find its children.
        View.inflate(context, R.layout.item_grid_expression, this);
        user_name = (TextView) findViewById(R.id.user_name);
        age = (TextView) findViewById(R.id.age);
        uploading_img = (ImageView) findViewById(R.id.uploading_img);
        bg_img = (SimpleDraweeView) findViewById(R.id.bg_img);
        user_head_img = (SimpleDraweeView) findViewById(R.id.user_head_img);

        I.log("ItemTabExpression init end");
        // Chosen once per instance; setData never changes it.
        initRandomBackgroundColor();
    }

    private void initRandomBackgroundColor() {
        int randomColor = AppUtils.getRandomColor();
        setBackgroundColor(randomColor);
    }

    private void update() {
        // Without data or a ugc, the views keep whatever they showed before.
        if (data == null || data.ugc == null) {
            return;
        }
        UITools.update_ugc_userName(data.ugc, user_name);
        UITools.update_ugc_userHeadImage(data.ugc, user_head_img, 22);
        UITools.update_ugc_bgImg(data.ugc, bg_img, 179, 179);
        UITools.update_ugc_sexAndAge(data.ugc, age);
        UITools.update_ugc_load_image(data.ugc, uploading_img);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void setData(Object data) {
        // Null or any other type is ignored, and the previous data stays.
        if (data == null || !(data instanceof ItemExpressionData)) {
            return;
        }
        this.data = (ItemExpressionData) data;
        update();
    }

    @Override
    public byte getType() {
        // The same value as ItemExpressionData.getType.
        return 59;
    }


}
