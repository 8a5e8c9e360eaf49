/*
 * Shows a user's sex, constellation, age and city plus a horizontal tag list in the
 * item_tab_user_info layout. getNewMemberInfo sends CmdGetUserPage for newMemberId and, on
 * success, stores the returned user and tags and redraws through updateUserInfo. That method
 * writes the text fields and then installs a new tag adapter. setData(Object) has an empty body,
 * so the fields here are filled only by that request's result. The row reports type 58, matching
 * ItemTabCommonUserExpressionData.
 */
package com.fenberen.ishang.userinfo.itemview;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.element.UserTag;
import com.telmerex.net.imusic.newcmd.CmdGetUserPage;
import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.adapter.ListData;
import com.fenberen.ishang.userinfo.UserTagsAdapter;
import com.fenberen.ishang.util.DateUtil;
import com.fenberen.ishang.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ItemTabCommonUserExpression extends ItemBase{

    private RecyclerView biaoqianView;
    private TextView sex;
    private TextView xinzuo;
    private TextView birth;
    private TextView city;
    private String newMemberId;
    private ItemTabCommonUserExpressionData data;


    private UserInfo user;
    public List<UserTag> myTags = new ArrayList<>();

    public ItemTabCommonUserExpression(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void setData(Object obj) {

    }

    public ItemTabCommonUserExpression(Context context, ListData data) {
        super(context);
        // Passing any other ListData subclass throws ClassCastException here.
        this.data = (ItemTabCommonUserExpressionData) data;
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.item_tab_user_info, this);

        biaoqianView = (RecyclerView) findViewById(R.id.userinfo_biaoqiancontent);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        biaoqianView.setLayoutManager(linearLayoutManager);
        // Layout direction can only be set from API 17; there the horizontal tag row fills from
        // the right, below it keeps the default direction.
        if (Build.VERSION.SDK_INT >= 17) {
            biaoqianView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        sex = (TextView) findViewById(R.id.userinfo_sexcontent);
        xinzuo = (TextView) findViewById(R.id.userinfo_xinzuocontent);
        birth = (TextView) findViewById(R.id.userinfo_birthcontent);
        city = (TextView) findViewById(R.id.userinfo_citycontent);

    }

    private void getNewMemberInfo() {
        CmdGetUserPage cmd = new CmdGetUserPage();
        cmd.request.userNewMemberId = newMemberId;
        // QuietHandler callbacks: networkEnd receives the finished command and feeds its response
        // into the view, networkError shows the server's message or a generic retry toast when
        // that message is null.
        NetworkManager.getInstance().connector(getContext(), cmd, new QuietHandler(getContext()) {
            @Override
            protected void networkEnd(Object cmdObj) {

                CmdGetUserPage cmd = (CmdGetUserPage) cmdObj;
                ItemTabCommonUserExpression.this.user = cmd.response.result;
                // Replaces rather than merges, so the adapter built next shows exactly the
                // response's tags.
                ItemTabCommonUserExpression.this.myTags = cmd.response.tags;
                ItemTabCommonUserExpression.this.updateUserInfo();
            }

            @Override
            protected void networkError(Object obj, String resCode, String resInfo) {
                ToastUtil.showToast(resInfo == null ? "请求错误，请重试" : resInfo);
            }
        });
    }

    private void updateUserInfo() {
        // Text fields first, then a fresh UserTagsAdapter on every call instead of notifying the
        // old one.
        setUserData();
        updateBiaoqian();
    }

    private void updateBiaoqian() {
        biaoqianView.setAdapter(new UserTagsAdapter(getContext(), myTags));
    }

    private void setUserData() {
        // A null user leaves all four text fields as inflated.
        if (user != null) {
            sex.setText(user.sex);
            setXinzuo(user.constellation);
            setAge(user.birthday);
            if (!TextUtils.isEmpty(user.city)) {
                city.setText(user.city);
            } else {
                // Empty city falls back to a fixed placeholder text.
                city.setText("快玩星球");
            }
        }
    }

    /**
     * Parses a yyyy-MM-dd birthday and shows DateUtil's age with a suffix; null, empty or
     * unparseable input such as 1990/05/01 keeps the default placeholder, since the exception is
     * caught and only printed.
     */
    private void setAge(String birthString) {
        String age = "未知";
        try {
            if (birthString != null && !TextUtils.isEmpty(birthString)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = sdf.parse(birthString);
                age = DateUtil.getAge(date) + "岁";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        birth.setText(age);
    }

    private void setXinzuo(String xinzuoString) {
        // The literal text null counts as empty, so it is never displayed.
        if (TextUtils.isEmpty(xinzuoString) || "null".equals(xinzuoString)) {
            xinzuo.setText("未知");
        } else {
            xinzuo.setText(xinzuoString);
        }
    }

    @Override
    public byte getType() {
        return 58;
    }
}
