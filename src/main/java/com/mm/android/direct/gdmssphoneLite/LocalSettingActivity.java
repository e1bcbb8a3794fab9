/*
 * Local settings screen that keeps its values in SharedPreferences. initData loads PTZ, capture
 * mode, push time and canvas type from "dss_config" and the password flag from "dss_password", and
 * initUI shows them and wires each row. Capture mode, push time and canvas type are picked in
 * single-choice dialogs that commit the chosen index and update the label. PTZ and password rows
 * open other activities, and onResume rereads those two values so changes made there appear on
 * return. The white-list row only checks that the server can be reached, using a worker thread
 * behind a progress dialog.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

public class LocalSettingActivity extends Activity {

	/**
	 * Endpoint opened by updateWhiteList.
	 */
	private static final String URL = "http://ddns-service.example:8080/file/fileDownload.action";
	private TextView mPTZText;
	private TextView mCaptureText;
	private TextView mPushVideoText;
	private TextView mCanvasText;
	private TextView mPasswordText;
	/**
	 * Field defaults match the defaults used when the preferences are read, so missing keys show
	 * the same values.
	 */
	private int mConfig = 5;
	private int mIsOpen = 0;
	private int mCaptureMode = 0;
	private int mPushViewTime = 1;
	private int mCanvasIndex = 0;
	private String[] mCaptureModes;
	private String[] mPushViewTimes;
	private String[] mCanvasType;
	private LinearLayout mPTZLayout;
	private LinearLayout mWhiteListLayout;
	private LinearLayout mCaptureLayout;
	private LinearLayout mPushVideoLayout;
	private LinearLayout mPasswordLayout;
	private LinearLayout mVideoTypeLayout;
	private ProgressDialog mProgressDialog;
	private Toast mToast;

	/**
	 * Same single-Toast reuse as elsewhere, taking a string resource; it is posted to the UI
	 * thread because the white-list worker thread calls it.
	 */
	private void showToast(final int resId) {
		if (!this.isFinishing())
			runOnUiThread(new Runnable() {
				public void run() {
					if (mToast == null) {
						mToast = Toast
								.makeText(LocalSettingActivity.this, resId, Toast.LENGTH_LONG);
					}

					mToast.setText(resId);
					mToast.setDuration(Toast.LENGTH_SHORT);
					mToast.show();
				}
			});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		initData();
		initUI();
	}
	private void initData() {
		SharedPreferences settings = getSharedPreferences("dss_config", 0);
		mConfig = settings.getInt("ptz", 5);
		//抓图模式
		mCaptureMode = settings.getInt("captureMode", 0);
		//推送时长
		mPushViewTime = settings.getInt("pushTime", 1);
		//图像格式 0表示能力,1表示兼容
		mCanvasIndex = settings.getInt("canvas", 0);
		SharedPreferences dss_password = getSharedPreferences("dss_password", 0);
		mIsOpen = dss_password.getInt("isOpen", 0);
		// Each stored index must fit these arrays: pushTime defaults to 1, so local_cfg_push_time
		// needs at least two entries.
		mCaptureModes = getResources().getStringArray(R.array.local_cfg_capture_mode);
		mPushViewTimes = getResources().getStringArray(R.array.local_cfg_push_time);
		mCanvasType = new String[]{
		getString(R.string.local_cfg_display_type_capability),
		getString(R.string.local_cfg_display_type_compatible)
		};
	}
	
	private void initUI() {
		Button leftButton = (Button) findViewById(R.id.title_left);
		leftButton.setVisibility(View.INVISIBLE);

		ImageView leftImageButton = (ImageView) findViewById(R.id.title_left_image);
		leftImageButton.setVisibility(View.VISIBLE);
		leftImageButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setResult(RESULT_OK, null);
				finish();
			}
		});

		TextView text = (TextView) findViewById(R.id.title_center);
		text.setText(R.string.fun_local_config);

		mPTZLayout = (LinearLayout) findViewById(R.id.setting_ptz);
		mPTZText = (TextView) findViewById(R.id.setting_ptz_value);
		mPTZText.setText(String.valueOf(mConfig));
		mPTZLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				goPTZActivity();
			}

		});

		mWhiteListLayout = (LinearLayout) findViewById(R.id.setting_white);
		mWhiteListLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				updateWhiteList();
			}

		});

		mCaptureLayout = (LinearLayout) findViewById(R.id.setting_capture_mode);
		mCaptureText = (TextView) findViewById(R.id.setting_capture_mode_value);
		// The same array feeds the dialog, so a dialog choice's index is also its label index.
		mCaptureText.setText(mCaptureModes[mCaptureMode]);
		mCaptureLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				openCaptureMode();
			}

		});
		
		String vserionName = UIUtility.getVersion(getApplicationContext());
		
		mPushVideoLayout = (LinearLayout) findViewById(R.id.setting_push_time);
		mPushVideoText = (TextView) findViewById(R.id.setting_push_time_value);
		mPushVideoText.setText(mPushViewTimes[mPushViewTime]);
		mPushVideoLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				openPushVideo();
			}

		});
		// The push-time row stays in the layout but is hidden unless getVersion returns "plus";
		// its handlers are still wired.
		if(!vserionName.equals("plus")){	
			mPushVideoLayout.setVisibility(View.GONE);
		}

		mPasswordLayout = (LinearLayout) findViewById(R.id.setting_password_protect);
		mPasswordText = (TextView) findViewById(R.id.setting_password_protect_value);
		if (mIsOpen == 0) {
		mPasswordText.setText(R.string.local_cfg_close);
		}
		else {
		mPasswordText.setText(R.string.local_cfg_open);
		}
		mPasswordLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			openPassword();
			}

		});
		mCanvasText = (TextView) findViewById(R.id.setting_canvas_value);
        mCanvasText.setText(mCanvasType[mCanvasIndex]);
        mVideoTypeLayout = (LinearLayout) findViewById(R.id.setting_canvas);
        mVideoTypeLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            	openCanvasType();
            }
       });
	}

	private void goPTZActivity() {
		Intent i = new Intent();
		i.setClass(LocalSettingActivity.this, PTZSettingActivity.class);
		startActivityForResult(i, 0);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	private void updateWhiteList() {
		// Not cancelable, so the dialog stays until dismissDialog runs after the worker finishes.
		mProgressDialog = ProgressDialog.show(LocalSettingActivity.this,
				getString(R.string.common_msg_title),
				getString(R.string.common_msg_wait));
		mProgressDialog.setCancelable(false);
		new Thread() {
			public void run() {
				// A non-null stream counts as success and is closed without being read; null shows
				// the timeout toast. The dialog is dismissed on both paths.
				InputStream input = UIUtility.getinputStream(URL);
				if (null == input) {
					showToast(R.string.common_msg_connect_timeout);
					dismissDialog();
				} else {
					try {
						input.close();
					} catch (IOException e) {
					}
					dismissDialog();
				}
			}
		}.start();
	}

	/**
	 * Synchronized because the worker thread and onDestroy can both call it. Clearing the field
	 * makes the second call do nothing.
	 */
	private synchronized void dismissDialog() {
		if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	private void openCaptureMode() {
		new AlertDialog.Builder(LocalSettingActivity.this).setIcon(
				R.drawable.pop_capture).setTitle(R.string.local_cfg_snapshot_mode)
				.setSingleChoiceItems(R.array.local_cfg_capture_mode,
						mCaptureMode, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// whichButton is the array index, so choosing the second mode
								// stores 1 under "captureMode".
								mCaptureMode = whichButton;
								SharedPreferences settings = getSharedPreferences(
										"dss_config", 0);
								SharedPreferences.Editor editor = settings.edit();
								editor.putInt("captureMode", mCaptureMode);
								editor.commit();
								mCaptureText.setText(mCaptureModes[whichButton]);
								dialog.dismiss();
							}
						}).show();
	}
	
