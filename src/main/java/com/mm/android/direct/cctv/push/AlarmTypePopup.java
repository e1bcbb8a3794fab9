/*
 * Shows the filter names in a ListView inside a focusable popup with a translucent dark
 * background. The rows line up one to one with the given AlarmType list, so a tapped position
 * picks its AlarmType directly. The listener is read when each event happens, so it may be set
 * after construction; both callbacks skip it while it is null. A tap reports the filter first and
 * then dismisses, which also fires onDismiss.
 */
package com.mm.android.direct.cctv.push;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of the push message filters. A tap tells the listener the filter and closes the
 * list; the listener also hears when the list closes.
 */
public class AlarmTypePopup extends PopupWindow {
	public interface AlarmTypeListener {
		void onDismiss();

		void onClick(AlarmType type);
	}

	private AlarmTypeListener alarmTypeListener;

	public AlarmTypePopup(Context context, final List<AlarmType> types, int width, int height) {
		super(width, height);
		List<String> names = new ArrayList<String>();
		for (AlarmType type : types) {
			names.add(type.getName());
		}
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (alarmTypeListener != null) {
					alarmTypeListener.onClick(types.get(position));
				}
				dismiss();
			}
		});
		setContentView(listView);
		// Focusable and outside-touchable together with the background let a touch outside the
		// list, or the back key, close the popup, which also reaches onDismiss.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xCC000000));
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (alarmTypeListener != null) {
					alarmTypeListener.onDismiss();
				}
			}
		});
	}

	public void setAlarmTypeListener(AlarmTypeListener listener) {
		alarmTypeListener = listener;
	}
}
