package com.fenberen.ishang.login;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.fenberen.ishang.R;

public class ProgressDialog extends Dialog{
	public ProgressDialog(Context context) {
		super(context,R.style.Transparent);
		View root = LayoutInflater.from(getContext()).inflate(R.layout.progress_dialog_layout, null, false);
		setContentView(root);
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	}
}
