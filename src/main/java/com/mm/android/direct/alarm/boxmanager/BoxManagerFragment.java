/*
 * Lists the stored devices of type 2 by name and keeps the boxes list in step with the adapter
 * rows, so a row position indexes the same box in both. A tap opens AlarmBoxDetailActivity with
 * action 0 and the box's id, name, serial number and type. A long press asks for confirmation,
 * then removes the device, broadcasts the change through SnResolver and reloads. The list is
 * reloaded on every resume, so changes made in the form show on return.
 */
package com.mm.android.direct.alarm.boxmanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;

/**
 * The stored alarm boxes: a tap opens a box's form to edit it, a long press deletes it.
 */
public class BoxManagerFragment extends BaseFragment {
	private final List<DeviceInfo> boxes = new ArrayList<DeviceInfo>();
	private ArrayAdapter<String> adapter;

	/**
	 * Rebuilds both the box list and the adapter rows from DeviceManager; it uses the adapter, so
	 * it must only run after onCreateView has created it.
	 */
	private void loadBoxes() {
		boxes.clear();
		boxes.addAll(DeviceManager.getInstance().getDevicesByType(2));
		adapter.clear();
		for (DeviceInfo box : boxes) {
			adapter.add(box.getName());
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_list, container, false);
		view.findViewById(R.id.title_layout).setVisibility(View.GONE);
		ListView list = (ListView) view.findViewById(R.id.list);
		// Each row inflates alarm_device_item and writes the box name into its device_item_desc
		// view.
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.alarm_device_item, R.id.device_item_desc);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				DeviceInfo box = boxes.get(position);
				Intent intent = new Intent(getActivity(), AlarmBoxDetailActivity.class);
				intent.putExtra("action", 0);
				intent.putExtra("id", box.getId());
				intent.putExtra("name", box.getName());
				intent.putExtra("sn", box.getSn());
				intent.putExtra("type", box.getType());
				startActivity(intent);
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {
				new AlertDialog.Builder(getActivity()).setMessage(R.string.common_msg_del_confirm)
						.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The device is removed and the alarm screen is told before the
								// reload, so the reload reads the updated store.
								DeviceManager.getInstance().removeDevice(boxes.get(position).getId());
								SnResolver.updateDeviceList(getActivity());
								loadBoxes();
							}
						}).setNegativeButton(R.string.common_cancel, null).show();
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadBoxes();
	}
}
