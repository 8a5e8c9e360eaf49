/*
 * Screen that shows the current user's bound phone number and email in two edit fields, filled
 * from UserInfoManager's cached UserInfo after the layout is inflated and the fields are looked
 * up.
 */
package com.fenberen.ishang.userinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.service.UserInfoManager;

public class BindingActivity extends BaseActivity implements View.OnClickListener {

	private EditText bindPhone;
	private EditText bindEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_binding);
		getBtnRight().setVisibility(View.INVISIBLE);
		initView();
		initData();
	}
	
	private void initView() {
		bindPhone = (EditText) findViewById(R.id.bind_phone);
		bindEmail = (EditText) findViewById(R.id.bind_email);
	}

	/**
	 * A null mobile or email shows as empty text; with no cached user the fields keep their layout
	 * defaults and the title is left unchanged.
	 */
	private void initData() {
		UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
		if(userInfo != null){
			bindPhone.setText(userInfo.mobile == null ? "" : userInfo.mobile);
			bindEmail.setText(userInfo.email == null ? "" : userInfo.email);
			setTitle(userInfo.nickName);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bind_phone:
			
			break;
		case R.id.bind_email:

			break;

		}
	}
}
