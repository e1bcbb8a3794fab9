package com.mm.android.direct.gdmssphone.baseclass;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Base of the screens: a toast and a progress dialog that may be asked for from any thread; they
 * are shown on the main thread.
 */
public class BaseActivity extends FragmentActivity {
	private ProgressDialog progressDialog;

	public void showToast(final int resId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Shows the message in a progress dialog, replacing the one already shown.
	 */
	public void showProgressDialog(final int resId, final boolean cancelable) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = ProgressDialog.show(BaseActivity.this, null, getString(resId), true, cancelable);
			}
		});
	}

	public void dismissProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}
}
