/*
 * Wires the five wheels of a given layout into a date-and-time picker, starting at a given date
 * and time and reading the choice back as one formatted string. Each wheel index is an offset from
 * its adapter's minimum, so year index 0 is START_YEAR, month index 0 is month 1 and day index 0
 * is day 1. A listener shared by the year and month wheels rebuilds the day wheel so its length
 * matches the chosen month. initDateTimePicker has to run before getTime, and screenheight changes
 * text size only for item views configured after it is set.
 */
package com.brimetec.tchd.wheelview;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.brimetec.tchd.R;
import com.brimetec.tchd.adapter.AbstractWheelTextAdapter;

import java.util.Calendar;
import java.util.Locale;

/**
 * 出发时间选择器（布局timepicker）：年、月、日、时、分五个滚轮
 */
public class WheelMain {

	/**
	 * Inclusive year range: 111 years, indexes 0 to 110 on the non-cyclic year wheel.
	 */
	private static final int START_YEAR = 1990;
	private static final int END_YEAR = 2100;

	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	private TextView yearLabel;
	/** 屏幕高度（像素），决定滚轮文字大小 */
	public int screenheight;

	public WheelMain(View view) {
		this.view = view;
	}

	/**
	 * @param month 0-11，与Calendar.MONTH一致
	 * @param yearLabel 显示所选年份的文字，可为null
	 */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute, TextView yearLabel) {
		this.yearLabel = yearLabel;
		Context context = view.getContext();
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);

		wv_year.setViewAdapter(new NumberAdapter(context, START_YEAR, END_YEAR, "%d"));
		// A year outside the range gives an out-of-range index, which the non-cyclic year wheel
		// ignores, leaving it at index 0.
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month.setViewAdapter(new NumberAdapter(context, 1, 12, "%02d月"));
		wv_month.setCyclic(true);
		// The 0-11 month is already the wheel index; the adapter's labels run 1 to 12.
		wv_month.setCurrentItem(month);

		wv_day.setViewAdapter(new NumberAdapter(context, 1, getDays(year, month), "%02d日"));
		wv_day.setCyclic(true);
		// The 1-based day becomes an index; since the day wheel is cyclic, a day beyond the month
		// wraps, so day 31 in a 30-day month gives index 30, which becomes 0, day 1.
		wv_day.setCurrentItem(day - 1);

		wv_hours.setViewAdapter(new NumberAdapter(context, 0, 23, "%02d时"));
		wv_hours.setCyclic(true);
		wv_hours.setCurrentItem(hour);

		wv_mins.setViewAdapter(new NumberAdapter(context, 0, 59, "%02d分"));
		wv_mins.setCyclic(true);
		wv_mins.setCurrentItem(minute);

		// 年或月改变时，日的个数跟着改变
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wv_year.addChangingListener(listener);
		wv_month.addChangingListener(listener);
	}

	private void updateDays() {
		int year = wv_year.getCurrentItem() + START_YEAR;
		int days = getDays(year, wv_month.getCurrentItem());
		// Clamping keeps a late day from outliving a shorter month: index 30 (day 31) becomes 29
		// when the new month has 30 days.
		if (wv_day.getCurrentItem() >= days) {
			wv_day.setCurrentItem(days - 1);
		}
		wv_day.setViewAdapter(new NumberAdapter(view.getContext(), 1, days, "%02d日"));
		if (yearLabel != null) {
			// The label shows the year on every year or month change, not only when the year
			// changes.
			yearLabel.setText(year + "");
		}
	}

	private static int getDays(int year, int month) {
		// clear() drops the current time fields so only year, month and day 1 decide the result;
		// February of a leap year gives 29.
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * @return yyyy-MM-dd HH:mm
	 */
	public String getTime() {
		// Indexes are turned back into values: month and day add 1, hours and minutes are used as
		// they are; Locale.US keeps the digits ASCII.
		return String.format(Locale.US, "%d-%02d-%02d %02d:%02d",
				wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem() + 1,
				wv_day.getCurrentItem() + 1, wv_hours.getCurrentItem(), wv_mins.getCurrentItem());
	}

	/**
	 * 从min到max的数字
	 */
	private class NumberAdapter extends AbstractWheelTextAdapter {
		private int min;
		private int max;
		private String format;

		NumberAdapter(Context context, int min, int max, String format) {
			super(context, TEXT_VIEW_ITEM_RESOURCE, 0);
			this.min = min;
			this.max = max;
			this.format = format;
		}

		@Override
		public int getItemsCount() {
			// Inclusive range, so 1 to 12 gives 12 items and 0 to 59 gives 60.
			return max - min + 1;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// The index is an offset from min, so the hour adapter formats index 7 as 07时.
			return String.format(Locale.US, format, min + index);
		}

		@Override
		protected void configureTextView(TextView textView) {
			super.configureTextView(textView);
			if (screenheight > 0) {
				// Integer division happens first: a screen height of 1920 gives 19 * 3 = 57
				// pixels, not 57.6.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenheight / 100 * 3);
			}
		}
	}
}
