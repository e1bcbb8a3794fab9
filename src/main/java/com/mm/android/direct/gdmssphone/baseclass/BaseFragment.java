package com.mm.android.direct.gdmssphone.baseclass;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Base of the content fragments. The host hands messages on through handleMessage; a fragment
 * that keeps its state keeps its instance across a configuration change.
 */
public class BaseFragment extends Fragment {
	private ProgressDialog progressDialog;

	public void setKeepState(boolean keep) {
		setRetainInstance(keep);
	}

	/**
	 * Messages the host passes on; a fragment overrides this for the ones it handles.
	 */
	public void handleMessage(Message msg) {
	}

	/**
	 * As setKeepState.
	 */
	public void setStateFlag(boolean keep) {
		setKeepState(keep);
	}

	/**
	 * The activity the fragment is attached to, or null.
	 */
	public Context getContext() {
		return getActivity();
	}

	public void showToast(final int resId) {
		final Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public void showToast(final String text) {
		final Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Shows the message in a progress dialog, replacing the one already shown.
	 */
	public void showProgressDialog(final int resId, final boolean cancelable) {
		final Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (activity.isFinishing()) {
						return;
					}
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					progressDialog = ProgressDialog.show(activity, null, activity.getString(resId), true, cancelable);
				}
			});
		}
	}

	public void hideProgressDialog() {
		final Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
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
}
