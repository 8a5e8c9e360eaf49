/*
 * Shows a loading row made of a text label and a progress bar. setData takes its label from
 * ItemProgressData.proTxt; setProgressText lets callers change the label directly. getType reports
 * 0.
 */
package com.fenberen.ishang.discovery.itemview;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenberen.ishang.R;
import com.fenberen.ishang.adapter.ItemBase;
import com.fenberen.ishang.discovery.itemdata.ItemProgressData;

/**
 *
 * @desc描述:进度条
 *
 */
public class ItemProgress extends ItemBase {
	private TextView progressText;
	/**
	 * Public so that callers can reach the bar directly.
	 */
	public ProgressBar progressBar;
    public ItemProgressData data;

	@Override
	public byte getType() {
		return 0;
	}

	public ItemProgress(Context context) {
		super(context);
		LinearLayout.inflate(context, R.layout.item_progress_lay, this);
		progressText = (TextView) findViewById(R.id.item_progress_text);
		progressBar=(ProgressBar)findViewById(R.id.item_progress_bar);
	}
	public void setProgressText(String text){
		if (progressText!=null){
			progressText.setText(text);
		}
	}

	@Override
	public void setData(Object obj) {
        data = (ItemProgressData) obj;
		// An empty proTxt leaves the label as it already was.
		if(!data.proTxt.isEmpty()){
			progressText.setText(data.proTxt);
		}
	}

}
