/*
 * Shows another user's profile read-only. onCreate binds the views, hides the right button and
 * requests CmdGetOtherUserInfo for the "userId" extra; the success callback renders the user's
 * tags as BQView chips and fills in nickname, sex, constellation and birthday. A non-empty
 * "nikeName" extra replaces the server's nickname.
 */
package com.fenberen.ishang.userinfo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.element.Feeling;
import com.telmerex.net.imusic.element.ThirdBindFlag;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.imusic.element.UserTag;
import com.telmerex.net.imusic.newcmd.CmdGetOtherUserInfo;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class UserIndexActivity extends BaseActivity {

	private TextView nickname;

	private LinearLayout biaoqian;

	private TextView sex;

	private TextView xinzuo;

	private TextView birth;

	public List<UserTag> myTags = new ArrayList<UserTag>();

	public ThirdBindFlag thirdBindFlag;

	public Feeling feelingObj;

	private String nikeName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_index);
		setTitle("个人信息");
		getBtnRight().setVisibility(View.INVISIBLE);
		// Views are bound before the request so the callbacks can fill them in.
		init();
		getNewMemberInfo();
		// setUserData reads this field when the success callback runs.
		nikeName = getIntent().getStringExtra("nikeName");
	}

	private void getNewMemberInfo() {
		CmdGetOtherUserInfo cmd = new CmdGetOtherUserInfo();
		cmd.request.userId = getIntent().getStringExtra("userId");
		NetworkManager.getInstance().connector(UserIndexActivity.this, cmd, new QuietHandler(this) {
			@Override
			protected void networkEnd(Object cmdObj) {
				hiddenProgress();
				CmdGetOtherUserInfo cmd = (CmdGetOtherUserInfo) cmdObj;
				// Tags are drawn first, then the text fields.
				updateBiaoqian(cmd.response.myTags);
				setUserData(cmd.response.result);
			}

			@Override
			protected void networkError(Object cmdObj, String resCode, String resInfo) {
				hiddenProgress();
				ToastUtil.showToast(resInfo == null ? "请求错误，请重试" : resInfo);
			}
		});
	}

	private void updateBiaoqian(List<UserTag> myTags) {
		// A null or empty tag list leaves the container's current children in place; otherwise it
		// is cleared and rebuilt, one chip per tag.
		if (myTags != null && myTags.size() > 0) {
			biaoqian.removeAllViews();
			for (UserTag tag : myTags) {
				BQView bqView = new BQView(this);
				bqView.setText(tag.tagName);
				bqView.setSingleLine(true);
				biaoqian.addView(bqView);
				// Each chip is 25dp high, as wide as its text, with an 8dp gap on its right.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						AppUtils.dip2px(25));
				lp.setMargins(0, 0, AppUtils.dip2px(8), 0);
				bqView.setLayoutParams(lp);
			}
		}
	}

	private void setUserData(UserInfo user) {
		// A null result leaves every text field as the layout set it.
		if (user != null) {
			// Example: with the "nikeName" extra missing or empty, the server's nickName is shown.
			if (TextUtils.isEmpty(nikeName)) {
				nickname.setText(user.nickName);
			} else {
				nickname.setText(nikeName);
			}
			sex.setText(user.sex);
			xinzuo.setText(user.constellation);
			birth.setText(user.birthday);
		}
	}

	private void init() {
		nickname = (TextView) findViewById(R.id.userinfo_nickname);
		biaoqian = (LinearLayout) findViewById(R.id.userinfo_biaoqiancontent);
		sex = (TextView) findViewById(R.id.userinfo_sexcontent);
		xinzuo = (TextView) findViewById(R.id.userinfo_xinzuocontent);
		birth = (TextView) findViewById(R.id.userinfo_birthcontent);
	}

}
