/*
 * Lets the user add a new device entry or edit a stored one, and test its connection, using a form
 * whose visible rows depend on the integer deviceType. onCreate reads the intent, builds the views
 * and fills the form: from intent extras for "add", or from the stored DeviceInfo for "edit".
 * validateInput gates every save or connect. connectDevice and connectAndSave log in on a worker
 * thread. A device inserted only for a test login is deleted again when login fails, and a
 * successful login can bind per-channel VTO marks through bindChannels. deviceId, connecting,
 * channelNumber and containsVto are shared between the UI thread and these worker threads, and
 * results reach the caller through setResult codes.
 */
package com.mm.android.direct.cctv.devicemanager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.AppConfig;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.db.ChannelInfo;
import com.mm.db.ChannelManager2;
import com.mm.db.DatabaseHelper;
import com.mm.db.DeviceInfo;
import com.mm.db.DeviceManager;
import com.mm.db.ChannelManager;
import com.mm.entity.RemoteDeviceInfo;
import com.mm.logic.component.login.LoginManager;
import com.mm.logic.module.channel.ChannelNameFetcher;
import com.mm.logic.module.device.RemoteDeviceChecker;
import com.mm.logic.module.device.SDCardStateTask;
import com.mm.android.direct.commonmodule.utils.ErrorUtil;
import com.mm.android.direct.commonmodule.utils.InputChecker;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Receives clicks for next_btn and sdcard_state through onClick, and receives the memory-card
 * query result through onSDCardState.
 */
