/*
 * Lists a device's alarm-output channels and edits them in one of two modes, chosen by whether the
 * "alarmstate" extra equals "alarmstate". One mode is a per-channel on/off switch backed by
 * ALARM_CONTROL; the other is an auto/manual/off trigger mode backed by TRIGGER_MODE_CONTROL.
 * Channels arrive as a serialized list in the intent and are copied into a current array plus a
 * backup array. Each edit copies current into backup, changes one entry and sends the whole backup
 * array to AlarmControlManager. The save callbacks then either persist and redisplay the new
 * values or restore backup from current.
 */
package com.mm.android.direct.cctv.remoteconfig.alarmout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.logic.remote.alarm.AlarmControlManager;
import com.mm.android.direct.commonmodule.utils.CommonUtils;
import com.mm.android.direct.commonmodule.utils.ControlUtils;
import com.mm.android.direct.commonmodule.utils.ErrorUtil;
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseListActivity;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class AlarmOutActivity extends BaseListActivity implements
		AlarmControlManager.AlarmControlListener {
	/**
	 * Guards against opening DialogActivity twice; reset in onActivityResult.
	 */
	private boolean isFocus = false;
	private int deviceId;
	/**
	 * Must be non-null, since equals is called on it to pick the mode.
	 */
	private String alarmState;
	private AlarmOutAdapter adapter;
	/**
	 * Read directly by the adapter, so reassigning it followed by a notify changes what the list
	 * shows.
	 */
	private List<ChannelInfo> channels = new ArrayList<ChannelInfo>();
	private boolean bFinished = false;
	private DeviceInfo device;
	/**
	 * The current arrays hold the last confirmed values; the backups are staging copies sent to
	 * the device. Only the pair matching the mode is allocated.
	 */
	private ALARM_CONTROL[] alarmControls, alarmControlsBackup;
	private TRIGGER_MODE_CONTROL[] triggerModes, triggerModesBackup;

	private class AlarmOutAdapter extends BaseAdapter {

		class ChannelViewHolder {
			TextView nameView;
			TextView offButton;
			TextView autoButton;
			TextView manualButton;
			ImageView iconView;
		}

		private int layoutResource;
		private LayoutInflater mInflater;

		/**
		 * Ignores the channels argument; the adapter reads the activity's field so it follows
		 * later reassignments.
		 */
		public AlarmOutAdapter(Context context, int resource,
				List<ChannelInfo> channels) {
			mInflater = LayoutInflater.from(context);
			layoutResource = resource;
		}

		@Override
		public int getCount() {
			return channels.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ChannelViewHolder holder;

			// Recycled rows reuse the holder stored in the tag instead of looking up views again.
			if (convertView == null) {
				holder = new ChannelViewHolder();
				convertView = mInflater.inflate(layoutResource, null);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.device_alarm_name);
				holder.autoButton = (TextView) convertView
						.findViewById(R.id.device_alarm_trigger_auto);
				holder.manualButton = (TextView) convertView
						.findViewById(R.id.device_alarm_trigger_manual);
				holder.offButton = (TextView) convertView
						.findViewById(R.id.device_alarm_trigger_off);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.device_push_icon);
				convertView.setTag(holder);
			} else {
				holder = (ChannelViewHolder) convertView.getTag();
			}

			holder.nameView.setText(channels.get(position).getName());
			// The hint carries the channel's index, not its list position.
			holder.nameView.setHint(String.valueOf(channels.get(position).getIndex()));
			if (alarmState.equals("alarmstate")) {
				// state 1: alarm output switched on
				if (channels.get(position).getState() == 1) {
					holder.iconView.setTag("on");
					holder.iconView.setImageResource(R.drawable.common_body_switchon_n);
				} else {
					holder.iconView.setTag("off");
					holder.iconView.setImageResource(R.drawable.common_body_switchoff_n);
				}
				holder.iconView.setVisibility(View.VISIBLE);
				// Rebound on every call so a recycled row uses its current position.
				holder.iconView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleAlarmState((ImageView) v, position);
					}
				});
			} else {
				holder.autoButton.setVisibility(View.VISIBLE);
				holder.manualButton.setVisibility(View.VISIBLE);
				holder.offButton.setVisibility(View.VISIBLE);
			}

			// trigger modes: 2 = auto, 1 = manual, 0 = off
			if (channels.get(position).getState() == 2) {
				holder.autoButton.setSelected(true);
				holder.manualButton.setSelected(false);
				holder.offButton.setSelected(false);
			} else if (channels.get(position).getState() == 1) {
				holder.autoButton.setSelected(false);
				holder.manualButton.setSelected(true);
				holder.offButton.setSelected(false);
			} else if (channels.get(position).getState() == 0) {
				holder.autoButton.setSelected(false);
				holder.manualButton.setSelected(false);
				holder.offButton.setSelected(true);
			}

			holder.nameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openChannelDialog(position);
				}
			});

			final ChannelViewHolder finalHolder = holder;
			holder.autoButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The selection changes immediately; a successful save later rebinds all rows
					// from the stored channel states.
					finalHolder.autoButton.setSelected(true);
					finalHolder.manualButton.setSelected(false);
					finalHolder.offButton.setSelected(false);
					setChannelMode(position, 2);
				}
			});

			holder.manualButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finalHolder.autoButton.setSelected(false);
					finalHolder.manualButton.setSelected(true);
					finalHolder.offButton.setSelected(false);
					setChannelMode(position, 1);
				}
			});

			holder.offButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finalHolder.autoButton.setSelected(false);
					finalHolder.manualButton.setSelected(false);
					finalHolder.offButton.setSelected(true);
					setChannelMode(position, 0);
				}
			});

			return convertView;
		}

	}

	private void openChannelDialog(int position) {
		if (!isFocus) {
			Intent intent = new Intent();
			intent.putExtra("type", 2);
			intent.putExtra("deviceId", deviceId);
			// Passes the list position, not the channel index.
			intent.putExtra("channel_id", position);
			intent.setClass(getApplicationContext(), DialogActivity.class);
			startActivityForResult(intent, 102);
			isFocus = true;
		}
	}

	/**
	 * Refreshes every backup entry from current so only one entry differs, then sends the full
	 * array. Example: current modes [2,1,0] with position 1 set to 0 sends [2,0,0]. This needs
	 * trigger-mode arrays, so it only works in the non-"alarmstate" mode.
	 */
	private void setChannelMode(int position, int mode) {
		for (int index = 0; index < triggerModesBackup.length; index++) {
			triggerModesBackup[index] = ControlUtils
					.copyTriggerMode(triggerModes[index]);
		}
		triggerModesBackup[position].mode = (short) mode;
		AlarmControlManager.getInstance().setTriggerModes(device, triggerModesBackup);
	}

	private void toggleAlarmState(ImageView imageView, int position) {
		// Flips state 1 to 0 and 0 to 1; any other state is sent unchanged.
		short state = alarmControls[position].state;
		for (int index = 0; index < alarmControlsBackup.length; index++) {
			alarmControlsBackup[index] = ControlUtils.copyAlarmControl(
					alarmControls[index]);
		}
		switch (state) {
		case 1:
			alarmControlsBackup[position].state = 0;
			break;
		case 0:
			alarmControlsBackup[position].state = 1;
			break;
		}
		AlarmControlManager.getInstance().setAlarmControls(device, alarmControlsBackup);
	}

	/**
	 * Persists the confirmed controls as channels under the device with the alarm-out label, then
	 * reloads the list from ChannelManager. Afterwards current is overwritten with copies of
	 * backup, so the next edit starts from what was sent.
	 */
	private void applyAlarmControls(ALARM_CONTROL[] controls) {
		List<ChannelInfo> channels = new ArrayList<ChannelInfo>();
		for (int index = 0; index < controls.length; index++) {
			ChannelInfo info = new ChannelInfo();
			info.setIndex(controls[index].index);
			info.setState(controls[index].state);
			channels.add(info);
		}
		ChannelManager.getInstance().saveChannels(deviceId, channels,
				getString(R.string.remote_alarm_out));
		alarmControls = controls;
		this.channels.clear();
		this.channels = ChannelManager.getInstance().getChannels(deviceId);
		adapter.notifyDataSetInvalidated();
		for (int index = 0; index < alarmControlsBackup.length; index++) {
			alarmControls[index] = ControlUtils
					.copyAlarmControl(alarmControlsBackup[index]);
		}
	}

	private void applyTriggerModes(TRIGGER_MODE_CONTROL[] controls) {
		List<ChannelInfo> channels = new ArrayList<ChannelInfo>();
		for (int index = 0; index < controls.length; index++) {
			ChannelInfo channel = new ChannelInfo();
			channel.setIndex(controls[index].index);
			channel.setState(controls[index].mode);
			channels.add(channel);
		}
		ChannelManager.getInstance().saveChannels(deviceId, channels, getString(R.string.remote_alarm_out));
		this.triggerModes = controls;
		this.channels.clear();
		this.channels = ChannelManager.getInstance().getChannels(deviceId);
		adapter.notifyDataSetInvalidated();
		for (int index = 0; index < triggerModesBackup.length; index++) {
			this.triggerModes[index] = ControlUtils
					.copyTriggerMode(triggerModesBackup[index]);
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		// Runs before super.onCreate.
		CommonUtils.setupActivity(this);
		super.onCreate(icicle);
		setContentView(R.layout.listtree);
		loadIntentData();
		initViews();
	}

	private void loadIntentData() {
		deviceId = getIntent().getIntExtra("deviceId",
				-1);
		device = DeviceManager.getInstance().getDeviceById(deviceId);
		alarmState = getIntent().getStringExtra(
				"alarmstate");
		// Unchecked cast; the extras must hold this list or a later size() call fails.
		channels = (List<ChannelInfo>) getIntent().getExtras()
				.getSerializable("alarmout_channel");
		if (alarmState.equals("alarmstate")) {
			alarmControls = new ALARM_CONTROL[channels.size()];
			alarmControlsBackup = new ALARM_CONTROL[channels.size()];
			for (int index = 0; index < channels.size(); index++) {
				ALARM_CONTROL tControl = new ALARM_CONTROL();
				tControl.index = (short) channels.get(index).getIndex();
				tControl.state = (short) channels.get(index).getState();
				alarmControls[index] = tControl;
				// Both arrays start with shared objects. Edits replace backup entries with copies
				// before changing them, so current entries are never altered in place.
				alarmControlsBackup[index] = tControl;
			}
		} else {
			triggerModes = new TRIGGER_MODE_CONTROL[channels.size()];
			triggerModesBackup = new TRIGGER_MODE_CONTROL[channels.size()];
			for (int index = 0; index < channels.size(); index++) {
				TRIGGER_MODE_CONTROL tMode = new TRIGGER_MODE_CONTROL();
				tMode.index = (short) channels.get(index).getIndex();
				tMode.mode = (short) channels.get(index).getState();
				triggerModes[index] = tMode;
				triggerModesBackup[index] = tMode;
			}
		}
	}

	private void initViews() {
		ImageView mBackButton = (ImageView) findViewById(R.id.title_left_image);
		mBackButton.setBackgroundResource(R.drawable.title_btn_back);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView mTitle = (TextView) findViewById(R.id.title_center);
		mTitle.setText(R.string.fun_alarm_out);

		adapter = new AlarmOutAdapter(this, R.layout.alarm_activity_item,
				channels);
		setListAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AlarmControlManager.getInstance().setListener(this);
	}

	@Override
	protected void onDestroy() {
		AlarmControlManager.getInstance().setListener(null);
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position,
			long id) {
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Loaded results are not used here; this screen only reacts to saves.
	 */
	@Override
	public void onAlarmControlLoaded(int seq, ALARM_CONTROL[] controls) {

	}

	@Override
	public void onTriggerModeLoaded(int seq, TRIGGER_MODE_CONTROL[] modes) {

	}

	@Override
	public void onAlarmControlSaved(int seq, ALARM_CONTROL[] controls) {
		if (!isFinishing()) {
			// A nonzero seq counts as failure. The backup is refreshed from current, dropping the
			// unsent change.
			if (seq != 0) {
				Toast.makeText(this, ErrorUtil.getErrorMessage(
						20004, this), Toast.LENGTH_SHORT).show();
				for (int index = 0; index < alarmControls.length; index++) {
					alarmControlsBackup[index] = ControlUtils
							.copyAlarmControl(alarmControls[index]);
				}
			} else {
				applyAlarmControls(controls);
			}
		}
	}

	@Override
	public void onTriggerModeSaved(int seq, TRIGGER_MODE_CONTROL[] modes) {
		if (!isFinishing()) {
			if (seq != 0) {
				Toast.makeText(this, ErrorUtil.getErrorMessage(
						20004, this), Toast.LENGTH_SHORT).show();
				for (int index = 0; index < triggerModes.length; index++) {
					triggerModesBackup[index] = ControlUtils
							.copyTriggerMode(triggerModes[index]);
				}
			} else {
				applyTriggerModes(modes);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cleared for any result so a name tap can open the dialog again.
		isFocus = false;
		if (requestCode == 102
				&& resultCode == Activity.RESULT_OK) {
			// Re-runs the apply step with the current array, which re-persists it and reloads the
			// list from ChannelManager.
			if (alarmState.equals("alarmstate")) {
				applyAlarmControls(alarmControls);
			} else {
				applyTriggerModes(triggerModes);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