private void openCanvasType() {
		
		new AlertDialog.Builder(LocalSettingActivity.this)
				.setIcon(R.drawable.pop_push_back).setTitle(R.string.local_cfg_display_type)
				.setSingleChoiceItems(mCanvasType, mCanvasIndex, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Stores 0 or 1, the two entries built in initData.
						mCanvasIndex = whichButton;
						SharedPreferences settings = getSharedPreferences(
								"dss_config", 0);
						SharedPreferences.Editor editor = settings.edit();
						editor.putInt("canvas", mCanvasIndex);
						editor.commit();
						mCanvasText.setText(mCanvasType[whichButton]);
						dialog.dismiss();
					}
				}).show();
		
	}
	
	private void openPushVideo() {
		
		new AlertDialog.Builder(LocalSettingActivity.this)
				.setIcon(R.drawable.pop_push_back).setTitle(R.string.local_cfg_push_time)
				.setSingleChoiceItems(mPushViewTimes, mPushViewTime, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Same index-as-value rule: choosing the first push time stores 0.
						mPushViewTime = whichButton;
						SharedPreferences settings = getSharedPreferences(
								"dss_config", 0);
						SharedPreferences.Editor editor = settings.edit();
						editor.putInt("pushTime", mPushViewTime);
						editor.commit();
						mPushVideoText.setText(mPushViewTimes[whichButton]);
						dialog.dismiss();
					}
				}).show();
		
	}

	private void openPassword(){
		Intent i = new Intent();
		i.setClass(LocalSettingActivity.this, PassWordSettingActivity.class);
		startActivityForResult(i, 0);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}
	
	/**
	 * Sets the result but still passes the key to the superclass, which does the normal back
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK, null);
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs after onCreate, so the text views already exist. It refreshes only the values that the
	 * PTZ and password screens can change.
	 */
	protected void onResume() {
		SharedPreferences dss_config = getSharedPreferences("dss_config", 0);
		mConfig = dss_config.getInt("ptz", 5);
		SharedPreferences dss_password = getSharedPreferences("dss_password", 0);
		mIsOpen = dss_password.getInt("isOpen", 0);
		mPTZText.setText(String.valueOf(mConfig));
		if(mIsOpen == 0){
			mPasswordText.setText(R.string.local_cfg_close);
		}
		else {
			mPasswordText.setText(R.string.local_cfg_open);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Dismisses a white-list dialog that is still showing before the window goes away.
		dismissDialog();
		super.onDestroy();
	}
	
}
