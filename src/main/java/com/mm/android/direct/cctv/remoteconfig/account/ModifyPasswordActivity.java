/*
 * Lets the user change the stored password of one device, chosen by the "deviceId" intent extra.
 * The new and confirm fields are checked locally by PasswordUtils, and only then is a request sent
 * through the PasswordModifyManager singleton. The answer comes back in onModifyResult. The
 * callback is registered in onResume and cleared in onDestroy, so results only reach a live
 * activity. On success the new password is saved to DeviceManager, the device's connection is
 * logged out and the screen closes.
 */
package com.mm.android.direct.cctv.remoteconfig.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.logic.remote.account.PasswordModifyManager;
import com.mm.logic.core.connection.ConnectionManager;
import com.mm.android.direct.commonmodule.utils.CommonUtils;
import com.mm.android.direct.commonmodule.utils.ErrorUtil;
import com.mm.android.direct.commonmodule.utils.PasswordUtils;
import com.mm.android.direct.commonmodule.widget.PwdStrengthBar;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

public class ModifyPasswordActivity extends BaseActivity implements PasswordModifyManager.ModifyCallback {

	/**
	 * Null when DeviceManager has no device for the id; submitPasswordChange then shows a timeout
	 * dialog instead of sending a request.
	 */
	private DeviceInfo device;
	private EditText oldPasswordEdit, newPasswordEdit, confirmPasswordEdit;
	private Handler handler = new Handler();
	private int deviceId;
	private PwdStrengthBar pwdStrengthBar;

	private void initData() {
		CommonUtils.setupActivity(this);
		// Falls back to -1 when the extra is missing, which normally finds no device.
		deviceId = getIntent().getIntExtra("deviceId", -1);
		loadDevice(deviceId);
	}

	private void releaseResources() {
		dismissProgressDialog();
	}

	private void loadDevice(int deviceId2) {
		device = DeviceManager.getInstance().getDeviceById(deviceId2);
	}

