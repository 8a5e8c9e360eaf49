/*
 * Profile screen for the member whose id arrives in the newMemberId intent extra. onCreate binds
 * the views first, then sends CmdGetUserPage behind a progress dialog. On success the response's
 * user and tag list replace the fields, and updateUserInfo fills the sex, constellation, age and
 * city rows and rebuilds the horizontal tag list. On error a toast shows the server message, or a
 * generic one when there is none.
 */
package com.fenberen.ishang.userinfo;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.element.ThirdBindFlag;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.element.UserTag;
import com.telmerex.net.imusic.newcmd.CmdGetUserPage;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.util.DateUtil;
import com.fenberen.ishang.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommonUserInfoActivity extends BaseActivity {
	private TextView sex;
	private TextView xinzuo;
	private TextView birth;
	private TextView city;
	private RecyclerView biaoqianView;
	private UserInfo user;
	private String newMemberId;

	public List<UserTag> myTags = new ArrayList<>();
	public ThirdBindFlag thirdBindFlag;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_user_info);
		setTitle("我的资料");
		getBtnRight().setVisibility(View.INVISIBLE);
		// init must run before the request so that the response callback finds the views bound.
		init();
		newMemberId = getIntent().getStringExtra("newMemberId");
		getNewMemberInfo();
	}
	
	private void getNewMemberInfo(){
		showProgress("正在加载中...");
		CmdGetUserPage cmd = new CmdGetUserPage();
		cmd.request.userNewMemberId = newMemberId;
		NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {
			@Override
			protected void networkEnd(Object cmdObj) {
				hiddenProgress();
				CmdGetUserPage cmd = (CmdGetUserPage) cmdObj;
				user = cmd.response.result;
				// The response's tag list replaces the initial empty list and is handed to a fresh
				// UserTagsAdapter.
				myTags = cmd.response.tags;
				updateUserInfo();
				hiddenProgress();
			}
			@Override
			protected void networkError(Object cmdObj, String resCode,String resInfo) {
				hiddenProgress();
				ToastUtil.showToast(resInfo == null ? "请求错误，请重试" : resInfo);
			}
		});
	}
	
	
	private void updateUserInfo(){
		setUserData();
		updateBiaoqian();
	}
	private void updateBiaoqian(){
		biaoqianView.setAdapter(new UserTagsAdapter(getBaseContext(), myTags));
		
	}
	private void setUserData() {
		// With a null user neither the rows nor the title change, but the tag list is still
		// rebuilt.
		if (user != null) {
			setTitle(user.nickName);
			sex.setText(user.sex);
			setXinzuo(user.constellation);
			setAge(user.birthday);
			if(!TextUtils.isEmpty(user.city)){
				city.setText(user.city);
			}else{
				// An empty city falls back to a fixed placeholder name.
				city.setText("快玩星球");
			}
		}
	}

	/**
	 * 设置年龄
	 * 
	 * @param birthString
	 *            生日字符串
	 */
	private void setAge(String birthString) {
		String age = "未知";
		try {
			// Only a non-empty yyyy-MM-dd birthday is converted; null, empty or unparseable input
			// leaves the default placeholder text.
			if(birthString != null && !TextUtils.isEmpty(birthString)){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date date = sdf.parse(birthString);
				age = DateUtil.getAge(date) + "岁";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		birth.setText(age);
	}

	/**
	 * 设置星座
	 * 
	 * @param constellation
	 *            星座字符串
	 */
	private void setXinzuo(String constellation) {
		// The literal string null is treated like a missing constellation.
		if (TextUtils.isEmpty(constellation) || "null".equals(constellation)) {
			xinzuo.setText("未知");
		} else {
			xinzuo.setText(constellation);
		}
	}

	/**
	 * 初始化views
	 * */
	private void init() {
		biaoqianView = (RecyclerView) findViewById(R.id.userinfo_biaoqiancontent);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext());
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		biaoqianView.setLayoutManager(linearLayoutManager);
		
		// Layout direction can only be set from API 17; with right-to-left the horizontal tag list
		// lays out starting from the right edge.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			biaoqianView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}

		sex = (TextView) findViewById(R.id.userinfo_sexcontent);
		xinzuo = (TextView) findViewById(R.id.userinfo_xinzuocontent);
		birth = (TextView) findViewById(R.id.userinfo_birthcontent);
		city = (TextView) findViewById(R.id.userinfo_citycontent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
