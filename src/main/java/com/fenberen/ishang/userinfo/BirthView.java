/*
 * Date picker panel with up and down arrows for year, month and day, slid in and out by show and
 * hidden. Each arrow parses the displayed number, steps it and writes it back, wrapping month
 * between 12 and 1 and day at the month's length. setBirth seeds the fields, and
 * setOnOkClickListener hands the chosen date to a caller unless it lies in the future.
 */
package com.fenberen.ishang.userinfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberen.ishang.R;
import com.fenberen.ishang.util.AnimaUtil;
import com.fenberen.ishang.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BirthView extends RelativeLayout implements View.OnClickListener {

	private TextView year;
	private TextView month;
	private TextView day;
	
	/**
	 * Year and month last read by the arrows or set by setBirth, which the day arrows pass to
	 * getMaxdayByMonth; after a month wrap mNum holds 13 or 0 rather than the shown 1 or 12, and
	 * both still give the 31 days that January and December need.
	 */
	private int yNum;
	private int mNum;
	private int dNum;
	
	public BirthView(Context context) {
		super(context);
		init();
	}
	
	public BirthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public BirthView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		inflate(getContext(), R.layout.birth_lay, this);
		year = (TextView) findViewById(R.id.birth_year_edit);
		month = (TextView) findViewById(R.id.birth_month_edit);
		day = (TextView) findViewById(R.id.birth_day_edit);
		
		findViewById(R.id.birth_year_up).setOnClickListener(this);
		findViewById(R.id.birth_year_down).setOnClickListener(this);
		findViewById(R.id.birth_month_up).setOnClickListener(this);
		findViewById(R.id.birth_month_down).setOnClickListener(this);
		findViewById(R.id.birth_day_up).setOnClickListener(this);
		findViewById(R.id.birth_day_down).setOnClickListener(this);
		findViewById(R.id.birth_cancel).setOnClickListener(this);
		// Registering a listener makes the panel itself clickable, so taps on its background end
		// here (no case matches) instead of reaching views underneath.
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.birth_cancel:
			hidden();
			break;
		case R.id.birth_year_up:
			doYearUp();
			break;
		case R.id.birth_year_down:
			doYearDown();
			break;
		case R.id.birth_month_up:
			doMonthUp();
			break;
		case R.id.birth_month_down:
			doMonthDown();
			break;
		case R.id.birth_day_up:
			doDayUp();
			break;
		case R.id.birth_day_down:
			doDayDown();
			break;

		}
	}
	
	private void doYearUp(){
		try {
			String yearNum = year.getText().toString();
			// Non-numeric text throws inside the try, where the exception is caught and printed
			// and the field is left unchanged.
			yNum = Integer.valueOf(yearNum);
			yNum++;
			year.setText(String.valueOf(yNum));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void doYearDown(){
		try {
			String yearNum = year.getText().toString();
			yNum = Integer.valueOf(yearNum);
			yNum--;
			year.setText(String.valueOf(yNum));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void doMonthUp(){
		try {
			String monthNum = month.getText().toString();
			mNum = Integer.valueOf(monthNum);
			mNum ++;
			// Example: a shown 12 becomes 13 and is displayed as 1.
			month.setText(String.valueOf(mNum > 12 ? 1 : mNum));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void doMonthDown(){
		try {
			String monthNum = month.getText().toString();
			mNum = Integer.valueOf(monthNum);
			mNum --;
			// Example: a shown 1 becomes 0 and is displayed as 12.
			month.setText(String.valueOf(mNum < 1 ? 12 : mNum));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void doDayUp(){
		try {
			String dayNum = day.getText().toString();
			dNum = Integer.valueOf(dayNum);
			dNum ++;
			// The limit comes from yNum and mNum, which setBirth and the year and month arrows update;
			// while both are 0 the limit is 31.
			day.setText(String.valueOf(dNum > getMaxdayByMonth(yNum, mNum) ? 1 : dNum));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void doDayDown(){
		try {
			String dayNum = day.getText().toString();
			dNum = Integer.valueOf(dayNum);
			dNum--;
			// Stepping below day 1 wraps to the month's last day, e.g. 29 when yNum is 2000 and
			// mNum is 2.
			day.setText(String.valueOf(dNum < 1 ? getMaxdayByMonth(yNum, mNum) : dNum));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private int getMaxdayByMonth(int year, int month){
		int dayNum = 31;
		switch (month) {
		case  4:
		case  6:
		case  9:
		case 11:
			dayNum = 30;
			break;
		case  2:
			// Any year divisible by 4 gets 29 February days, so 2024 gives 29 and 2023 gives 28.
			if(year % 4 == 0){
				dayNum = 29;
			}else{
				dayNum = 28;
			}
			break;
		}
		
		return dayNum;
	}
	
	/**
	 * Acts as a toggle: a visible panel is hidden, otherwise it is made visible and slides in.
	 */
	public void show(){
		if(getVisibility() == VISIBLE){
			hidden();
		}else{
			setVisibility(VISIBLE);
			startAnimation(AnimaUtil.getInstance().getDownUP());
		}
	}
	
	public void hidden(){
		setVisibility(GONE);
		startAnimation(AnimaUtil.getInstance().getUpDown());
	}

	/**
	 * Date.getYear counts from 1900 and getMonth from 0, hence the corrections: getYear 90 and
	 * getMonth 4 give yNum 1990 and mNum 5. dNum is not set here, and unparseable input leaves all
	 * three fields as they were.
	 */
	public void setBirth(String spantime) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date d = sdf.parse(spantime);
			yNum = d.getYear() + 1900;
			mNum = d.getMonth() + 1;
			year.setText(String.valueOf(yNum));
			month.setText(String.valueOf(mNum));
			day.setText(String.valueOf(d.getDate()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public interface OnOkClickListener{
		public void onOkClick(String birth);
	}
	
	public void setOnOkClickListener(final OnOkClickListener clickListener){
		findViewById(R.id.birth_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The fields are joined without zero padding, e.g. 1990-5-7;
					// SimpleDateFormat's default lenient parsing accepts this, and the unpadded
					// string is what the listener receives.
					String date = year.getText().toString() +"-"+ month.getText().toString() +"-"+ day.getText().toString();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date newDate = sdf.parse(date);
					// A date after the current time shows a toast and skips the listener; the
					// panel hides afterwards in every case, a parse failure included.
					if(newDate.getTime() > System.currentTimeMillis()){
						ToastUtil.showToast("朋友，你这是还不想出生的节奏呀！");
					}else{
						clickListener.onOkClick(date);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				hidden();
			}
		});
	}

	public boolean isShowing() {
		return getVisibility() == VISIBLE;
	}
	
}
