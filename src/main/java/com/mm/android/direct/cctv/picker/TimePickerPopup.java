/*
 * Shows a 24-hour time picker in a fixed-size popup and reports the chosen time on confirm.
 * setTime stores the date and moves the picker to its hour and minute. Each picker change then
 * writes the hour and minute into that stored date and keeps its day. Confirm hands the same
 * object to the listener without dismissing; cancel only dismisses.
 */
package com.mm.android.direct.cctv.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.common.util.DateUtils;

import java.util.Date;

public class TimePickerPopup extends PopupWindow implements View.OnClickListener, TimePicker.OnTimeChangedListener {
    private TimePicker timePicker;

    private View confirmButton;

    private View cancelButton;

    /**
     * Null until setTime runs; onTimeChanged ignores changes made before then.
     */
    private Date selectedTime;

    private TimeConfirmListener timeConfirmListener;

    public TimePickerPopup(Context context, int timePopupWidth, int timePopupHeight) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View innerView = inflater.inflate(R.layout.timepicker_pop_layout, null);
        setWidth(timePopupWidth);
        setHeight(timePopupHeight);
        setOutsideTouchable(false);



        bindViews(innerView);
        setContentView(innerView);
    }

    private void bindViews(View root) {
        timePicker = (TimePicker) root.findViewById(R.id.timepicker);
        timePicker.setOnTimeChangedListener(this);
        timePicker.setIs24HourView(true);

        confirmButton = root.findViewById(R.id.conform);
        confirmButton.setOnClickListener(this);

        cancelButton = root.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
    }

    public void setTimeConfirmListener(TimeConfirmListener timeConfirmListener) {
        this.timeConfirmListener = timeConfirmListener;
    }

    public void setTime(Date time) {
        // time must not be null, since its fields are read below. selectedTime is assigned before
        // the picker is moved, so any onTimeChanged callback from these setters updates it rather
        // than being skipped.
        selectedTime = DateUtils.copyDate(time);

        timePicker.setCurrentHour(time.getHours());
        timePicker.setCurrentMinute(time.getMinutes());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.conform:
                if (timeConfirmListener != null) {
                    timeConfirmListener.onTimeConfirmed(selectedTime);
                }
                break;
            case R.id.cancel:
                this.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hour, int minute) {
        if(selectedTime!=null) {
            selectedTime.setHours(hour);
            selectedTime.setMinutes(minute);
        }
    }

    public interface TimeConfirmListener {
        public void onTimeConfirmed(Date selectedTime);
    }
}
