/*
 * Shows a user's profile header: a background image, the nickname, the head image and a mood line
 * that starts with an icon. setData stores a QuanItemUserHeadData, then fills the user fields and
 * then the mood line from it. Tapping the head image opens that user's profile page with the
 * stored values, so the tap relies on setData having run first.
 */
package com.fenberen.ishang.quan;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.imusic.element.Feeling;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.userinfo.UserIndexActivity;
import com.fenberen.ishang.util.AppUtils;

/**
 * 个人动态头像布局
 */
public class QuanItemUserHead extends ItemBase {
    /**
     * Filled from userInfo.userimg; the separate headImg URL goes to headImg.
     */
    private SimpleDraweeView bgView;
    private SimpleDraweeView headImg;
    private TextView feel;
    private TextView userName;
    private QuanItemUserHeadData quanItemUserHeadData;

    public QuanItemUserHead(Context context) {
        super(context, null);
        inflate(context, R.layout.item_quan_user_head_lay, this);
        findViews();
        initEvents();
    }

    private void initEvents() {
        headImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the profile only for a present user with a positive id; the id goes out as
                // a string under userId, together with the nickname.
                if (quanItemUserHeadData.userInfo != null && quanItemUserHeadData.userInfo.userId > 0) {
                    Intent intent = new Intent(getContext(), UserIndexActivity.class);
                    intent.putExtra("userId", quanItemUserHeadData.userInfo.userId + "");
                    intent.putExtra("nikeName", quanItemUserHeadData.nikeName);
                    // NEW_TASK lets startActivity work even when the view's context is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
            }
        });
    }

    private void findViews() {
        userName = (TextView) findViewById(R.id.quan_user_head_name);
        feel = (TextView) findViewById(R.id.quan_user_head_feel);
        bgView = (SimpleDraweeView) findViewById(R.id.quan_user_head_bg);
        headImg = (SimpleDraweeView) findViewById(R.id.quan_user_head_img);
    }

    @Override
    public byte getType() {
        // Matches QuanItemUserHeadData.getType.
        return 35;
    }

    @Override
    public void setData(Object obj) {
        if (obj != null) {
            quanItemUserHeadData = (QuanItemUserHeadData) obj;
            // Both updates read the stored field, which is why it is assigned first.
            updateUserInfos();
            updateFeeling();
        }
    }

    private void updateUserInfos() {
        if (quanItemUserHeadData != null) {
            UserInfo userInfo = quanItemUserHeadData.userInfo;
            // Each value is applied only when present; a missing or empty one leaves the view
            // showing what it already had.
            if (userInfo != null && !TextUtils.isEmpty(userInfo.userimg)) {
                bgView.setImageURI(Uri.parse(userInfo.userimg));
            }

            if (!TextUtils.isEmpty(quanItemUserHeadData.nikeName)) {
                userName.setText(quanItemUserHeadData.nikeName);
            }
            if (!TextUtils.isEmpty(quanItemUserHeadData.headImg)) {
                headImg.setImageURI(Uri.parse(quanItemUserHeadData.headImg));
            }
        }
    }

    private void updateFeeling() {
        if (quanItemUserHeadData != null) {
            Drawable drawable;
            // Default text, used when there is no feeling or its content is empty.
            String feelText = "这家伙有点懒，什么都没留下。";
            if (quanItemUserHeadData.feeling != null) {
                Feeling feeling = quanItemUserHeadData.feeling;
                if (!TextUtils.isEmpty(feeling.feelingContent)) {
                    feelText = feeling.feelingContent;
                }
                // Types 1 to 4 each pick their own icon; any other type, and a missing feeling,
                // use the type-1 icon.
                switch (feeling.feelingType) {
                case 1: // 超开心
                    drawable = getResources().getDrawable(R.drawable.feel_chaokaixins);
                    break;
                case 2: // 开心
                    drawable = getResources().getDrawable(R.drawable.feel_kaixins);
                    break;
                case 3: // 正常
                    drawable = getResources().getDrawable(R.drawable.feel_zhenchangs);
                    break;
                case 4: // 不开心
                    drawable = getResources().getDrawable(R.drawable.feel_bukaixins);
                    break;
                default:
                    drawable = getResources().getDrawable(R.drawable.feel_chaokaixins);
                    break;

                }
            } else {
                drawable = getResources().getDrawable(R.drawable.feel_chaokaixins);
            }
            // ImageSpan draws the drawable at its bounds, so the icon is first sized to 14 dp
            // square.
            drawable.setBounds(0, 0, AppUtils.dip2px( 14), AppUtils.dip2px(14));
            // the leading "." is replaced by the mood icon
            SpannableString spannedString = new SpannableString(". " + feelText);
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            // The span covers only index 0, the dot; the space after it keeps the icon apart from
            // the text.
            spannedString.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            feel.setText(spannedString);
        }
    }

}
