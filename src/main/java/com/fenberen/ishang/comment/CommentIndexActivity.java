/*
 * Shows a comment index screen. onCreate inflates the comment_index layout and sets the title.
 * init then looks up the four section views, six buttons and six description texts, and stores
 * them in fields.
 */
package com.fenberen.ishang.comment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;

public class CommentIndexActivity extends BaseActivity implements View.OnClickListener{
	
	private View cVision;
	private View cManuidi;
	private View cHowdo;
	private View cQuestion;
	private View cBtn1;
	private View cBtn2;
	private View cBtn3;
	private View cBtn4;
	private View cBtn5;
	private View cBtn6;
	private TextView c1Desc;
	private TextView c2Desc;
	private TextView c3Desc;
	private TextView c4Desc;
	private TextView c5Desc;
	private TextView c6Desc;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_index);
		setTitle("麻辣吐槽");
		// Has to follow setContentView; before the layout is set, each findViewById would return
		// null.
		init();
	}
	
	private void init() {
		cVision = findViewById(R.id.comment_vision);
		cManuidi = findViewById(R.id.comment_manyidu);
		cHowdo = findViewById(R.id.comment_howdo);
		cQuestion = findViewById(R.id.comment_question);
		
		cBtn1 = findViewById(R.id.comment_btn1);
		cBtn2 = findViewById(R.id.comment_btn2);
		cBtn3 = findViewById(R.id.comment_btn3);
		cBtn4 = findViewById(R.id.comment_btn4);
		cBtn5 = findViewById(R.id.comment_btn5);
		cBtn6 = findViewById(R.id.comment_btn6);
		
		// The casts require these ids to be TextView instances in the layout; any other view type
		// throws ClassCastException here.
		c1Desc = (TextView)findViewById(R.id.comment_btn1_des);
		c2Desc = (TextView)findViewById(R.id.comment_btn2_des);
		c3Desc = (TextView)findViewById(R.id.comment_btn3_des);
		c4Desc = (TextView)findViewById(R.id.comment_btn4_des);
		c5Desc = (TextView)findViewById(R.id.comment_btn5_des);
		c6Desc = (TextView)findViewById(R.id.comment_btn6_des);
		
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; with only a default branch, every id falls through
		// to break.
		switch (v.getId()) {
		default:
			break;
		}
	}

}
