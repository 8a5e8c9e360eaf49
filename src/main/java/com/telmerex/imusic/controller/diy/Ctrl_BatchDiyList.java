/*
 * Row view used when managing DIY products in bulk: it inflates its layout, lets the owning list
 * attach a listener to its checkbox, and shows the product title and date. Tapping the edit icon
 * passes the bound product and its title view to a ManagerPersonDiyActivity.CallBack so the owner
 * can rename it. setData binds the product and should be called before the edit icon is tapped.
 */
package com.telmerex.imusic.controller.diy;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.net.imusic.element.DiyProduct;
import com.fenberen.imusicdiy.R;

public class Ctrl_BatchDiyList extends RelativeLayout {

    Activity m_context;
    public DiyProduct mDiyProduct;
    public CheckBox rbtncheck;
    TextView txtsong;
    TextView txtsinger;
    RelativeLayout relcon;
    ImageView rb_edit_img;

    public Ctrl_BatchDiyList(Activity context) {
        super(context);
        this.m_context = context;
        LayoutInflater li = LayoutInflater.from(context);
        li.inflate(R.layout.ctrl_diy_batch_item, this, true);
        rbtncheck = (CheckBox) findViewById(R.id.rbcheck);
        txtsong = (TextView) findViewById(R.id.txtsong);
        txtsinger = (TextView) findViewById(R.id.txtsinger);
        relcon = (RelativeLayout) findViewById(R.id.relcon);
        rb_edit_img = (ImageView) findViewById(R.id.rb_edit_img);
        // Without a callback the tap does nothing; before setData it would pass a null product.
        rb_edit_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.updateName(mDiyProduct, txtsong);
                }
            }
        });
        initTheme();
    }

    private void initTheme() {
        if (DIYMainActivity.mTheme == 0) {
            rbtncheck.setButtonDrawable(R.drawable.checkbox_diybatch_red);
        } else {
            rbtncheck.setButtonDrawable(R.drawable.checkbox_diybatch_green);
        }
    }

    public void SetCheckCliker(CompoundButton.OnCheckedChangeListener ck) {
        rbtncheck.setOnCheckedChangeListener(ck);
    }

    private ManagerPersonDiyActivity.CallBack mCallBack;

    public void setCallBack(ManagerPersonDiyActivity.CallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    public void setData(DiyProduct mDiyProduce) {
        this.mDiyProduct = mDiyProduce;
        // Type 4 gets a "DIY-" prefix unless the name already contains it anywhere, so "Song"
        // becomes "DIY-Song" while "My DIY-Song" is left as is. Types 5 and others show the name
        // unchanged.
        if (mDiyProduct.diyType == 5) {
            txtsong.setText(mDiyProduct.diyName);
        } else if (mDiyProduct.diyType == 4) {
            if (!mDiyProduct.diyName.contains("DIY-")) {
                txtsong.setText("DIY-" + mDiyProduct.diyName);
            } else {
                txtsong.setText(mDiyProduct.diyName);
            }
        } else {
            txtsong.setText(mDiyProduct.diyName);
        }
        // The product's date goes into the singer text view.
        txtsinger.setText(mDiyProduct.date);
    }
}
