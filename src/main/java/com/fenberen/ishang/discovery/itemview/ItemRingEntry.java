/*
 * Builds a four-button ringtone entry block for color ring, incoming call, SMS and alarm, and
 * decides for each button whether it follows a server-configured catalog or a built-in screen.
 * setData stores the ItemRingEntryData. With a catalog, it loads the background picture, applies
 * the text color and copies up to four children into the button icons and labels; without one, it
 * shows bundled drawables. onClick reads the same stored data: button i opens catalog child i when
 * at least i+1 children exist and logs the choice, and otherwise falls back to the matching local
 * screen. The color ring fallback first runs login and phone-binding checks before opening its
 * page.
 */
package com.fenberen.ishang.discovery.itemview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.imusic.element.Catalog;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.blurdialog.DialogManager;
import com.fenberen.ishang.discovery.itemdata.ItemRingEntryData;
import com.fenberen.ishang.mine.clock.MineClockRingActivity;
import com.fenberen.ishang.mine.cring.MineCringActivity;
import com.fenberen.ishang.mine.ring.MineRingActivity;
import com.fenberen.ishang.mine.sms.MineSmsRingActivity;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.util.ActivityFuncManager;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.CountlyHelper;
import com.fenberen.ishang.util.FrescoUtil;

/**
 * 个人中心铃声入口模块
 */
public class ItemRingEntry extends ItemBase implements View.OnClickListener{
    /**
     * Kept from construction for navigation, analytics and dialogs; the private startActivity
     * helper uses getContext() instead.
     */
    private Context context;
    private SimpleDraweeView bgImg, firstImg, secondImg, thirdImg, fourthImg;
    private TextView firstText, secondText, thirdText, fourthText;
    /**
     * Last bound data. onClick reads it, so clicks before setData take the local fallbacks.
     */
    private ItemRingEntryData data;
    /**
     * Copy of data.catalog used by the update helpers. It is replaced only when new data carries a
     * catalog, so a later bind without one leaves the old value here.
     */
    private Catalog catalog;

    /**
     * All three constructors go through init, so the layout is inflated and views are looked up
     * whether the view is created in code or from XML.
     */
    public ItemRingEntry(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

    }

    public ItemRingEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ItemRingEntry(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Inflating with this view as root attaches ring_action_entry's views directly under it,
        // which findViews then searches.
        LayoutInflater.from(context).inflate(R.layout.ring_action_entry, this);
        findViews();
    }

    private void findViews() {
        bgImg = (SimpleDraweeView) findViewById(R.id.bg_img);

        firstImg = (SimpleDraweeView) findViewById(R.id.first_img);
        secondImg = (SimpleDraweeView) findViewById(R.id.second_img);
        thirdImg = (SimpleDraweeView) findViewById(R.id.third_img);
        fourthImg = (SimpleDraweeView) findViewById(R.id.fourth_img);

        firstText = (TextView) findViewById(R.id.text_color_rings);
        secondText = (TextView) findViewById(R.id.text_phone_rings);
        thirdText = (TextView) findViewById(R.id.text_msg_rings);
        fourthText = (TextView) findViewById(R.id.text_alarm_rings);

        // Only the four button containers get the shared listener; onClick tells them apart by
        // view id.
        findViewAndSetListener(R.id.btn_color_rings);
        findViewAndSetListener(R.id.btn_phone_rings);
        findViewAndSetListener(R.id.btn_msg_rings);
        findViewAndSetListener(R.id.btn_alarm_rings);
    }

    private void findViewAndSetListener(int id) {
        findViewById(id).setOnClickListener(this);
    }

    @Override
    public void setData(Object mode) {
        // mode must be an ItemRingEntryData or null. The cast runs before the null check, and a
        // null value, or one with no catalog, leads to the local images.
        this.data = (ItemRingEntryData) mode;
        if (data != null && data.catalog != null) {
            catalog = data.catalog;
            // The background is requested at 55dp square, converted to pixels for the screen
            // density, and skipped for a null or empty pic.
            if (!TextUtils.isEmpty(catalog.pic))
                FrescoUtil.loadResizeImg(bgImg, catalog.pic, AppUtils.dip2px(55), AppUtils.dip2px(55));
            updateTextColor();
            updateImgsAndText();
        } else {
            // With no catalog, the icons fall back to bundled drawables and the labels keep their
            // current text.
            updateLocalImgs();
        }
    }

