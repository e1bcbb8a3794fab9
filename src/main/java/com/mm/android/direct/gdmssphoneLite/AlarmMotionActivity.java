/*
 * Loads one device's "Alarm" configuration over the network SDK on worker threads and shows the
 * linkage settings of one alarm input: enable, NO/NC sensor, flash, record, alarm out, snapshot,
 * their delays, their channel lists and the weekly time sections. Edits go to sub-activities and
 * come back through onActivityResult, which writes them into the shared mAlarm object; save sends
 * that whole object back to the device. Worker threads reach the UI through mHandler or
 * runOnUiThread. A "disconnect" broadcast is coordinated with pause/resume through a lock.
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
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_IN_QueryUserInfo;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_QueryUserInfo;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.protocolstack.AuthType;
import com.mm.android.avnetsdk.protocolstack.entity.config.Alarm;
import com.mm.android.avnetsdk.protocolstack.entity.config.AlarmOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;
import com.mm.android.avnetsdk.protocolstack.entity.config.TimeSection;
import com.mm.android.direct.db.DBHelper;
import com.mm.android.direct.db.Device;
import com.mm.android.direct.gdmssphone.DetectShowActivity;

import java.util.ArrayList;
import java.util.Locale;

public class AlarmMotionActivity extends Activity
{

	/**
	 * Message codes for mHandler, so worker threads can ask the UI thread to redraw or adjust the
	 * layout.
	 */
	private static final int REFRESHVIEW = 100;

	private static final int CONTROLVIEW = 101;

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to decide which
	 * field a result updates.
	 */
	private static final int OPENDETECT = 102;

	private static final int OPENDEJITTER = 103;

	private static final int OPENLIGHTDELAY = 104;

	private static final int OPENRECORDDELAY = 105;

	private static final int OPENOUTDELAY = 106;

	private static final int OPENSENSE = 107;

	private static final int OPENCHANNEL = 108;

	private static final int OPENRECORDCHANNGE = 109;

	private static final int OPENINCHANNGE = 110;

	private static final int OPENOUTCHANNGE = 111;

	/**
	 * Tag values stored on every switch ImageView; channgeSwitch flips them and save reads them
	 * back as booleans.
	 */
	private static final String ON = "on";

	private static final String OFF = "off";

	/**
	 * Set in initData from the device's channel count (> 1); when false, controlView hides the
	 * per-channel rows.
	 */
	private boolean mMutiChannel = true;

	/**
	 * Filled from the device's CHANNEL_NAME config; indexed by mCurrentId and by the channel
	 * numbers in recordChannels.
	 */
	private String[] mChannelNames = null;

	/**
	 * Labels built by getAlarmOutChannels, indexed by the zero-based values in alarmOutChannels.
	 */
	private String[] mAlarmOutNames = null;

	/**
	 * Read by the alarm-input picker and by its result handler to label the chosen input.
	 */
	private String[] mAlarmInNames = null;

	private View mChannelLayout = null;

	private View mRecordChannelLayout = null;

	private View mAlarmOutLayout = null;

	private View mAlarmInLayout = null;

	private View mLightLayout = null;

	private View mRecordLayout = null;

	private View mStartupLayout = null;

	private View mRecordDelayLayout = null;

	private View mAlarmOutDelayLayout = null;

	private View mSensorLayout = null;

	private View mAlarmOutChannelLayout = null;

	private View mLightDelayLayout = null;

	private View mDetectLayout = null;

	private View mDejitterLayout = null;

	private View mDetailLayout = null;

	private View mSnapLayout = null;

	private View mDetailParent = null;

	private TextView mChannelText = null;

	private TextView mAlarmInText = null;

	private TextView mDetectText = null;

	private TextView mDejitterText = null;

	private TextView mRecordChannelText = null;

	private TextView mLightDelayText = null;

	private TextView mRecordDelayText = null;

	private TextView mAlarmOutDelayText = null;

	private TextView mAlarmOutChannelText = null;

	private ImageView mRecordImage = null;

	private ImageView mLightImage = null;

	private ImageView mAlarmOutImage = null;

	private ImageView mSnapImage = null;

	private ImageView mStartupImage = null;

	private ImageView mDetailImage = null;

	private ImageView mSensorImage = null;

	/**
	 * Configuration returned by getAlarm; tables is indexed by alarm input, edited in place by
	 * onActivityResult and sent whole by save.
	 */
	private Alarm mAlarm = null;

	/**
	 * Channel id used both to fetch and to save the Alarm configuration; changed only by the
	 * channel picker.
	 */
	private int mCurrentId = 0;

	/**
	 * Selects which entry of mAlarm.tables the screen shows and the delay, channel and time
	 * editors change.
	 */
	private int mAlarmInIndex = 0;

	/**
	 * Device's alarm input count; caps the channel list offered by the channel picker.
	 */
	private int mAlarmCount = 0;

	/**
	 * Handle shared by TeleConfigListActivity; every SDK call here goes through it.
	 */
	private AV_HANDLE mDevice = null;

	private Device mLocalDevice = null;

	private DBHelper mDBHelper = null;

	private ProgressDialog mProgressDialog = null;

	private Broadcast mBroadcast = null;

	/**
	 * Starts true and can only be cleared, by getAlarm, when the first table has no flashEnable
	 * value or the alarm capabilities report no flash.
	 */
	private boolean mHasFlash = true;

	private Animation mShowAnimation;

	private Animation mHideAnimation;

	/**
	 * Records a disconnect that arrived while paused, so onResume can show it later.
	 */
	private boolean mDisconnect = false;

	/**
	 * Lock object guarding mState and mDisconnect between the receiver and the lifecycle
	 * callbacks.
	 */
	private byte[] mStateFlg = new byte[1];

	/**
	 * Null until the first onResume; the receiver treats anything other than Pause as visible and
	 * shows the dialog at once.
	 */
	private ActivityState mState;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// startUP must run before initData, because the worker thread reads mLocalDevice. initUI
		// must run before initData, because the worker posts messages that touch the views.
		super.onCreate(savedInstanceState);
		startUP();
		setContentView(R.layout.alarm_motion_config);

		initUI();
		initData();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("disconnect");
		mBroadcast = new Broadcast();
		registerReceiver(mBroadcast, intentFilter);
	}

	@Override
	protected void onDestroy()
	{
		// clear may already have run through exit; unRegister and dismissDialog check for null, so
		// a second pass does no harm.
		clear();
		super.onDestroy();
	}

	private void startUP()
	{
		// A missing "deviceId" extra gives -1. getLocalDevice then likely finds nothing, and
		// initData reports a null device as a connect timeout.
		UIUtility.checkInit(AlarmMotionActivity.this);

		mDBHelper = new DBHelper();

		Intent intent = getIntent();
		int deviceId = intent.getIntExtra("deviceId", -1);
		getLocalDevice(deviceId);

		mShowAnimation = AnimationUtils.loadAnimation(this, R.anim.push_top_in2);
		mHideAnimation = AnimationUtils.loadAnimation(this, R.anim.push_top_out2);
		// The hide animation hides the detail panel only when it finishes, so the panel stays
		// visible while it slides out.
		mHideAnimation.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				mDetailParent.setVisibility(View.GONE);
			}
		});
	}

	private void initUI()
	{
		TextView title = (TextView) findViewById(R.id.title_center);
		title.setText(R.string.remote_type_alarm_linkage);

		ImageView backImage = (ImageView) findViewById(R.id.title_left_image);
		backImage.setBackgroundResource(R.drawable.title_btn_back);
		backImage.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				exit();
			}
		});

		ImageView saveImage = (ImageView) findViewById(R.id.title_right_image);
		saveImage.setBackgroundResource(R.drawable.title_save_btn);
		saveImage.setVisibility(View.VISIBLE);
		saveImage.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				save();
			}
		});

		mChannelText = (TextView) findViewById(R.id.alarm_channel);
		mChannelLayout = findViewById(R.id.alarm_channel_layout);
		mChannelLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				openChannelActivity(OPENCHANNEL);
			}
		});

		mStartupImage = (ImageView) findViewById(R.id.alarm_startup);
		mStartupLayout = findViewById(R.id.alarm_startup_layout);
		mStartupLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				channgeSwitch(mStartupImage);
			}
		});

		mDetailImage = (ImageView) findViewById(R.id.alarm_detail);
		mDetailLayout = findViewById(R.id.alarm_detail_layout);
		mDetailLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				channgeDetail();
			}
		});
		mDetailParent = findViewById(R.id.alarm_detail_parent);

		mAlarmInText = (TextView) findViewById(R.id.alarm_in);
		mAlarmInLayout = findViewById(R.id.alarm_in_layout);
		mAlarmInLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				openChannelActivity(OPENINCHANNGE);
			}
		});

		mDetectText = (TextView) findViewById(R.id.alarm_detect);
		mDetectLayout = findViewById(R.id.alarm_detect_layout);
		mDetectLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				openDetectActivity();
			}
		});

		mDejitterText = (TextView) findViewById(R.id.alarm_dejitter);
		mDejitterLayout = findViewById(R.id.alarm_dejitter_layout);
		mDejitterLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Delay editors read the current value from the selected alarm input's table and
				// pass a per-field range: dejitter 5-600, flash and record 10-300, alarm out
				// 1-300.
				int delay = mAlarm.tables[mAlarmInIndex].eventHandler.dejitter;
				openDelayActivity(OPENDEJITTER, delay, 5, 600, getString(R.string.remote_dejitter));
			}
		});

		mSensorImage = (ImageView) findViewById(R.id.alarm_sensor);
		mSensorLayout = findViewById(R.id.alarm_sensor_layout);
		mSensorLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				channgeSwitch(mSensorImage);
			}
		});

		mLightImage = (ImageView) findViewById(R.id.alarm_flash_light);
		mLightLayout = findViewById(R.id.alarm_flashlight_layout);
		mLightLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				channgeSwitch(mLightImage);
			}
		});

		mLightDelayText = (TextView) findViewById(R.id.alarm_flashlight_delay);
		mLightDelayLayout = findViewById(R.id.alarm_flashlight_delay_layout);
		mLightDelayLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				int delay = mAlarm.tables[mAlarmInIndex].eventHandler.flashLatch;
				openDelayActivity(OPENLIGHTDELAY, delay, 10, 300, getString(R.string.remote_delay));
			}
		});

		mRecordImage = (ImageView) findViewById(R.id.alarm_record);
		mRecordLayout = findViewById(R.id.alarm_record_layout);
		mRecordLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				channgeSwitch(mRecordImage);
			}
		});

		mRecordDelayText = (TextView) findViewById(R.id.alarm_record_delay);
		mRecordDelayLayout = findViewById(R.id.alarm_record_delay_layout);
		mRecordDelayLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				int delay = mAlarm.tables[mAlarmInIndex].eventHandler.recordLatch;
				openDelayActivity(OPENRECORDDELAY, delay, 10, 300, getString(R.string.remote_delay));
			}
		});

		mRecordChannelText = (TextView) findViewById(R.id.alarm_record_channel);
		mRecordChannelLayout = findViewById(R.id.alarm_record_channel_layout);
		mRecordChannelLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				openChannelActivity(OPENRECORDCHANNGE);
			}
		});

		mAlarmOutImage = (ImageView) findViewById(R.id.alarm_alarmout);
		mAlarmOutLayout = findViewById(R.id.alarm_alarmout_layout);
		mAlarmOutLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				channgeSwitch(mAlarmOutImage);
			}
		});

		mAlarmOutDelayText = (TextView) findViewById(R.id.alarm_alarmout_delay);
		mAlarmOutDelayLayout = findViewById(R.id.alarm_alarmout_delay_layout);
		mAlarmOutDelayLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				int delay = mAlarm.tables[mAlarmInIndex].eventHandler.alarmOutLatch;
				openDelayActivity(OPENOUTDELAY, delay, 1, 300, getString(R.string.remote_delay));
			}
		});

		mAlarmOutChannelText = (TextView) findViewById(R.id.alarm_alarmout_channel);
		mAlarmOutChannelLayout = findViewById(R.id.alarm_alarmout_channel_layout);
		mAlarmOutChannelLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				openChannelActivity(OPENOUTCHANNGE);
			}
		});

		mSnapImage = (ImageView) findViewById(R.id.alarm_alarmout_snap);
		mSnapLayout = findViewById(R.id.alarm_alarmout_snap_layout);
		mSnapLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				channgeSwitch(mSnapImage);
			}
		});
	}

	/**
	 * Shows or hides the detail panel by the image's "on"/"off" tag. Showing sets VISIBLE before
	 * animating; hiding leaves visibility to the hide animation's listener.
	 */
	private void channgeDetail()
	{
		Object state = mDetailImage.getTag();
		if (state.equals(OFF))
		{
			mDetailImage.setTag(ON);
			mDetailImage.setSelected(true);
			mDetailParent.setVisibility(View.VISIBLE);
			mDetailParent.startAnimation(mShowAnimation);

		}
		else
		{
			mDetailImage.setTag(OFF);
			mDetailImage.setSelected(false);
			mDetailParent.startAnimation(mHideAnimation);
		}
	}

	/**
	 * Flips a switch between "off" and "on". Any tag other than "off" counts as on, and the tag
	 * must already be set (insertView's setSwitch does this).
	 */
	private void channgeSwitch(ImageView imageView)
	{
		Object state = imageView.getTag();
		if (state.equals(OFF))
		{
			imageView.setTag(ON);
			imageView.setSelected(true);

		}
		else
		{
			imageView.setTag(OFF);
			imageView.setSelected(false);
		}
	}

	/**
	 * Leaves mLocalDevice null if the database cannot be opened.
	 */
	private void getLocalDevice(int id)
	{
		if (mDBHelper.open(this))
		{
			mLocalDevice = mDBHelper.getDeviceById(id);
		}
	}

	private void initData()
	{
		// The non-cancelable progress dialog stays up until the worker dismisses it or a failure
		// dialog's exit path clears it.
		mProgressDialog = ProgressDialog.show(this, getString(R.string.common_msg_wait),
				getString(R.string.common_msg_connecting));
		mProgressDialog.setCancelable(false);
		new Thread()
		{

			@Override
			public void run()
			{
				// Each failure shows a dialog with exit set to true, so confirming it closes the
				// screen.
				if (null == mLocalDevice)
				{
					showMyDialog(R.string.common_msg_connect_timeout, true);
					return;
				}

				mDevice = TeleConfigListActivity.DEVICE;
				if (null == mDevice)
				{
					showMyDialog(R.string.common_msg_connect_timeout, true);
					return;
				}

				// A device with 1 channel gives mMutiChannel false, and controlView then hides the
				// channel rows.
				if (((CDevice) mDevice).getDevInfo().channelcount > 1)
				{
					mMutiChannel = true;
				}
				else
				{
					mMutiChannel = false;
				}

				mAlarmCount = ((CDevice) mDevice).getDevInfo().alarminputcount;
				// CONTROLVIEW is posted before the configuration fetch, so the layout is adjusted
				// while the network calls still run.
				mHandler.sendEmptyMessage(CONTROLVIEW);

				int outCount = ((CDevice) mDevice).getDevInfo().alarmoutputcount;
				int[] outChannels = new int[outCount];
				// Alarm outputs are numbered from 1. For example, outCount 3 gives {1, 2, 3},
				// which becomes labels ending " 01", " 02", " 03".
				for (int i = 0; i < outCount; i++)
				{
					outChannels[i] = i + 1;
				}
				getAlarmOutChannels(outChannels);

				AV_IN_Config inParam = new AV_IN_Config();
				AV_OUT_Config outParam = new AV_OUT_Config();
				inParam.type = E_ConfigType.CHANNEL_NAME;
				if (!AVNetSDK.AV_GetDeviceConfig(mDevice, inParam, outParam))
				{
					showMyDialog(R.string.common_msg_get_cfg_failed, true);
					return;
				}

				mChannelNames = (String[]) outParam.value;
				// Loads channel 0, alarm input 0. getAlarm posts REFRESHVIEW itself, so the dialog
				// can be dismissed right after.
				getAlarm(0, 0);
				dismissDialog();
			}
		}.start();
	}

	/**
	 * For single-channel devices, hides the channel, record-channel and alarm-out-channel rows. It
	 * also swaps two row backgrounds to single-item and last-item drawables.
	 */
	private void controlView()
	{
		if (!mMutiChannel)
		{
			mChannelLayout.setVisibility(View.GONE);
			mRecordChannelLayout.setVisibility(View.GONE);
			mStartupLayout.setBackgroundResource(R.drawable.preference_single_item);
			mRecordDelayLayout.setBackgroundResource(R.drawable.preference_last_item);
			mAlarmOutChannelLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on worker threads only, since it makes blocking SDK calls. It checks ALARMCONF
	 * permission first, then fetches the "Alarm" config for the channel and posts REFRESHVIEW with
	 * the channel and alarm input to redraw.
	 */
	private void getAlarm(int channel, int alarmIn)
	{
		AV_IN_QueryUserInfo inQarams = new AV_IN_QueryUserInfo();
		inQarams.authTpe = AuthType.ALARMCONF;
		AV_OUT_QueryUserInfo outQarams = new AV_OUT_QueryUserInfo();
		if (!AVNetSDK.AV_QuerryUserInfo(mDevice, inQarams, outQarams))
		{
			// A failed permission query is reported as a wait timeout, by setting that error
			// before turning it into a message.
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			showMyDialog(MsgHelper.instance().getMsg(CManager.instance().getLastError()), true);
			return;
		}

		if (!outQarams.bHasPermission)
		{
			showMyDialog(R.string.common_msg_no_permission, true);
			return;
		}

		AV_IN_NewConfigEx inParams = new AV_IN_NewConfigEx();
		inParams.nChannelID = channel;
		inParams.strCfgName = "Alarm";
		AV_OUT_NewConfigEx outParams = new AV_OUT_NewConfigEx();
		if (!AVNetSDK.AV_GetNewDeviceConfigEx(mDevice, inParams, outParams))
		{
			int error = AVNetSDK.AV_GetLastError();
			showMyDialog(MsgHelper.instance().getMsg(error), true);
			return;
		}

		// The returned buffer is cast to Alarm, and mAlarm is replaced as a whole, so edits not
		// yet saved on the old object are dropped.
		mAlarm = (Alarm) outParams.retBuffer;

		if (mAlarm.tables[0].eventHandler.flashEnable == null)
		{
			mHasFlash = false;
		}
		if (TeleConfigListActivity.mAlarmCaps == null || !TeleConfigListActivity.mAlarmCaps.Flash)
		{
			mHasFlash = false;
		}
		Message message = new Message();
		message.what = REFRESHVIEW;
		// A channel of -1 is redrawn as channel 0, since insertView indexes mChannelNames with it.
		message.arg1 = channel == -1 ? 0 : channel;
		message.arg2 = alarmIn;
		mHandler.sendMessage(message);

	}

	/**
	 * Builds one label per given channel number, such as channels {1, 2} giving names ending " 01"
	 * and " 02". An empty array leaves mAlarmOutNames as it was.
	 */
	private void getAlarmOutChannels(int[] channels)
	{
		int count = channels.length;
		String name = null;
		if (count > 0)
		{
			String alarmOut = getString(R.string.fun_alarm_out);
			mAlarmOutNames = new String[count];
			for (int i = 0; i < count; i++)
			{
				name = alarmOut + String.format(Locale.US, " %02d", channels[i]);
				mAlarmOutNames[i] = name;
			}
		}
	}

	private void insertView(int channel, int alarmIn)
	{
		// The table is picked by alarmIn, while the channel only selects the name shown in the
		// channel row.
		AlarmOption table = mAlarm.tables[alarmIn];
		EventHandler event = table.eventHandler;

		mChannelText.setText(mChannelNames[channel]);
		setSwitch(mStartupImage, table.enable);
		// The alarm input is shown one-based with two digits; for example, index 0 shows " 01".
		mAlarmInText.setText(getString(R.string.remote_alarm_in) + String.format(Locale.US, " %02d", alarmIn + 1));
		String second = getString(R.string.remote_second);
		mDetectText.setText("");
		mDejitterText.setText(event.dejitter + second);
		// The sensor switch is on exactly when sensorType is "NO"; save maps it back to "NO" or
		// "NC".
		boolean state = table.sensorType.equals("NO");
		setSwitch(mSensorImage, state);
		// Without flash support, both flash rows are hidden and their values are not shown.
		if (mHasFlash)
		{
			setSwitch(mLightImage, event.flashEnable);
			mLightDelayText.setText(event.flashLatch + second);
		}
		else
		{
			mLightLayout.setVisibility(View.GONE);
			mLightDelayLayout.setVisibility(View.GONE);
		}
		setSwitch(mRecordImage, event.recordEnable);
		mRecordDelayText.setText(event.recordLatch + second);

		insertRecordChannels(event.recordChannels);
		setSwitch(mAlarmOutImage, event.alarmOutEnable);
		mAlarmOutDelayText.setText(event.alarmOutLatch + second);
		insertAlarmOutChannels(event.alarmOutChannels);
		setSwitch(mSnapImage, event.snapshotEnable);
	}

	/**
	 * Joins the names of the selected channels with trailing spaces. Channel numbers at or beyond
	 * the name count are skipped.
	 */
	private void insertRecordChannels(int[] recordChannels)
	{
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < recordChannels.length; i++)
		{
			int index = recordChannels[i];
			if (index < mChannelNames.length)
			{
				buffer.append(mChannelNames[index] + " ");
			}
		}
		mRecordChannelText.setText(buffer.toString());
	}

	/**
	 * If the labels were never built, falls back to building them from the given channel array
	 * itself. If that array is empty too, the row text is left unchanged.
	 */
	private void insertAlarmOutChannels(int[] channels)
	{
		if (null == mAlarmOutNames)
		{
			getAlarmOutChannels(channels);
			if (null == mAlarmOutNames)
			{
				return;
			}
		}

		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < channels.length; i++)
		{
			int index = channels[i];
			// Values index the label array from zero. With labels built from {1, 2, 3}, a value of
			// 0 shows the label ending " 01".
			if (index < mAlarmOutNames.length)
			{
				buffer.append(mAlarmOutNames[index] + " ");
			}
		}
		mAlarmOutChannelText.setText(buffer.toString());
	}

	private void setSwitch(ImageView image, boolean state)
	{
		if (state)
		{
			image.setTag(ON);
			image.setSelected(true);
		}
		else
		{
			image.setTag(OFF);
			image.setSelected(false);
		}
	}

	/**
	 * The request code equals type, so onActivityResult knows which list came back. Only the
	 * channel and alarm-input pickers add the extra "type" 100.
	 */
	private void openChannelActivity(int type)
	{
		Intent intent = new Intent();
		String[] names = null;
		int[] usefulChannel = null;
		switch (type)
		{
			case OPENCHANNEL:
				intent.putExtra("type", 100);
				usefulChannel = new int[] { mCurrentId };
				// Limits the channel list to the first mAlarmCount names when 0 < mAlarmCount <
				// name count. For example, 3 inputs on 8 channels offers only the first 3.
				if (mAlarmCount > 0 && mAlarmCount < mChannelNames.length)
				{
					names = new String[mAlarmCount];
					for (int i = 0; i < names.length; i++)
					{
						names[i] = mChannelNames[i];
					}
				}
				else
				{
					names = mChannelNames;
				}
				break;
			case OPENRECORDCHANNGE:
				usefulChannel = mAlarm.tables[mAlarmInIndex].eventHandler.recordChannels;
				names = mChannelNames;
				break;
			case OPENOUTCHANNGE:
				usefulChannel = mAlarm.tables[mAlarmInIndex].eventHandler.alarmOutChannels;
				names = mAlarmOutNames;
				break;
			case OPENINCHANNGE:
				intent.putExtra("type", 100);
				usefulChannel = new int[] { mAlarmInIndex };
				names = mAlarmInNames;
				break;
		}
		intent.putExtra("usefulChannel", usefulChannel);
		intent.putExtra("channelNames", names);
		intent.setClass(this, ChannelChooseActivity.class);
		startActivityForResult(intent, type);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	/**
	 * The picker receives the current value and its bounds; its result is read back from the
	 * "delay" extra.
	 */
	private void openDelayActivity(int code, int delay, int min, int max, String title)
	{
		Intent intent = new Intent();
		intent.setClass(this, DelaySettingActivity.class);
		intent.putExtra("delay", delay);
		intent.putExtra("min", min);
		intent.putExtra("max", max);
		intent.putExtra("configTitle", title);
		startActivityForResult(intent, code);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	private void openDetectActivity()
	{
		// Flattens the 7 x 6 time-section grid row by row into 42 strings. parseDetect reverses
		// this with index i * 6 + j.
		TimeSection[][] times = mAlarm.tables[mAlarmInIndex].eventHandler.stuTimeSect;
		ArrayList<String> timeStrs = new ArrayList<String>();
		for (int i = 0; i < 7; i++)
		{
			for (int j = 0; j < 6; j++)
			{
				String str = times[i][j].toString();
				timeStrs.add(str);
			}
		}
		Intent intent = new Intent();
		intent.setClass(this, DetectShowActivity.class);
		intent.putStringArrayListExtra("time", timeStrs);
		startActivityForResult(intent, OPENDETECT);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	/**
	 * Writes the 42 strings back into the selected input's grid. For example, i = 2, j = 3 reads
	 * element 15.
	 */
	private void parseDetect(ArrayList<String> times)
	{
		TimeSection[][] section = mAlarm.tables[mAlarmInIndex].eventHandler.stuTimeSect;
		for (int i = 0; i < 7; i++)
		{
			for (int j = 0; j < 6; j++)
			{
				String time = times.get(i * 6 + j);
				getTimeByStr(time, section[i][j]);
			}
		}
	}

	/**
	 * Parses "<enable> HH:MM:SS-HH:MM:SS". For example, "1 08:00:00-17:30:00" gives enable 1,
	 * begin 8:0:0 and end 17:30:0. Malformed text throws from split indexing or Integer.parseInt.
	 */
	private void getTimeByStr(String str, TimeSection section)
	{
		String[] time = str.split(" ");
		section.nEnable = Integer.parseInt(time[0]);
		String[] times = time[1].split("-");
		String[] start = times[0].split(":");
		String[] end = times[1].split(":");
		section.nBeginHour = Integer.parseInt(start[0]);
		section.nBeginMinute = Integer.parseInt(start[1]);
		section.nBeginSecond = Integer.parseInt(start[2]);

		section.nEndHour = Integer.parseInt(end[0]);
		section.nEndMinute = Integer.parseInt(end[1]);
		section.nEndSecond = Integer.parseInt(end[2]);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		int delay = 0;
		// Cancelled or failed results change nothing; delay defaults to 0 only when no data came
		// back.
		if (resultCode != Activity.RESULT_OK)
		{
			return;
		}
		String second = getString(R.string.remote_second);
		if (null != data)
		{
			delay = data.getIntExtra("delay", 0);
		}
		// Every edit below changes the selected input's handler inside mAlarm, so save sends it
		// without further copying.
		EventHandler event = mAlarm.tables[mAlarmInIndex].eventHandler;
		switch (requestCode)
		{
			case OPENRECORDCHANNGE:
				event.recordChannels = data.getIntArrayExtra("usefulChannel");
				insertRecordChannels(event.recordChannels);
				break;
			case OPENOUTCHANNGE:
				event.alarmOutChannels = data.getIntArrayExtra("usefulChannel");
				insertAlarmOutChannels(event.alarmOutChannels);
				break;
			// Switching alarm input redraws from the already loaded mAlarm, without a new fetch.
			case OPENINCHANNGE:
				int channel = data.getIntExtra("channelNum", 0);
				mAlarmInText.setText(mAlarmInNames[channel]);
				mAlarmInIndex = channel;
				insertView(mCurrentId, mAlarmInIndex);
				break;
			case OPENLIGHTDELAY:
				mLightDelayText.setText(delay + second);
				event.flashLatch = delay;
				break;
			case OPENDEJITTER:
				mDejitterText.setText(delay + second);
				event.dejitter = delay;
				break;
			case OPENRECORDDELAY:
				mRecordDelayText.setText(delay + second);
				event.recordLatch = delay;
				break;
			case OPENOUTDELAY:
				mAlarmOutDelayText.setText(delay + second);
				event.alarmOutLatch = delay;
				break;
			case OPENDETECT:
				ArrayList<String> time = data.getStringArrayListExtra("time");
				parseDetect(time);
				break;
			// Changing channel requires a new fetch, so getAlarm runs on a new thread. It keeps
			// the current alarm input and redraws through REFRESHVIEW.
			case OPENCHANNEL:
				mCurrentId = data.getIntExtra("channelNum", 0);
				new Thread()
				{

					@Override
					public void run()
					{
						getAlarm(mCurrentId, mAlarmInIndex);
					}
				}.start();
				break;
		}

	}

	/**
	 * Copies the switch tags into table 0 of mAlarm and sends the whole object for mCurrentId. The
	 * result dialog uses exit false, so the screen stays open after both success and failure.
	 */
	private void save()
	{
		mProgressDialog = ProgressDialog.show(this, getString(R.string.common_msg_wait),
				getString(R.string.common_msg_save_cfg));
		mProgressDialog.setCancelable(false);
		new Thread()
		{

			@Override
			public void run()
			{
				AlarmOption option = mAlarm.tables[0];
				EventHandler handler = option.eventHandler;
				option.enable = mStartupImage.getTag().equals(ON);
				option.sensorType = mSensorImage.getTag().equals(ON) ? "NO" : "NC";
				handler.flashEnable = mLightImage.getTag().equals(ON);
				handler.recordEnable = mRecordImage.getTag().equals(ON);
				handler.alarmOutEnable = mAlarmOutImage.getTag().equals(ON);
				handler.snapshotEnable = mSnapImage.getTag().equals(ON);
				AV_IN_NewConfigEx params = new AV_IN_NewConfigEx();
				params.nChannelID = mCurrentId;
				params.strCfgName = "Alarm";
				params.setBuffer = mAlarm;
				AV_OUT_NewConfigEx outParams = new AV_OUT_NewConfigEx();
				boolean state = AVNetSDK.AV_SetNewDeviceConfigEx(mDevice, params, outParams);
				// Dismissed before the result dialog so the two dialogs do not overlap.
				dismissDialog();
				if (!state)
				{
					int error = AVNetSDK.AV_GetLastError();
					showMyDialog(MsgHelper.instance().getMsg(error), false);
					return;
				}
				showMyDialog(R.string.common_msg_save_cfg_success, false);
			}
		}.start();
	}

	/**
	 * Created during field initialization on the main thread, so messages from worker threads run
	 * on the UI thread. Messages arriving after finish are dropped.
	 */
	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			if (isFinishing())
			{
				return;
			}
			switch (msg.what)
			{
				case REFRESHVIEW:
					int id = msg.arg1;
					int index = msg.arg2;
					insertView(id, index);
					break;
				case CONTROLVIEW:
					controlView();
					break;
			}
		}
	};

	/**
	 * Cleans up before finishing so the receiver and dialog are released even if onDestroy comes
	 * later; the back-style transition follows finish.
	 */
	private void exit()
	{
		clear();
		finish();
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}

	private void clear()
	{
		mDBHelper.close();
		dismissDialog();
		logOut();
		unRegister();
	}

	/**
	 * Nulls the field so the second call, whether from onDestroy or from the receiver
	 * unregistering itself, does nothing.
	 */
	private void unRegister()
	{
		if (null != mBroadcast)
		{
			unregisterReceiver(mBroadcast);
			mBroadcast = null;
		}
	}

	/**
	 * Handles "disconnect" once. If paused, it defers the notice to onResume; otherwise it shows
	 * it now. Either way it then unregisters itself.
	 */
	private class Broadcast extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("disconnect"))
			{
				synchronized (mStateFlg)
				{
					if (mState == ActivityState.Pause)
					{
						mDisconnect = true;
					}
					else
					{
						showMyDialog(R.string.dev_state_disconnected, true);
					}
				}
				unRegister();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back goes through exit so cleanup and the custom transition run.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Clears the reference only if the dialog is still showing.
	 */
	private void dismissDialog()
	{
		if (null != mProgressDialog)
		{
			if (mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
	}

	/**
	 * Posts to the UI thread so worker threads can call it. With exit true, confirming closes the
	 * activity. Exceptions from showing the dialog are printed and swallowed.
	 */
	private void showMyDialog(final int strId, final boolean exit)
	{
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				if (!isFinishing())
				{
					try
					{
						new AlertDialog.Builder(AlarmMotionActivity.this).setTitle(R.string.common_msg_title)
								.setMessage(strId).setCancelable(false)
								.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										if (exit)
										{
											exit();
										}
									}
								}).show();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Only drops this screen's reference; the handle shared through TeleConfigListActivity is not
	 * touched.
	 */
	private void logOut()
	{
		if (null != mDevice)
		{
			mDevice = null;
		}
	}

	private enum ActivityState
	{
		Pause, Resume
	}

	@Override
	protected void onPause()
	{
		// Updated under the lock so the receiver sees either Pause or Resume, never a
		// half-finished change.
		synchronized (mStateFlg)
		{
			mState = ActivityState.Pause;
		}
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		synchronized (mStateFlg)
		{
			mState = ActivityState.Resume;
			// Shows a disconnect notice deferred while paused, once, then clears the flag.
			if (mDisconnect)
			{
				mDisconnect = false;
				showMyDialog(R.string.dev_state_disconnected, true);
			}
		}
		super.onResume();
	}

}
