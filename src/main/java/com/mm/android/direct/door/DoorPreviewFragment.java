/*
 * Lists the devices of type 1 by name. A tap on a row starts a worker thread that logs in to that
 * device and sends an access-open control for channel 0. The outcome is shown as a toast. The
 * doors list holds the devices in the same order as the adapter, so a row's position maps back to
 * its device.
 */
package com.mm.android.direct.door;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.company.NetSDK.FinalVar;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_ACCESS_OPEN;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.commonmodule.utils.ErrorUtil;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.device.DeviceInfo;
import com.mm.device.DeviceManager;
import com.mm.logic.device.login.ConnectionManager;

import java.util.List;

/**
 * The door stations; a tap logs in to one and opens its door.
 */
public class DoorPreviewFragment extends BaseFragment {
	private List<DeviceInfo> doors;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_list, container, false);
		view.findViewById(R.id.title_layout).setVisibility(View.GONE);
		// Kept in a field because the click handler maps the row position straight to
		// doors.get(position); the adapter is filled in this same order.
		doors = DeviceManager.getInstance().getDevicesByType(1);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.alarm_device_item,
				R.id.device_item_desc);
		for (DeviceInfo door : doors) {
			adapter.add(door.getName());
		}
		ListView list = (ListView) view.findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				openDoor(doors.get(position));
			}
		});
		return view;
	}

	private void openDoor(final DeviceInfo door) {
		showProgressDialog(R.string.common_msg_wait, false);
		// Each tap starts its own thread, so the login and the control call do not run on the UI
		// thread.
		new Thread() {
			@Override
			public void run() {
				LoginHandle loginHandle = ConnectionManager.getInstance().login(door);
				// Called on every path, before the detach check, so the progress dialog is not
				// left open when the fragment has gone.
				hideProgressDialog();
				// The fragment may be detached while logging in; then no toast is shown and no
				// door command is sent.
				if (getActivity() == null) {
					return;
				}
				// A handle of 0 means the login failed; the error code is turned into text for the
				// toast.
				if (loginHandle.handle == 0) {
					showToast(ErrorUtil.getErrorMessage(loginHandle.errorCode, getActivity()));
					return;
				}
				NET_CTRL_ACCESS_OPEN open = new NET_CTRL_ACCESS_OPEN();
				// Asks the device to open access channel 0.
				open.nChannelID = 0;
				// A true result from ControlDevice shows the success text; false shows the failure
				// text.
				showToast(INetSDK.ControlDevice(loginHandle.handle, FinalVar.CTRLTYPE_CTRL_ACCESS_OPEN, open, 5000)
						? R.string.open_door_success : R.string.open_door_failed);
			}
		}.start();
	}
}