    private void updateLocalImgs() {
        firstImg.setActualImageResource(R.drawable.ring_color);
        secondImg.setActualImageResource(R.drawable.ring_call);
        thirdImg.setActualImageResource(R.drawable.ring_msg);
        fourthImg.setActualImageResource(R.drawable.ring_alarm);
    }

    /**
     * The textColor property must be in a form Color.parseColor accepts, such as #RRGGBB or
     * #AARRGGBB, or parseColor throws IllegalArgumentException. With no property map or no such
     * key, all four labels become opaque white.
     */
    private void updateTextColor() {
        if (catalog != null) {
            if (catalog.property != null && catalog.property.get("textColor") != null) {
                String colorString = catalog.property.get("textColor");
                int color = 0;
                if (colorString != null) {
                    color = Color.parseColor(colorString);
                    firstText.setTextColor(color);
                    secondText.setTextColor(color);
                    thirdText.setTextColor(color);
                    fourthText.setTextColor(color);
                }
            } else {
                int color = Color.parseColor("#ffffff");
                firstText.setTextColor(color);
                secondText.setTextColor(color);
                thirdText.setTextColor(color);
                fourthText.setTextColor(color);
            }
        }
    }

    /**
     * Walks every child, but only indices 0 to 3 map to a button, so a fifth or later child is
     * ignored. A child with an empty resName or iconUrl leaves that label or icon as it was.
     */
    private void updateImgsAndText() {
        if (catalog != null && catalog.childrens != null) {
            for (int i = 0; i < catalog.childrens.size(); i++) {
                // This local variable shadows the field, so this.catalog is needed to reach the
                // parent list.
                Catalog catalog = (Catalog) this.catalog.childrens.get(i);
                if (i == 0) {
                    if (!TextUtils.isEmpty(catalog.resName)) firstText.setText(catalog.resName);
                    if (!TextUtils.isEmpty(catalog.iconUrl))
                        firstImg.setImageURI(Uri.parse(catalog.iconUrl));
                }
                if (i == 1) {
                    if (!TextUtils.isEmpty(catalog.resName)) secondText.setText(catalog.resName);
                    if (!TextUtils.isEmpty(catalog.iconUrl))
                        secondImg.setImageURI(Uri.parse(catalog.iconUrl));
                }
                if (i == 2) {
                    if (!TextUtils.isEmpty(catalog.resName)) thirdText.setText(catalog.resName);
                    if (!TextUtils.isEmpty(catalog.iconUrl))
                        thirdImg.setImageURI(Uri.parse(catalog.iconUrl));
                }
                if (i == 3) {
                    if (!TextUtils.isEmpty(catalog.resName)) fourthText.setText(catalog.resName);
                    if (!TextUtils.isEmpty(catalog.iconUrl))
                        fourthImg.setImageURI(Uri.parse(catalog.iconUrl));
                }
            }
        }
    }

    @Override
    public byte getType() {
        return 48;
    }

