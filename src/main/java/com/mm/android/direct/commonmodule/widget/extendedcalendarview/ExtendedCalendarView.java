/*
 * Keeps one Calendar pinned to the 1st of the shown month. The arrow buttons move it by whole
 * months, and showMonth refreshes the title and the grid. DayAdapter derives every cell from that
 * Calendar on each call, so nothing is cached. The selected day survives month changes and is
 * marked only where its year, month and day all match a shown cell.
 */
package com.mm.android.direct.commonmodule.widget.extendedcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A month calendar: the month's name between buttons to the previous and next month, and its days
 * in weeks of seven (Sunday first). A tap on a day reaches the OnDayClickListener and marks the
 * day.
 */
public class ExtendedCalendarView extends LinearLayout {
	private final Calendar month = Calendar.getInstance();
	private final TextView title;
	private final DayAdapter adapter = new DayAdapter();
	private OnDayClickListener listener;
	/**
	 * Null until the first tap on a day.
	 */
	private Day selected;

	public interface OnDayClickListener {
		void onDayClick(AdapterView<?> parent, View view, int position, long id, Day day);
	}

	public ExtendedCalendarView(Context context) {
		this(context, null);
	}

	public ExtendedCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// offset() reads DAY_OF_WEEK from this Calendar, so it must be the 1st. Adding whole
		// months to a day-1 date also stays on day 1.
		month.set(Calendar.DAY_OF_MONTH, 1);
		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		header.addView(button("<", -1));
		title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		header.addView(button(">", 1));
		addView(header);
		GridView grid = new GridView(context);
		grid.setNumColumns(7);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A blank cell before the 1st gives null and is ignored, so a tap on it neither
				// moves the mark nor reaches the listener.
				Day day = adapter.getItem(position);
				if (day != null) {
					selected = day;
					adapter.notifyDataSetChanged();
					if (listener != null) {
						listener.onDayClick(parent, view, position, id, day);
					}
				}
			}
		});
		addView(grid);
		showMonth();
	}

	private TextView button(String text, final int step) {
		TextView button = new TextView(getContext());
		button.setText(text);
		button.setPadding(24, 8, 24, 8);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Here step is -1 or 1. Calendar.add rolls the year, so January minus one month
				// gives December of the year before.
				month.add(Calendar.MONTH, step);
				showMonth();
			}
		});
		return button;
	}

	private void showMonth() {
		title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
		adapter.notifyDataSetChanged();
	}

	public void setOnDayClickListener(OnDayClickListener listener) {
		this.listener = listener;
	}

	/** The cells of the shown month: blanks before the 1st, then its days. */
	private class DayAdapter extends BaseAdapter {
		private int offset() {
			// DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so a month whose 1st is a
			// Wednesday (4) gets 3 blank cells. The columns are Sunday-first whatever the locale.
			return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		}

		@Override
		public int getCount() {
			// For example, 3 blanks plus 31 days gives 34 cells, which the 7 columns lay out in 5
			// rows.
			return offset() + month.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		@Override
		public Day getItem(int position) {
			// With offset 3, position 3 is day 1, and positions 0 to 2 give values below 1, so
			// they return null.
			int day = position - offset() + 1;
			return day < 1 ? null : new Day(month.get(Calendar.YEAR), month.get(Calendar.MONTH), day);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reused cells keep their old text and background, so both are set again below.
			TextView cell = convertView == null ? new TextView(getContext()) : (TextView) convertView;
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(0, 12, 0, 12);
			Day day = getItem(position);
			cell.setText(day == null ? "" : String.valueOf(day.getDay()));
			// getItem creates a new Day each time and Day does not override equals, so the days
			// are compared field by field.
			boolean marked = day != null && selected != null && selected.getYear() == day.getYear()
					&& selected.getMonth() == day.getMonth() && selected.getDay() == day.getDay();
			cell.setBackgroundColor(marked ? Color.LTGRAY : Color.TRANSPARENT);
			return cell;
		}
	}
}