public class DeviceDetailActivity extends BaseActivity implements
		View.OnClickListener, SDCardStateTask.Callback {
	/**
	 * Holds "add" or "edit" from the "type" extra. onCreate and the save handler call equals on
	 * it, so the extra must be present. A successful test login switches it to "edit".
	 */
	private String actionType;
	/**
	 * -1 means no stored record yet. It is set from the "id" extra on edit, from the last insert
	 * id in saveNewDevice, or from a 126 activity result.
	 */
	private int deviceId = -1;
	private TextView titleText;
	private ImageView titleLeftImage;
	private ImageView titleRightImage;
	private EditText nameEdit;
	private EditText addressEdit;
	private EditText portEdit;
	private EditText userNameEdit;
	private EditText passwordEdit;
	private EditText snEdit;
	/**
	 * Two labels: index 0 is the main stream and index 1 is the extra stream. previewStream and
	 * playbackStream are indexes into this array.
	 */
	private String[] streamOptions;
	private Spinner previewSpinner;
	private Spinner playbackSpinner;
	private View registerModeRow;
	private View portRow;
	private View snRow;
	private View addressRow;
	private View playbackRow;
	/**
	 * previewStream is stored in DeviceInfo as is. playbackStream is stored as index + 1, so
	 * playback index 0 is saved as 1.
	 */
	private int previewStream = 1;
	private int playbackStream = 1;
	/**
	 * Ensures the unsaved-changes toast in handleBack appears only once, so the second back press
	 * leaves.
	 */
	private boolean nameWarningShown = false;
	/**
	 * Makes connectDevice ignore a second request while a login runs. It is cleared in
	 * dismissProgress.
	 */
	private boolean connecting = false;
	/**
	 * Set while a stream-choice dialog is open, so a second tap cannot open another one.
	 */
	private boolean busy = false;

	private TextView registerModeText;
	private TextView livePreviewText;
	private TextView playBackText;
	private View livePreviewRow;
	private ProgressDialog progressDialog;
	private View sdcardState;
	/**
	 * The stored address, port, credentials and name. validateInput compares against sn, port and
	 * originalName so that unchanged values of the record being edited are not reported as
	 * duplicates.
	 */
	private String sn;
	private String port;
	private String userName;
	private String password;
	private String originalName;
	/**
	 * Replaced in readIntent by the "deviceType" extra, which defaults to 3, and replaced again by
	 * the stored type in loadDevice.
	 */
	private int deviceType = 0;
	private View previewBtn, nextBtn;
	private View checkVtoRow;
	private ImageView checkVtoBtn;
	private TextView showCheckVtoResult;
	private int channelNumber = 0;
	/**
	 * 1 when any channel is marked as a VTO, otherwise 0. It drives the result text in
	 * showCheckVtoResult.
	 */
	private int containsVto = 0;
	/**
	 * One entry per channel position, either 1 (VTO) or 0, filled by bindChannels. The list
	 * position is passed as the channel index to addChannel.
	 */
	private ArrayList<Integer> channelList = new ArrayList<Integer>();

	/**
	 * For an unsaved device (deviceId -1) with name, address, port and user name all non-empty,
	 * the first back press only shows a toast. Any later press, or any press for a stored device,
	 * cancels and closes the screen.
	 */
	private void handleBack() {
		if (deviceId == -1) {
			boolean userConfigStarted = false;
			// Each step ANDs in one more non-empty check, so a single empty field leaves the flag
			// false and back exits at once.
			userConfigStarted = nameEdit.getText().toString().length() > 0;
			userConfigStarted = (userConfigStarted && getAddressInput(deviceType).length() > 0);
			userConfigStarted = (userConfigStarted && portEdit.getText()
					.toString().length() > 0);
			userConfigStarted = (userConfigStarted && userNameEdit.getText()
					.toString().length() > 0);
			if (userConfigStarted && !nameWarningShown) {
				nameWarningShown = true;
				showToast(R.string.dev_msg_no_preview);
				return;
			}
		}
		// Nothing typed into the form is saved on this path.
		setResult(Activity.RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.activity_right_back,
				R.anim.activity_left_back);
	}

	private void readIntent() {
		actionType = getIntent().getStringExtra("type");
		// Runs before initViews because initTitleBar and setupAddressHint read deviceType.
		deviceType = getIntent().getIntExtra("deviceType", 3);
	}

	/**
	 * Types 0, 4 and 5 put the stored address into the serial-number field, and types 1, 2 and 3
	 * put it into the address field. Any other value fills neither field.
	 */
	private void fillAddressField(int deviceType) {
		switch (deviceType) {
		case 0:
		case 4:
		case 5:
			snEdit.setText(sn);
			break;
		case 1:
			addressEdit.setText(sn);
			break;
		case 2:
			addressEdit.setText(sn);
			break;
		case 3:
			addressEdit.setText(sn);
			break;
		}
	}

	/**
	 * Copies the stored record into the fields and refills the form. The record is used without a
	 * null check, so the id must name a stored device. The stored playback value is turned back
	 * into a 0-based index, so a stored 2 becomes index 1, the extra stream.
	 */
	private void loadDevice(int deviceId) {
		DeviceInfo device = DeviceManager.getInstance().getDevice(deviceId);
		sn = device.getAddress();
		port = device.getPort();
		userName = device.getUserName();
		password = device.getPassword();
		originalName = device.getName();
		previewStream = device.getPreviewStream();
		playbackStream = device.getPlaybackStream() - 1;
		// Called before setupViewsForType in onCreate, so the stored type, not the intent type,
		// decides the layout on edit.
		deviceType = device.getDeviceType();
		containsVto = (device.isVto()) ? 1 : 0;
		channelNumber = device.getChannelCount();
		fillFields();
	}

	/**
	 * Types 1 and 2 get a domain-suffix hint; every other type gets a null hint.
	 */
	private void setupAddressHint() {
		String domain = null;
		switch (deviceType) {
		case 1:
			domain = ".quickddns.com";
			break;
		case 2:
			domain = ".dahuaddns.com";
			break;
		}
		addressEdit.setHint(domain);
		final String hint = domain;
		String content = addressEdit.getText().toString().trim();
		// A field holding only one of the suffixes is treated as empty and cleared.
		if (".dahuaddns.com".equals(content) || ".quickddns.com".equals(content)) {
			addressEdit.setText("");
		}
		// setupFocusListeners, called later in onCreate, installs a new focus listener on
		// addressEdit that replaces this one.
		addressEdit
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (addressEdit.getText().toString().length() == 0
								&& hasFocus) {
							addressEdit.setText(hint);
							addressEdit.setSelection(0);
						}
					}
				});
	}

	/**
	 * Re-applies each field's current error text so it is shown again after the configuration
	 * change. A null error stays cleared.
	 */
	private void refreshErrors() {
		nameEdit.setError(nameEdit.getError());
		addressEdit.setError(addressEdit.getError());
		portEdit.setError(portEdit.getError());
		userNameEdit.setError(userNameEdit.getError());
		passwordEdit.setError(passwordEdit.getError());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		refreshErrors();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Binds the form views. The SD-card row starts hidden, and the preview and playback rows open
	 * single-choice dialogs guarded by busy.
	 */
	private void initViews() {
		initTitleBar();
		registerModeRow = findViewById(R.id.register_mode_row);
		portRow = findViewById(R.id.port_row);
		snRow = findViewById(R.id.sn_row);
		addressRow = findViewById(R.id.address_row);
		nameEdit = (EditText) findViewById(R.id.device_edit_name);
		addressEdit = (EditText) findViewById(R.id.device_edit_address);
		snEdit = (EditText) findViewById(R.id.device_edit_sn);
		portEdit = (EditText) findViewById(R.id.device_edit_port);
		userNameEdit = (EditText) findViewById(R.id.device_edit_user_name);
		passwordEdit = (EditText) findViewById(R.id.device_edit_password);
		previewSpinner = (Spinner) findViewById(R.id.spinner_preview);
		playbackSpinner = (Spinner) findViewById(R.id.spinner_play_back);
		playbackRow = findViewById(R.id.playback_row);
		checkVtoRow = findViewById(R.id.check_vto_fun);
		showCheckVtoResult = (TextView) findViewById(R.id.show_checkvto_result);
		sdcardState = findViewById(R.id.sdcard_state);
		sdcardState.setOnClickListener(this);
		sdcardState.setVisibility(View.GONE);

		final View playbackContainer = findViewById(R.id.playback_row);
		// Only the exact string "true" keeps the VTO check row. Otherwise the row is hidden and
		// the playback row gets the last-item background.
		if (!(AppConfig.getInstance().getDynamicFlag()).equals("true")) {
			checkVtoRow.setVisibility(View.GONE);
			playbackContainer
					.setBackgroundResource(R.drawable.table_last_item);
		}
		// Clicks are ignored while busy is set; both dialog paths clear it on a pick or a cancel.
		playbackContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (busy) {
					return;
				}
				busy = true;
				showPlaybackDialog();
			}
		});
		registerModeText = (TextView) findViewById(R.id.register_mode_text);
		livePreviewRow = findViewById(R.id.live_preview_row);
		livePreviewRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (busy) {
					return;
				}
				busy = true;
				showPreviewDialog();
			}
		});

		checkVtoBtn = (ImageView) findViewById(R.id.check_vto_btn);
		checkVtoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Validates, then test-logs in without finishing (false). On success the VTO
				// result text is updated in place.
				if (validateInput()) {
					connectDevice(false);
				}
			}
		});
	}

	/**
	 * Puts the cursor after the trimmed text whenever a field gains focus. With trailing spaces
	 * this lands before them.
	 */
	private void setupFocusListeners() {
		nameEdit.setSelection(nameEdit.getText().toString().trim().length());
		addressEdit.setSelection(addressEdit.getText().toString().trim()
				.length());
		nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					nameEdit.setSelection(nameEdit.getText().toString().trim()
							.length());
				}
			}
		});
		// Replaces the listener from setupAddressHint. An empty field is filled with its hint text
		// and the cursor goes to position 0, so typing lands before the suffix.
		addressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (addressEdit.getText().toString().length() == 0) {
						addressEdit.setText(addressEdit.getHint());
						addressEdit.setSelection(0);
					} else {
						addressEdit.setSelection(addressEdit.getText().toString()
								.trim().length());
					}
				}
			}
		});
		snEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					snEdit.setSelection(snEdit.getText().toString().trim()
							.length());
				}
			}
		});
		portEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					portEdit.setSelection(portEdit.getText().toString().trim()
							.length());
				}
			}
		});
		userNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					userNameEdit.setSelection(userNameEdit.getText().toString()
							.trim().length());
				}
			}
		});
		passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					passwordEdit.setSelection(passwordEdit.getText().toString()
							.trim().length());
				}
			}
		});
	}

	/**
	 * The title comes from the "name" extra, or from the device type when that extra is absent.
	 * The save image starts invisible.
	 */
	private void initTitleBar() {
		titleLeftImage = (ImageView) findViewById(R.id.title_left_image);
		titleLeftImage.setBackgroundResource(R.drawable.title_manage_back_btn);
		titleLeftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBack();
			}
		});

		titleText = (TextView) findViewById(R.id.title_center);
		String name = getIntent().getStringExtra("name");
		if (name == null) {
			titleText.setText(getTitleForType());
		} else {
			titleText.setText(name);
		}

		titleRightImage = (ImageView) findViewById(R.id.title_right_image);
		titleRightImage.setBackgroundResource(R.drawable.title_save_btn);
		titleRightImage.setVisibility(View.INVISIBLE);

		previewBtn = findViewById(R.id.preview_btn);
		previewBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateInput()) {
					// true means the activity finishes with result 101 once the login succeeds.
					connectDevice(true);
				}
			}
		});

		nextBtn = findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(this);
	}

	/**
	 * Types 0 and 4 share a title, replaced by the add-device title when the boolean "flag" extra
	 * is true. Types outside 0 to 5 give null.
	 */
	private String getTitleForType() {
		String title = null;
		switch (deviceType) {
		case 0:
		case 4:
			title = getString(R.string.p_to_p);
			boolean isTransfer = getIntent().getBooleanExtra("flag", false);
			if (isTransfer) {
				title = getString(R.string.dev_add_device);
			}
			break;
		case 1:
			title = getString(R.string.quick_ddns);
			break;
		case 2:
			title = getString(R.string.dahua_ddns);
			break;
		case 3:
			title = getString(R.string.ip_domian);
			break;
		case 5:
			title = getString(R.string.dev_type_smart_cinfig);
			break;
		}
		return title;
	}

	/**
	 * Stores the type and shows the rows it uses. Types 0 and 4 show only the serial row, types 1
	 * and 2 only the address row, and type 3 the address and port rows. Type 5 hides all of them
	 * and swaps the preview button for the next button. It is also called with 0 after a code
	 * scan.
	 */
	private void setupViewsForType(int deviceType) {
		this.deviceType = deviceType;
		String title = null;
		switch (deviceType) {
		case 0:
		case 4:
			portRow.setVisibility(View.GONE);
			addressRow.setVisibility(View.GONE);
			snRow.setVisibility(View.VISIBLE);
			title = getString(R.string.p_to_p);

			boolean isTransfer = getIntent().getBooleanExtra("flag", false);
			if (isTransfer) {
				title = getString(R.string.dev_add_device);
			}
			break;
		case 1:
			portRow.setVisibility(View.GONE);
			addressRow.setVisibility(View.VISIBLE);
			snRow.setVisibility(View.GONE);
			title = getString(R.string.quick_ddns);
			break;
		case 2:
			portRow.setVisibility(View.GONE);
			addressRow.setVisibility(View.VISIBLE);
			snRow.setVisibility(View.GONE);
			title = getString(R.string.dahua_ddns);
			break;
		case 3:
			portRow.setVisibility(View.VISIBLE);
			addressRow.setVisibility(View.VISIBLE);
			snRow.setVisibility(View.GONE);
			title = getString(R.string.ip_domian);
			break;
		case 5:
			registerModeRow.setVisibility(View.GONE);
			portRow.setVisibility(View.GONE);
			addressRow.setVisibility(View.GONE);
			snRow.setVisibility(View.GONE);

			// The serial row is hidden for type 5, but snEdit still holds the value, and
			// getAddressInput reads snEdit for this type.
			String devSN = getIntent().getStringExtra("devSN");
			snEdit.setText(devSN);
			titleRightImage.setVisibility(View.INVISIBLE);
			previewBtn.setVisibility(View.GONE);
			nextBtn.setVisibility(View.VISIBLE);
			checkVtoRow.setVisibility(View.GONE);
			playbackRow
					.setBackgroundResource(R.drawable.table_last_item);
			title = getString(R.string.dev_type_smart_cinfig);
			break;
		}
		registerModeText.setText(title);
	}

	/**
	 * The order matters. The type is read before the views are built, the form is filled before
	 * setupViewsForType so that edit uses the stored type, and the spinners are set last so that
	 * they show the loaded stream values.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_edit);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		readIntent();
		initViews();
		setupAddressHint();
		if (actionType.equals("add")) {
			userNameEdit.setText("admin");
			originalName = getIntent().getStringExtra("deviceName");
			port = getIntent().getStringExtra("port");
			// The "name" extra is used as the address, separate from "deviceName".
			sn = getIntent().getStringExtra("name");
			// Prefills only when "deviceName" is given. The address falls back to the device name
			// and the port to 37777. The three fields are then reset to null so validateInput
			// treats the prefilled values as new and checks them for duplicates.
			if (originalName != null) {
				nameEdit.setText(originalName);
				addressEdit.setText((sn != null) ? sn : originalName);
				snEdit.setText(originalName);
				portEdit.setText(StringUtils.isEmpty(port) ? "37777" : port);
				originalName = null;
				port = null;
				sn = null;
			}

		} else if (actionType.equals("edit")) {
			// Assigns the field inline; a missing "id" extra leaves -1.
			loadDevice(deviceId = getIntent().getIntExtra("id", -1));
		}

		titleRightImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.onEvent("dmss:cctvdevicemanager_save");
				if (actionType.equals("add")) {
					int index = getIntent().getIntExtra("index", -1);
					if (validateInput()) {
						// When channelList is filled it has one entry per channel, so its size is
						// the channel count. An empty list gives 1.
						channelNumber = (channelList.isEmpty()) ? 1 : channelList.size();
						saveNewDevice(channelNumber);

						// deviceId here is the id that saveNewDevice just set.
						DeviceManager.getInstance().updateChannelCount(deviceId, channelNumber);
						// VTO marks are written only for a stored device and only when the dynamic
						// flag is "true", with one addChannel call per list position i.
						if (deviceId != -1
								&& (AppConfig.getInstance().getDynamicFlag()).equals("true")) {
							DeviceManager.getInstance().updateVtoFlag(containsVto,
									deviceId);
							for (int i = 0; i < channelList.size(); i++) {
								Integer chanlIdInsert = channelList.get(i);
								ChannelManager2.getInstance().addChannel(
										chanlIdInsert.intValue(), deviceId, i);
							}
						}
						// Echoes the caller's "index" extra back when one was given.
						if (index != -1) {
							Intent intent = new Intent();
							intent.putExtra("index", index);
							setResult(Activity.RESULT_OK, intent);
						} else {
							setResult(Activity.RESULT_OK);
						}
						finish();
					}
				} else {
					// The edit branch writes the form back to the stored record, with playback
					// stored as index + 1.
					if (validateInput()) {
						DeviceInfo device = DeviceManager.getInstance().getDevice(
								deviceId);
						device.setAddress(getAddressInput(deviceType));
						device.setPort(portEdit.getText().toString().trim());
						device.setUserName(userNameEdit.getText().toString().trim());
						device.setPassword(passwordEdit.getText().toString().trim());
						device.setName(nameEdit.getText().toString().trim());
						device.setChannelCount(channelNumber);
						device.setPreviewStream(previewStream);
						device.setPlaybackStream(playbackStream + 1);
						device.setDeviceType(deviceType);
						DeviceManager.getInstance().updateDevice(device);

						// Updates the pre-login record in the name-resolution component and logs
						// out any open session for this id.
						INameSolution.instance().updatePreLoginDevice(
								LoginManager.getInstance().getPreLoginDevice(device));

						LoginManager.getInstance().logout(deviceId);
						setResult(Activity.RESULT_OK);
						finish();
					}
				}
			}
		});

		setupViewsForType(deviceType);
		livePreviewText = (TextView) findViewById(R.id.live_preview_text);
		playBackText = (TextView) findViewById(R.id.play_back_text);
		TextView text = (TextView) findViewById(R.id.text_preview);
		// Appends a colon to the two label texts.
		text.setText(text.getText() + ":");
		text = (TextView) findViewById(R.id.text_playback);
		text.setText(text.getText() + ":");

		streamOptions = new String[] { getString(R.string.dev_stream_main),
				getString(R.string.dev_stream_extra) };
		ArrayAdapter<String> streamAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, streamOptions);

		streamAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		previewSpinner.setAdapter(streamAdapter);
		// The stream values index into the two-item array, so they must be 0 or 1. For example, a
		// stored playback value of 2 gives index 1 and the extra-stream label.
		previewSpinner.setSelection(previewStream);
		livePreviewText.setText(streamOptions[previewStream]);
		playbackSpinner.setAdapter(streamAdapter);
		playbackSpinner.setSelection(playbackStream);
		playBackText.setText(streamOptions[playbackStream]);
		setupFocusListeners();
	}

	/**
	 * The trimmed password may be at most 32 bytes in UTF-8. Eleven 3-byte characters make 33
	 * bytes and fail. UTF-8 is a required charset in Java, so the catch path returns false only in
	 * theory.
	 */
	private boolean isPasswordValid() {
		boolean isValid = false;
		try {
			isValid = (passwordEdit.getText().toString().trim()
					.getBytes("utf-8").length <= 32);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return isValid;
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure, setting an error on that
	 * field and focusing it. The order is: name (empty, characters, over 80, duplicate), port
	 * (empty, 1 to 65535), address (empty, duplicate), user name (empty, characters), then
	 * password length. It returns true only if every check passes.
	 */
	private boolean validateInput() {
		boolean isInfoCorrect = false;
		if (nameEdit.getText().toString().trim().length() == 0) {
			nameEdit.setError(getString(R.string.dev_msg_name_null));
			nameEdit.requestFocus();
		} else if (!InputChecker.isValid(nameEdit.getText().toString().trim())) {
			nameEdit.setError(getString(R.string.common_name_invalid));
			nameEdit.requestFocus();
		} else if (nameEdit.getText().toString().trim().length() > 80) {
			nameEdit.setError(getString(R.string.remote_chn_chn_name_too_long));
			nameEdit.requestFocus();
		} else if (!nameEdit.getText().toString().trim().equals(originalName)
				&& DeviceManager.getInstance().isNameExist(
						nameEdit.getText().toString().trim(), 0)) {
			nameEdit.setError(getString(R.string.dev_msg_dev_exsit));
			nameEdit.requestFocus();
		} else if (portEdit.getText().toString().length() == 0) {
			portEdit.setError(getString(R.string.dev_msg_port_null));
			portEdit.requestFocus();
		} else {
			try {
				// "0" and "65536" get the range error. "80a", or a number beyond the int range,
				// throws during parsing and gets the same error.
				int n = Integer.parseInt(portEdit.getText().toString());
				if (n > 65535 || n <= 0) {
					portEdit.setError(getString(R.string.dev_msg_port_invalid));
					portEdit.requestFocus();
					return isInfoCorrect;
				}
			} catch (Exception e) {
				e.printStackTrace();
				portEdit.setError(getString(R.string.dev_msg_port_invalid));
				portEdit.requestFocus();
				return isInfoCorrect;
			}

			// An empty address error goes to the serial field for types 0, 4 and 5, and to the
			// address field for all other types.
			if (getAddressInput(deviceType).length() == 0) {
				switch (deviceType) {
				case 0:
				case 4:
				case 5:
					snEdit.setError(getString(R.string.dev_msg_sn_null));
					snEdit.requestFocus();
					break;
				default:
					addressEdit.setError(getString(R.string.dev_msg_ip_null));
					addressEdit.requestFocus();
					break;
				}
			} else if ((getAddressInput(deviceType).equals(sn) && portEdit.getText()
					.toString().trim().equals(port))
					|| !DeviceManager.getInstance().isAddressExist(
							getAddressInput(deviceType).toUpperCase(Locale.US),
							portEdit.getText().toString().trim(), 0)) {
				if (userNameEdit.getText().toString().trim().length() == 0) {
					userNameEdit.setError(getString(R.string.dev_msg_username_null));
					userNameEdit.requestFocus();

				} else if (!InputChecker.isValid(userNameEdit.getText().toString()
						.trim())) {
					userNameEdit.setError(getString(R.string.dev_msg_username_invalid));
					userNameEdit.requestFocus();
				} else if (!isPasswordValid()) {
					passwordEdit.setError(getString(R.string.dev_msg_password_invalid));
					passwordEdit.requestFocus();
				} else {
					isInfoCorrect = true;
				}
			} else {
				switch (deviceType) {
				case 0:
				case 4:
				case 5:
					snEdit.setError(getString(R.string.dev_msg_dev_exsit));
					snEdit.requestFocus();
					break;
				default:
					addressEdit.setError(getString(R.string.dev_msg_dev_exsit));
					addressEdit.requestFocus();
					break;
				}
			}
		}
		return isInfoCorrect;
	}

	/**
	 * Types 0, 4 and 5 read the serial field, and types 1 and 2 the address field, trimmed and
	 * uppercased: " abc12 " becomes "ABC12". Type 3 keeps its case. Any other type returns null,
	 * which callers dereference, so deviceType must be 0 to 5.
	 */
	private String getAddressInput(int deviceType) {
		String addr = null;
		switch (deviceType) {
		case 0:
		case 4:
		case 5:
			addr = snEdit.getText().toString().trim().toUpperCase(Locale.US);
			break;
		case 1:
			addr = addressEdit.getText().toString().trim()
					.toUpperCase(Locale.US);
			break;
		case 2:
			addr = addressEdit.getText().toString().trim()
					.toUpperCase(Locale.US);
			break;
		case 3:
			addr = addressEdit.getText().toString().trim();
			break;
		}
		return addr;
	}

	/**
	 * Runs one login at a time behind a non-cancellable progress dialog. The worker thread
	 * prepares a DeviceInfo, logs in, and then either reports the error or stores channel names
	 * and VTO marks. With finishAfterConnection it ends with result 101; without it, it updates
	 * the VTO result text.
	 */
	private void connectDevice(boolean finishAfterConnection) {
		if (connecting) {
			return;
		}

		progressDialog = ProgressDialog.show(
				this,
				getString(R.string.common_msg_wait),
				getString(R.string.common_msg_connecting));
		progressDialog.setCancelable(false);
		connecting = true;

		final boolean finishAct = finishAfterConnection;
		new Thread() {
			@Override
			public void run() {
				// Closes any session for the current id before the new attempt, including when the
				// id is -1.
				LoginManager.getInstance().logout(deviceId);
				DeviceInfo device = null;
				boolean isNewDevice = false;
				if (deviceId == -1) {
					// A new device is inserted with one channel so the login has a stored record.
					// This also sets deviceId.
					saveNewDevice(1);
					device = DeviceManager.getInstance().getDevice(
							deviceId);
					isNewDevice = true;
				} else {
					// The form values are set on the fetched object for this login; this path
					// itself calls no updateDevice.
					device = DeviceManager.getInstance().getDevice(
							deviceId);
					device.setName(nameEdit.getText().toString().trim());
					device.setAddress(getAddressInput(deviceType).toUpperCase(Locale.US));
					device.setPort(portEdit.getText().toString().trim());
					device.setUserName(userNameEdit.getText().toString().trim());
					device.setPassword(passwordEdit.getText().toString().trim());
					device.setPreviewStream(previewStream);
					device.setPlaybackStream(playbackStream + 1);
					device.setDeviceType(deviceType);
				}

				// Drops this address's entry from the application's P2P info table before logging
				// in.
				MyApplication.getInstance().getP2PInfoTable().remove(device.getAddress());
				final LoginHandle handle = LoginManager.getInstance().login(
						device);
				// A zero handle is the failure case here.
				if (handle.handle == 0) {
					// a device saved only for this test login is removed again
					if (isNewDevice) {
						DeviceManager.getInstance().deleteDevice(deviceId);
						deviceId = -1;
					}

					// Resets connecting, so the user can retry after the error is shown.
					dismissProgress();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The first three codes share one path: when leftLogTimes is 1 to 5,
							// the message shows that count, and otherwise the mapped error text is
							// shown. The fourth code shows the lock message, and every other code
							// a toast.
							switch (handle.errorCode) {
							case -2147483548:
							case -2147483547:
							case -2147483531:
								if (handle.leftLogTimes > 0
										&& handle.leftLogTimes <= 5) {

									// Passes the count as both format arguments.
									String passwordNotify = String
											.format(getResources()
													.getString(
															R.string.device_add_login_error_count),
													handle.leftLogTimes,
													handle.leftLogTimes);

									new AlertDialog.Builder(
											DeviceDetailActivity.this)
											.setMessage(passwordNotify)
											.setNegativeButton(
													R.string.device_add_kown_tag,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
													})
											.setCancelable(false).show();
								} else {
									new AlertDialog.Builder(
											DeviceDetailActivity.this)
											.setMessage(
													ErrorUtil
															.getErrorMessage(
																	handle.errorCode,
																	DeviceDetailActivity.this))
											.setNegativeButton(
													R.string.device_add_kown_tag,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog,int which) {
															dialog.dismiss();
														}
													})
											.setCancelable(false).show();
								}
								break;
							case -2147483544:
								new AlertDialog.Builder(
										DeviceDetailActivity.this)
										.setMessage(
												R.string.device_add_lock_tag)
										.setNegativeButton(
												R.string.common_cancel,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												}).setCancelable(false)
										.show();
								break;
							default:
								showToast(ErrorUtil.getErrorMessage(handle.errorCode,
												DeviceDetailActivity.this));
								break;
							}
						}
					});
				} else {
					List<String> channelNames = new ArrayList<String>();
					// -1 is passed as the channel argument. The names are stored only when the
					// call returns 0.
					int ret = ChannelNameFetcher.getInstance().getChannelNames(handle, -1,
							channelNames);
					if (ret == 0) {
						ChannelManager2.getInstance().updateChannelNames(
								deviceId, channelNames.toArray(new String[channelNames.size()]));
					}

					// Switching to "edit" makes a later save update this stored record instead of
					// inserting it again.
					actionType = "edit";
					channelNumber = handle.channelNumber;
					DeviceInfo bindDevice = DeviceManager.getInstance()
							.getDevice(deviceId);
					// A device already flagged as a VTO with exactly one channel keeps containsVto
					// at 1 and skips the remote query.
					if (bindDevice.isVto() && (channelNumber == 1)) {
						containsVto = 1;
					} else {
						bindChannels(channelNumber, bindDevice);
					}

					if (finishAct) {
						// Every stored channel id of this device goes into the "gIds" result.
						ArrayList<Integer> channelIds = new ArrayList<Integer>();
						List<ChannelInfo> channels = ChannelManager2
								.getInstance().getChannels(deviceId);
						for (ChannelInfo channel : channels) {
							channelIds.add(channel.getId());
						}
						setResultAndFinish(channelIds);
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (containsVto == 1) {
									showCheckVtoResult.setText(getResources()
											.getString(R.string.contain_VTO));
								} else {
									showCheckVtoResult.setText(getResources()
											.getString(R.string.not_contain_VTO));
								}
							}
						});
					}

					// When finishAct is true, finish has already been requested by the time this
					// runs.
					dismissProgress();
				}
			}
		}.start();
	}

	/**
	 * Marks every channel whose connected device is a door station (VTO) and
	 * stores these marks for the current device.
	 */
	private int bindChannels(int channelNum, DeviceInfo deviceInfo) {
		// The count is returned unchanged. Nothing happens unless the dynamic flag is exactly
		// "true", and then channelList keeps its old contents.
		int channelNumber = channelNum;
		boolean useVtoPlugin = AppConfig.getInstance().getDynamicFlag()
				.equals("true");
		if (useVtoPlugin) {
			int checkVtoRet = -1;
			// Resets the marks to channelNum zeros; for example, 4 channels give [0, 0, 0, 0].
			channelList.clear();
			for (int j = 0; j < channelNum; j++) {
				channelList.add(Integer.valueOf(0));
			}
			List<RemoteDeviceInfo> vtoDeviceInfos = new ArrayList<RemoteDeviceInfo>();
			checkVtoRet = RemoteDeviceChecker.getInstance().queryRemoteDevices(deviceInfo, vtoDeviceInfos);
			boolean isVtoDevice = false;
			RemoteDeviceInfo item = null;
			String model = null;
			// Only the first min(channelNum, results) entries are examined. With 4 channels and 6
			// results, 4 are read.
			int searched = Math.min(channelNum, vtoDeviceInfos.size());
			if (checkVtoRet == 0) {
				for (int i = 0; i < searched; i++) {
					item = vtoDeviceInfos.get(i);
					model = item.getModel();
					// A model counts when it contains "VTO" or equals one of the two exact names.
					isVtoDevice = (model.contains("VTO"))
							|| model.equals("IH-C6220")
							|| model.equals("outdoor station");
					if (isVtoDevice) {
						// The mark goes to the reported channel index, not to i, so that index
						// must be below channelNum.
						channelList.set(item.getChannelIndex(), 1);
					} else {
						channelList.set(item.getChannelIndex(), 0);
					}
				}

				// containsVto is set to 1 when any mark is 1, and to 0 otherwise.
				containsVto = 0;
				for (Integer checkVtoFlag : channelList) {
					if (checkVtoFlag == 1) {
						containsVto = 1;
						break;
					}
				}
				// The flag and per-channel marks are stored only when the device has an id.
				if (deviceId != -1) {
					DeviceManager.getInstance()
							.updateVtoFlag(containsVto, deviceId);
					for (int i = 0; i < channelNum; i++) {
						Integer chanlIdInsert = channelList.get(i);
						ChannelManager2.getInstance().addChannel(
								chanlIdInsert.intValue(), deviceId, i);
					}
				}
			} else {
				// When the query fails, every channel is stored with mark 0 and containsVto
				// becomes 0.
				containsVto = 0;
				DeviceManager.getInstance().updateVtoFlag(containsVto,
						deviceId);
				for (int i = 0; i < channelNum; i++) {
					Integer chanlIdInsert = channelList.get(i);
					ChannelManager2.getInstance().addChannel(
							chanlIdInsert.intValue(), deviceId, i);
				}
			}
		}

		return channelNumber;
	}

	@Override
	protected void onDestroy() {
		// Closes a still-showing progress dialog together with the activity.
		dismissProgress();
		super.onDestroy();
	}

	/**
	 * The back key goes through handleBack and the method returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
			handled = false;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Clears the dialog reference and the connecting flag together, which lets the next
	 * connectDevice start.
	 */
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
			connecting = false;
		}
	}

	/**
	 * Builds the record from the form with id 0, a fresh UUID and playback as index + 1, then
	 * inserts it. It then takes the new id, creates channelNumber video channels and 20 channels
	 * named with fun_alarm_out, and caches the saved values so that later validation sees them as
	 * unchanged. Any exception shows a dialog whose confirm button cancels and finishes.
	 */
	private void saveNewDevice(int channelNumber) {
		try {
			final UUID newDeviceUUID = UUID.randomUUID();

			DeviceInfo newDevice = new DeviceInfo();
			newDevice.setId(0);
			newDevice.setName(nameEdit.getText().toString().trim());
			newDevice.setAddress(getAddressInput(deviceType).toUpperCase(
					Locale.US));
			newDevice.setPort(portEdit.getText().toString().trim());
			newDevice.setUserName(userNameEdit.getText().toString().trim());
			newDevice.setPassword(passwordEdit.getText().toString().trim());
			newDevice.setChannelCount(channelNumber);
			newDevice.setUuid(newDeviceUUID.toString().trim());
			newDevice.setPreviewStream(previewStream);
			newDevice.setPlaybackStream(playbackStream + 1);
			newDevice.setDeviceType(deviceType);

			DeviceManager.getInstance().addDevice(newDevice);

			// -1 leaves deviceId as it was, and no channels are created.
			int insertedId = DatabaseHelper.getInstance().getLastInsertId("devices");
			if (insertedId != -1) {
				deviceId = insertedId;
				ChannelManager2.getInstance().createChannels(insertedId, channelNumber,
						getString(R.string.remote_chn_num));

				ChannelManager.getInstance().createChannels(insertedId, 20,
						getString(R.string.fun_alarm_out));
			}

			originalName = newDevice.getName();
			sn = newDevice.getAddress();
			port = newDevice.getPort();
			userName = newDevice.getUserName();
			password = newDevice.getPassword();
		} catch (Exception e) {
			e.printStackTrace();
			new AlertDialog.Builder(DeviceDetailActivity.this)
					.setMessage(R.string.dev_insert_database_error).setTitle(R.string.common_msg_title)
					.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setResult(Activity.RESULT_CANCELED);
							finish();
						}
					}).show();
		}
	}

	private void fillFields() {
		nameEdit.setError(null);
		addressEdit.setError(null);
		portEdit.setError(null);
		userNameEdit.setError(null);
		passwordEdit.setError(null);
		fillAddressField(deviceType);
		nameEdit.setText(originalName);
		portEdit.setText(port);
		userNameEdit.setText(userName);
		passwordEdit.setText(password);
		if (containsVto == 1) {
			showCheckVtoResult.setText(getResources().getString(R.string.contain_VTO));
		} else {
			showCheckVtoResult.setText(getResources().getString(R.string.not_contain_VTO));
		}
	}

	/**
	 * Returns true only when the Wi-Fi network state is CONNECTED; otherwise it shows a toast
	 * first.
	 */
	private boolean checkWifi() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isWifiConnected = false;
		if (info.getState() == NetworkInfo.State.CONNECTED) {
			isWifiConnected = true;
		} else {
			showToast(R.string.smartconfig_msg_no_wifi);
		}
		return isWifiConnected;
	}

	/**
	 * The dialog opens with the current index checked. A pick stores the index and its label and
	 * closes the dialog. A pick or a cancel clears busy.
	 */
	private void showPreviewDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.fun_preview)
				.setSingleChoiceItems(streamOptions, previewStream,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int i) {
								previewStream = i;
								livePreviewText.setText(streamOptions[i]);
								dialog.dismiss();
								busy = false;
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						busy = false;
					}
				}).show();
	}

	/**
	 * Same scheme as the preview dialog. The chosen 0-based index is saved later as index + 1.
	 */
	private void showPlaybackDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.fun_playback)
				.setSingleChoiceItems(streamOptions, playbackStream,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int i) {
								playbackStream = i;
								playBackText.setText(streamOptions[i]);
								dialog.dismiss();
								busy = false;
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						busy = false;
					}
				}).show();
	}

	@Override
	public void onSDCardState(final int result, final int usedSpace, final int unusedSpace) {
		// Pairs with the showProgress call in onClick's sdcard_state case.
		hideProgress();
		// -1 means the query failed and 0 means no card. Any other result opens
		// SDCardStateActivity with the device id and both space values.
		if (result == -1) {
			showToast(R.string.dev_sdcard_get_faile);
		} else if (result == 0) {
			showToast(R.string.dev_sdcard_nocard);
		} else {
			Intent intent = new Intent();
			intent.putExtra("DeviceId", deviceId);
			intent.putExtra("UsedSpace", usedSpace);
			intent.putExtra("UnuseSpace", unusedSpace);
			intent.setClass(this, SDCardStateActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Builds the record for the next-button flow. Its type is set to 0, its address is read from
	 * the serial field, and it has a fixed port of 37777 and one channel.
	 */
	private DeviceInfo buildDeviceInfo() {
		DeviceInfo newDevice = new DeviceInfo();
		newDevice.setId(0);
		newDevice.setUuid(UUID.randomUUID().toString().trim());
		newDevice.setDeviceType(0);
		newDevice.setName(nameEdit.getText().toString().trim());
		newDevice.setAddress(getAddressInput(5));
		newDevice.setPort(String.valueOf(37777));
		newDevice.setUserName(userNameEdit.getText().toString().trim());
		newDevice.setPassword(passwordEdit.getText().toString().trim());
		newDevice.setPreviewStream(previewStream);
		newDevice.setPlaybackStream(playbackStream + 1);
		newDevice.setChannelCount(1);
		return newDevice;
	}

	/**
	 * Does nothing for null. Otherwise it logs in on a worker thread. Failure deletes the stored
	 * record by its id and reports the error with the same code scheme as connectDevice. Success
	 * closes the session and returns result 101 with the channel ids.
	 */
	private void connectAndSave(final DeviceInfo deviceInfo) {
		if (deviceInfo != null) {
			showProgress(R.string.common_msg_connecting, false);
			new Thread() {
				public void run() {
					final LoginHandle lpOutResult = LoginManager
							.getInstance().login(deviceInfo);
					if (lpOutResult.handle == 0) {
						// Uses the id of the record read back by address in onClick.
						DeviceManager.getInstance().deleteDevice(deviceInfo.getId());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								switch (lpOutResult.errorCode) {
								case -2147483548:
								case -2147483547:
								case -2147483531:
									if (lpOutResult.leftLogTimes > 0
											&& lpOutResult.leftLogTimes <= 5) {
										String passwordNotify = String
												.format(getResources().getString(
														R.string.device_add_login_error_count),
														lpOutResult.leftLogTimes,
														lpOutResult.leftLogTimes);

										new AlertDialog.Builder(
												DeviceDetailActivity.this)
												.setMessage(
														passwordNotify)
												.setNegativeButton(
														R.string.device_add_kown_tag,
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();
															}
														}).setCancelable(false)
												.show();
									} else {
										new AlertDialog.Builder(
												DeviceDetailActivity.this)
												.setMessage(
														ErrorUtil
																.getErrorMessage(
																		lpOutResult.errorCode,
																		DeviceDetailActivity.this))
												.setNegativeButton(
														R.string.device_add_kown_tag,
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();
															}
														}).setCancelable(false)
												.show();
									}
									break;
								case -2147483544:
									new AlertDialog.Builder(
											DeviceDetailActivity.this)
											.setMessage(
													R.string.device_add_lock_tag)
											.setNegativeButton(
													R.string.common_cancel,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
													}).setCancelable(false)
											.show();
									break;
								default:
									showToast(ErrorUtil.getErrorMessage(lpOutResult.errorCode,
											DeviceDetailActivity.this));
									break;
								}
							}
						});
						hideProgress();
					} else {
						// Closes the test session at once; only the stored channels are returned.
						LoginManager.getInstance()
								.logout(deviceInfo.getId());
						ArrayList<Integer> channelIds = new ArrayList<Integer>();
						List<ChannelInfo> channels = ChannelManager2
								.getInstance().getChannels(deviceInfo.getId());
						for (ChannelInfo channel : channels) {
							channelIds.add(channel.getId());
						}
						setResultAndFinish(channelIds);
						hideProgress();
					}
				}
			}.start();
		}
	}

	/**
	 * Returns result code 101 with the channel ids under "gIds". It is also called from the worker
	 * threads above.
	 */
	public void setResultAndFinish(ArrayList<Integer> channelIds) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putIntegerArrayList("gIds", channelIds);
		intent.putExtras(b);
		DeviceDetailActivity.this.setResult(101, intent);
		finish();
	}

	/**
	 * Results 127/101 and 126/101 forward their extras with code 101 and finish. 126/OK updates
	 * deviceId when a "deviceId" key is present. Any other OK result, including request 124 from
	 * onTDCodeClick, is read as a scan. Each handled branch reads data's extras without a null
	 * check.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 127 && resultCode == 101) {
			Intent intent = new Intent();
			intent.putExtras(data.getExtras());
			DeviceDetailActivity.this.setResult(101, intent);
			finish();
		} else if (requestCode == 126 && resultCode == 101) {
			Intent intent = new Intent();
			intent.putExtras(data.getExtras());
			DeviceDetailActivity.this.setResult(101, intent);
			finish();
		} else if (requestCode == 126 && resultCode == Activity.RESULT_OK) {
			if (data.getExtras().containsKey("deviceId")) {
				deviceId = data.getIntExtra("deviceId", -1);
			}
		} else {
			if (resultCode == Activity.RESULT_OK) {
				// serial number scanned from a QR code
				String sDevSN = data.getExtras().getString("result");
				// A scan always switches the layout to type 0, whatever the current type.
				setupViewsForType(0);
				// The error is cleared only for a non-empty result, but the text is written in
				// either case.
				if (!TextUtils.isEmpty(sDevSN)) {
					snEdit.setError(null);
				}
				snEdit.setText(sDevSN);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks for the camera permission. Only the two-argument b callback acts: it opens
	 * CaptureActivity with request code 124, whose result onActivityResult's last branch reads.
	 */
	public void onTDCodeClick(View v) {
		me.weyye.hipermission.HiPermission.create(this)
				.checkSinglePermission(Manifest.permission.CAMERA, new me.weyye.hipermission.PermissionCallback() {
					@Override
					public void a() {

					}

					@Override
					public void a(String permissionName, int permissionRequest) {

					}

					@Override
					public void b() {

					}

					@Override
					public void b(String permissionName, int permissionRequest) {
						Intent intent = new Intent(DeviceDetailActivity.this, CaptureActivity.class);
						startActivityForResult(intent, 124);
					}
				});
	}

	/**
	 * next_btn validates, requires Wi-Fi, and proceeds only when no stored device has this address
	 * with port 37777. It then inserts the record with one channel plus 20 more, reads it back,
	 * and connects; an existing address does nothing. sdcard_state queries the memory card of
	 * deviceId.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_btn:
			if (validateInput()) {
				if (checkWifi()) {
					// This local shadows the field, so the field deviceId is not changed on this
					// path.
					int deviceId = -1;
					DeviceInfo newDevice = buildDeviceInfo();
					// Uses the same address and port as buildDeviceInfo, so the check matches the
					// record about to be inserted.
					boolean isExist = DeviceManager.getInstance().isAddressExist(getAddressInput(5), String.valueOf(37777), 0);
					if (!isExist) {
						DeviceManager.getInstance().addDevice(newDevice);
						deviceId = DatabaseHelper.getInstance().getLastInsertId("devices");
						if (deviceId != -1) {
							ChannelManager2.getInstance().createChannels(deviceId, 1,
									getString(R.string.remote_chn_num));
							ChannelManager.getInstance().createChannels(deviceId,
									20,
									getString(R.string.fun_alarm_out));
						}
						// Reads the record back so it carries its stored id, which connectAndSave
						// uses for deletion and the channel lookup.
						newDevice = DeviceManager.getInstance().getDeviceByAddress(
								newDevice.getAddress());
						connectAndSave(newDevice);
					}
				}
			}
			break;
		case R.id.sdcard_state:
			showProgress(R.string.common_msg_wait, false);
			DeviceInfo deviceprop = DeviceManager.getInstance().getDevice(deviceId);
			SDCardStateTask oProcessSDCard = new SDCardStateTask(deviceprop, this);
			oProcessSDCard.execute();
			break;
		default:
			break;
		}
	}
}
