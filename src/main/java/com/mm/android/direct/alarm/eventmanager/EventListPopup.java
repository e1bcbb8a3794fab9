/*
 * Shows the names of the given devices in a ListView inside a focusable popup that closes on an
 * outside touch. A tap dismisses the popup before reporting the row position. Because dismiss runs
 * the dismiss listener, the listener's onDismiss fires before its onClick. Each callback is
 * skipped while no listener is set.
 */
package com.mm.android.direct.alarm.eventmanager;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mm.device.DeviceInfo;

import java.util.List;

/**
 * Drop-down list of the alarm boxes whose events to show; a tap reports the box's position in the
 * list and closes the popup.
 */
public class EventListPopup extends PopupWindow {
	private final ArrayAdapter<String> adapter;
	private EventSelectListener listener;

	public interface EventSelectListener {
		void onClick(int position);

		void onDismiss();
	}

	public EventListPopup(Context context, List<DeviceInfo> devices, int width, int height) {
		super(width, height);
		ListView list = new ListView(context);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (listener != null) {
					listener.onClick(position);
				}
			}
		});
		setContentView(list);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background drawable is set together with outside-touchable, so a touch outside the
		// popup closes it.
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (listener != null) {
					listener.onDismiss();
				}
			}
		});
		setDeviceList(devices);
	}

	public void setListener(EventSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * Replaces every row with the device names in list order, so a position passed to onClick
	 * indexes this same list.
	 */
	public void setDeviceList(List<DeviceInfo> devices) {
		adapter.clear();
		for (DeviceInfo device : devices) {
			adapter.add(device.getName());
		}
		adapter.notifyDataSetChanged();
	}
}
