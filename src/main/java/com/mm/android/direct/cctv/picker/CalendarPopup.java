/*
 * Shows a calendar in a fixed-size popup and reports the picked day when the confirm button is
 * pressed. setDate must be called before any day is tapped, because onDayClick edits the stored
 * Date in place. Confirm passes that same Date object to the listener and does not dismiss the
 * popup; cancel only dismisses it.
 */
package com.mm.android.direct.cctv.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.mm.android.direct.commonmodule.widget.extendedcalendarview.Day;
import com.mm.android.direct.commonmodule.widget.extendedcalendarview.ExtendedCalendarView;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.common.util.DateUtils;

import java.util.Date;

public class CalendarPopup extends PopupWindow implements View.OnClickListener, ExtendedCalendarView.OnDayClickListener {
    private ExtendedCalendarView calendarView;
    private View confirmButton;
    private View cancelButton;

    /**
     * Set only through setDate, and null before that.
     */
    private Date selectedDate;

    private DateConfirmListener dateConfirmListener;


    public CalendarPopup(Context context, int calendarPopupWidth, int calendarPopupHeight) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View innerView = inflater.inflate(R.layout.calendar_pop_layout, null);
        setWidth(calendarPopupWidth);
        setHeight(calendarPopupHeight);
        setOutsideTouchable(false);


        bindViews(innerView);
        setContentView(innerView);
    }

    private void bindViews(View root) {
        calendarView = (ExtendedCalendarView) root.findViewById(R.id.calendar);
        calendarView.setOnDayClickListener(this);
        confirmButton = root.findViewById(R.id.conform);
        confirmButton.setOnClickListener(this);
        cancelButton = root.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onDayClick(AdapterView<?> parent, View view, int position, long id, Day day) {
        selectedDate.setDate(1);
        selectedDate.setYear((day.getYear() - 1900));
        selectedDate.setMonth(day.getMonth());
        selectedDate.setDate(day.getDay());
    }

    public void setDateConfirmListener(DateConfirmListener dateConfirmListener) {
        this.dateConfirmListener = dateConfirmListener;
    }

    public void setDate(Date selectedDate) {
        this.selectedDate = DateUtils.copyDate(selectedDate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.conform:
                if (dateConfirmListener != null) {
                    dateConfirmListener.onDateConfirmed(selectedDate);
                }
                break;
            case R.id.cancel:
                this.dismiss();
                break;
            default:
                break;
        }
    }

    public interface DateConfirmListener {
        public void onDateConfirmed(Date selectedDate);
    }
}
