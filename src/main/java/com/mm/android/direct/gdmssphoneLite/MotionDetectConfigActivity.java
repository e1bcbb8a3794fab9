/*
 * Reads a named detect config for the chosen channel from the device through AVNetSDK on a worker
 * thread and copies its enable, record and snapshot flags into three toggle images. On save it
 * writes those flags back into the same config object and sends it. The weekly schedule goes to
 * DetectShowActivity as 42 strings (7 days × 6 sections) and comes back parsed into the same
 * TimeSection objects, so only save sends it. The protected getConfigName, getTitleId, getHandler,
 * getEnable and setEnable are what a subclass overrides to edit another config. mConfig stays null
 * until a read succeeds, and save and the schedule screen do nothing until then.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.TimeSection;
import com.mm.android.direct.gdmssphone.DetectShowActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Edits the "MotionDetect" config of one channel on the device logged in by
 * TeleConfigListActivity (DEVICE): detection on/off, its weekly schedule (DetectShowActivity),
 * recording and snapshot, then saves it back. A "disconnect" broadcast closes the screen.
 * BlindDetectConfigActivity does the same for "BlindDetect".
 */
public class MotionDetectConfigActivity extends Activity {

	/**
	 * Request codes that tell the two results apart in onActivityResult.
	 */
	private static final int OPENCHANNEL = 101;
	private static final int OPENDETECT = 102;

	private AV_HANDLE mDevice;
	/**
	 * Kept as Object so the overridable getters can cast it to their own config type. It is
	 * replaced on each successful load and edited in place by save and by the schedule result.
	 */
	private Object mConfig;
	/**
	 * Zero-based channel index; the fallback label shows it plus one.
	 */
	private int mChannel = 0;
	private ProgressDialog mProgressDialog;
	private ImageView mEnableBtn;
	private ImageView mRecordBtn;
	private ImageView mSnapBtn;
	private TextView mChannelText;
	private BroadcastReceiver mBroadcast;

	protected String getConfigName() {
		return "MotionDetect";
	}

	protected int getTitleId() {
		return R.string.remote_type_motion_detect;
	}

	/**
	 * The handler of the first table of the config read, or null when there is none.
	 */
	protected EventHandler getHandler(Object config) {
		// These null checks let load treat a missing or empty read as a failure.
		MotionDetect detect = (MotionDetect) config;
		return detect == null || detect.tables == null || detect.tables.length == 0 ? null : detect.tables[0].eventHandler;
	}

	protected boolean getEnable(Object config) {
		// Expects a config for which getHandler returned non-null, so tables[0] exists.
		return ((MotionDetect) config).tables[0].enable;
	}

	protected void setEnable(Object config, boolean enable) {
		((MotionDetect) config).tables[0].enable = enable;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detect_config);
		// The handle comes from the list screen's login. load reports a failure when it is null.
		mDevice = TeleConfigListActivity.DEVICE;

