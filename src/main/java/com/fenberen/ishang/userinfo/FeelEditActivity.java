/*
 * Screen for posting a mood: the user picks one of four faces, types text, and saves with the
 * right title button. The chosen face is held as feelType 1 to 4, and setFeelFace restyles all
 * four faces from it. Saving sends CmdAddFeeling with the text and type. On success the activity
 * returns result code 1000 with both values as extras and finishes; on failure it shows a toast
 * and stays open.
 */
package com.fenberen.ishang.userinfo;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.newcmd.CmdAddFeeling;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.util.AppUtils;
import com.fenberen.ishang.util.ToastUtil;

public class FeelEditActivity extends BaseActivity implements View.OnClickListener {

	private TextView feelNice;
	private TextView feelGood;
	private TextView feelNormal;
	private TextView feelBad;
	
	private EditText feelEdit;
	
	/**
	 * Selected mood: 1 nice, 2 good, 3 normal, 4 bad, matching the four face views; starts at 1.
	 */
	private int feelType = 1;
	
	/**
	 * Highlighted and plain icon for each face, loaded once by initDrawable.
	 */
	Drawable niceFocus;
	Drawable niceNormal;
	
	Drawable goodFocus;
	Drawable goodNormal;
	
	Drawable normalFocus;
	Drawable normalNormal;
	
	Drawable badFocus;
	Drawable badNormal;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_feeledit);
		
		getBtnRight().setText("保存");
		setTitle("编辑心情");
		
		initView();
		initData();
	}
	
	private void initView() {
		feelNice =  (TextView) findViewById(R.id.feel_nice);
		feelGood =  (TextView) findViewById(R.id.feel_good);
		feelNormal =  (TextView) findViewById(R.id.feel_normal);
		feelBad =  (TextView) findViewById(R.id.feel_bad);
		feelEdit = (EditText) findViewById(R.id.feel_edit);
		
		feelNice.setOnClickListener(this);
		feelGood.setOnClickListener(this);
		feelNormal.setOnClickListener(this);
		feelBad.setOnClickListener(this);
	}

	private void initData() {
		// initDrawable must run first, because setCompoundDrawables draws each drawable with the
		// bounds it already has, and initDrawable is where those bounds are set.
		initDrawable();
		setFeelFace(feelType);
	}
	
	private void setFeelFace(int feelingType){
		feelType = feelingType;
		// Each face is styled on its own, so the selected one gets the darker color and focus icon
		// and the other three get the lighter color and normal icon; e.g. type 3 highlights only
		// feelNormal.
		if(1 == feelingType){
			feelNice.setTextColor(Color.parseColor("#555555"));
			feelNice.setCompoundDrawables(null, niceFocus, null, null);
		}else{
			feelNice.setTextColor(Color.parseColor("#888888"));
			feelNice.setCompoundDrawables(null, niceNormal, null, null);
		}
		
		if(2 == feelingType){
			feelGood.setTextColor(Color.parseColor("#555555"));
			feelGood.setCompoundDrawables(null, goodFocus, null, null);
		}else{
			feelGood.setTextColor(Color.parseColor("#888888"));
			feelGood.setCompoundDrawables(null, goodNormal, null, null);
		}
		
		if(3 == feelingType){
			feelNormal.setTextColor(Color.parseColor("#555555"));
			feelNormal.setCompoundDrawables(null, normalFocus, null, null);
		}else{
			feelNormal.setTextColor(Color.parseColor("#888888"));
			feelNormal.setCompoundDrawables(null, normalNormal, null, null);
		}
		
		if(4 == feelingType){
			feelBad.setTextColor(Color.parseColor("#555555"));
			feelBad.setCompoundDrawables(null, badFocus, null, null);
		}else{
			feelBad.setTextColor(Color.parseColor("#888888"));
			feelBad.setCompoundDrawables(null, badNormal, null, null);
		}
	}
	
	private void initDrawable() {
		Resources res = getResources();
		niceFocus = res.getDrawable(R.drawable.feel_chaokaixins);
		niceNormal = res.getDrawable(R.drawable.feel_chaokaixin);
		
		goodFocus = res.getDrawable(R.drawable.feel_kaixins);
		goodNormal = res.getDrawable(R.drawable.feel_kaixin);
		
		normalFocus = res.getDrawable(R.drawable.feel_zhenchangs);
		normalNormal = res.getDrawable(R.drawable.feel_zhenchang);

		badFocus = res.getDrawable(R.drawable.feel_bukaixins);
		badNormal = res.getDrawable(R.drawable.feel_bukaixin);
		// All eight icons share one bounding rect sized from niceFocus's minimum width and height,
		// so the faces line up even if the other images differ in size.
		Rect rect = new Rect(0, 0, niceFocus.getMinimumWidth(), niceFocus.getMinimumHeight());
		niceFocus.setBounds(rect);
		niceNormal.setBounds(rect);
		
		goodFocus.setBounds(rect);
		goodNormal.setBounds(rect);
		
		normalFocus.setBounds(rect);
		normalNormal.setBounds(rect);
		
		badFocus.setBounds(rect);
		badNormal.setBounds(rect);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feel_nice:
			// Tapping the face that is already selected does nothing, so no restyle is done.
			if(feelType != 1){
				setFeelFace(1);
			}
			break;
		case R.id.feel_good:
			if(feelType != 2){
				setFeelFace(2);
			}
			break;
		case R.id.feel_normal:
			if(feelType != 3){
				setFeelFace(3);
			}
			break;
		case R.id.feel_bad:
			if(feelType != 4){
				setFeelFace(4);
			}
			break;

		}
	}

	@Override
	protected void btnRightClick() {
		final String feelContent = feelEdit.getText().toString();
		// Text that is empty or only whitespace is rejected with a toast before any request is
		// sent.
		if(feelContent == null || feelContent.trim().length() ==0){
			ToastUtil.showToast("编写心情内容不能为空！");
			return;
		}
		
		AppUtils.hideInputKeyboard(this);
		
		CmdAddFeeling cmd = new CmdAddFeeling();
		cmd.request.feelingContent = feelContent;
		cmd.request.feelingType = feelType;
		
		showProgress("数据加载中，请稍等...");
		
		NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {
			@Override
			protected void networkEnd(Object cmdObj) {
				hiddenProgress();
				Intent intent = new Intent();
				intent.putExtra("feelType", feelType);
				intent.putExtra("feelContent", feelContent);
				// The caller reads the mood from the feelType and feelContent extras under result
				// code 1000.
				setResult(1000, intent);
				finish();
			}
			@Override
			protected void networkError(Object cmdObj, String resCode,String resInfo) {
				hiddenProgress();
				// On failure the activity stays open with its input intact, so the user can retry.
				ToastUtil.showToast(resInfo == null ? "请求错误，请重试" : resInfo);
			}
		});
	}
}
