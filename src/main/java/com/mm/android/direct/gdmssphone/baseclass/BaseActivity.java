package com.mm.android.direct.gdmssphone.baseclass;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

	public void showToast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * As showToast(String).
	 */
	public void showToastText(String text) {
		showToast(text);
	}

	/**
	 * As showProgressDialog(int, boolean), with the message given as text.
	 */
	public void showProgressDialog(final String message, final boolean cancelable) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = ProgressDialog.show(BaseActivity.this, null, message, true, cancelable);
			}
		});
	}

	/**
	 * A message the user closes with the button labelled buttonResId.
	 */
	public void showPrompt(final int messageResId, final int buttonResId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					new AlertDialog.Builder(BaseActivity.this).setMessage(messageResId)
							.setPositiveButton(buttonResId, null).show();
				}
			}
		});
	}

	/**
	 * A message the user closes with OK.
	 */
	public void showMessage(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					new AlertDialog.Builder(BaseActivity.this).setMessage(message)
							.setPositiveButton(android.R.string.ok, null).show();
				}
			}
		});
	}

	public void showMessage(int resId) {
		showMessage(getString(resId));
	}

	public void showSoftKeyboard() {
		View focus = getCurrentFocus();
		if (focus != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(focus,
					InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public void hideSoftKeyboard() {
		View focus = getCurrentFocus();
		if (focus != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					focus.getWindowToken(), 0);
		}
	}
}
