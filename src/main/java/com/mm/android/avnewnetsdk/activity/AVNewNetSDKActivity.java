/*
 * Lets the user enter a device address, port, credentials and a device type, then logs in through
 * AVNewNetSDK.AV_Login. On a nonzero handle it opens EncodeConfigActivity with that handle as the
 * "loginid" extra. The device-type list comes from the device_type string-array resource; the
 * chosen index is kept in deviceType and copied into the login parameters when the login button is
 * pressed.
 */
package com.mm.android.avnewnetsdk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.avnewnetsdk.AVNewNetSDK;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.direct.gdmssphoneLite.R;

public class AVNewNetSDKActivity extends MyActivity {

	private EditText ip;

	private EditText port;

	private EditText username;

	private EditText password;

	private TextView deviceTypeView;

	private Button loginBtn;

	/**
	 * Index into the device_type array chosen in the dialog; stays 0 if the user never picks one
	 * before logging in.
	 */
	private int deviceType = 0;

	private String[] deviceStrs;
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avnewnetsdk_login);
		// Loaded before the views are wired, so the dialog's click handler can label the chosen
		// entry from the same array the dialog lists.
		deviceStrs = this.getResources().getStringArray(R.array.device_type);
		getViewElemtnt();
	}

	@Override
	protected void onDiscont(long lLoginID, String pchDVRIP, int nDVRPort) {
		super.onDiscont(lLoginID, pchDVRIP, nDVRPort);
	}

	private void getViewElemtnt() {
		ip = (EditText) findViewById(R.id.login_ip);
		port = (EditText) findViewById(R.id.login_port);
		username = (EditText) findViewById(R.id.login_username);
		password = (EditText) findViewById(R.id.login_password);
		deviceTypeView = (TextView) findViewById(R.id.login_device_type);
		loginBtn = (Button) findViewById(R.id.login_button);

		deviceTypeView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Items come from R.array.device_type, the same resource as deviceStrs, so
				// whichButton indexes both; -1 opens the list with nothing checked.
				new AlertDialog.Builder(AVNewNetSDKActivity.this).setTitle(
						"请选择设备类型").setSingleChoiceItems(
						R.array.device_type, -1,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								deviceTypeView
										.setText(deviceStrs[whichButton]);
								if (whichButton != -1) {
									deviceType = whichButton;
								}
								dialog.dismiss();
							}
						}).show();
			}

		});
		loginBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AV_IN_Login refInParam = new AV_IN_Login();
				AV_OUT_Login refOutParam = new AV_OUT_Login();

				refInParam.deviceType = 3;
				refInParam.strDevIP = ip.getText().toString();
				// An empty or non-numeric port raises NumberFormatException; the handler shows a
				// toast and returns before any login attempt is made.
				try {
					refInParam.nDevPort = Integer.valueOf(port.getText().toString());
				} catch (NumberFormatException e) {
					Toast.makeText(AVNewNetSDKActivity.this, "invalid port",
							Toast.LENGTH_SHORT).show();
					return;
				}
				refInParam.strUsername = username.getText().toString();
				refInParam.strPassword = password.getText().toString();
				refInParam.deviceType = AVNewNetSDKActivity.this.deviceType;
				// A return of 0 means the login failed; any other value is the handle passed on to
				// the next screen.
				long loginHandle = AVNewNetSDK.AV_Login(refInParam,
						refOutParam);
				if (loginHandle != 0) {

					Toast.makeText(AVNewNetSDKActivity.this, "login success",
							2000).show();
					Intent intent = new Intent();
					intent.putExtra("loginid", loginHandle);
					intent.setClass(AVNewNetSDKActivity.this,
							EncodeConfigActivity.class);

					startActivityForResult(intent, 0);
				} else {
					Toast.makeText(AVNewNetSDKActivity.this, "login faild",
							2000).show();
				}
			}
		});
	}

}