	/**
	 * Posts to the UI thread so callers on any thread can use it, and skips finishing activities.
	 * The dialog can't be cancelled, so the user must press confirm, which closes the screen when
	 * isFinish is true.
	 */
	private void showDialog(final int msgId, final boolean isFinish) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					try {
						new AlertDialog.Builder(ModifyPasswordActivity.this)
								.setTitle(R.string.common_msg_title)
								.setMessage(msgId)
								.setCancelable(false)
								.setPositiveButton(R.string.common_confirm,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												if (isFinish)
													goBack();
											}
										}).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void goBack() {
		// Dismisses any progress dialog before finishing so it does not outlive the window.
		releaseResources();
		finish();
		overridePendingTransition(R.anim.activity_right_back,
				R.anim.activity_left_back);
	}

	private void initViews() {
		TextView title = (TextView) findViewById(R.id.title_center);
		title.setText(R.string.remote_type_account_pwd_modify);
		ImageView mBackButton = (ImageView) findViewById(R.id.title_left_image);
		mBackButton.setBackgroundResource(R.drawable.title_btn_back);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		ImageView mSaveButton = (ImageView) findViewById(R.id.title_right_image);
		mSaveButton.setBackgroundResource(R.drawable.title_save_btn);
		mSaveButton.setVisibility(View.VISIBLE);
		mSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitPasswordChange();
			}
		});

		oldPasswordEdit = (EditText) findViewById(R.id.password_old_text);
		newPasswordEdit = (EditText) findViewById(R.id.password_new_text);
		confirmPasswordEdit = (EditText) findViewById(R.id.password_confirm_text);

		confirmPasswordEdit
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							// Drops any error marker on the confirm field once the user leaves it.
							confirmPasswordEdit.setError(null);
						}
					}
				});
		pwdStrengthBar = (PwdStrengthBar) findViewById(R.id.device_new_pwd_strength);
		newPasswordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recomputes the strength on every edit, so the bar tracks the current text.
				pwdStrengthBar.setStrength(PasswordUtils.getStrength(s
						.toString()));
			}
		});
		newPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					pwdStrengthBar.setVisibility(View.VISIBLE);
				} else {
					pwdStrengthBar.setVisibility(View.GONE);
				}
			}
		});
		// Hidden until the new-password field gains focus.
		pwdStrengthBar.setVisibility(View.GONE);
	}

	private void submitPasswordChange() {
		String newPassword = newPasswordEdit.getText().toString().trim();
		String confirmPassword = confirmPasswordEdit.getText().toString()
				.trim();

		// Both values are trimmed before checking. Any result other than the three listed codes
		// counts as valid. The old password is not checked here.
		int retValue = PasswordUtils.checkPassword(newPassword,
				confirmPassword);

		// 60001: passwords differ, 60002: rule violated, 60003: bad length
		if (retValue == 60001) {
			showToastText(getResources().getString(
					R.string.common_msg_pwd_modify_dif_pwd));
		} else if (retValue == 60002) {
			showToastText(getResources()
					.getString(R.string.device_password_rule));
		} else if (retValue == 60003) {
			showToastText(getResources().getString(
					R.string.device_password_rule_length));
		} else {
			// Clears any existing progress dialog before a new one may be shown.
			dismissProgressDialog();
			if (device == null) {
				showDialog(R.string.common_msg_connect_timeout, true);
			} else {
				// Not cancellable; it stays until onModifyResult dismisses it.
				showProgressDialog(R.string.common_msg_wait, false);
				PasswordModifyManager.getInstance().modifyPassword(device,
						oldPasswordEdit.getText().toString().trim(),
						newPassword);
			}
		}
	}

	private void clearInputs() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				oldPasswordEdit.setText("");
				newPasswordEdit.setText("");
				confirmPasswordEdit.setText("");
			}
		});
	}

	@Override
	public void onModifyResult(int ret) {
		dismissProgressDialog();
		if (ret == 0) {
			// Reads the new password from the field again. This is safe because clearInputs only
			// posts its clearing to the handler, so the text is still present here.
			device.setPassword(newPasswordEdit.getText()
					.toString().trim());
			DeviceManager.getInstance().updateDevice(device);
			// Reloads the device so the field holds the stored copy, which the logout call below
			// uses.
			loadDevice(deviceId);
			clearInputs();
			// Ends the current connection for this device key, since it was opened with the old
			// password.
			ConnectionManager.getInstance().logout(
					device.getDeviceKey());
			showToast(R.string.common_msg_pwd_modify_success);
			finish();
		} else if (ret == -2147483623) {
			// error code reported when the account lacks permission
			showToastText(getString(R.string.common_msg_no_permission)
					+ ","
					+ ErrorUtil.getErrorMessage(
							ret, this));
		} else {
			// Any nonzero code other than the permission one is shown as ErrorUtil's message.
			showToastText(ErrorUtil.getErrorMessage(ret, this));
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		initData();
		setContentView(R.layout.modify_password);
		initViews();
		IntentFilter dFilter = new IntentFilter();
		dFilter.addAction("disconnect");
	}
	
    @Override
    protected void onDestroy() {
        // Unregisters before teardown so a late result can't call into a destroyed activity.
        PasswordModifyManager.getInstance().setCallback(null);
        releaseResources();
        super.onDestroy();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDeal = false;
		switch (keyCode) {
		// Routes the hardware back key through goBack, so it gets the same dialog cleanup and exit
		// animation, and consumes the event.
		case KeyEvent.KEYCODE_BACK:
			goBack();
			isDeal = true;
			break;
		default:
			isDeal = super.onKeyDown(keyCode, event);
			break;
		}
		return isDeal;
	}

	@Override
	protected void onResume() {
		// Set on every resume and left set while paused until onDestroy clears it.
		PasswordModifyManager.getInstance().setCallback(this);
		super.onResume();
	}

}