		((TextView) findViewById(R.id.title_center)).setText(getTitleId());
		ImageView back = (ImageView) findViewById(R.id.title_left_image);
		back.setBackgroundResource(R.drawable.title_btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ImageView save = (ImageView) findViewById(R.id.title_right_image);
		save.setBackgroundResource(R.drawable.title_save_btn);
		save.setVisibility(View.VISIBLE);
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});

		mChannelText = (TextView) findViewById(R.id.detect_channel);
		findViewById(R.id.detect_channel_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MotionDetectConfigActivity.this, ChannelChooseActivity.class);
				intent.putExtra("type", 100);
				// The current channel goes in as the only entry of usefulChannel; the picked index
				// comes back as "channelNum".
				intent.putExtra("usefulChannel", new int[] { mChannel });
				intent.putExtra("channelNames", TeleConfigListActivity.mChannelNames);
				startActivityForResult(intent, OPENCHANNEL);
			}
		});
		// Each switch's state is its selected flag, toggled by a tap anywhere on its row. load
		// sets the flag and save reads it.
		mEnableBtn = initSwitch(R.id.enable_btn, R.id.enable_layout);
		mRecordBtn = initSwitch(R.id.record_enable_btn, R.id.record_enable_layout);
		mSnapBtn = initSwitch(R.id.snapt_enable, R.id.snapt_enable_layout);
		findViewById(R.id.detect_time_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openDetectActivity();
			}
		});

		mBroadcast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				showMyDialog(R.string.dev_state_disconnected, true);
			}
		};
		// Registered here and unregistered in onDestroy. A disconnect shows a dialog whose confirm
		// button closes the screen.
		registerReceiver(mBroadcast, new IntentFilter(TeleConfigListActivity.ACTION_INTENT_DISCONNECT));
		load();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcast);
		// Dismisses a progress dialog still showing so it does not outlive the activity's window.
		dismissDialog();
		super.onDestroy();
	}

	private ImageView initSwitch(int btnId, int layoutId) {
		final ImageView btn = (ImageView) findViewById(btnId);
		findViewById(layoutId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn.setSelected(!btn.isSelected());
			}
		});
		return btn;
	}

	/**
	 * Reads the config of mChannel on a worker thread and shows it.
	 */
	private void load() {
		// Falls back to a numbered label when names are missing or too few: channel 0 shows " 01".
		String name = TeleConfigListActivity.mChannelNames != null && mChannel < TeleConfigListActivity.mChannelNames.length
				? TeleConfigListActivity.mChannelNames[mChannel]
				: getString(R.string.remote_chn_num) + String.format(Locale.US, " %02d", mChannel + 1);
		mChannelText.setText(name);
		// Not cancelable, so the user cannot act while the read runs. The success path dismisses
		// it on the UI thread; failure replaces it through showMyDialog.
		mProgressDialog = ProgressDialog.show(this, getString(R.string.common_msg_wait), getString(R.string.common_msg_get_cfg));
		mProgressDialog.setCancelable(false);
		new Thread() {
			public void run() {
				AV_IN_NewConfigEx in = new AV_IN_NewConfigEx();
				in.nChannelID = mChannel;
				in.strCfgName = getConfigName();
				AV_OUT_NewConfigEx out = new AV_OUT_NewConfigEx();
				// A read that succeeds but yields no handler also counts as a failure. This lets
				// the UI code below use the handler without checks. Confirming the failure dialog
				// closes the screen.
				if (mDevice == null || !AVNetSDK.AV_GetNewDeviceConfigEx(mDevice, in, out) || getHandler(out.retBuffer) == null) {
					showMyDialog(R.string.common_msg_get_cfg_failed, true);
					return;
				}
				mConfig = out.retBuffer;
				runOnUiThread(new Runnable() {
					public void run() {
						EventHandler handler = getHandler(mConfig);
						mEnableBtn.setSelected(getEnable(mConfig));
						mRecordBtn.setSelected(handler.recordEnable);
						mSnapBtn.setSelected(handler.snapshotEnable);
						dismissDialog();
					}
				});
			}
		}.start();
	}

	private void save() {
		// Nothing has been loaded yet, or the read failed, so there is nothing to send.
		if (mConfig == null) {
			return;
		}
		// The switches are written into mConfig before the thread starts, so the sent buffer
		// carries these flags and any schedule edits made earlier.
		setEnable(mConfig, mEnableBtn.isSelected());
		EventHandler handler = getHandler(mConfig);
		handler.recordEnable = mRecordBtn.isSelected();
		handler.snapshotEnable = mSnapBtn.isSelected();
		mProgressDialog = ProgressDialog.show(this, getString(R.string.common_msg_wait), getString(R.string.common_msg_save_cfg));
		mProgressDialog.setCancelable(false);
		new Thread() {
			public void run() {
				AV_IN_NewConfigEx in = new AV_IN_NewConfigEx();
				in.nChannelID = mChannel;
				in.strCfgName = getConfigName();
				in.setBuffer = mConfig;
				boolean result = AVNetSDK.AV_SetNewDeviceConfigEx(mDevice, in, new AV_OUT_NewConfigEx());
				// Unlike a failed read, a save result never closes the screen (exit false).
				showMyDialog(result ? R.string.common_msg_save_cfg_success : R.string.common_msg_save_cfg_failed, false);
			}
		}.start();
	}

	private void openDetectActivity() {
		if (mConfig == null) {
			return;
		}
		// Indexing expects 7 days with at least 6 sections each.
		TimeSection[][] sections = getHandler(mConfig).stuTimeSect;
		ArrayList<String> times = new ArrayList<String>();
		// Flattened row by row: day i, section j goes to position i*6+j, so day 2, section 3 sits
		// at 15. onActivityResult reads the list back in the same order.
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 6; j++) {
				times.add(sections[i][j].toString());
			}
		}
		Intent intent = new Intent(this, DetectShowActivity.class);
		intent.putStringArrayListExtra("time", times);
		startActivityForResult(intent, OPENDETECT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result leaves the channel and the config untouched.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == OPENCHANNEL) {
			// Changing channel reloads at once, discarding unsaved edits to the previous channel's
			// config.
			mChannel = data.getIntExtra("channelNum", 0);
			load();
		} else if (requestCode == OPENDETECT && mConfig != null) {
			// "E HH:MM:SS-HH:MM:SS", the form TimeSection.toString writes.
			ArrayList<String> times = data.getStringArrayListExtra("time");
			TimeSection[][] sections = getHandler(mConfig).stuTimeSect;
			for (int i = 0; i < 7; i++) {
				for (int j = 0; j < 6; j++) {
					// Splits on space, colon and dash into seven numbers: "1 08:00:00-17:30:00"
					// gives 1, 8, 0, 0, 17, 30, 0. These go into the existing TimeSection objects
					// and reach the device only on save.
					String[] parts = times.get(i * 6 + j).split("[ :-]");
					TimeSection section = sections[i][j];
					section.nEnable = Integer.parseInt(parts[0]);
					section.nBeginHour = Integer.parseInt(parts[1]);
					section.nBeginMinute = Integer.parseInt(parts[2]);
					section.nBeginSecond = Integer.parseInt(parts[3]);
					section.nEndHour = Integer.parseInt(parts[4]);
					section.nEndMinute = Integer.parseInt(parts[5]);
					section.nEndSecond = Integer.parseInt(parts[6]);
				}
			}
		}
	}

	/**
	 * Works when no dialog is showing, and always clears the field, so a second call does nothing.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}

	/**
	 * Callable from worker threads. With exit true, confirming closes the screen.
	 */
	private void showMyDialog(final int msgId, final boolean exit) {
		runOnUiThread(new Runnable() {
			public void run() {
				dismissDialog();
				// Skips the alert when the activity is already closing, such as after back was
				// pressed while a worker thread ran.
				if (isFinishing()) {
					return;
				}
				new AlertDialog.Builder(MotionDetectConfigActivity.this).setTitle(R.string.common_msg_title).setMessage(msgId)
						.setCancelable(false).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (exit) {
									finish();
								}
							}
						}).show();
			}
		});
	}
}
