/*
 * Lets the user pick one of four career buttons, maps the click to a numeric tag code, stores it,
 * and sends it to the server in an update-tag command. When the request ends, it opens the tag
 * selection screen with that code and closes itself. A progress indicator is shown while the
 * request runs and hidden on both the success and error paths.
 */
package com.fenberen.ishang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.telmerex.imusic.controller.diy.utils.ViewUtil;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.newcmd.CmdUpdateUserTag;
import com.fenberen.ishang.util.EventHelper;
import com.fenberen.ishang.util.SPUtil;
import com.fenberen.ishang.util.ToastUtil;

public class CareerChoiceActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleHidden();
		setContentView(R.layout.activity_career_choice);
		setActions();
		initStatusBarVisibility();
	}
	
	private void setActions() {
		findViewById(R.id.career_worker).setOnClickListener(this);
		findViewById(R.id.career_freelancer).setOnClickListener(this);
		findViewById(R.id.career_student).setOnClickListener(this);
		findViewById(R.id.career_children).setOnClickListener(this);
	}
	
	private void initStatusBarVisibility() {
		View view = findViewById(R.id.text1);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			// Only on KitKat and above is the title text pushed down by 75 dp, converted to pixels
			// for this screen.
			layoutParams.topMargin = ViewUtil.dip2px(this, 75);
		}
	}

	@Override
	public void onClick(View v) {
		// Returns before any progress or request whenever EventHelper.isRubbish answers true for
		// this key and 1000.
		if (EventHelper.isRubbish(this, "careerChoiceClick", 1000)) {
			return;
		}
		showProgress("正在加载中，请稍候！");
		int type = -1;
		switch (v.getId()) {
		case R.id.career_worker:
			type = 10001;
			break;
		case R.id.career_freelancer:
			type = 10002;
			break;
		case R.id.career_student:
			type = 10003;
			break;
		case R.id.career_children:
			type = 10004;
			break;
		}
		// type stays -1 for an id outside the four cases, so no command is built.
		if (type > 0) {
			CmdUpdateUserTag cmdUpdateUserTag = new CmdUpdateUserTag();
			cmdUpdateUserTag.request.tags = "" + type;
			cmdUpdateUserTag.request.type = type;
			// Stored before the request is sent, so networkEnd can read it back below; an error
			// still leaves it stored.
			SPUtil.setConfig("career_type", type);
			NetworkManager.getInstance().connector(getBaseContext(), cmdUpdateUserTag, new QuietHandler(getBaseContext()) {

				@Override
				protected void networkEnd(Object cmdObj) { 
					hiddenProgress();
					Intent intent = new Intent("com.fenberen.ishang.userinfo.TagsSelectActivity");
					// Falls back to 10001 when no stored value is found.
					intent.putExtra("type", SPUtil.getIntConfig("career_type", 10001));
					startActivity(intent);
					finish();
				}

				@Override
				protected void networkError(Object cmdObj, String resCode, String resInfo) {
					// On error the screen stays open, so the user can pick again.
					super.networkError(cmdObj, resCode, resInfo);
					ToastUtil.showToast(resInfo);
					hiddenProgress();
				}
			});
		}
	}

}
