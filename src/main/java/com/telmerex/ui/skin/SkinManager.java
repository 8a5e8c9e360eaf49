package com.telmerex.ui.skin;

import android.content.Context;
import android.widget.TextView;

/**
 * 皮肤管理：按样式名给控件套用应用资源中同名的style（如"TEXT_3"），没有该样式时不改变控件
 */
public class SkinManager {

	private static SkinManager instance;

	public static synchronized SkinManager getInstance() {
		if (instance == null) {
			instance = new SkinManager();
		}
		return instance;
	}

	private SkinManager() {
	}

	public void setStyle(TextView view, String styleName) {
		if (view == null || styleName == null) {
			return;
		}
		Context context = view.getContext();
		int style = context.getResources().getIdentifier(styleName, "style", context.getPackageName());
		if (style != 0) {
			view.setTextAppearance(context, style);
		}
	}
}
