/*
 * Adds vertical blank space between list rows: a single child view stretched to full width whose
 * height is given in dp. The height comes from the constructor (15 dp by default) and can be
 * changed later by an ItemBlankData passed to setData.
 */
package com.fenberen.ishang.discovery.itemview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.discovery.itemdata.ItemBlankData;
import com.fenberen.ishang.util.AppUtils;

public class ItemBlank extends ItemBase {

    private ItemBlankData itemBlankData;
    private View view;
    private int height;
    private Context context;

    @Override
    public byte getType() {
        return 9;
    }

    public ItemBlank(Context context) {
        super(context);
        this.context = context;
        init(15);
    }

    public ItemBlank(Context context, int height) {
        super(context);
        this.context = context;
        init(height);
    }

    /**
     * Creates the child view only once, so later calls just replace its layout params with the new
     * height.
     */
    private void init(int height) {
        if (view == null) {
            view = new View(context);
            addView(view);
        }
        // dip2px turns the dp value into pixels; for example the default 15 becomes 15 times the
        // screen density.
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, AppUtils.dip2px(height)));
    }

    @Override
    public void setData(Object obj) {
        // Null or any other data type is ignored, and a height of zero or less keeps the current
        // spacing.
        if (obj instanceof ItemBlankData) {
            itemBlankData = (ItemBlankData) obj;
            if (itemBlankData.height>0){
                this.height = itemBlankData.height;
                init(height);
            }
        }
    }
}
