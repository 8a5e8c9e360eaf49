/*
 * Screen that fills its whole content with a FocusView, sets the title to "关注", hides the title,
 * hides the right button, and then initializes the view.
 */
package com.fenberen.ishang.home;

import android.os.Bundle;
import android.view.View;

import com.fenberen.ishang.BaseActivity;

public class FocusActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FocusView focusView = new FocusView(this);
		setContentView(focusView);

		setTitle("关注");
		setTitleHidden();
		getBtnRight().setVisibility(View.INVISIBLE);

		focusView.initialize();
	}

}