    @Override
    public void onClick(View view) {
        // Each case uses the child at the button position minus one and needs the list size to
        // exceed that index. For example, with two children the color and phone buttons open
        // catalogs, while SMS and alarm open the local screens.
        switch (view.getId()) {
            case R.id.btn_color_rings:
                if (data != null && data.catalog != null && data.catalog.childrens != null && data.catalog.childrens.size() > 0) {
                    ActivityFuncManager.runtoCatalogDetail(context, data.catalog.childrens.get(0).toJSON(null).toString(), data.flag_um);
                    // The label is the 1-based position plus the child name, so child 0 named Hot
                    // logs 1_Hot, and the same label goes to both trackers.
                    umeng("activity_module_re", "1_" + data.catalog.childrens.get(0).resName);
                    CountlyHelper.recordEvent(getContext(), "activity_module_re", "1_" + data.catalog.childrens.get(0).resName);
                } else
                    toColorRings();
                break;
            case R.id.btn_phone_rings:
                if (data != null && data.catalog != null && data.catalog.childrens != null && data.catalog.childrens.size() > 1) {
                    ActivityFuncManager.runtoCatalogDetail(context, data.catalog.childrens.get(1).toJSON(null).toString(), data.flag_um);
                    umeng("activity_module_re", "2_" + data.catalog.childrens.get(1).resName);
                    CountlyHelper.recordEvent(getContext(), "activity_module_re", "2_" + data.catalog.childrens.get(1).resName);
                } else
                    toPhoneRings();
                break;
            case R.id.btn_msg_rings:
                if (data != null && data.catalog != null && data.catalog.childrens != null && data.catalog.childrens.size() > 2) {
                    ActivityFuncManager.runtoCatalogDetail(context, data.catalog.childrens.get(2).toJSON(null).toString(), data.flag_um);
                    umeng("activity_module_re", "3_" + data.catalog.childrens.get(2).resName);
                    CountlyHelper.recordEvent(getContext(), "activity_module_re", "3_" + data.catalog.childrens.get(2).resName);
                } else
                    toMsgRings();
                break;
            case R.id.btn_alarm_rings:
                if (data != null && data.catalog != null && data.catalog.childrens != null && data.catalog.childrens.size() > 3) {
                    ActivityFuncManager.runtoCatalogDetail(context, data.catalog.childrens.get(3).toJSON(null).toString(), data.flag_um);
                    umeng("activity_module_re", "4_" + data.catalog.childrens.get(3).resName);
                    CountlyHelper.recordEvent(getContext(), "activity_module_re", "4_" + data.catalog.childrens.get(3).resName);
                } else
                    toAlarmRings();
                break;
        }
    }

    /**
     * Each local fallback starts its screen and logs an event. The Countly event ids differ from
     * the UMeng ones, for example activity_my_alarm versus activity_my_alarmring.
     */
    private void toAlarmRings() {
        startActivity(MineClockRingActivity.class);
        umeng("activity_my_alarmring", "点击闹钟铃声");
        CountlyHelper.recordEvent(context, "activity_my_alarm", "点击闹钟铃声");
    }

    private void toMsgRings() {
        startActivity(MineSmsRingActivity.class);
        umeng("activity_my_smsring", "点击短信铃声");
        CountlyHelper.recordEvent(context, "activity_my_sms", "点击短信铃声");
    }

    private void toPhoneRings() {
        startActivity(MineRingActivity.class);
        umeng("activity_my_callring", "点击来电铃声");
        CountlyHelper.recordEvent(context, "activity_my_ringtone", "点击来电铃声");
    }

    /**
     * The order matters. A logged-out user gets the login dialog. A third-party account
     * (thirdAccountType > 0) with an empty mobile number is sent to phone binding. Only after both
     * checks pass is the color ring page reached.
     */
    private void toColorRings() {
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        if (!UserInfoManager.getInstance().isLogin()) {
            ActivityFuncManager.runToLoginDialog(context);
        } else if (userInfo.thirdAccountType > 0 && AppUtils.isEmptyMobileNum(userInfo.mobile)) {
            ActivityFuncManager.runtoBindPhone(context);
        } else {
            umeng("activity_my_rbt", "点击彩铃");
            CountlyHelper.recordEvent(context, "activity_my_rbt", "点击彩铃");
            // User info is read again before the mobile check. If it is null or has no mobile, a
            // phone login dialog is shown, and the page opens only on successful login; login
            // errors are ignored.
            userInfo = UserInfoManager.getInstance().getUserInfo();
            if (userInfo == null || TextUtils.isEmpty(userInfo.mobile)) {
                // The cast requires this view's context to be a FragmentActivity.
                DialogManager.showLoginDialog((FragmentActivity)getContext(), new DialogManager.OnPhoneLoginListener() {

                    @Override
                    public void onLoginSuccess(UserInfo userInfo) {
                        startActivity(MineCringActivity.class);
                    }

                    @Override
                    public void onLoginError(String code, String msg) {
                    }
                });
            } else {
                startActivity(MineCringActivity.class);
            }
        }
    }

    /**
     * Sends a UMeng event through AppUtils using the stored context.
     */
    private void umeng(String eventId, String key) {
        AppUtils.onUMengEvent(context, eventId, key);
    }

    /**
     * Launches the given activity class with getContext() and no extras.
     */
    private void startActivity(Class<?> cls) {
        Intent intent = new Intent(getContext(), cls);
        getContext().startActivity(intent);
    }

}
