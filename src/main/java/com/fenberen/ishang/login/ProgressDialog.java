/*
 * Dialog with the Transparent style that shows the progress layout; given a non-Activity context,
 * it sets its window type to application overlay on API 26 and up, or to system alert below that,
 * because there is no activity window to attach to.
 */
package com.fenberen.ishang.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.fenberen.ishang.R;

public class ProgressDialog extends Dialog{
	public ProgressDialog(Context context) {
		super(context,R.style.Transparent);
		View root = LayoutInflater.from(getContext()).inflate(R.layout.progress_dialog_layout, null, false);
		setContentView(root);
		if (!(context instanceof Activity)) {
			getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
	}
}
