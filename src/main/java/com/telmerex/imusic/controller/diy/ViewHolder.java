/*
 * Plain holder for two text views, an image view and two linear layouts, without logic.
 */
package com.telmerex.imusic.controller.diy;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder {
	TextView textview_diy_name;
	TextView textview_diy_singer;
	ImageView imageview_chosiced;
	LinearLayout layout_popup;
	LinearLayout layout_diy_item;
}
