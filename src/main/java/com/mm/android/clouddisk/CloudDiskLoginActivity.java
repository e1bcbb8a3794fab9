/*
 * Collects a cloud-disk type, account and password, checks them and logs in on a worker thread.
 * initData loads the saved preferences and the type list and finds the saved type's index;
 * initViews then fills the form from them, so that order is required. attemptLogin validates,
 * saves the form, shows progress and calls CloudClient.login off the main thread. The result
 * returns as message 0 or 1 to handler, which hides progress and either shows a failure toast or
 * opens CloudDiskDeviceActivity with the chosen type.
 */
package com.mm.android.clouddisk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;

public class CloudDiskLoginActivity extends BaseActivity {
	/**
	 * Filled from the cloud_disk_type resource array in initData; typeIndex and the dialog's which
	 * both index into it.
	 */
	public static String[] typeNames;

	private View backButton;
	private TextView typeText;
	private EditText accountInput;
	private EditText passwordInput;
	private com.mm.android.clouddisk.LoginPreferences prefs;
	private ProgressManager progress;
	private Thread loginThread;
	private TextView autoLoginView;
	/**
	 * Mirrors the check box; updateAutoLogin keeps it and autoLoginView's selected state in step.
	 */
	private boolean autoLogin;
	private View loginButton;
	/**
	 * Index into typeNames of the current type; stays 0 when no saved type matches.
	 */
	private int typeIndex = 0;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Progress is hidden first, for success and failure alike.
			progress.dismissProgress();
			switch (msg.what) {
			case 0:
				progress.showToast(CloudDiskLoginActivity.this, R.string.cloud_disk_login_fail);
				break;
			case 1:
				Intent intent = new Intent();
				// The type label shown on screen is passed on, not its index.
				intent.putExtra("type", typeText.getText().toString().trim());
				intent.setClass(getApplicationContext(), CloudDiskDeviceActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	private void initData() {
		progress = ProgressManager.getInstance();
		prefs = new com.mm.android.clouddisk.LoginPreferences(this);
		typeNames = getResources().getStringArray(R.array.cloud_disk_type);
		restoreType();
	}

	/**
	 * boo decides whether the password is stored; with false an empty string replaces any password
	 * saved before, while type, account and the auto-login flag are saved every time.
	 */
	private void saveLoginInfo(boolean boo) {
		prefs.setType(typeText.getText().toString().trim());
		prefs.setAccount(accountInput.getText().toString().trim());
		prefs.setAutoLogin(autoLoginView.isSelected());
		if (boo)
			prefs.setPassword(passwordInput.getText().toString().trim());
		else
			prefs.setPassword("");
	}

	/**
	 * Sets the check drawable, the view's selected state and the autoLogin field together; the
	 * click listener toggles by reading isSelected.
	 */
	private void updateAutoLogin(boolean isLogin, TextView autoLoginView) {
		if (isLogin) {
			autoLoginView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.cameralist_body_check_h, 0, 0, 0);
			autoLoginView.setSelected(true);
		} else {
			autoLoginView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.cameralist_body_check_n, 0, 0, 0);
			autoLoginView.setSelected(false);
		}
		autoLogin = isLogin;
	}

	private void restoreType() {
		String type = prefs.getType();
		if (type == null) {
			typeIndex = 0;
		} else {
			// There is no break, so if a name repeats the last match wins; a saved type not in the
			// array leaves typeIndex at its prior value, 0 at start.
			for (int i = 0; i < typeNames.length; i++) {
				if (type.equals(typeNames[i]))
					typeIndex = i;
			}
		}
	}

	private void initViews() {
		backButton = findViewById(R.id.title_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		typeText = (TextView) findViewById(R.id.cloud_disk_type_text);
		typeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTypeDialog();
			}
		});

		accountInput = (EditText) findViewById(R.id.cloud_disk_account_number);
		passwordInput = (EditText) findViewById(R.id.cloud_disk_password);

		// Relies on restoreType having already run in initData.
		typeText.setText(typeNames[typeIndex]);
		accountInput.setText(prefs.getAccount());
		loginButton = findViewById(R.id.cloud_disk_login);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptLogin();
			}
		});
		autoLoginView = (TextView) findViewById(R.id.cloud_disk_is_autologin);
		autoLoginView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateAutoLogin(!v.isSelected(), autoLoginView);
			}
		});

		autoLogin = prefs.isAutoLogin();
		updateAutoLogin(autoLogin, autoLoginView);
		// The saved password is restored only when auto-login was on; otherwise the field starts
		// empty.
		if (autoLogin) {
			passwordInput.setText(prefs.getPassword());
		}
	}

	private void attemptLogin() {
		if (validateInput()) {
				// Passes the current auto-login state, so the password is kept only when the box
				// is ticked.
				saveLoginInfo(autoLogin);
				progress.showProgress(CloudDiskLoginActivity.this, false);
				loginThread = new Thread() {
					@Override
					public void run() {
						String res = CloudClient.login(typeText.getText().toString(),
								accountInput.getText().toString(), 
								passwordInput.getText().toString());
						Log.d("disk", "info=" + res);
						// the service answers "null\n" when the login is rejected
						if (!TextUtils.isEmpty(res) && !"null\n".equals(res)) {
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(0);
						}
					}
				};
				loginThread.start();
		}
	}
	/**
	 * Returns true only when both trimmed fields are non-empty; the account is checked first, so
	 * at most one toast appears per attempt.
	 */
	private boolean validateInput() {
		boolean ret = false;
		String account = accountInput.getText().toString().trim();
		if (account.length() == 0) {
			progress.showToast(this, R.string.cloud_disk_account_null);
		} else {
			String pwd = passwordInput.getText().toString().trim();
			if (pwd == null || pwd.length() == 0) {
				progress.showToast(this, R.string.cloud_disk_password_null);
			} else {
				ret = true;
			}
		}
		return ret;
	}

	private void showTypeDialog() {
		// Preselects typeIndex; picking a row updates the index and label and closes the dialog,
		// and the choice is saved only when login is attempted.
		new AlertDialog.Builder(this)
				.setSingleChoiceItems(
						R.array.cloud_disk_type,
						typeIndex, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								typeIndex = which;
								typeText.setText(typeNames[which]);
								dialog.dismiss();
							}
						}).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_disk_login);
		// initData must come before initViews, because initViews reads typeNames, typeIndex and
		// prefs.
		initData();
		initViews();
	}
}
