/*
 * Fills sex, constellation, age and city text fields and a horizontal tag list from a UserInfo and
 * its UserTag list. Data arrives on two paths. The ListData constructor takes an
 * ItemTabCommonUserInfoData whose newMemeberId triggers a CmdGetUserPage request during init. The
 * setData methods push an already loaded user and tags directly. Both paths end in updateUserInfo,
 * which writes the text fields and then replaces the tag adapter; the row reports type 54,
 * matching ItemTabCommonUserInfoData.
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

public class ItemTabCommonUserInfo extends ItemBase{

    private RecyclerView biaoqianView;
    private TextView sex;
    private TextView xinzuo;
    private TextView birth;
    private TextView city;
    private String newMemberId;
    /**
     * Null for views built by the plain constructors; init only sends a request when it is set.
     */
    private ItemTabCommonUserInfoData data =null;


    private UserInfo user;
    public List<UserTag> myTags = new ArrayList<>();

    public ItemTabCommonUserInfo(Context context) {
        super(context);
        init(context);
    }

    public ItemTabCommonUserInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ItemTabCommonUserInfo(Context context, ListData data) {
        super(context);
        // Assigned before init(), because init reads data to decide whether to fetch the user
        // page.
        this.data = (ItemTabCommonUserInfoData) data;
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.item_tab_user_info, this);

        biaoqianView = (RecyclerView) findViewById(R.id.userinfo_biaoqiancontent);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        biaoqianView.setLayoutManager(linearLayoutManager);
        if (Build.VERSION.SDK_INT >= 17) {
            biaoqianView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        this.sex = (TextView) findViewById(R.id.userinfo_sexcontent);
        this.xinzuo = (TextView) findViewById(R.id.userinfo_xinzuocontent);
        this.birth = (TextView) findViewById(R.id.userinfo_birthcontent);
        this.city = (TextView) findViewById(R.id.userinfo_citycontent);

        // Views from the other constructors skip the request and wait for setData.
        if(data != null){
            this.newMemberId = data.newMemeberId;
            getNewMemberInfo();
        }
    }

    private void getNewMemberInfo() {
        CmdGetUserPage cmd = new CmdGetUserPage();
        cmd.request.userNewMemberId = this.newMemberId;
        // On success the response's user and tags replace the current ones and the view redraws;
        // on error the server's message, or a generic retry text when it is null, is shown as a
        // toast.
        NetworkManager.getInstance().connector(getContext(), cmd, new QuietHandler(getContext()) {
            @Override
            protected void networkEnd(Object cmdObj) {

                CmdGetUserPage cmd = (CmdGetUserPage) cmdObj;
                ItemTabCommonUserInfo.this.user = cmd.response.result;
                ItemTabCommonUserInfo.this.myTags = cmd.response.tags;
                ItemTabCommonUserInfo.this.updateUserInfo();
            }

            @Override
            protected void networkError(Object obj, String resCode, String resInfo) {
                ToastUtil.showToast(resInfo == null ? "请求错误，请重试" : resInfo);
            }
        });
    }

    private void updateUserInfo() {
        setUserData();
        updateBiaoqian();
    }

    /**
     * For callers that already hold the user page; a null user leaves the text fields unchanged,
     * but the tag adapter is still rebuilt with the given tags.
     */
    public void setData(UserInfo user, List<UserTag> tags){
        this.user = user;
        this.myTags = tags;
        updateUserInfo();
    }

    private void updateBiaoqian() {
        biaoqianView.setAdapter(new UserTagsAdapter(getContext(), myTags));
    }

    private void setUserData() {
        // Nothing is written while user is null.
        if (user != null) {
            this.sex.setText(user.sex);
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
     * Parses yyyy-MM-dd and shows DateUtil's age with a suffix; null, empty or unparseable input
     * keeps the placeholder because the exception is caught and printed.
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

        this.birth.setText(age);
    }

    private void setXinzuo(String xinzuoString) {
        // The literal text null is treated like an empty value and never displayed.
        if (TextUtils.isEmpty(xinzuoString) || "null".equals(xinzuoString)) {
            this.xinzuo.setText("未知");
        } else {
            this.xinzuo.setText(xinzuoString);
        }
    }

    @Override
    public void setData(Object obj) {
        // Forwards the row's user and tags without sending a request; they stay null unless the
        // data object was filled through its setData.
        this.data = (ItemTabCommonUserInfoData) obj;
        setData(data.user, data.tags);
    }

    @Override
    public byte getType() {
        return 54;
    }
}
