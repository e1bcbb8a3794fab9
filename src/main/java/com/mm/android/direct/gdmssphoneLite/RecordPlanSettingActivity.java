/*
 * Edits a weekly recording schedule for one device channel. The schedule is a 7×6 grid of
 * TimeSection entries, seven days of six sections each, and every section has a time range plus
 * normal, motion and alarm record flags. The grid is parsed from the "time" string list passed in,
 * and one day at a time is shown and edited, chosen by mCurrentIndex. Checkbox taps, times
 * returned by DateSettingActivity and days picked in WeekdayChooseActivity write into that day,
 * and copyDate then mirrors it onto every day in mCopyList. Save sends the grid with the passed-in
 * record options to the device on a worker thread, while back returns the grid serialized in the
 * same string format.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.protocolstack.entity.config.Record;
import com.mm.android.avnetsdk.protocolstack.entity.config.RecordOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.TimeSection;

import java.util.ArrayList;

public class RecordPlanSettingActivity extends Activity {
	/**
	 * Tag values kept on each checkbox view; channgeCheck and setRecordType read the tag, not the
	 * drawable, to learn the state.
	 */
	private static final String ON = "on";
	private static final String OFF = "off";
	/**
	 * Sections per day as used by copyDate; the other loops use the literal 6.
	 */
	private static final int TIMECOUNT = 6;
	/**
	 * Request codes for startActivityForResult, dispatched in onActivityResult.
	 */
	private static final int OPENDAY = 100;
	private static final int OPENCOPY = 101;
	private static final int OPENTIME = 102;
	/**
	 * Sent as nChannelID on save; read from the "channelNum" extra, default 0.
	 */
	private int mCurrentChannelId;
	
	private MsgHelper mHelper;
	private AV_HANDLE mDevice;
	private ProgressDialog mProgressDialog;

	private RelativeLayout mDateLayout;
	private TextView mDateText;
	private TextView mCopyText;
	private View mCopyLayout;
	
	/**
	 * Short weekday names indexed 0-6, the same index as the first dimension of mTimeSections.
	 */
	private String[] mWeek;
	
	/**
	 * mPreRecord, mRedundancy, mSnapShot and mStream come from the intent and are only passed
	 * unchanged into the RecordOption on save.
	 */
	private int mPreRecord;
	
	private boolean mRedundancy;
	
	private boolean mSnapShot;
	
	private int mStream;
	
	/**
	 * Days chosen on the copy screen; null until the first OPENCOPY result and cleared when
	 * another day is picked.
	 */
	private ArrayList<Integer> mCopyList;
	
	/**
	 * Day (0-6) currently shown; every edit writes into mTimeSections[mCurrentIndex].
	 */
	private int mCurrentIndex;

	/**
	 * Indexed [day][section]; entries are created only by parseTimeString, so they stay null when
	 * no "time" extra is passed.
	 */
	private TimeSection mTimeSections[][] = new TimeSection[7][6];
	
	/**
	 * Six parallel ID tables: index i in each gives the views of time section i.
	 */
	private static final int[] layoutId = {R.id.detect_time1_layout,
		R.id.detect_time2_layout,
		R.id.detect_time3_layout,
		R.id.detect_time4_layout,
		R.id.detect_time5_layout,
		R.id.detect_time6_layout};
	private static final int[] textId = {R.id.detect_time1,
		R.id.detect_time2,
		R.id.detect_time3,
		R.id.detect_time4,
		R.id.detect_time5,
		R.id.detect_time6};
	private static final int[] labelId = {R.id.detect_time1_text,
		R.id.detect_time2_text,
		R.id.detect_time3_text,
		R.id.detect_time4_text,
		R.id.detect_time5_text,
		R.id.detect_time6_text};
	private static final int[] normalId = {R.id.time1_normal,
		R.id.time2_normal,
		R.id.time3_normal,
		R.id.time4_normal,
		R.id.time5_normal,
		R.id.time6_normal};
	private static final int[] motionId = {R.id.time1_motion,
		R.id.time2_motion,
		R.id.time3_motion,
		R.id.time4_motion,
		R.id.time5_motion,
		R.id.time6_motion};
	private static final int[] alarmId = {R.id.time1_alarm,
		R.id.time2_alarm,
		R.id.time3_alarm,
		R.id.time4_alarm,
		R.id.time5_alarm,
		R.id.time6_alarm};
	/**
	 * Filled in initUI from the ID tables above, by the same section index.
	 */
	private View mTimeLayout[] = new View[6];
	private TextView mTimeText[] = new TextView[6];
	private TextView mTimeLabel[] = new TextView[6];
	private TextView mNormalViews[] = new TextView[6];
	private TextView mMotionViews[] = new TextView[6];
	private TextView mAlarmViews[] = new TextView[6];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtility.checkInit(this);
		setContentView(R.layout.record_plan_setting);
		initUI();
		initData();
	}

	/**
	 * Flips a checkbox between ON and OFF by its tag and swaps the drawable to match; the tag must
	 * already be set, which setCheck does in insertView.
	 */
	private void channgeCheck(TextView v) {
		if(v.getTag().equals(OFF)) {
			v.setTag(ON);
			v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.devicemanager_check_on,0,0,0);
		} else {
			v.setTag(OFF);
			v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.devicemanager_check_off,0,0,0);
		}
	}
	
	// Copies the current day's time sections to every day chosen for copying
	private void copyDate() {
		if(null != mCopyList) {
			for(int i = 0; i < mCopyList.size(); i++) {
				// The current day is skipped so it is not copied onto itself; e.g. current day 0
				// and list [0, 2, 4] copies day 0 into days 2 and 4 only. Field values are copied
				// rather than the objects, so the days stay independent.
				if(mCopyList.get(i) != mCurrentIndex) {
					for(int j = 0; j < TIMECOUNT; j++) {
						mTimeSections[mCopyList.get(i)][j].nEnable = mTimeSections[mCurrentIndex][j].nEnable;
						mTimeSections[mCopyList.get(i)][j].alarmEnable = mTimeSections[mCurrentIndex][j].alarmEnable;
						mTimeSections[mCopyList.get(i)][j].motionEnable = mTimeSections[mCurrentIndex][j].motionEnable;
						mTimeSections[mCopyList.get(i)][j].normalEnable = mTimeSections[mCurrentIndex][j].normalEnable;
						mTimeSections[mCopyList.get(i)][j].nBeginHour = mTimeSections[mCurrentIndex][j].nBeginHour;
						mTimeSections[mCopyList.get(i)][j].nBeginMinute = mTimeSections[mCurrentIndex][j].nBeginMinute;
						mTimeSections[mCopyList.get(i)][j].nBeginSecond = mTimeSections[mCurrentIndex][j].nBeginSecond;
						mTimeSections[mCopyList.get(i)][j].nEndHour = mTimeSections[mCurrentIndex][j].nEndHour;
						mTimeSections[mCopyList.get(i)][j].nEndMinute = mTimeSections[mCurrentIndex][j].nEndMinute;
						mTimeSections[mCopyList.get(i)][j].nEndSecond = mTimeSections[mCurrentIndex][j].nEndSecond;
					}
				}
			}
		}
	}
	
	/**
	 * Does nothing when no dialog is showing, so exit, the alert button and onDestroy can all call
	 * it.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private void exit() {
		dismissDialog();
		finish();
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}
	
	/**
	 * Runs after initUI because insertView writes into the views found there; parsing comes before
	 * insertView(0), so day 0 is shown first.
	 */
	private void initData() {
		mHelper = MsgHelper.instance();
		mCurrentChannelId = getIntent().getIntExtra("channelNum", 0);
		mPreRecord = getIntent().getIntExtra("preRecord", 0);
		mRedundancy = getIntent().getBooleanExtra("redundancy", false);
		mSnapShot = getIntent().getBooleanExtra("snapShot", false);
		mStream = getIntent().getIntExtra("stream", 0);
		ArrayList<String> timeStrings = getIntent().getStringArrayListExtra("time");
		parseTimeString(timeStrings);
		mWeek = getResources().getStringArray(R.array.week_short);
		mCurrentIndex = 0;
		insertView(0);
	}
	
	private void initUI() {
		((TextView)findViewById(R.id.title_center)).setText(R.string.remote_record);
		ImageView leftImgView = (ImageView) findViewById(R.id.title_left_image);
		leftImgView.setBackgroundResource(R.drawable.title_btn_back);
		leftImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Serializes all 42 sections in the format parseTimeString reads, in day*6+section
				// order, and returns them as the result.
				ArrayList<String> recordTimeList = new ArrayList<String>();
				for(int i = 0; i < 7; i++) {
					for(int j = 0; j < 6; j++) {
						recordTimeList.add(mTimeSections[i][j].toString() + "," + mTimeSections[i][j].normalEnable + "," + mTimeSections[i][j].motionEnable + "," + mTimeSections[i][j].alarmEnable);
					}
				}
				Intent data = new Intent();
				data.putStringArrayListExtra("time", recordTimeList);
				setResult(RESULT_OK, data);
				finish();
				overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
			}
		});
		ImageView rightImgView = (ImageView) findViewById(R.id.title_right_image);
		rightImgView.setBackgroundResource(R.drawable.title_save_btn);
		rightImgView.setVisibility(View.VISIBLE);
		rightImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		
		mDateText = (TextView) findViewById(R.id.detect_date);
		
		mDateLayout = (RelativeLayout) findViewById(R.id.detect_date_layout);
		mDateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDayActivity(mCurrentIndex);
			}
		});
		
		mCopyText = (TextView) findViewById(R.id.detect_copy);
		
		mCopyLayout = findViewById(R.id.detect_copy_layout);
		mCopyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDayActivityByCopy(mCurrentIndex);
			}
		});
		
		for(int i = 0; i < 6; i++) {
			mTimeLayout[i] = findViewById(layoutId[i]);
			mTimeText[i] = (TextView) findViewById(textId[i]);
			mTimeLabel[i] = (TextView) findViewById(labelId[i]);
			mNormalViews[i] = (TextView) findViewById(normalId[i]);
			mMotionViews[i] = (TextView) findViewById(motionId[i]);
			mAlarmViews[i] = (TextView) findViewById(alarmId[i]);
			final int index = i;
			mNormalViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each checkbox tap toggles the tag, stores the row's three flags into the
					// current day, then copies that day to the chosen days.
					channgeCheck((TextView)v);
					setRecordType(index);
					copyDate();
				}
			});
			mMotionViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					channgeCheck((TextView)v);
					setRecordType(index);
					copyDate();
				}
			});
			mAlarmViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					channgeCheck((TextView)v);
					setRecordType(index);
					copyDate();
				}
			});
			// Appends the 1-based section number to the label from the layout, e.g. index 2 adds "
			// 3".
			mTimeLabel[i].setText(mTimeLabel[i].getText() + " " + (i + 1));
			mTimeLayout[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row text holds the range string from insertView or the last edit;
					// copyDate below runs before any new time comes back, and the returned time is
					// copied in onActivityResult.
					String time = mTimeText[index].getText().toString();
					openDateActivity(index, time);
					copyDate();
				}
			});
		}
	}
	
	/**
	 * Shows day range: its weekday name, checkbox states, and as time text the second
	 * space-separated token of TimeSection.toString().
	 */
	private void insertView(int range) {
		mDateText.setText(mWeek[range]);
		TimeSection times[] = mTimeSections[range];
		for(int i = 0; i < 6; i++) {
			setCheck(i, times[i]);
			String timeString[] = times[i].toString().split(" ");
			mTimeText[i].setText(timeString[1]);
		}
	}

	/**
	 * The section index travels with the time so the result can be matched back to its row.
	 */
	private void openDateActivity(int index, String time) {
		Intent intent = new Intent();
		intent.setClass(this, DateSettingActivity.class);
		intent.putExtra("index", index);
		intent.putExtra("time", time);
		startActivityForResult(intent, OPENTIME);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}
	
	/**
	 * Type 1 with a one-element "usefulDays" list holding the current day; the chosen day comes
	 * back under "channelNum" in the OPENDAY branch.
	 */
	private void openDayActivity(int index) {
		Intent intent = new Intent();
		intent.setClass(this, WeekdayChooseActivity.class);
		ArrayList<Integer> usefulDays = new ArrayList<Integer>();
		usefulDays.add(index);
		intent.putIntegerArrayListExtra("usefulDays", usefulDays);
		intent.putExtra("type", 1);
		startActivityForResult(intent, OPENDAY);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}
	
	/**
	 * Type 3; the result carries the selected days as an "usefulDays" integer list.
	 */
	private void openDayActivityByCopy(int index) {
		Intent intent = new Intent();
		intent.setClass(this, WeekdayChooseActivity.class);
		intent.putExtra("index", index);
		intent.putExtra("type", 3);
		startActivityForResult(intent, OPENCOPY);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}
	
	// Each entry reads "<enable> HH:MM:SS-HH:MM:SS,<normal>,<motion>,<alarm>", 6 per day for 7 days
	private void parseTimeString(ArrayList<String> list) {
		// With no list the grid keeps its null entries.
		if(null != list) {
			for(int i = 0; i < 7; i++) {
				for(int j = 0; j < 6; j++) {
					mTimeSections[i][j] = new TimeSection();
					// Entry i*6+j, e.g. day 2 section 3 is entry 15, so the list needs at least 42
					// entries. "1 08:00:00-12:00:00,true,false,false" gives nEnable 1, begin
					// 8:00:00, end 12:00:00 and only normal recording on.
					String getSourse[] = list.get(i * 6 + j).split(",");
					String timeString[] = getSourse[0].split(" ");
					mTimeSections[i][j].nEnable = Integer.valueOf(timeString[0]);
					timeString = timeString[1].split("-");
					String oneTime[] = timeString[0].split(":");
					String anotherTime[] = timeString[1].split(":");
					mTimeSections[i][j].nBeginHour = Integer.valueOf(oneTime[0]);
					mTimeSections[i][j].nBeginMinute = Integer.valueOf(oneTime[1]);
					mTimeSections[i][j].nBeginSecond = Integer.valueOf(oneTime[2]);
					mTimeSections[i][j].nEndHour = Integer.valueOf(anotherTime[0]);
					mTimeSections[i][j].nEndMinute = Integer.valueOf(anotherTime[1]);
					mTimeSections[i][j].nEndSecond = Integer.valueOf(anotherTime[2]);
					mTimeSections[i][j].normalEnable = Boolean.parseBoolean(getSourse[1]);
					mTimeSections[i][j].motionEnable = Boolean.parseBoolean(getSourse[2]);
					mTimeSections[i][j].alarmEnable = Boolean.parseBoolean(getSourse[3]);
				}
			}
		}
	}
	
	private void save() {
		// Taken from RecordPlanConfigActivity's static field; when null the disconnected alert is
		// shown, and its button closes this screen.
		mDevice = RecordPlanConfigActivity.mDevice;
		if (mDevice == null) {
			showMyDialog(R.string.dev_state_disconnected, true);
		} else {
			mProgressDialog = ProgressDialog.show(RecordPlanSettingActivity.this,
					getString(R.string.common_msg_wait),
					getString(R.string.common_msg_save_cfg));
			// Not cancelable; the result alert's button dismisses it once the worker thread
			// reports.
			mProgressDialog.setCancelable(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Wraps the whole grid and the passed-through options in one RecordOption and
					// sends it as config "Record" for this channel; the grid array itself is
					// handed over.
					Record record = new Record();
					record.tables = new RecordOption[1];
					record.tables[0] = new RecordOption();
					record.tables[0].preRecord = mPreRecord;
					record.tables[0].redundancy = mRedundancy;
					record.tables[0].snapShot = mSnapShot;
					record.tables[0].stream = mStream;
					record.tables[0].stuTimeSect = mTimeSections;
					AV_IN_NewConfigEx in = new AV_IN_NewConfigEx();
					AV_OUT_NewConfigEx out = new AV_OUT_NewConfigEx();
					in.strCfgName = "Record";
					in.nChannelID = mCurrentChannelId;
					in.setBuffer = record;
					// Both outcomes use exit false, so the screen stays open after saving.
					if(AVNetSDK.AV_SetNewDeviceConfigEx(mDevice, in, out)) {
						showMyDialog(R.string.common_msg_save_cfg_success, false);
					} else {
						// The message resource comes from MsgHelper for the SDK's last error code.
						showMyDialog(mHelper.getMsg(CManager.instance().getLastError()), false);
					}
				}
			}).start();
		}
	}
	
	/**
	 * Sets each checkbox's tag and drawable from the section flags; these tags are what
	 * channgeCheck and setRecordType later read.
	 */
	private void setCheck(int index, TimeSection section) {
		if(section.normalEnable) {
			mNormalViews[index].setTag(ON);
			mNormalViews[index].setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.devicemanager_check_on, 0, 0, 0);
		} else {
			mNormalViews[index].setTag(OFF);
			mNormalViews[index].setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.devicemanager_check_off, 0, 0, 0);
		}
		if(section.motionEnable) {
			mMotionViews[index].setTag(ON);
			mMotionViews[index].setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.devicemanager_check_on, 0, 0, 0);
		} else {
			mMotionViews[index].setTag(OFF);
			mMotionViews[index].setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.devicemanager_check_off, 0, 0, 0);
		}
		if(section.alarmEnable) {
			mAlarmViews[index].setTag(ON);
			mAlarmViews[index].setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.devicemanager_check_on, 0, 0, 0);
		} else {
			mAlarmViews[index].setTag(OFF);
			mAlarmViews[index].setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.devicemanager_check_off, 0, 0, 0);
		}
	}
	
	/**
	 * Reads the three tags of row index and stores them in the current day's section.
	 */
	private void setRecordType(int index) {
		boolean normal = mNormalViews[index].getTag().equals(ON);
		boolean motion = mMotionViews[index].getTag().equals(ON);
		boolean alarm = mAlarmViews[index].getTag().equals(ON);
		mTimeSections[mCurrentIndex][index].normalEnable = normal;
		mTimeSections[mCurrentIndex][index].motionEnable = motion;
		mTimeSections[mCurrentIndex][index].alarmEnable = alarm;
	}
	
	/**
	 * Expects "HH:MM:SS-HH:MM:SS", e.g. "08:30:00-17:00:00" sets begin 8:30:0 and end 17:0:0;
	 * nEnable is left unchanged.
	 */
	private void setTime(int index, String time) {
		String timeString[] = time.split("-");
		String oneTime[] = timeString[0].split(":");
		String anotherTime[] = timeString[1].split(":");
		mTimeSections[mCurrentIndex][index].nBeginHour = Integer.valueOf(oneTime[0]);
		mTimeSections[mCurrentIndex][index].nBeginMinute = Integer.valueOf(oneTime[1]);
		mTimeSections[mCurrentIndex][index].nBeginSecond = Integer.valueOf(oneTime[2]);
		mTimeSections[mCurrentIndex][index].nEndHour = Integer.valueOf(anotherTime[0]);
		mTimeSections[mCurrentIndex][index].nEndMinute = Integer.valueOf(anotherTime[1]);
		mTimeSections[mCurrentIndex][index].nEndSecond = Integer.valueOf(anotherTime[2]);
	}
	
	private void showMyDialog(final int resid, final boolean exit) {
		// Posted to the UI thread because save calls this from a worker thread; nothing is shown
		// once the activity is finishing. Confirm dismisses the progress dialog and, when exit is
		// true, closes the screen.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					try {
						new AlertDialog.Builder(RecordPlanSettingActivity.this)
								.setTitle(R.string.common_msg_title)
								.setMessage(resid)
								.setCancelable(false)
								.setPositiveButton(R.string.common_confirm,
										new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dismissDialog();
											if (exit) {
												exit();
											}
										}
									}).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored.
		if(resultCode == RESULT_OK) {
			switch(requestCode) {
			case OPENTIME:
				if(null != data) {
					int index = data.getIntExtra("index", 0);
					String time = data.getStringExtra("time");
					// The returned index picks the row, and the new range updates both the text
					// and the current day.
					mTimeText[index].setText(time);
					setTime(index, time);
					copyDate();
					}
				break;
			case OPENCOPY:
				if(null != data) {
					mCopyList = data.getIntegerArrayListExtra("usefulDays");
					StringBuffer sb = new StringBuffer();
					// Builds the label, e.g. days [1, 3] gives mWeek[1] + " " + mWeek[3] + " ".
					for(Integer day : mCopyList) {
						sb.append(mWeek[day] + " ");
					}
					mCopyText.setText(sb.toString());
					// The current day is copied onto the new selection at once, not only on later
					// edits.
					copyDate();
				}
				break;
			case OPENDAY:
				if(null != data) {
					// The picked day comes back under "channelNum"; switching day clears the copy
					// list and its label, so later edits are not copied to days chosen for the
					// previous day.
					mCurrentIndex = data.getIntExtra("channelNum", 0);
					mDateText.setText(mWeek[mCurrentIndex]);
					mCopyText.setText("");
					insertView(mCurrentIndex);
					if(null != mCopyList) {
						mCopyList.clear();
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Closes the progress dialog so it does not outlive the activity.
		dismissDialog();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same serialization and result as the title back button; the key event is still passed on
		// to super.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			ArrayList<String> recordTimeList = new ArrayList<String>();
			for(int i = 0; i < 7; i++) {
				for(int j = 0; j < 6; j++) {
					recordTimeList.add(mTimeSections[i][j].toString() + "," + mTimeSections[i][j].normalEnable + "," + mTimeSections[i][j].motionEnable + "," + mTimeSections[i][j].alarmEnable);
				}
			}
			Intent data = new Intent();
			data.putStringArrayListExtra("time", recordTimeList);
			setResult(RESULT_OK, data);
			finish();
			overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
