/*
 * Lets the user turn alarm push notifications on or off for one device and choose which event
 * types and channels trigger them. Device data comes from the launching intent. A worker thread
 * logs into the device and builds per-event item lists from its channels. The UI thread then
 * assembles those lists into rows and restores selections from the saved push configs. Rows open
 * selection screens whose results come back through onActivityResult, where pushTypeSelector says
 * which row asked. Saving or cancelling logs in again on a worker thread, calls the push registry,
 * rewrites the stored configs and, on success, finishes with result code 129 or 130.
 */
package com.mm.android.direct.cctv.push;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.logic.task.push.PushTask;
import com.mm.logic.device.login.ConnectionManager;
import com.mm.android.direct.commonmodule.utils.AlarmBoxUtil;
import com.mm.android.direct.commonmodule.utils.CommonUtils;
import com.mm.android.direct.commonmodule.utils.ErrorUtil;
import com.mm.android.direct.commonmodule.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.commonmodule.commonSpinner.SpinnerItem;
import com.mm.android.direct.gdmssphone.AppConfig;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager2;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.PushConfig;
import com.mm.data.PushConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class PushConfigActivity extends BaseActivity implements PushTask.Callback {
	
	private static final String APP_CONFIG_VALUE = AppConfig.getInstance().getConfigValue();
	/**
	 * Event keys for the disk alarm group. initStorageItems pairs the i-th name of the
	 * push_storage_type array with the i-th key here, and loadSavedConfigs relies on the same
	 * order to map a saved event type back to an entry of storageItems.
	 */
	private static final String[] STORAGE_KEYS = new String[] {
		"StorageNotExist","StorageLowSpace","StorageFailure"
	};

	private ListView listView = null;
	private ItemAdapter adapter = null;
	private ImageView titleRightImage = null;
	private ImageView enableImage = null;
	private TextView deviceNameText = null;
	private TextView pushTypeText = null;

	/**
	 * Set from the "deviceId" extra. It stays at the int default of 0 when the intent carries no
	 * extras; -1 means the extra was absent, and then no device is looked up.
	 */
	private int deviceId;
	private DeviceInfo device = null;
	private List<ChannelInfo> channels = null;

	/**
	 * Labels from the push_alarm_type array; buildItemTree names groups by the entry whose index
	 * equals the group id, and initLocalAlarmItems uses entry 3.
	 */
	private String[] pushTypes = null;
	private String[] displayTypes = null;
	private String token = null;
	private PushStateHolder pushState = new PushStateHolder(false);
	/**
	 * Configs stored for this device, loaded by loadSavedConfigs and matched against channels by
	 * restoreSelection.
	 */
	private ArrayList<PushConfig> configs = null;
	/**
	 * Rows of the list, one group per event category; empty until buildItemTree replaces it after
	 * a successful load.
	 */
	private ArrayList<PushItem> items = null;
	private ArrayList<SpinnerItem> pushTypeSpinnerItems = null;
	/**
	 * When true the device is handled as a direct VTO: no event list is loaded, and saving
	 * subscribes with the registry's default filter and stores a single "CallNoAnswered" config.
	 */
	private boolean isDirectVto = false;
	private String packageName = null;
	/**
	 * Number of local alarm inputs from the intent, 0 when absent; it sizes the local alarm and
	 * AlarmNet children and decides whether those entries appear at all.
	 */
	private Integer alarmInCount;
	/**
	 * Alarm box channel keys and per-box counts filled by onResult from the PushTask result and
	 * passed to PushSelectActivity; null until such a result arrives.
	 */
	private ArrayList<Integer> alarmBoxChannels = null;
	/**
	 * Per-box channel counts read lazily from AlarmBoxUtil by collectSelections the first time a
	 * selected alarm box is met, then kept.
	 */
	private ArrayList<Integer> alarmBoxCounts = null;
	private ArrayList<Integer> alarmBoxChannelCounts = null;

	/**
	 * Worker started by the save button; onDestroy joins it so the save has finished before
	 * teardown.
	 */
	private Thread saveThread = null;
	/**
	 * Records whether the pending child screen came from the push-type row (mode 0) or a list row
	 * (mode 1 with its position), so onActivityResult knows where to apply the result.
	 */
	private PushTypeSelector pushTypeSelector = null;
	private boolean supportsNoAnswerCall = false;

	/**
	 * Position in displayTypes and pushTypeSpinnerItems of the chosen display type; displayToType
	 * converts it to the type written into configs.
	 */
	private int pushTypeIndex = 0;
	private View switchLayout = null;
	private View pushTypeLayout = null;

	/**
	 * Per-event item lists built on the load thread and attached as group children by
	 * buildItemTree; they stay null until loadPushConfig has logged in successfully.
	 */
	private ArrayList<PushItem> motionItems = null;
	private ArrayList<PushItem> audioItems = null;
	private ArrayList<PushItem> unFocusItems = null;
	private ArrayList<PushItem> blindItems = null;
	private ArrayList<PushItem> faceItems = null;
	private ArrayList<PushItem> localAlarmItems = null;
	private ArrayList<PushItem> noAnswerItems = null;
	private ArrayList<PushItem> storageItems = null;
	private ArrayList<PushItem> temperItems = null;
	private ArrayList<PushItem> fireItems = null;
	private ArrayList<PushItem> voltageItems = null;
	private ArrayList<PushItem> intelligentItems = null;
	private ArrayList<PushItem> thermalItems = null;

	private ArrayList<PushItem> netAlarmItems = null;
	private ArrayList<PushItem> sensorItems = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run before initViews, because the views read device, deviceId and the
		// spinner items that initData creates.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.push_config_layout);
		this.initData();
		View rootView = CommonUtils.createView(this);
		this.initViews(rootView);
	}

	@Override
	protected void onDestroy() {
		// Blocks until a running save worker ends, so its last steps, including its own dialog
		// dismissal and login release, have run before this activity dismisses the dialog and is
		// destroyed.
		if (saveThread != null && saveThread.isAlive()) {
			try {
				this.saveThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		this.dismissProgressDialog();
		super.onDestroy();
	}

	/**
	 * Maps a stored push type to its position in displayTypes: type 0 gives 1, type 1 gives 2, and
	 * any other type, including 2, gives 0. Together with displayToType it round-trips the three
	 * display positions, e.g. index 2 is saved as type 1 and restored as index 2.
	 */
	private int typeToDisplayIndex(int type) {
		int index = 0;
		switch (type) {
			case 0:
				index = 1;
				break;
			case 1:
				index = 2;
				break;
			default:
				break;
		}
		return index;
	}

	/**
	 * Maps a display position to the push type written into configs. Index 0 sets type 2 and falls
	 * into the shared return, index 2 gives 1, and index 1 or any other value gives 0. For example
	 * pushTypeIndex 0 saves configs with type 2, which typeToDisplayIndex turns back into 0.
	 */
	private int displayToType(int index) {
		int type = 0;
		switch (index) {
			case 0:
				type = 2;
			case 1:
			default:
				return type;
			case 2:
				type = 1;
				return type;
		}
	}

	private Bundle buildSpinnerBundle(ArrayList<SpinnerItem> spinnerItems, String title, boolean isMultiSelect, int eventId) {
		// Extras for CommonSpinnerActivity. The eventId travels along, but onActivityResult routes
		// results through pushTypeSelector rather than reading it back.
		Bundle bundle = new Bundle();
		bundle.putSerializable("items", spinnerItems);
		bundle.putBoolean("isMutSelect", isMultiSelect);
		bundle.putInt("eventId", eventId);
		bundle.putString("title", title);
		return bundle;
	}

	private Bundle buildSelectBundle(ArrayList<PushItem> pushItems, String title, int eventId) {
		// Extras for PushSelectActivity; the items go under "data", the same key onActivityResult
		// reads back for request code 148.
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", pushItems);
		bundle.putInt("eventId", eventId);
		bundle.putString("title", title);
		return bundle;
	}

	/**
	 * Copies each item's name, id and selection state into a SpinnerItem for the multi-select
	 * screen; the spinner ids are the items' ids, not their list positions.
	 */
	private ArrayList<SpinnerItem> toSpinnerItems(ArrayList<PushItem> pushItems) {
		ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();

		for (PushItem pushItem : pushItems) {
			SpinnerItem spinnerItem = new SpinnerItem(pushItem.getName(), pushItem.getId());
			spinnerItem.selected = pushItem.isSelected();
			spinnerItems.add(spinnerItem);
		}

		return spinnerItems;
	}

	/**
	 * Builds the display type labels: a preview label at position 0 followed by the
	 * push_display_type entries, plus one spinner item per label. Spinner ids are position plus
	 * one, e.g. a resource array of two names yields three labels with ids 1, 2 and 3.
	 */
	private void initDisplayTypes() {
		String[] displayTypeNames = this.getResources().getStringArray(R.array.push_display_type);
		this.displayTypes = new String[displayTypeNames.length + 1];
		this.pushTypeSpinnerItems = new ArrayList<>();
		this.displayTypes[0] = this.getString(R.string.fun_preview);

		for (int i = 0; i < displayTypeNames.length; ++i) {
			this.displayTypes[i + 1] = displayTypeNames[i];
		}

		for (int i = 0; i < this.displayTypes.length; ++i) {
			SpinnerItem spinnerItem = new SpinnerItem(this.displayTypes[i], i + 1);
			this.pushTypeSpinnerItems.add(spinnerItem);
		}

	}

	/**
	 * Reads the intent extras, resolves the device and prepares the resources, token and item list
	 * needed before any view is built.
	 */
	private void initData() {
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			this.deviceId = extras.getInt("deviceId", -1);
			this.isDirectVto = extras.getBoolean("isDirectVTO", false);
			this.alarmInCount = Integer.valueOf(extras.getInt("alarmInCount", 0));
		}

		if (this.deviceId != -1) {
			this.device = DeviceManager.getInstance().getDeviceById(this.deviceId);
		}

		// Precondition: the device was found, since it is used directly from here on. The
		// no-answer-call group is offered only when the device supports it and the app config
		// switch is not the string "false".
		this.supportsNoAnswerCall = this.device.isNoAnswerCallSupported();
		if (AppConfig.getInstance().getCallPushSwitch().equals("false")) {
			this.supportsNoAnswerCall = false;
		}

		// Mode 0, position 0 until a row or the push type row is tapped.
		this.pushTypeSelector = new PushTypeSelector(0, 0);
		this.pushTypes = this.getResources().getStringArray(R.array.push_alarm_type);
		this.getSharedPreferences("com.google.android.c2dm", 0);
		this.packageName = this.getPackageName();
		// The token may be null or empty here; the save worker fetches it again before
		// subscribing.
		this.token = FirebaseInstanceId.getInstance().getToken();
		this.items = new ArrayList<>();
		this.initDisplayTypes();
	}

	private void initViews(View rootView) {
		// Must run first, because the existing-config branch below changes the visibility of
		// titleRightImage, which initTitleBar creates.
		this.initTitleBar(rootView);
		this.switchLayout = rootView.findViewById(R.id.switch_open_layout);
		this.deviceNameText = (TextView) rootView.findViewById(R.id.push_config_device_name);
		this.deviceNameText.setText(this.device.getName());
		this.enableImage = (ImageView) rootView.findViewById(R.id.push_config_enable_img);
		// With stored configs the screen opens enabled: a direct VTO only shows the save button,
		// while other devices load their event lists in the background.
		if (PushConfigManager.getInstance().hasConfigs(this.deviceId)) {
			if (this.isDirectVto) {
				this.enableImage.setSelected(true);
				this.titleRightImage.setVisibility(View.VISIBLE);
			} else {
				this.loadPushConfig();
			}
		}

		this.enableImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!CommonUtils.isFastDoubleClick()) {
					// A tap while enabled disables push. With stored configs this needs
					// confirmation and a call to the device; without them only the local state is
					// reset.
					if (PushConfigActivity.this.enableImage.isSelected()) {
						if (PushConfigManager.getInstance().hasConfigs(PushConfigActivity.this.deviceId)) {
							(new AlertDialog.Builder(PushConfigActivity.this))
									.setMessage(R.string.push_delete_push)
									.setTitle(R.string.common_msg_title)
									.setCancelable(false)
									.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											PushConfigActivity.this.showProgressDialog(
													PushConfigActivity.this.getString(R.string.common_msg_connecting),
													false);
											(new Thread(new Runnable() {
												@Override
												public void run() {
													// Runs off the UI thread because login and the
													// registry calls talk to the device. A zero handle
													// means login failed, and connect has already shown
													// the error.
													LoginHandle loginHandle = PushConfigActivity.this.connect();
													if (loginHandle.handle == 0L) {
														PushConfigActivity.this.dismissProgressDialog();
													} else {
														final boolean cancelled;
														// A direct VTO is switched off by subscribing again
														// with an empty filter and the value 1000; other
														// devices unsubscribe the token. Either call reports
														// whether cancelling succeeded.
														if (PushConfigActivity.this.isDirectVto) {
															cancelled = PushRegistry.getInstance().subscribe(loginHandle.handle, PushConfigActivity.this.token, PushConfigActivity.this.packageName, 1000L, new HashMap<String, ArrayList<Integer>>(), PushConfigActivity.this.device.getUuid(), PushConfigActivity.this.device.getName());
														} else {
															cancelled = PushRegistry.getInstance().unsubscribe(loginHandle.handle, PushConfigActivity.this.token);
														}

														PushConfigActivity.this.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																// On success the device's repush entry and stored
																// configs are removed, the selections emptied, and
																// result 130 with the device id is returned before
																// finishing.
																if (cancelled) {
																	ArrayList<Integer> deviceIds = new ArrayList<>();
																	deviceIds.add(Integer.valueOf(PushConfigActivity.this.deviceId));
																	PushRegistry.getInstance().removeRepushDeviceIds(PushConfigActivity.this, deviceIds);
																	PushConfigActivity.this.clearSelections();
																	PushConfigManager.getInstance().removeConfigs(PushConfigActivity.this.deviceId);
																	PushConfigActivity.this.enableImage.setSelected(false);
																	PushConfigActivity.this.switchLayout.setVisibility(View.GONE);
																	PushConfigActivity.this.titleRightImage.setVisibility(View.INVISIBLE);
																	PushConfigActivity.this.adapter.notifyDataSetChanged();
																	PushConfigActivity.this.showToast(R.string.push_cancel_push);
																	Bundle bundle = new Bundle();
																	bundle.putInt("deviceId", PushConfigActivity.this.deviceId);
																	Intent intent = new Intent();
																	intent.putExtras(bundle);
																	PushConfigActivity.this.setResult(130, intent);
																	PushConfigActivity.this.finish();
																} else {
																	PushConfigActivity.this.showToast(R.string.push_cancel_push_failed);
																}
																PushConfigActivity.this.dismissProgressDialog();
															}
														});
														// The login is released right after the UI update is
														// posted, without waiting for that update to run.
														LoginManager.instance().release(String.valueOf(PushConfigActivity.this.deviceId));
													}
												}
											})).start();
										}
									}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
						} else {
							// No stored configs means nothing is registered on the device, so
							// disabling only clears the selections and hides the list controls.
							PushConfigActivity.this.clearSelections();
							PushConfigActivity.this.enableImage.setSelected(false);
							PushConfigActivity.this.switchLayout.setVisibility(View.GONE);
							PushConfigActivity.this.titleRightImage.setVisibility(View.INVISIBLE);
							PushConfigActivity.this.adapter.notifyDataSetChanged();
						}
					} else if (PushConfigActivity.this.isDirectVto) {
						// Enabling a direct VTO needs no event list; only the save button is
						// shown.
						PushConfigActivity.this.enableImage.setSelected(true);
						PushConfigActivity.this.switchLayout.setVisibility(View.GONE);
						PushConfigActivity.this.titleRightImage.setVisibility(View.VISIBLE);
					} else {
						// Other devices load channels and event lists; loadPushConfig dismisses
						// this dialog when it is done.
						PushConfigActivity.this.showProgressDialog(
								PushConfigActivity.this.getString(R.string.common_msg_wait), false);
						PushConfigActivity.this.loadPushConfig();
					}
				}

			}
		});
		this.pushTypeLayout = rootView.findViewById(R.id.push_config_pushtype_layout);
		this.pushTypeText = (TextView) rootView.findViewById(R.id.push_config_pushtype_text);
		this.pushTypeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Mode 0 tells onActivityResult that the spinner result is a display type choice.
				PushConfigActivity.this.pushTypeSelector.select(0, 0);
				// Single selection with event id 9; the result comes back under request code 118.
				PushConfigActivity.this.startSpinnerActivity(PushConfigActivity.this.pushTypeSpinnerItems, false,
						PushConfigActivity.this.getResources().getString(R.string.push_type), 9);
			}
		});
		this.listView = (ListView) rootView.findViewById(R.id.common_list);
		this.adapter = new PushConfigActivity.ItemAdapter(this);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Remembers the tapped row so that the child screen's result is applied to it.
				PushConfigActivity.this.pushTypeSelector.select(1, position);
				if (PushConfigActivity.this.items.get(position).isGroup()) {
					// The sensor group (id 14) first runs PushTask; onResult opens the selection
					// screen once the alarm box data arrives.
					if (PushConfigActivity.this.items.get(position).getId() == 14) {
						PushConfigActivity.this.showProgressDialog(R.string.common_msg_wait, false);
						// Looks the device up again from the intent extra here rather than using
						// the device field.
						int selectedDeviceId = PushConfigActivity.this.getIntent().getIntExtra("deviceId", -1);
						DeviceInfo selectedDevice = DeviceManager.getInstance().getDeviceById(selectedDeviceId);
						(new PushTask(selectedDevice, PushConfigActivity.this)).execute(new String[0]);
					} else {

						// Other subgroup-based rows open PushSelectActivity on their subgroup
						// list. Request 148 returns the edited list, which replaces the row's
						// children.
						PushConfigActivity.this.startSelectActivity(
								PushConfigActivity.this.items.get(position).getChildren(),
								PushConfigActivity.this.items.get(position).getName(), 0);
					}
				} else {
					// Flat rows open the multi-select spinner with their channels; request 118
					// returns the chosen values, which applySelection marks.
					PushConfigActivity.this.startSpinnerActivity(
							PushConfigActivity.this.toSpinnerItems(PushConfigActivity.this.items.get(position).getChildren()),
							true, PushConfigActivity.this.items.get(position).getName(), 10);
				}

			}
		});
		this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false leaves long presses unconsumed.
				return false;
			}
		});
	}

	private void startSelectActivity(ArrayList<PushItem> pushItems, String title, int eventId) {
		Bundle bundle = this.buildSelectBundle(pushItems, title, eventId);
		// Alarm box data gathered by onResult is passed along with the items; both lists are null
		// until a PushTask result has arrived.
		bundle.putIntegerArrayList("AlarmBoxChannels", this.alarmBoxChannels);
		bundle.putIntegerArrayList("AlarmBoxChannelCount", this.alarmBoxChannelCounts);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, PushSelectActivity.class);
		this.startActivityForResult(intent, 148);
	}

	private void startSpinnerActivity(ArrayList<SpinnerItem> items, boolean isMultiSelect, String title, int eventId) {
		Bundle bundle = this.buildSpinnerBundle(items, title, isMultiSelect, eventId);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, CommonSpinnerActivity.class);
		this.startActivityForResult(intent, 118);
	}

	/**
	 * Builds one subgroup per name/key pair, with both lists in the same order, and gives each
	 * subgroup one child per channel carrying that channel's id and number. AlarmNet instead gets
	 * alarmInCount children indexed from 0 and named with a two-digit number from 01. When there
	 * are more inputs than channels, the extra inputs reuse the last channel's id, e.g. 4 inputs
	 * on 2 channels bind inputs 3 and 4 to channel 2. A positive alarmInCount needs at least one
	 * channel.
	 */
	private void buildPushItems(ArrayList<PushItem> target, ArrayList<String> names, ArrayList<String> keys) {
		int size = names.size();

		for (int i = 0; i < size; ++i) {
			PushItem pushItem = new PushItem();
			pushItem.setName(names.get(i));
			pushItem.setKey(keys.get(i));
			ArrayList<PushItem> children = new ArrayList<>();
			if (keys.get(i).equals("AlarmNet")) {
				for (int alarmIndex = 0; alarmIndex < this.alarmInCount.intValue(); ++alarmIndex) {
					ChannelInfo channel;
					if (alarmIndex >= this.channels.size()) {
						channel = (ChannelInfo) this.channels.get(this.channels.size() - 1);
					} else {
						channel = (ChannelInfo) this.channels.get(alarmIndex);
					}

					String alarmName = this.getString(R.string.remote_alarm_in) + " "
							+ String.format(Locale.US, "%02d", alarmIndex + 1);
					PushItem child = new PushItem(channel.getId(), alarmName, "AlarmNet", alarmIndex);
					children.add(child);
				}
			} else {

				for (int channelIndex = 0; channelIndex < this.channels.size(); ++channelIndex) {
					ChannelInfo channel = (ChannelInfo) this.channels.get(channelIndex);
					PushItem child = new PushItem(channel.getId(), channel.getName(), keys.get(i), channel.getNum());
					children.add(child);
				}

			}

			pushItem.setChildren(children);
			target.add(pushItem);
		}

	}

	private void initMotionItems() {
		this.motionItems = new ArrayList<>();
		ArrayList<String> keys = new ArrayList<>();
		ArrayList<String> names = new ArrayList<>();
		keys.add("LeHeadDetection");
		names.add(this.getString(R.string.push_type_lehead_detection));
		keys.add("VideoMotion");
		names.add(this.getString(R.string.push_type_vedio_motion));
		this.buildPushItems(this.motionItems, names, keys);
	}

	/**
	 * AlarmNet is added only when the device reports alarm inputs; NetMonitorAbort is always
	 * present.
	 */
	private void initNetAlarmItems() {
		this.netAlarmItems = new ArrayList<>();
		ArrayList<String> keys = new ArrayList<>();
		ArrayList<String> names = new ArrayList<>();

		if (this.alarmInCount.intValue() > 0) {
			keys.add("AlarmNet");
			names.add(this.getString(R.string.push_type_net_alarm));
		}

		keys.add("NetMonitorAbort");
		names.add(this.getString(R.string.push_type_pic_outline));
		this.buildPushItems(this.netAlarmItems, names, keys);
	}

	/**
	 * The AlarmBoxAlarm subgroup built here may be removed again by onResult when the device
	 * reports no alarm boxes or the query fails.
	 */
	private void initSensorItems()
	{
		this.sensorItems = new ArrayList<>();
		ArrayList<String> keys = new ArrayList<>();
		ArrayList<String> names = new ArrayList<>();

		keys.add("AlarmBoxAlarm");
		names.add(this.getString(R.string.push_type_alarm_box));
		keys.add("AlarmIPC");
		names.add(this.getString(R.string.push_type_pic_outside));
		this.buildPushItems(this.sensorItems, names, keys);
	}

	/**
	 * Flat per-channel list: one item per channel, with the channel's number as its index.
	 * collectSelections sends these numbers under the group's event key, e.g. "VideoBlind".
	 */
	private void initBlindItems() {
		this.blindItems = new ArrayList<>();

		for (int i = 0; i < this.channels.size(); ++i) {
			ChannelInfo channel = (ChannelInfo) this.channels.get(i);
			PushItem pushItem = new PushItem(channel.getId(), channel.getName(), "VideoBlind", channel.getNum());
			this.blindItems.add(pushItem);
		}

	}

	private void initFaceItems() {
		this.faceItems = new ArrayList<>();

		for (int i = 0; i < this.channels.size(); ++i) {
			ChannelInfo channel = (ChannelInfo) this.channels.get(i);
			PushItem pushItem = new PushItem(channel.getId(), channel.getName(), "FaceDetection", channel.getNum());
			this.faceItems.add(pushItem);
		}

	}

	/**
	 * One item per local alarm input, named from push_alarm_type entry 3 plus a two-digit number
	 * and indexed from 0. As in buildPushItems, inputs beyond the channel count reuse the last
	 * channel's id.
	 */
	private void initLocalAlarmItems() {
		this.localAlarmItems = new ArrayList<>();

		for (int i = 0; i < this.alarmInCount.intValue(); ++i) {
			ChannelInfo channel;
			if (i >= this.channels.size()) {
				channel = (ChannelInfo) this.channels.get(this.channels.size() - 1);
			} else {
				channel = (ChannelInfo) this.channels.get(i);
			}

			String alarmName = this.pushTypes[3] + " "
					+ String.format(Locale.US, "%02d", i + 1);
			PushItem pushItem = new PushItem(channel.getId(), alarmName, "AlarmLocal", i);
			this.localAlarmItems.add(pushItem);
		}

	}

	/**
	 * Only channels with calling enabled are offered, so this list can be shorter than the channel
	 * list or empty.
	 */
	private void initNoAnswerItems() {
		this.noAnswerItems = new ArrayList<>();

		for (int i = 0; i < this.channels.size(); ++i) {
			ChannelInfo channel = (ChannelInfo) this.channels.get(i);
			if (channel.isCallEnabled()) {
				PushItem pushItem = new PushItem(channel.getId(), channel.getName(), "NoAnswerCall", channel.getNum());
				this.noAnswerItems.add(pushItem);
			}
		}

	}

	/**
	 * Logs in on a worker thread, reads the device's channels and builds every event list there,
	 * then posts tree building, config restore and the switch to enabled onto the UI thread. The
	 * dialog is dismissed and the login released whether or not login worked; on failure the lists
	 * stay unbuilt and the switch stays off.
	 */
	private void loadPushConfig() {
		(new Thread(new Runnable() {
			@Override
			public void run() {
				if (PushConfigActivity.this.connect().handle != 0L) {
					// Every init method below reads this list, so it must be assigned first.
					PushConfigActivity.this.channels = ChannelManager2.getInstance().getChannelsByDevice(PushConfigActivity.this.deviceId);
					PushConfigActivity.this.initMotionItems();
					PushConfigActivity.this.initNetAlarmItems();
					PushConfigActivity.this.initSensorItems();
					PushConfigActivity.this.initBlindItems();
					PushConfigActivity.this.initFaceItems();
					PushConfigActivity.this.initLocalAlarmItems();
					PushConfigActivity.this.initNoAnswerItems();
					PushConfigActivity.this.initStorageItems();
					PushConfigActivity.this.initTemperItems();
					PushConfigActivity.this.initFireItems();
					PushConfigActivity.this.initUnFocusItems();
					PushConfigActivity.this.initAudioItems();
					PushConfigActivity.this.initVoltageItems();
					PushConfigActivity.this.initIntelligentItems();
					PushConfigActivity.this.initThermalItems();
					PushConfigActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// buildItemTree needs the lists built above, and loadSavedConfigs
							// needs the tree, so this order is required.
							PushConfigActivity.this.buildItemTree();
							PushConfigActivity.this.loadSavedConfigs();
							PushConfigActivity.this.adapter.notifyDataSetChanged();
							// pushTypeIndex was just set by loadSavedConfigs from the first stored
							// config.
							PushConfigActivity.this.pushTypeText.setText(PushConfigActivity.this.displayTypes[PushConfigActivity.this.pushTypeIndex]);
							PushConfigActivity.this.pushTypeSpinnerItems.get(PushConfigActivity.this.pushTypeIndex).selected = true;
							PushConfigActivity.this.enableImage.setSelected(true);
							PushConfigActivity.this.switchLayout.setVisibility(View.VISIBLE);
							PushConfigActivity.this.titleRightImage.setVisibility(View.VISIBLE);
						}
					});
				}
				PushConfigActivity.this.dismissProgressDialog();

				LoginManager.instance().release(String.valueOf(PushConfigActivity.this.deviceId));
			}
		})).start();
	}

	/**
	 * Disk alarms apply to the whole device: every item uses the first channel's id and index 0.
	 * This requires at least one channel and no more storage names than STORAGE_KEYS entries.
	 */
	private void initStorageItems() {
		this.storageItems = new ArrayList<>();
		String[] storageNames = this.getResources().getStringArray(R.array.push_storage_type);

		for (int i = 0; i < storageNames.length; ++i) {
			PushItem pushItem = new PushItem(this.channels.get(0).getId(), storageNames[i], STORAGE_KEYS[i], 0);
			this.storageItems.add(pushItem);
		}

	}

	private void initTemperItems() {
		this.temperItems = new ArrayList<>();

		for (int i = 0; i < this.channels.size(); ++i) {
			ChannelInfo channel = (ChannelInfo) this.channels.get(i);
			PushItem pushItem = new PushItem(channel.getId(), channel.getName(), "HeatImagingTemper", channel.getNum());
			this.temperItems.add(pushItem);
		}

	}

	private void initFireItems() {
		this.fireItems = new ArrayList<>();

		for (int i = 0; i < this.channels.size(); ++i) {
			ChannelInfo channel = (ChannelInfo) this.channels.get(i);
			PushItem pushItem = new PushItem(channel.getId(), channel.getName(), "FireWarning", channel.getNum());
			this.fireItems.add(pushItem);
		}

	}

	private void initUnFocusItems() {
		this.unFocusItems = new ArrayList<>();

		for (int i = 0; i < this.channels.size(); ++i) {
			ChannelInfo channel = (ChannelInfo) this.channels.get(i);
			PushItem pushItem = new PushItem(channel.getId(), channel.getName(), "VideoUnFocus", channel.getNum());
			this.unFocusItems.add(pushItem);
		}
	}

	private void initAudioItems() {
		this.audioItems = new ArrayList<>();

		for (int i = 0; i < this.channels.size(); ++i) {
			ChannelInfo channel = (ChannelInfo) this.channels.get(i);
			PushItem pushItem = new PushItem(channel.getId(), channel.getName(), "AudioAnomaly", channel.getNum());
			this.audioItems.add(pushItem);
		}
	}

	/**
	 * Two subgroups, under-voltage and over-voltage, each with one child per channel.
	 */
	private void initVoltageItems() {
		this.voltageItems = new ArrayList<>();
		ArrayList<String> keys = new ArrayList<>();
		ArrayList<String> names = new ArrayList<>();
		keys.add("UnderVoltage");
		names.add(this.getString(R.string.push_type_under_voltage));
		keys.add("OverVoltage");
		names.add(this.getString(R.string.push_type_over_voltage));
		this.buildPushItems(this.voltageItems, names, keys);
	}

	/**
	 * Five subgroups, one per analytic rule key, each with one child per channel. The last key
	 * contains an ampersand and is used as the map key exactly as written.
	 */
	private void initIntelligentItems() {
		this.intelligentItems = new ArrayList<>();
		ArrayList<String> keys = new ArrayList<>();
		ArrayList<String> names = new ArrayList<>();
		keys.add("CrossLineDetection");
		names.add(this.getString(R.string.push_type_crossLine_detection));
		keys.add("CrossRegionDetection");
		names.add(this.getString(R.string.push_type_crossregion_detection));
		keys.add("LeftDetection");
		names.add(this.getString(R.string.push_type_left_detection));
		keys.add("TakenAwayDetection");
		names.add(this.getString(R.string.push_type_takenaway_detection));
		keys.add("VideoAbnormalDetection&SceneChange");
		names.add(this.getString(R.string.push_type_scenechange));
		this.buildPushItems(this.intelligentItems, names, keys);
	}

	/**
	 * Six thermal subgroups, each with one child per channel.
	 */
	private void initThermalItems() {
		this.thermalItems = new ArrayList<>();
		ArrayList<String> keys = new ArrayList<>();
		ArrayList<String> names = new ArrayList<>();
		keys.add("HeatImagingTemper");
		names.add(this.getString(R.string.push_type_temperature));
		keys.add("BetweenRulesTemperDiffAlarm");
		names.add(this.getString(R.string.push_type_difference_in_temperature));
		keys.add("FireWarning");
		names.add(this.getString(R.string.push_type_firewaring));
		keys.add("HotSpotWarning");
		names.add(this.getString(R.string.push_type_hotspot_warning));
		keys.add("ColdSpotWarning");
		names.add(this.getString(R.string.push_type_coldspot_warning));
		keys.add("FaceOverHeating");
		names.add(this.getString(R.string.push_type_fever_warning));
		this.buildPushItems(this.thermalItems, names, keys);
	}

	/**
	 * Assembles the rows in a fixed order: intelligent, thermal, motion, blind, unfocus, face,
	 * audio, local alarm, no-answer call, disk, voltage, net alarm and sensor. Ids identify groups
	 * for loadSavedConfigs, collectSelections and the click handler. Groups of leaves carry an
	 * event key; the subgroup-based ones (ids 0 and 10 to 14) have none. Local alarm and no-answer
	 * rows appear only with a positive alarmInCount or a supported feature. The sensor row always
	 * comes last, which onResult relies on.
	 */
	private void buildItemTree() {
		this.items = new ArrayList<>();

		PushItem intelligentGroup = new PushItem();
		intelligentGroup.setName(this.getResources().getString(R.string.push_type_intelligent));
		intelligentGroup.setId(10);
		intelligentGroup.setChildren(this.intelligentItems);
		this.items.add(intelligentGroup);

		PushItem thermalGroup = new PushItem();
		thermalGroup.setName(this.getResources().getString(R.string.push_type_thermal_imaging));
		thermalGroup.setId(11);
		thermalGroup.setChildren(this.thermalItems);
		this.items.add(thermalGroup);

		PushItem group = new PushItem();
		// Groups with ids 0 to 4, 8 and 9 take their name from pushTypes at the index equal to the
		// id.
		group.setName(this.pushTypes[0]);
		group.setId(0);
		group.setChildren(this.motionItems);
		this.items.add(group);

		group = new PushItem();
		group.setName(this.pushTypes[1]);
		group.setKey("VideoBlind");
		group.setId(1);
		group.setChildren(this.blindItems);
		this.items.add(group);

		group = new PushItem();
		group.setName(this.pushTypes[8]);
		group.setKey("VideoUnFocus");
		group.setId(8);
		group.setChildren(this.unFocusItems);
		this.items.add(group);

		group = new PushItem();
		group.setName(this.pushTypes[2]);
		group.setKey("FaceDetection");
		group.setId(2);
		group.setChildren(this.faceItems);
		this.items.add(group);

		group = new PushItem();
		group.setName(this.pushTypes[9]);
		group.setKey("AudioAnomaly");
		group.setId(9);
		group.setChildren(this.audioItems);
		this.items.add(group);

		if (this.alarmInCount.intValue() > 0) {
			group = new PushItem();
			group.setName(this.pushTypes[3]);
			group.setKey("AlarmLocal");
			group.setId(3);
			group.setChildren(this.localAlarmItems);
			this.items.add(group);
		}

		if (this.supportsNoAnswerCall) {
			group = new PushItem();
			group.setName(this.pushTypes[4]);
			group.setKey("NoAnswerCall");
			group.setId(4);
			group.setChildren(this.noAnswerItems);
			this.items.add(group);
		}

		group = new PushItem();
		group.setName(this.getResources().getString(R.string.push_type_disk_alarm));
		group.setKey("HDD Alarm");
		group.setId(5);
		group.setChildren(this.storageItems);
		this.items.add(group);

		group = new PushItem();
		group.setName(this.getString(R.string.push_type_voltage_detection));
		group.setId(12);
		group.setChildren(this.voltageItems);
		this.items.add(group);

		group = new PushItem();
		group.setName(this.getString(R.string.push_type_net_alarm_kind));
		group.setId(13);
		group.setChildren(this.netAlarmItems);
		this.items.add(group);

		group = new PushItem();
		group.setName(this.getString(R.string.push_type_sensor_alarm_kind));
		group.setId(14);
		group.setChildren(this.sensorItems);
		this.items.add(group);
	}

	/**
	 * Sets up the back button and the save button; the save button starts hidden and is shown once
	 * push is enabled.
	 */
	private void initTitleBar(View rootView) {
		View titleLayout = rootView.findViewById(R.id.title_layout);
		((TextView) titleLayout.findViewById(R.id.title_center)).setText(this.device.getName());
		ImageView backImage = (ImageView) titleLayout.findViewById(R.id.title_left_image);
		backImage.setVisibility(View.VISIBLE);
		backImage.setBackgroundResource(R.drawable.title_btn_back);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PushConfigActivity.this.finish();
				PushConfigActivity.this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
			}
		});
		this.titleRightImage = (ImageView) titleLayout.findViewById(R.id.title_right_image);
		this.titleRightImage.setVisibility(View.INVISIBLE);
		this.titleRightImage.setBackgroundResource(R.drawable.title_save_btn);
		this.titleRightImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!CommonUtils.isFastDoubleClick()) {
					// Maps each event key to the chosen channel indexes, with null for disk
					// events.
					final HashMap<String, ArrayList<Integer>> selections = PushConfigActivity.this.collectSelections();

					for (Map.Entry<String, ArrayList<Integer>> entry : selections.entrySet()) {
						Log.i("info", (String) entry.getKey() + "-" + entry.getValue());
					}

					// An empty selection is rejected for normal devices; a direct VTO saves with
					// its default filter and needs no selection.
					if (selections.size() == 0 && !PushConfigActivity.this.isDirectVto) {
						PushConfigActivity.this.showToast(R.string.push_no_data);
					} else {
						PushConfigActivity.this.showProgressDialog(
								PushConfigActivity.this.getString(R.string.common_msg_wait), false);
						PushConfigActivity.this.saveThread = new Thread(new Runnable() {
							@Override
							public void run() {
								// The token read in initData may still be missing, so one more
								// fetch is tried before giving up without logging in.
								if (PushConfigActivity.this.token == null || PushConfigActivity.this.token.equals("")) {
									PushConfigActivity.this.token = FirebaseInstanceId.getInstance().getToken();
									if (PushConfigActivity.this.token == null || PushConfigActivity.this.token.equals("")) {
										PushConfigActivity.this.showToast(R.string.push_subscribe_failed);
										PushConfigActivity.this.dismissProgressDialog();
										return;
									}
								}

								LoginHandle loginHandle = PushConfigActivity.this.connect();
								if (loginHandle.handle == 0L) {
									PushConfigActivity.this.dismissProgressDialog();
								} else {
									// A device without a UUID gets a random one saved through
									// DeviceManager, so the subscription and the stored configs
									// share the same identifier.
									if (PushConfigActivity.this.device.getUuid() == null || "".equals(PushConfigActivity.this.device.getUuid())) {
										String uuid = UUID.randomUUID().toString().trim();
										PushConfigActivity.this.device.setUuid(uuid);
										DeviceManager.getInstance().saveDevice(PushConfigActivity.this.device);
									}

									boolean subscribed;
									// Both paths pass 500654080; the same value is added to the
									// current time for each stored config's expiry.
									if (PushConfigActivity.this.isDirectVto) {
										HashMap<String, ArrayList<Integer>> defaultChannels = PushRegistry.getInstance().buildDefaultFilter();
										subscribed = PushRegistry.getInstance().subscribe(loginHandle.handle, PushConfigActivity.this.token, PushConfigActivity.this.packageName, 500654080L, defaultChannels, PushConfigActivity.this.device.getUuid(), PushConfigActivity.this.device.getName());
									} else {
										subscribed = PushRegistry.getInstance().subscribe(loginHandle.handle, PushConfigActivity.this.token, 500654080L, selections, PushConfigActivity.this.device.getUuid(), PushConfigActivity.this.device.getName());
									}

									// On success the old repush entry and configs are dropped and
									// replaced. A direct VTO stores one CallNoAnswered config of
									// type 2 on its first channel. Other devices store one config
									// per selected leaf, using the chosen display type converted
									// by displayToType.
									if (subscribed) {
										ArrayList<Integer> deviceIds = new ArrayList<>();
										deviceIds.add(Integer.valueOf(PushConfigActivity.this.deviceId));
										PushRegistry.getInstance().removeRepushDeviceIds(PushConfigActivity.this, deviceIds);
										PushConfigManager.getInstance().removeConfigs(PushConfigActivity.this.deviceId);
										PushConfig pushConfig;
										if (PushConfigActivity.this.isDirectVto) {
											long expireTime = 500654080L + System.currentTimeMillis();
											int channelId = ((ChannelInfo) ChannelManager2.getInstance().getChannelsByDevice(PushConfigActivity.this.deviceId).get(0)).getId();
											pushConfig = new PushConfig(channelId, PushConfigActivity.this.deviceId, PushConfigActivity.this.device.getUuid(), "CallNoAnswered", 2, expireTime);
											PushConfigManager.getInstance().saveConfig(pushConfig);
										} else {
											for (PushItem group : PushConfigActivity.this.items) {
												for (PushItem item : group.getChildren()) {
													// Subgroup-based groups keep selections one level
													// deeper; flat groups, including the disk group,
													// have their selected leaves directly.
													if (item.hasChildren()) {
														for (PushItem child : item.getChildren()) {
															if (child.isSelected()) {
																long expireTime = System.currentTimeMillis() + 500654080L;
																pushConfig = new PushConfig(child.getId(), PushConfigActivity.this.deviceId, PushConfigActivity.this.device.getUuid(), child.getKey(), PushConfigActivity.this.displayToType(PushConfigActivity.this.pushTypeIndex), expireTime);
																PushConfigManager.getInstance().saveConfig(pushConfig);
															}
														}
													} else if (item.isSelected()) {
														long expireTime = System.currentTimeMillis() + 500654080L;
														pushConfig = new PushConfig(item.getId(), PushConfigActivity.this.deviceId, PushConfigActivity.this.device.getUuid(), item.getKey(), PushConfigActivity.this.displayToType(PushConfigActivity.this.pushTypeIndex), expireTime);
														PushConfigManager.getInstance().saveConfig(pushConfig);
													}
												}
											}
										}

										PushConfigActivity.this.showToast(R.string.push_push_success);
										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										bundle.putInt("deviceId", PushConfigActivity.this.deviceId);
										intent.putExtras(bundle);
										// Result 129 with the device id tells the caller that the
										// subscription succeeded.
										PushConfigActivity.this.setResult(129, intent);
										PushConfigActivity.this.finish();
									} else {
										PushConfigActivity.this.showToast(R.string.push_push_failed);
									}

									// Runs for both subscribe outcomes and releases the login
									// taken above.
									LoginManager.instance().release(String.valueOf(PushConfigActivity.this.deviceId));
									PushConfigActivity.this.dismissProgressDialog();
								}
							}
						});
						PushConfigActivity.this.saveThread.start();
					}
				}

			}
		});
	}

	/**
	 * Marks saved channels as selected within one group. In subgroup-based groups, a child is
	 * selected when a stored config has its channel id and the subgroup's key. Local alarms come
	 * from the index set that AlarmBoxUtil stores under the device name. Other flat groups match
	 * configs on channel id and the group's key. Example: a config (channel 7, "VideoBlind")
	 * selects the child with id 7 in the blind group.
	 */
	private void restoreSelection(PushItem group) {
		String key = group.getKey();
		int index = 0;
		if (group.isGroup()) {
			for (PushItem subGroup : group.getChildren()) {
				for (int channelIndex = 0; channelIndex < this.channels.size(); ++channelIndex) {
					ChannelInfo channel = (ChannelInfo) this.channels.get(channelIndex);

					for (PushConfig config : this.configs) {
						if (channel.getId() == config.getChannelId() && config.getEventType().equals(subGroup.getKey())) {
							PushItem child = subGroup.findChildById(channel.getId());
							if (child != null) {
								child.setSelected(true);
							}
						}
					}
				}
			}
		} else {
			if ("AlarmLocal".equals(group.getKey())) {
				for (; index < this.alarmInCount.intValue(); ++index) {
					// Local alarm choices are not kept in configs; each stored index string is
					// parsed to an int and matched against the children's indexes.
					HashSet<String> selectedIndexes = AlarmBoxUtil.getLocalAlarmSelection(this, this.device.getName());
					if (selectedIndexes.size() > 0) {
						for (String selectedIndex : selectedIndexes) {
							PushItem child = group.findChildByIndex(Integer.parseInt(selectedIndex));
							if (child != null) {
								child.setSelected(true);
							}
						}
					}
				}
			} else {
				for (; index < this.channels.size(); ++index) {
					ChannelInfo channel = (ChannelInfo) this.channels.get(index);

					for (PushConfig config : this.configs) {
						if (channel.getId() == config.getChannelId() && config.getEventType().equals(key)) {
							PushItem child = group.findChildById(channel.getId());
							if (child != null) {
								child.setSelected(true);
							}
						}
					}
				}
			}
		}

	}

	/**
	 * selectedIndexes are positions in pushItems. When the list is not empty, its first entry
	 * decides whether these are local alarms.
	 */
	private void applySelection(ArrayList<PushItem> pushItems, ArrayList<Integer> selectedIndexes) {
		// Clears every item first, so items left out of the result end up deselected.
		for (PushItem pushItem : pushItems) {
			pushItem.setSelected(false);
		}

		for (Integer selectedIndex : selectedIndexes) {
			pushItems.get(selectedIndex).setSelected(true);
		}

		// Local alarm choices are saved by device name because restoreSelection reads them back
		// from there rather than from configs.
		if (!pushItems.isEmpty() && "AlarmLocal".equals(pushItems.get(0).getKey())) {
			AlarmBoxUtil.saveAlarmBoxSelection(this, this.device.getName(), selectedIndexes);
		}

		this.adapter.notifyDataSetChanged();
	}

	/**
	 * Restores selections from the device's stored configs. pushTypeIndex is derived from the
	 * first config's push type, or is 0 when there are none.
	 */
	private void loadSavedConfigs() {
		this.configs = new ArrayList<>();
		this.configs = (ArrayList) PushConfigManager.getInstance().getConfigs(this.deviceId);

		for (int i = 0; i < this.items.size(); ++i) {
			PushItem group = this.items.get(i);
			switch (group.getId()) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 8:
				case 9:
					this.restoreSelection(group);
					break;
				case 5:
					// The disk group matches configs by key only, e.g. a saved StorageLowSpace
					// selects the second storage item whatever its channel.
					for (PushConfig config : this.configs) {
						for (int keyIndex = 0; keyIndex < STORAGE_KEYS.length; ++keyIndex) {
							if (config.getEventType().equals(STORAGE_KEYS[keyIndex])) {
								this.storageItems.get(keyIndex).setSelected(true);
							}
						}
					}
					break;
				default:
					this.restoreSelection(group);
			}
		}

		if (this.configs.size() == 0) {
			this.pushTypeIndex = 0;
		} else {
			this.pushTypeIndex = this.typeToDisplayIndex(this.configs.get(0).getPushType());
		}

	}

	/**
	 * Deselects and then empties every group's children, so rows show no summary and the lists
	 * stay empty until loadPushConfig rebuilds them.
	 */
	private void clearSelections() {
		for (PushItem group : this.items) {
			for (PushItem child : group.getChildren()) {
				child.setSelected(false);
			}

			group.getChildren().clear();
		}

	}

	/**
	 * Turns the current selections into the filter map used for subscribing. Disk events map their
	 * key to null. Subgroup-based groups add one entry per subgroup holding its selected
	 * children's indexes, and flat groups add one entry under the group key. Empty index lists are
	 * never added. For example, blind children with indexes 0 and 2 selected give "VideoBlind" →
	 * [0, 2].
	 */
	private HashMap<String, ArrayList<Integer>> collectSelections() {
		HashMap<String, ArrayList<Integer>> map = new HashMap<>();

		for (PushItem group : this.items) {
			ArrayList<PushItem> children = group.getChildren();
			if (group.getId() == 5) {
				for (PushItem child : children) {
					if (child.isSelected()) {
						map.put(child.getKey(), null);
					}
				}
			} else if (group.isGroup()) {
				for (PushItem subGroup : children) {
					ArrayList<Integer> indexes = new ArrayList<>();
					ArrayList<PushItem> subChildren = subGroup.getChildren();
					if (subGroup.getKey().equals("AlarmBoxAlarm")) {
						for (PushItem child : subChildren) {
							if (child.isSelected()) {
								// Loaded on first need and kept for later saves; if still null,
								// selected boxes add no channels.
								if (this.alarmBoxCounts == null) {
									this.alarmBoxCounts = AlarmBoxUtil.getAlarmBoxCounts(this.device.getName(), this);
								}

								if (this.alarmBoxCounts != null) {
									// each alarm box covers a block of channels sized by its count
									for (int channel = child.getIndex() * this.alarmBoxCounts.get(child.getIndex()).intValue(); channel < (child.getIndex() + 1) * this.alarmBoxCounts.get(child.getIndex()).intValue(); ++channel) {
										// With counts [8, 8], selecting box index 1 adds channels
										// 8 to 15; with uneven counts, the start is the index
										// times that box's own count.
										indexes.add(Integer.valueOf(channel));
									}
								}
							}
						}

						if (indexes.size() > 0) {
							map.put(subGroup.getKey(), indexes);
						}
					} else {
						for (PushItem child : subChildren) {
							if (child.isSelected()) {
								indexes.add(Integer.valueOf(child.getIndex()));
							}
						}

						if (indexes.size() > 0) {
							map.put(subGroup.getKey(), indexes);
						}
					}
				}
			} else {
				ArrayList<Integer> indexes = new ArrayList<>();

				for (PushItem child : children) {
					if (child.isSelected()) {
						indexes.add(Integer.valueOf(child.getIndex()));
					}
				}

				if (indexes.size() > 0) {
					map.put(group.getKey(), indexes);
				}
			}
		}

		return map;
	}

	/**
	 * Logs into the device and, when the handle is 0, posts the error message toast to the UI
	 * thread. Callers check the handle themselves and release the login through LoginManager using
	 * the device id.
	 */
	private LoginHandle connect() {
		final LoginHandle loginHandle = ConnectionManager.getInstance().login(this.device);
		if (loginHandle.handle == 0L) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PushConfigActivity.this.showToast(ErrorUtil.getErrorMessage(loginHandle.errorCode,
							PushConfigActivity.this));
				}
			});
		}
		return loginHandle;
	}

	/**
	 * Callback from PushTask with the alarm box result; the last row is the sensor group because
	 * buildItemTree appends it last. Any nonzero result or an empty box list removes the
	 * AlarmBoxAlarm subgroup. Otherwise the box keys and counts are kept for PushSelectActivity,
	 * and the counts are saved for collectSelections. In every case the sensor selection screen
	 * opens.
	 */
	@Override
	public void onResult(int result, SparseArray<Integer> alarmBoxes) {
		this.dismissProgressDialog();
		PushItem sensorGroup = this.items.get(this.items.size() - 1);
		if (result != 0) {
			if (sensorGroup.getId() == 14) {
				int alarmBoxIndex = -1;

				// Keeps the last match, so only one AlarmBoxAlarm subgroup is removed per call.
				for (int i = 0; i < sensorGroup.getChildren().size(); ++i) {
					if ("AlarmBoxAlarm".equals(((PushItem) sensorGroup.getChildren().get(i)).getKey())) {
						alarmBoxIndex = i;
					}
				}

				if (alarmBoxIndex != -1) {
					sensorGroup.getChildren().remove(alarmBoxIndex);
				}
			}

			this.startSelectActivity(sensorGroup.getChildren(), sensorGroup.getName(), 0);
		} else {
			this.alarmBoxChannels = new ArrayList<>();
			this.alarmBoxChannelCounts = new ArrayList<>();

			for (int i = 0; i < alarmBoxes.size(); ++i) {
				// SparseArray keyAt walks keys in ascending order, so both lists line up by
				// position, sorted by box key.
				this.alarmBoxChannels.add(Integer.valueOf(alarmBoxes.keyAt(i)));
				this.alarmBoxChannelCounts.add((Integer) alarmBoxes.valueAt(i));
			}

			if (this.alarmBoxChannels.size() == 0) {
				if (sensorGroup.getId() == 14) {
					int alarmBoxIndex = -1;

					for (int i = 0; i < sensorGroup.getChildren().size(); ++i) {
						if ("AlarmBoxAlarm".equals(((PushItem) sensorGroup.getChildren().get(i)).getKey())) {
							alarmBoxIndex = i;
						}
					}

					if (alarmBoxIndex != -1) {
						sensorGroup.getChildren().remove(alarmBoxIndex);
					}
				}
			} else {
				AlarmBoxUtil.saveAlarmBoxCounts(this.device.getName(), this, this.alarmBoxChannelCounts);
			}

			this.startSelectActivity(sensorGroup.getChildren(), sensorGroup.getName(), 0);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rebuilds the rows from the current lists when they are missing, so the position lookups
		// below have a tree to index.
		if (this.items == null || this.items.size() == 0) {
			this.buildItemTree();
		}

		if (requestCode == 118 && resultCode == RESULT_OK) {
			ArrayList<Integer> selectedIds = data.getIntegerArrayListExtra("item_selected_ids");
			// For the face detection row, a prompt warns when the result drops a previously
			// selected position: either the result is empty while something was selected, or a
			// selected position is absent from it. The new selection is applied anyway. Example:
			// positions 0 and 2 selected and result [0] gives the prompt.
			if ("FaceDetection".equals(this.items.get(this.pushTypeSelector.getPosition()).getKey())) {
				ArrayList<PushItem> list = this.items.get(this.pushTypeSelector.getPosition()).getChildren();
				ArrayList<Integer> list1 = new ArrayList<>();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).isSelected()) {
						list1.add(i);
					}
				}
				if (list1.size() > 0 && selectedIds.size() == 0) {
					showPrompt(R.string.push_cancel_face_fever_prompt, R.string.common_confirm);
				} else {
					for (int i = 0; i < list1.size(); i++) {
						if (!selectedIds.contains(i)) {
							showPrompt(R.string.push_cancel_face_fever_prompt, R.string.common_confirm);
							break;
						}
					}
				}
			}
			switch (this.pushTypeSelector.getMode()) {
				case 0:
					// Mode 0 ran the spinner in single-select mode; its first returned value is
					// used as the display type position.
					int selectedIndex = selectedIds.get(0).intValue();

					for (SpinnerItem spinnerItem : this.pushTypeSpinnerItems) {
						spinnerItem.selected = false;
					}

					this.pushTypeSpinnerItems.get(selectedIndex).selected = true;
					this.pushTypeText.setText(this.displayTypes[selectedIndex]);
					this.pushTypeIndex = selectedIndex;
					break;
				case 1:
					this.applySelection(this.items.get(this.pushTypeSelector.getPosition()).getChildren(), selectedIds);
					break;
				default:
					break;
			}
		} else if (requestCode == 148 && resultCode == RESULT_OK) {
			// The returned list, with the selections made on that screen, replaces the row's
			// children.
			ArrayList selectedItems = (ArrayList) data.getSerializableExtra("data");
			this.items.get(this.pushTypeSelector.getPosition()).setChildren(selectedItems);
		}

	}

	/**
	 * Shows one row per group: the group name plus the names of its selected direct children. The
	 * count is 0 while items is null.
	 */
	private class ItemAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;

		public ItemAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		public PushItem getPushItem(int position) {
			return PushConfigActivity.this.items.get(position);
		}

		@Override
		public int getCount() {
			return PushConfigActivity.this.items == null ? 0 : PushConfigActivity.this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return this.getPushItem(position);
		}

		@Override
		public long getItemId(int position) {
			return (long) position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PushConfigActivity.ItemAdapter.ViewHolder holder = null;
			// Inflates a new row only when none is recycled, caching its views in a holder stored
			// as the tag.
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.device_item, (ViewGroup) null);
				holder = new PushConfigActivity.ItemAdapter.ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
				holder.descText = (TextView) convertView.findViewById(R.id.device_item_desc);
				holder.stateText = (TextView) convertView.findViewById(R.id.device_state);
				holder.arrowImage = (ImageView) convertView.findViewById(R.id.device_arrow);
				holder.line = convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			} else {
				holder = (PushConfigActivity.ItemAdapter.ViewHolder) convertView.getTag();
			}

			PushItem group = PushConfigActivity.this.items.get(position);
			// Hides the divider under the last row only.
			if (position == this.getCount() - 1) {
				holder.line.setVisibility(View.GONE);
			} else {
				holder.line.setVisibility(View.VISIBLE);
			}

			// Resets every recycled view's state, since rows without selections return before
			// setting the summary.
			holder.icon.setVisibility(View.GONE);
			holder.stateText.setVisibility(View.VISIBLE);
			holder.stateText.setText("");
			holder.arrowImage.setVisibility(View.VISIBLE);
			holder.arrowImage.setImageResource(R.drawable.devicemanager_arrow_select);
			holder.descText.setText(group.getName());
			ArrayList<String> selectedNames = new ArrayList<>();

			for (PushItem child : group.getChildren()) {
				if (child.isSelected()) {
					selectedNames.add(child.getName());
				}
			}

			if (selectedNames.size() > 0) {
				StringBuffer buffer = new StringBuffer();

				// Joins names with two spaces and none after the last, e.g. ["Ch1", "Ch3"] gives
				// "Ch1  Ch3".
				for (int i = 0; i < selectedNames.size(); ++i) {
					buffer.append(selectedNames.get(i));
					if (i == selectedNames.size() - 1) {
						break;
					}

					buffer.append("  ");
				}

				holder.stateText.setText(buffer.toString());
				return convertView;
			} else {
				return convertView;
			}
		}

		class ViewHolder {
			ImageView icon;
			TextView descText;
			TextView stateText;
			ImageView arrowImage;
			View line;
		}
	}
}
