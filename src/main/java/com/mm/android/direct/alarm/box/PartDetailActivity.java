/*
 * Shows one alarm box part, from the PartInfo in the alarmPartInfo extra, as a single padded text
 * view that fills the screen. The text lists the name, the serial number and the alarm input, then
 * a state line.
 */
package com.mm.android.direct.alarm.box;

import android.os.Bundle;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.device.PartInfo;

/**
 * One part of an alarm box (extra alarmPartInfo): its name, serial number, alarm input and state.
 */
public class PartDetailActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PartInfo part = (PartInfo) getIntent().getSerializableExtra("alarmPartInfo");
		TextView text = new TextView(this);
		text.setPadding(24, 24, 24, 24);
		StringBuilder details = new StringBuilder();
		// The part id counts from zero, so part id 0 is shown as alarm input 1.
		details.append(part.getName()).append('\n').append(part.getSn()).append('\n')
				.append(getString(R.string.remote_alarm_in)).append(' ').append(part.getPartId() + 1).append('\n');
		// Offline takes precedence over disarmed, and an online, armed part gets no state line at
		// all.
		if (!part.isOnline()) {
			details.append(getString(R.string.alarmbox_state_offline));
		} else if (!part.isArmed()) {
			details.append(getString(R.string.alarmbox_state_disarm));
		}
		text.setText(details);
		setContentView(text);
	}
}
