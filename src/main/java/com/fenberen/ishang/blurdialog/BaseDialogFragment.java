/*
 * Dialog fragment on the blurred-background base that shows a Dialog handed in at construction
 * rather than building one, and adds itself without a back-stack entry.
 */
package com.fenberen.ishang.blurdialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * 显示一个模糊效果的Dialog 继承自此类时，当Dialog显示时，会显示一个模糊效果的后台
 */
public class BaseDialogFragment extends BlurDialogFragment {

	Dialog dialogView;

	public BaseDialogFragment() {
	}

	@SuppressLint("ValidFragment")
	public BaseDialogFragment(Context context, Dialog dialog) {
		this.dialogView = dialog;
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return dialogView;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// Returning early when already added keeps a repeated show from adding the same fragment
		// twice.
		if (isAdded()) {
			return;
		}
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		try {
			// The commit goes through even after the activity has saved its state; any exception
			// is only logged.
			ft.commitAllowingStateLoss();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
