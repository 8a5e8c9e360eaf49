/*
 * Form screen where the user fills in nickname, sex and birthday, and may change the avatar, then
 * sends them in a member public info update. Sex comes from SexSelectActivity via request code
 * 1001 and the birthday from the embedded BirthView picker. A random-nickname request can fill the
 * nickname, and HeadUtil handles avatar picking and cropping through request codes 1, 2 and 3.
 * After a successful update the values are copied into UserInfoManager's current user info and the
 * screen finishes with result code 1000. While the picker is showing, clicks and the back key only
 * close it.
 */
package com.fenberen.ishang.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.newcmd.CmdGetRandomNickname;
import com.telmerex.net.imusic.newcmd.CmdUpdateMemberPublicInfo;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.service.UserInfoManager;
import com.fenberen.ishang.userinfo.BirthView;
import com.fenberen.ishang.userinfo.SexSelectActivity;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.HeadUtil;
import com.fenberen.ishang.util.StatusBarUtil;
import com.fenberen.ishang.util.ToastUtil;
import com.fenberen.ishang.widget.RadiusImage;

public class CompleteInfoActivity extends BaseActivity implements View.OnClickListener {

	private View backView;
	private RadiusImage head;
	private EditText sexEdit;
	private EditText nickEdit;
	private EditText birthEdit;
	private TextView randomNick;
	private Button registerBtn;
	private BirthView birview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_complete_info);
		setTitleHidden();

		init();

		initStatusbarVisibility();
	}

	/**
	 * On KitKat and later, sets the placeholder view to the real status bar height and calls
	 * StatusBarDarkMode. It runs from onCreate before the first layout, so editing the params
	 * object in place takes effect.
	 */
	private void initStatusbarVisibility() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View sBar = findViewById(R.id.login_statusbar_lay);
			LinearLayout.LayoutParams sLP = (LinearLayout.LayoutParams) sBar.getLayoutParams();
			sLP.height = AppUtils.getStatusBarHeight(this);
			StatusBarUtil.StatusBarDarkMode(this);
		}
	}

	/**
	 * The ids reuse login names: sex is login_verif, nickname login_phone, birthday
	 * login_password, the random-nickname link login_phone_send and submit login_enter. onClick
	 * switches on these same ids.
	 */
	private void init() {
		backView = findViewById(R.id.login_title_back);
		head = (RadiusImage) findViewById(R.id.complete_head);
		sexEdit = (EditText) findViewById(R.id.login_verif);
		nickEdit = (EditText) findViewById(R.id.login_phone);
		birthEdit = (EditText) findViewById(R.id.login_password);
		randomNick = (TextView) findViewById(R.id.login_phone_send);
		registerBtn = (Button) findViewById(R.id.login_enter);
		birview = (BirthView) findViewById(R.id.user_setbirth);

		backView.setOnClickListener(this);
		head.setOnClickListener(this);
		randomNick.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		sexEdit.setOnClickListener(this);
		birthEdit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// An open birthday picker absorbs the click; e.g. tapping submit while it is open only
		// hides the picker.
		if(birview.isShowing()) {
			birview.hidden();
		} else {
			switch(v.getId()){
			case R.id.login_title_back:
				finish();
				break;
			case R.id.complete_head:
				HeadUtil.changeHead(this, head);
				break;
			case R.id.login_phone_send:
				getRandomNickName();
				break;
			case R.id.login_verif:
				runtoSelectSex();
				break;
			case R.id.login_password:
				setBirth();
				break;
			case R.id.login_enter:
				doRegister();
				break;
			}
		}
	}

	/**
	 * Each call replaces the OK listener. The picked date string is written into the birthday
	 * field as-is and is sent unchanged by doRegister.
	 */
	private void setBirth() {
		birview.show();
		birview.setOnOkClickListener(new BirthView.OnOkClickListener() {
			@Override
			public void onOkClick(String date) {
				birthEdit.setText(date);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1000 is read, and its data must then carry the "sex" extra.
		if(requestCode==1001){
			if(resultCode == 1000){
				String sex = data.getStringExtra("sex");
				sexEdit.setText(sex);
			}
		} else {
			switch (requestCode) {
			// 如果是直接从相册获取
			case 2:
				if (data != null)
					HeadUtil.startCut(CompleteInfoActivity.this, data.getData());
				break;
			// 如果是调用相机拍照时
			case 1:
				// Reads the camera photo from HeadUtil.tempFile, so it needs a storage card;
				// without one a toast is shown and no crop starts.
				if(HeadUtil.hasSdcard())
					HeadUtil.startCut(CompleteInfoActivity.this, Uri.fromFile(HeadUtil.tempFile));
				else
					ToastUtil.showToast("未找到存储卡，无法存储照片！");
				break;
			// 取得裁剪后的图片
			case 3:
				HeadUtil.showCutResult(this, head);
				break;
			default:
				break;
			}

			// The base class only sees results other than 1001.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void runtoSelectSex() {
		Intent it = new Intent(CompleteInfoActivity.this, SexSelectActivity.class);
		startActivityForResult(it, 1001);
	}
	

	private void getRandomNickName() {
		CmdGetRandomNickname cmd = new CmdGetRandomNickname();
		showProgress("数据加载中，请稍等...");
		NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {

			@Override
			protected void networkEnd(Object rev) {
				hiddenProgress();
				CmdGetRandomNickname cmd = (CmdGetRandomNickname) rev;
				// The server's suggestion replaces whatever nickname was typed.
				nickEdit.setText(cmd.response.result);
			}

			@Override
			protected void networkError(Object req, String errId,
					String errInfo) {
				hiddenProgress();
				ToastUtil.showToast(errInfo == null ? "请求错误，请重试" : errInfo);
			}
		});
	}

	/**
	 * Stops at the first empty field in the order nickname, sex, birthday; e.g. an empty nickname
	 * and an empty sex report only the nickname.
	 */
	private void doRegister() {
		final String nick = nickEdit.getText().toString();
		if (nick == null || nick.length() == 0) {
			ToastUtil.showToast("请输入昵称！");
			return;
		}

		final String sex = sexEdit.getText().toString();
		if (sex == null || sex.length() == 0) {
			ToastUtil.showToast("请选择性别！");
			return;
		}

		final String birth = birthEdit.getText().toString();
		if (birth == null || birth.length() == 0) {
			ToastUtil.showToast("请输入生日！");
			return;
		}

		final CmdUpdateMemberPublicInfo cmd = new CmdUpdateMemberPublicInfo();
		cmd.request.sex = sex;
		cmd.request.birthday = birth;
		cmd.request.name = nick;
		showProgress("数据加载中，请稍等...");
		NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {

			@Override
			protected void networkEnd(Object rev) {
				hiddenProgress();
				// The cached user info changes only after the server accepts the update, so a
				// failed request leaves it untouched.
				UserInfoManager.getInstance().getUserInfo().sex = sex;
				UserInfoManager.getInstance().getUserInfo().birthday = birth;
				UserInfoManager.getInstance().getUserInfo().nickName = nick;
				Intent i = new Intent();
				// A back press finishes without this call, so the caller gets no 1000 result in
				// that case.
				setResult(1000, i);
				finish();
			}

			@Override
			protected void networkError(Object req, String errId, String errInfo) {
				hiddenProgress();
				ToastUtil.showToast(errInfo == null ? "请求错误，请重试" : errInfo);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back closes an open birthday picker first; a second back then leaves the screen.
		if(birview.isShowing()) {
			birview.hidden();
		} else {
			super.onBackPressed();
		}
	}
}
