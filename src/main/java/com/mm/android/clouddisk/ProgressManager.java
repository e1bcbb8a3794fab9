/*
 * Holds a single process-wide instance that owns one reusable toast and one blocking progress
 * dialog. Callers pair showProgress before background work with dismissProgress after it.
 */
package com.mm.android.clouddisk;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import com.mm.android.direct.gdmssphoneLite.R;

public class ProgressManager {
	private AlertDialog progressDialog;
	private long lastShowTime;
	private static ProgressManager instance;
	private Toast toast = null;

	/**
	 * Instances come only from getInstance, which is synchronized and creates the instance on the
	 * first call.
	 */
	protected ProgressManager() {
	}

	public static synchronized ProgressManager getInstance() {
		if (instance == null) {
			instance = new ProgressManager();
		}
		return instance;
	}

	/**
	 * Runs on the activity's UI thread and does nothing if the activity is finishing. One Toast is
	 * created and then reused with new text, so rapid calls replace the message instead of
	 * queueing more toasts.
	 */
	public void showToast(final Activity activity, final int resId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!activity.isFinishing()) {
					if (toast == null) {
						toast = Toast.makeText(activity.getApplicationContext(), resId, Toast.LENGTH_SHORT);
					}
					toast.setText(resId);
					toast.show();
				}
			}
		});
	}

	public void showToast(final Activity activity, final String str) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (!activity.isFinishing()) {
					if (toast == null) {
						toast = Toast.makeText(activity.getApplicationContext(), str, Toast.LENGTH_SHORT);
					}
					toast.setText(str);
					toast.show();
				}
			}
		});
	}

	/**
	 * If a dialog is already showing, this call dismisses it and returns false. Otherwise a new
	 * dialog appears only if at least 500 ms have passed since the last one was shown, so a call
	 * made 300 ms after the previous show shows nothing and returns false.
	 */
	public boolean showProgress(Activity activity, boolean cancelable) {
		boolean showFlag = false;
		if (!activity.isFinishing()) {
			if (progressDialog != null && progressDialog.isShowing()) {
				dismissProgress();
			} else if ((System.currentTimeMillis() - lastShowTime >= 500) && !activity.isFinishing()) {
				progressDialog = (new AlertDialog.Builder(activity)).setCancelable(cancelable).create();
				progressDialog.show();
				progressDialog.setContentView(R.layout.progress_dialog);
				lastShowTime = System.currentTimeMillis();
				showFlag = true;
			}
		}
		return showFlag;
	}

	/**
	 * Clears the reference after dismissing so the next showProgress can create a new dialog;
	 * exceptions are only printed.
	 */
	public void dismissProgress() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
