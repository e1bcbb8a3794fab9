/*
 * Shows the local settings screen and keeps each choice in SharedPreferences. initData loads the
 * values from dss_config and dss_password, along with the label arrays they index. initUI then
 * binds each row to its current value and a click handler. The capture, push, pre-playback and
 * canvas rows open single-choice dialogs that save the new index at once and update the row's
 * text. The PTZ and password rows open other activities, and onResume rereads those two values.
 * The white-list row fetches a stream on a background thread while a progress dialog blocks the
 * screen.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

public class LocalSettingFragment extends Fragment {

	private Activity mActivity;

	private static final String URL = "http://www.whitelist-host.example:8080/file/fileDownload.action";
	/**
	 * These starting values match the fallbacks initData passes to getInt, so they only matter
	 * before initData runs.
	 */
	private int mConfig                     = 5;
	/**
	 * The capture, push, pre-playback and canvas arrays are filled in initData and indexed by the
	 * matching int fields below. Each stored index must be a valid position, or initUI throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String[] mCaptureModes;
	private String[] mPushViewTimes;
	private String[] mPrePlaybackViewTimes;
	private String[] mCanvasType;
	/**
	 * 0 shows password protection as off; any other value is shown as on.
	 */
	private int mIsOpen           = 0;
	private int mCaptureMode      = 0;
	private int mPushViewTime     = 1;
	private int mPrePlaybackViewTime = 2;
	private int mCanvasIndex = 0;

	private LinearLayout mPTZLayout;
	private LinearLayout mWhiteListLayout;
	private LinearLayout mCaptureLayout;
	private LinearLayout mPushVideoLayout;
	private LinearLayout mPrePlaybackLayout;
	private LinearLayout mPasswordLayout;
	private TextView mPTZText;
	private TextView mCaptureText;
	private TextView mPushVideoText;
	private TextView mPrePlaybackText;
	private TextView mPasswordText;
	private LinearLayout mVideoTypeLayout;
	private TextView mCanvasText;
	private ProgressDialog mProgressDialog;
	private Toast mToast;

	/**
	 * Synchronized because both the white-list worker thread and onDestroy call it. It only
	 * dismisses and clears a dialog that is still showing.
	 */
	private synchronized void dismissDialog() {
		if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
			this.mProgressDialog.dismiss();
			this.mProgressDialog = null;
		}
	}

	/**
	 * Request code 0 with a slide transition. The fragment has no onActivityResult, so the new PTZ
	 * value is picked up in onResume.
	 */
	private void goPTZActivity() {
		Intent intent = new Intent();
		intent.setClass(this.mActivity, PTZSettingActivity.class);
		startActivityForResult(intent, 0);
		this.mActivity.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	private void initData() {
		// Mode 0 is Context.MODE_PRIVATE. The fallbacks here are the values shown before anything
		// has been saved.
		SharedPreferences settings = this.mActivity.getSharedPreferences("dss_config", 0);
		this.mConfig = settings.getInt("ptz", 5);
		this.mCaptureMode = settings.getInt("captureMode", 0);
		this.mPushViewTime = settings.getInt("pushTime", 1);
		this.mPrePlaybackViewTime = settings.getInt("prePlaybackTime", 2);
		this.mCanvasIndex = settings.getInt("canvas", 0);

		SharedPreferences password = this.mActivity.getSharedPreferences("dss_password", 0);
		this.mIsOpen = password.getInt("isOpen", 0);
		this.mCaptureModes = getResources().getStringArray(R.array.local_cfg_capture_mode);
		this.mPushViewTimes = getResources().getStringArray(R.array.local_cfg_push_time);
		this.mPrePlaybackViewTimes = getResources().getStringArray(R.array.local_cfg_preplayback_time);
		// Only two canvas types exist, so a stored canvas index must be 0 or 1.
		this.mCanvasType = new String[]{getString(R.string.local_cfg_display_type_capability), getString(R.string.local_cfg_display_type_compatible)};
	}

	private void initUI(View view) {
		ImageView popMenu = (ImageView)view.findViewById(R.id.title_left_image);
		popMenu.setVisibility(View.VISIBLE);
		popMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtility.showLeftMainMenu(LocalSettingFragment.this);
			}
		});
		TextView title = (TextView) view.findViewById(R.id.title_center);
		title.setText(R.string.fun_local_config);
		this.mPTZLayout = ((LinearLayout)view.findViewById(R.id.setting_ptz));
		this.mPTZText = ((TextView)view.findViewById(R.id.setting_ptz_value));
		this.mPTZText.setText(String.valueOf(this.mConfig));
		this.mPTZLayout.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalSettingFragment.this.goPTZActivity();
			}
		});

		this.mWhiteListLayout = ((LinearLayout)view.findViewById(R.id.setting_white));
		this.mWhiteListLayout.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalSettingFragment.this.updateWhiteList();
			}
		});

		this.mCaptureLayout = ((LinearLayout)view.findViewById(R.id.setting_capture_mode));
		this.mCaptureText = ((TextView)view.findViewById(R.id.setting_capture_mode_value));
		this.mCaptureText.setText(this.mCaptureModes[this.mCaptureMode]);
		this.mCaptureLayout.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalSettingFragment.this.openCaptureMode();
			}
		});

		String cusName = UIUtility.getVersion(this.mActivity.getApplicationContext());
		this.mPushVideoLayout = ((LinearLayout)view.findViewById(R.id.setting_push_time));
		this.mPushVideoText = ((TextView)view.findViewById(R.id.setting_push_time_value));
		this.mPushVideoText.setText(this.mPushViewTimes[this.mPushViewTime]);
		this.mPushVideoLayout.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalSettingFragment.this.openPushVideo();
			}
		});
		// The push-time row stays visible only when UIUtility.getVersion returns exactly "plus".
		// For any other value it is hidden, though its click handler is still attached.
		if (!cusName.equals("plus")) {
			this.mPushVideoLayout.setVisibility(View.GONE);
		}
		this.mPrePlaybackLayout = ((LinearLayout)view.findViewById(R.id.setting_preplayback_time));
		this.mPrePlaybackText = ((TextView)view.findViewById(R.id.setting_preplayback_time_value));
		this.mPrePlaybackText.setText(this.mPrePlaybackViewTimes[this.mPrePlaybackViewTime]);
		this.mPrePlaybackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LocalSettingFragment.this.openPrePlayback();
			}
		});

		this.mPasswordLayout = ((LinearLayout)view.findViewById(R.id.setting_password_protect));
		this.mPasswordText = ((TextView)view.findViewById(R.id.setting_password_protect_value));
		if (this.mIsOpen == 0) {
			this.mPasswordText.setText(R.string.local_cfg_close);
		}
		else {
			this.mPasswordText.setText(R.string.local_cfg_open);
		}
		this.mPasswordLayout.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalSettingFragment.this.openPassword();
			}
		});
		this.mCanvasText = (TextView)view.findViewById(R.id.setting_canvas_value);
		this.mCanvasText.setText(this.mCanvasType[this.mCanvasIndex]);
		this.mVideoTypeLayout = (LinearLayout)view.findViewById(R.id.setting_canvas);
		this.mVideoTypeLayout.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalSettingFragment.this.openCanvasType();
			}
		});
	}

	private void openCanvasType() {
		// Preselects the stored index, and a tap saves it at once. For example, choosing the
		// second entry stores canvas=1 and shows mCanvasType[1].
		new android.app.AlertDialog.Builder(this.mActivity).setIcon(R.drawable.pop_push_back).setTitle(R.string.local_cfg_display_type).setSingleChoiceItems(this.mCanvasType, this.mCanvasIndex, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LocalSettingFragment.this.mCanvasIndex = which;
				SharedPreferences preferences = LocalSettingFragment.this.mActivity.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
				SharedPreferences.Editor Init = preferences.edit();
				Init.putInt("canvas", LocalSettingFragment.this.mCanvasIndex);
				// commit writes synchronously on the UI thread, so the value is stored before the
				// dialog closes.
				Init.commit();
				LocalSettingFragment.this.mCanvasText.setText(LocalSettingFragment.this.mCanvasType[which]);
				dialog.dismiss();
			}
		}).show();
	}

	private void openCaptureMode()
	{
		// The dialog items come from the resource array itself while the label uses mCaptureModes,
		// which initData loaded from that same array, so the positions line up.
		new android.app.AlertDialog.Builder(this.mActivity).setIcon(R.drawable.pop_capture).setTitle(R.string.local_cfg_snapshot_mode).setSingleChoiceItems(R.array.local_cfg_capture_mode, this.mCaptureMode, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LocalSettingFragment.this.mCaptureMode = which;
				SharedPreferences preferences = LocalSettingFragment.this.mActivity.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
				SharedPreferences.Editor Init = preferences.edit();
				Init.putInt("captureMode", LocalSettingFragment.this.mCaptureMode);
				Init.commit();
				LocalSettingFragment.this.mCaptureText.setText(LocalSettingFragment.this.mCaptureModes[which]);
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Request code 0 as for PTZ. The password flag this row shows is reread in onResume.
	 */
	private void openPassword() {
		Intent intent = new Intent();
		intent.setClass(this.mActivity, PassWordSettingActivity.class);
		startActivityForResult(intent, 0);
		this.mActivity.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	/**
	 * Follows the same pattern as openCanvasType, storing the chosen index under prePlaybackTime.
	 */
	private void openPrePlayback() { new android.app.AlertDialog.Builder(this.mActivity).setIcon(R.drawable.pop_push_back).setTitle(R.string.local_cfg_preplayback_time).setSingleChoiceItems(this.mPrePlaybackViewTimes, this.mPrePlaybackViewTime, new android.content.DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			LocalSettingFragment.this.mPrePlaybackViewTime = which;
			SharedPreferences preferences = LocalSettingFragment.this.mActivity.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
			SharedPreferences.Editor Init = preferences.edit();
			Init.putInt("prePlaybackTime", LocalSettingFragment.this.mPrePlaybackViewTime);
			Init.commit();
			LocalSettingFragment.this.mPrePlaybackText.setText(LocalSettingFragment.this.mPrePlaybackViewTimes[which]);
			dialog.dismiss();
		}
	}).show();
	}

	private void openPushVideo()
	{
		// Stores under pushTime. The row that opens this dialog is only visible in the plus
		// variant.
		new android.app.AlertDialog.Builder(this.mActivity).setIcon(R.drawable.pop_push_back).setTitle(R.string.local_cfg_push_time).setSingleChoiceItems(this.mPushViewTimes, this.mPushViewTime, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LocalSettingFragment.this.mPushViewTime = which;
				SharedPreferences preferences = LocalSettingFragment.this.mActivity.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
				SharedPreferences.Editor Init = preferences.edit();
				Init.putInt("pushTime", LocalSettingFragment.this.mPushViewTime);
				Init.commit();
				LocalSettingFragment.this.mPushVideoText.setText(LocalSettingFragment.this.mPushViewTimes[which]);
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Posts to the UI thread because the white-list worker calls it, and does nothing once the
	 * activity is finishing. One Toast is reused so a new message replaces the old one; it is
	 * created long but always shown short.
	 */
	private void showToast(final int strId) {
		if (!this.mActivity.isFinishing()) {
			this.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (LocalSettingFragment.this.mToast == null)
						LocalSettingFragment.this.mToast = Toast.makeText(LocalSettingFragment.this.mActivity, strId, Toast.LENGTH_LONG);
					LocalSettingFragment.this.mToast.setText(strId);
					LocalSettingFragment.this.mToast.setDuration(Toast.LENGTH_SHORT);
					LocalSettingFragment.this.mToast.show();
				}
			});
		}
	}

	private void updateWhiteList()
	{
		// Not cancelable, so the user waits until the worker thread dismisses it.
		this.mProgressDialog = ProgressDialog.show(this.mActivity, getString(R.string.common_msg_title), getString(R.string.common_msg_wait));
		this.mProgressDialog.setCancelable(false);

		new Thread()
		{
			public void run()
			{
				// The system property "whitelist.url" points the request at another host.
				InputStream input = UIUtility.getinputStream(System.getProperty("whitelist.url", URL));
				// A null stream is the only failure case, and it shows the timeout toast and
				// closes the dialog. On success the stream is closed without being read and the
				// dialog closes with no message.
				if (input == null) {
					LocalSettingFragment.this.showToast(R.string.common_msg_connect_timeout);
					LocalSettingFragment.this.dismissDialog();
					return;
				}

				try {
					input.close();
				} catch (IOException e) {
				}
				LocalSettingFragment.this.dismissDialog();
			}
		}.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here because initData, the dialogs and the worker thread all use mActivity.
		// onCreate runs before onCreateView, so it is set in time.
		this.mActivity = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_layout, container, false);
		// initData must run first, because initUI indexes the loaded arrays with the stored
		// indexes.
		initData();
		initUI(view);
		return view;
	}

	public void onDestroy() {
		// Closes a still-showing progress dialog so it does not outlive the activity's window.
		dismissDialog();
		super.onDestroy();
	}

	public void onResume() {
		// Only the PTZ value and password flag are reread, since other activities change them. The
		// dialog-driven settings update their own labels directly.
		this.mConfig = this.mActivity.getSharedPreferences("dss_config", 0).getInt("ptz", 5);
		this.mIsOpen = this.mActivity.getSharedPreferences("dss_password", 0).getInt("isOpen", 0);
		this.mPTZText.setText(String.valueOf(this.mConfig));
		if (this.mIsOpen == 0) {
			this.mPasswordText.setText(R.string.local_cfg_close);
		}
		else {
			this.mPasswordText.setText(R.string.local_cfg_open);
		}
		super.onResume();
	}
}
