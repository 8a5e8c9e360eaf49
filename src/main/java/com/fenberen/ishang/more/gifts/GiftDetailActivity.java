/*
 * Shows one gift pack passed in as a serializable "pro" extra, normally started through
 * showDetail(). It draws the picture, texts and a claim button whose label and enabled state
 * follow the pack's subscription flag. A tap checks that the user has a mobile number. Without
 * one, a phone-login dialog opens and the check runs again after login; with one, the claim goes
 * to GiftsSubscribeManager. The activity listens to that manager from onCreate until onDestroy and
 * closes itself when a subscription succeeds.
 */
package com.fenberen.ishang.more.gifts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.imusic.CmdSubscribeProductInfo;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.ToastUtil;

/**
 * 礼包详情
 */
public class GiftDetailActivity extends BaseActivity implements View.OnClickListener,OnGiftsSubscribedListener{
    private ForegroundColorSpan color;
    private AbsoluteSizeSpan size;
    private CmdSubscribeProductInfo.Product pro;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_gift_detail);
        // Registered before the null check, so even the early finish() path is balanced by the
        // removal in onDestroy().
        GiftsSubscribeManager.addOnGiftsSubscribedListener(this);
        pro=(CmdSubscribeProductInfo.Product)getIntent().getSerializableExtra("pro");
        // A missing or wrong-typed extra closes the page at once, and no views or click listener
        // are set up.
        if(pro==null){
            ToastUtil.showToast("礼包数据是空的!");
            finish();
        }else{
            setTitle(pro.name);
            size=new AbsoluteSizeSpan(AppUtils.dip2px(12.0F));
            color = new ForegroundColorSpan(Color.parseColor("#F5F000"));
            SimpleDraweeView pic=(SimpleDraweeView)findViewById(R.id.r_item4_imgbg);
            pic.setImageURI(Uri.parse(pro.pictrue));
            Button btn=(Button)findViewById(R.id.btn_subscribe);
            // Only isSubscribe == 0 enables the button; any other value disables it.
            btn.setEnabled(pro.isSubscribe==0);
            btn.setText(btnTxt(pro));
            btn.setOnClickListener(this);
            TextView freeFlowrate=(TextView)findViewById(R.id.product_free_flowrate);
            freeFlowrate.setText(pro.freeFlowrate);
            TextView name=(TextView)findViewById(R.id.product_name);
            name.setText(pro.name);
            TextView detail=(TextView)findViewById(R.id.gifts_detail_txt);
            detail.setText(Html.fromHtml(pro.info));
            TextView pre=(TextView)findViewById(R.id.gifts_premise_txt);
            pre.setText(Html.fromHtml(pro.desc));
        }
    }
    private SpannableString btnTxt(CmdSubscribeProductInfo.Product pro){
        SpannableString span;
        // Only 1 shows the claimed label; every other value, including ones that also disable the
        // button, shows the price text.
        if(pro.isSubscribe==1){
            span=new SpannableString("已领取");
        }else{
            String get="领取";
            // priceType 1 means a per-time price and anything else a per-month one; for price 5
            // and priceType 1 this gives "领取 5元/次", seven characters.
            String btnTxt=get+" "+ (pro.priceType==1?pro.price+"元/次":pro.price+"元/月");
            span=new SpannableString(btnTxt);
            // 价格部分（"领取 "之后）使用小号字体和高亮颜色
            span.setSpan(size,3,btnTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(color,3,btnTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return span;
    }
    /**
     * The product is put in the Intent under "pro", the key onCreate reads; it must be
     * Serializable for getSerializableExtra to return it.
     */
    public static void showDetail(Context ctx,CmdSubscribeProductInfo.Product pro){
        Intent intent=new Intent(ctx,GiftDetailActivity.class);
        intent.putExtra("pro",pro);
        ctx.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
       // The view is not checked because this listener is set only on the claim button, and only
       // when pro is non-null.
       subscribe(pro);
    }
    private void subscribe(final CmdSubscribeProductInfo.Product product){
        UserInfo info=UserInfoManager.getInstance().getUserInfo();
        DialogManager.OnPhoneLoginListener onLogin=new DialogManager.OnPhoneLoginListener() {
            @Override
            public void onLoginSuccess(UserInfo info) {
                // Calls subscribe again after login so the mobile check runs a second time with
                // the new user info instead of assuming it is filled.
                subscribe(product);
            }
            @Override
            public void onLoginError(String code, String msg) {
                ToastUtil.showToast(msg);
            }
        };
        // A logged-in user without a mobile number is treated like a logged-out one and sent to
        // the phone-login dialog.
        if (info != null && !TextUtils.isEmpty(info.mobile)) {
            AppUtils.onUMengEvent(this, "activity_package_detail_button", "点击礼包详情页页的领取按钮");
            GiftsSubscribeManager.giftsSubscribe(this,product);
        } else {
            DialogManager.showLoginDialog(this,onLogin);
        }

    }

    @Override
    protected void onDestroy() {
        // Unregistering here keeps the static manager from holding this finished activity.
        GiftsSubscribeManager.removeOnGiftsSubscribedListener(this);
        super.onDestroy();
    }

    @Override
    public void onGiftsSubscribeSuccess(CmdSubscribeProductInfo.Product pro) {
        // Closes the page on the success callback without comparing the reported product with the
        // one shown.
        finish();
    }
}
