/*
 * Reads every string entry of the preferences and splits it on "::". It keeps entries with more
 * than five fields whose second field matches the selected box key, or all of them when there is
 * no key, and sorts them by the time field. The messages list and the keys map are shared by
 * loading, deleting, marking read and the adapter. The keys map ties each field array, by
 * identity, back to its preferences entry. handleMessage changes deviceKey and reloads, and
 * onCreateView picks the first key from the pushed message or the first stored box.
 */
package com.mm.android.direct.alarm.eventmanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.utils.PasswordUtils;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.device.DeviceInfo;
import com.mm.device.DeviceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The push messages of one alarm box, newest first. They are kept in the "alarmBox_pushMessages"
 * preferences (AlarmActivity stores them), each as "device::deviceKey::channel::type::time::id::
 * ...::read"; "first" and "last" are no messages. The host picks the box (message 100 with its id)
 * and asks to delete its messages (message 101); a tap marks a message read. A pushed message
 * (arguments isPushEvent and msg) shows the messages of its box.
 */
public class EventMessageFragment extends BaseFragment {
	private static final String PREFERENCES = "alarmBox_pushMessages";
	private final List<String[]> messages = new ArrayList<String[]>();
	/** The preferences key of each message. */
	private final Map<String[], String> keys = new HashMap<String[], String>();
	private MessageAdapter adapter;
	private String deviceKey;

	private SharedPreferences preferences() {
		return getActivity().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * The comparator compares b to a, giving descending text order on field 4.
	 */
	private void loadMessages() {
		messages.clear();
		keys.clear();
		for (Map.Entry<String, ?> entry : preferences().getAll().entrySet()) {
			if (!(entry.getValue() instanceof String)) {
				continue;
			}
			String[] fields = ((String) entry.getValue()).split("::");
			// More than five fields guarantees that indexes 0 to 5 exist. A null deviceKey keeps
			// the messages of every box.
			if (fields.length > 5 && (deviceKey == null || deviceKey.equals(fields[1]))) {
				messages.add(fields);
				keys.put(fields, entry.getKey());
			}
		}
		Collections.sort(messages, new Comparator<String[]>() {
			@Override
			public int compare(String[] a, String[] b) {
				return b[4].compareTo(a[4]);
			}
		});
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void selectDevice(int deviceId) {
		DeviceInfo device = DeviceManager.getInstance().getDeviceById(deviceId);
		// An unknown id leaves deviceKey null, so loadMessages then shows the messages of all
		// boxes.
		deviceKey = device == null ? null : device.getKey();
		loadMessages();
	}

	/**
	 * Deletes only what is loaded at that moment, that is, the selected box's messages; with none
	 * loaded it only shows a toast.
	 */
	private void deleteMessages() {
		if (messages.isEmpty()) {
			showToast(R.string.push_no_data);
			return;
		}
		new AlertDialog.Builder(getActivity()).setTitle(R.string.common_msg_title)
				.setMessage(R.string.common_msg_del_allpush_confirm)
				.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor editor = preferences().edit();
						for (String[] fields : messages) {
							// Each key is found through the same array object the list holds, so
							// the matching stored entry is removed.
							editor.remove(keys.get(fields));
						}
						editor.commit();
						loadMessages();
					}
				}).setNegativeButton(R.string.common_cancel, null).show();
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 100) {
			selectDevice((Integer) msg.obj);
		} else if (msg.what == 101) {
			selectDevice((Integer) msg.obj);
			deleteMessages();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_list, container, false);
		view.findViewById(R.id.title_layout).setVisibility(View.GONE);
		Bundle args = getArguments();
		if (args != null && args.getBoolean("isPushEvent") && args.getString("msg") != null) {
			// Field 1 of the pushed message is its device key, the same field loadMessages filters
			// on.
			deviceKey = args.getString("msg").split("::")[1];
		} else {
			List<DeviceInfo> boxes = DeviceManager.getInstance().getDevicesByType(2);
			deviceKey = boxes.isEmpty() ? null : boxes.get(0).getKey();
		}
		ListView list = (ListView) view.findViewById(R.id.list);
		adapter = new MessageAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String[] fields = messages.get(position);
				// Sets the last field, the read flag, to "1" and writes the joined fields back
				// under the same key. The array is changed in place, so the list and the keys map
				// stay valid without a reload.
				fields[fields.length - 1] = "1";
				preferences().edit().putString(keys.get(fields), android.text.TextUtils.join("::", fields)).commit();
				adapter.notifyDataSetChanged();
			}
		});
		loadMessages();
		return view;
	}

	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			String[] fields = messages.get(position);
			TextView title = (TextView) convertView.findViewById(android.R.id.text1);
			// The title is the name of the alarm type in field 3, and the second line shows field
			// 0 and the time in field 4.
			title.setText(PasswordUtils.getAlarmTypeName(getActivity(), fields[3]));
			// Read messages have their title dimmed to half opacity.
			title.setAlpha("1".equals(fields[fields.length - 1]) ? 0.5f : 1f);
			((TextView) convertView.findViewById(android.R.id.text2)).setText(fields[0] + "  " + fields[4]);
			return convertView;
		}
	}
}
