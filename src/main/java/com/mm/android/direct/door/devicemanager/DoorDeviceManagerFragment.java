/*
 * Lists the stored devices of type 1 by name and deletes one after a confirmed long press.
 * loadDoors fills the adapter from DeviceManager in the same order as doors, so a list position
 * indexes both. onCreateView must create the adapter before the first loadDoors call.
 */
package com.mm.android.direct.door.devicemanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.device.DeviceInfo;
import com.mm.device.DeviceManager;

import java.util.List;

/**
 * The stored door stations; a long press deletes one.
 */
public class DoorDeviceManagerFragment extends BaseFragment {
	/**
	 * Replaced by each loadDoors call; list positions index it, so it must always be refilled
	 * together with the adapter.
	 */
	private List<DeviceInfo> doors;
	private ArrayAdapter<String> adapter;

	private void loadDoors() {
		doors = DeviceManager.getInstance().getDevicesByType(1);
		adapter.clear();
		for (DeviceInfo door : doors) {
			adapter.add(door.getName());
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_list, container, false);
		view.findViewById(R.id.title_layout).setVisibility(View.GONE);
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.alarm_device_item, R.id.device_item_desc);
		ListView list = (ListView) view.findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {
				new AlertDialog.Builder(getActivity()).setMessage(R.string.common_msg_del_confirm)
						.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The position is looked up in doors when the user confirms, and
								// loadDoors then rebuilds both doors and the list so later
								// positions still match.
								DeviceManager.getInstance().removeDevice(doors.get(position).getId());
								loadDoors();
							}
						}).setNegativeButton(R.string.common_cancel, null).show();
				return true;
			}
		});
		loadDoors();
		return view;
	}
}
