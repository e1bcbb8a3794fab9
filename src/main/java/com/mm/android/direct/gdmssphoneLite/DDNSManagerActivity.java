/*
 * Lets the user sign in to a DDNS account, pick a server type, fetch the account's device list
 * into the local device store, and change or recover the account password. Each network action
 * shows a blocking progress dialog, runs a DDNSHelper call on a worker thread, and posts the
 * integer result to mHandler. The handler turns that result into a toast, a saved auto-login flag
 * or a finish with RESULT_OK. The fields mDDNSName, mDDNSPassword and mDDNSDeviceType are written
 * on the UI thread and read by those workers. The "dss_config" preferences carry the account
 * between launches.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.ddns.DDNSDevice;
import com.mm.android.ddns.DDNSHelper;
import com.mm.android.direct.db.DeviceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DDNSManagerActivity extends Activity{
	
	/**
	 * Values of Message.what that mHandler dispatches on; ADDDEVICELOCAL is instead the request
	 * code matched in onActivityResult.
	 */
	private static final int GETDEVICES = 100;
	private static final int MODIFYPASSWORD = 101;
	private static final int FINDPASSWORD = 102;
	private static final int ADDDEVICELOCAL = 103;
	/**
	 * mTempList is filled by the refresh worker thread; mDeviceList is only read in
	 * onActivityResult.
	 */
	private List<DDNSDevice> mDeviceList = new ArrayList<DDNSDevice>();
	private List<DDNSDevice> mTempList = new ArrayList<DDNSDevice>();
	private Animation mAnimationLeft;
	private Animation mAnimationRight;
	private ImageView mLeftImage;
	
	private SQLiteDatabase mDB;
	private EditText mUserName;
	private EditText mPassword;
	private EditText mNewPd;
	private EditText mOldPd;
	private EditText mConfirmPd;
	private Button mFindBtn;
	private Button mLoginBtn;
	private Button mLogoutBtn;
	private Button mModifyBtn;
	private Button mConfirmBtn;
	private Button mRegisterBtn;
	private CheckBox mAutoBox;
	private String mDDNSName;
	private String mDDNSPassword;
	private int mDDNSDeviceType;
	private ProgressDialog mProgressDialog;
	
	private Broadcast mBroadcast;
	private View mLoginLayout;
	private View mManagerLayout;
	private View mPasswordLayout;
	private View mMiddleView;
	private Toast mToast;
	private Thread mRefreshThread;
	private Spinner mDeviceSpinner;
	private TextView ddnsServerText;
	private TextView mUserTextView;
	private TableRow ddnsServerRow;
	private String[] types;
	
	/**
	 * True only between onResume and onPause; showToast checks it, so results that arrive while
	 * the screen is paused show no toast.
	 */
	private boolean mBResume = false;

	/**
	 * Created while the activity is constructed on the main thread, so messages posted from the
	 * worker threads are handled on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A result that lands after exit() or finish() is dropped here; clear() does not
			// remove queued GETDEVICES messages, so this check covers them.
			if(isFinishing()){
				return;
			}
			// Kept for any result code that no case below replaces, so unknown codes read as a
			// timeout.
			int iResId = R.string.common_msg_request_timeout;
			switch (msg.what) {
			case GETDEVICES:
				SharedPreferences.Editor editor = getSharedPreferences("dss_config", Context.MODE_PRIVATE).edit();
				boolean checked = mAutoBox.isChecked();
				// arg1 comes from getDDNSDeviceList. With 0 the checkbox state is saved and the
				// activity closes with no toast. With 1 the state is saved, the empty-list toast
				// shows and the activity still closes. With 2 or -1 auto-login is turned off and
				// the activity stays open. Other codes leave the flag as it was.
				switch (msg.arg1) {
				case 2: 
					iResId = R.string.common_msg_pwd_modify_login_error;
					editor.putBoolean("ddnsAutoLogin", false);
					break;
				case 1:
					iResId = R.string.ddns_empty_dev;
					editor.putBoolean("ddnsAutoLogin", checked);
					break;
				case 0:
					editor.putBoolean("ddnsAutoLogin", checked);
					editor.commit();
					setResult(Activity.RESULT_OK);
					finish();
					return;
				case -1:
					editor.putBoolean("ddnsAutoLogin", false);
					break;
				default:
					break;
				}
				editor.commit();
				showToast(iResId);
				// Only code 1 reaches this branch, so an empty account still counts as a
				// successful login for the caller.
				if (iResId == R.string.ddns_empty_dev) {
					setResult(Activity.RESULT_OK);
					finish();
				}
				break;
			case MODIFYPASSWORD:
				modifyBack(msg.arg1);
				break;
			case FINDPASSWORD:
				findPasswordBack(msg.arg1);
				break;				
			}
		}

	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
	@Override
	protected void onDestroy() {
		clear();
		super.onDestroy();
	}

	/**
	 * Maps the forgetPassword result: 2 means no such user, 0 means recovery was sent, 4 means it
	 * failed, and any other code is shown as a timeout.
	 */
	private void findPasswordBack(int iResult){
		switch(iResult){
		case 2:
			showToast(R.string.common_msg_user_not_exist);
			break;
		case 0:
			showToast(R.string.ddns_find_pwd_success);
			break;
		case 4:
			showToast(R.string.ddns_find_pwd_failed);
			break;
		default:		
			showToast(R.string.common_msg_request_timeout);
			break;
		}
	}

	/**
	 * Called from both exit() and onDestroy. Each step checks for null or is a no-op on repeat, so
	 * the second call does no harm. Pending password callbacks are removed so they cannot touch
	 * views after teardown.
	 */
	private void clear() {

		mHandler.removeMessages(MODIFYPASSWORD);
		mHandler.removeMessages(FINDPASSWORD);

		if (mDB != null) {
			mDB.close();
			mDB = null;
		}
		dismissDialog();
		unRegister();
	}

	private void dismissDialog() {
		// The reference is cleared only when the dialog was showing. A dialog already hidden keeps
		// its reference until a later show replaces it.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Interrupts a running refresh before releasing the database and receiver, then finishes.
	 * Nothing here waits for the refresh thread to stop.
	 */
	private void exit() {
		if (mRefreshThread != null && mRefreshThread.isAlive()) {
			mRefreshThread.interrupt();
			mRefreshThread = null;
		}
		clear();
		finish();
	}

	/**
	 * Only the user name is needed to start a recovery, so the password field is not checked.
	 */
	private void findPassword() {
		mDDNSName = mUserName.getText().toString().trim();
		if (mDDNSName.length() == 0) { 
			mUserName.setError(getString(R.string.dev_msg_username_null));
			mUserName.requestFocus();
			return;
		}
		
		mProgressDialog = ProgressDialog.show(this, getString(R.string.common_msg_title),
				getString(R.string.common_msg_wait));
		mProgressDialog.setCancelable(false);		
		// Read on the UI thread and captured as final for the worker. The worker maps "zh" to
		// zh_CN and "es" to es_ES, and any other language to en_US; a French phone therefore sends
		// en_US.
		final String phoneLanguage = Locale.getDefault().getLanguage();
		new Thread() {
			public void run() {
				String language = "en_US";
				if (phoneLanguage.equals("zh")) {
					language = "zh_CN";
				} else if (phoneLanguage.equals("es")) {
					language = "es_ES";
				}
				int findPasswordBack = DDNSHelper.getInstance()
						.forgetPassword(mDDNSName, language, mDDNSDeviceType);
				Message message = new Message();
				message.what = FINDPASSWORD;
				message.arg1 = findPasswordBack;
				mHandler.sendMessage(message);
				dismissDialog();
			};
		}.start();
	}
	

	/**
	 * waitThreadJoin blocks the UI thread until any earlier refresh finishes, so two workers never
	 * fill mTempList at the same time.
	 */
	private void getDDNSDeviceList() {
		mProgressDialog = ProgressDialog.show(this, getString(R.string.common_msg_title), getString(R.string.common_msg_wait));
		mProgressDialog.setCancelable(false);
		waitThreadJoin();

		mRefreshThread = new Thread() {
			@Override
			public void run() {

				// Cleared first so a repeated login does not carry entries over from the previous
				// account.
				mTempList.clear();
				int back = DDNSHelper.getInstance().getDDNSDeviceList(mDDNSName, mDDNSPassword, mTempList,
						mDDNSDeviceType);
				for(DDNSDevice device : mTempList){
					// A cloud device is skipped when its name already exists locally, or when a
					// device with the same url and port exists. For example, a renamed device at a
					// known address is still not inserted twice.
					boolean isExist = DeviceManager.instance().isNameExist(device.devname) || DeviceManager.instance().isDevExist(device.url, String.valueOf(device.port));
					if(!isExist){
						DeviceManager.instance().insertCloudDevice(device,mDDNSDeviceType, getString(R.string.remote_chn_num), getString(R.string.fun_alarm_out));
					}
				}
				Message msg = new Message();

				msg.what = GETDEVICES;
				msg.arg1 = back;
				mHandler.sendMessage(msg);
				dismissDialog();
			}
		};
		mRefreshThread.start();
	}
	
	/**
	 * The register screen gets the current server type. Its result comes back with request code 0,
	 * which onActivityResult ignores.
	 */
	private void goRegisiter() {
		Intent intent = new Intent();
		intent.putExtra("ddnsType", mDDNSDeviceType);
		intent.setClass(DDNSManagerActivity.this, DDNSRegisterActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		DDNSManagerActivity.this.startActivityForResult(intent, 0);
		DDNSManagerActivity.this.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	/**
	 * On a first launch this gives an empty name and password and server type 0.
	 */
	private void initDDNSAccount(){
		SharedPreferences sp = getSharedPreferences("dss_config", Context.MODE_PRIVATE);
		mDDNSName = sp.getString("ddnsName", "");
		mDDNSPassword = sp.getString("ddnsPassword", "");
		mDDNSDeviceType = sp.getInt("ddnsType", 0);	
	}
	
	private void initUI() {		
		ddnsServerText = (TextView)findViewById(R.id.ddns_service_text);
		ddnsServerRow = (TableRow) findViewById(R.id.ddns_server_row);
		ddnsServerRow.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ddnsServerType();
			}			
		});
		
		mAnimationLeft = AnimationUtils.loadAnimation(this, R.anim.slide_left);
		mAnimationRight = AnimationUtils.loadAnimation(this, R.anim.slide_right);
		
		mLeftImage = (ImageView) findViewById(R.id.title_left_image);
		mLeftImage.setBackgroundResource(R.drawable.title_manage_back_btn);
		mLeftImage.setVisibility(View.VISIBLE);
		mLeftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, null);
				exit();
				finish();
			}
		});
		
		TextView view = (TextView) findViewById(R.id.title_center);
		view.setText(R.string.ddns_dev_ddns);
		
		mLoginLayout = findViewById(R.id.login_layout);
		mUserName = (EditText) findViewById(R.id.ddns_username);
		mUserName.setText(mDDNSName);
		mPassword = (EditText) findViewById(R.id.ddns_password);
		mAutoBox = (CheckBox) findViewById(R.id.auto_login);
		mFindBtn = (Button) findViewById(R.id.find_password);
		mFindBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findPassword();
			}
		});
		mMiddleView = findViewById(R.id.middle);
		mLoginBtn = (Button) findViewById(R.id.ddns_login);
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginDDNS();
			}
		});
		mRegisterBtn = (Button) findViewById(R.id.ddns_register);
		mRegisterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goRegisiter();
			}
		});
		mDeviceSpinner = (Spinner) mLoginLayout.findViewById(R.id.spinner_device);
		// When the OEM flag is "true", the third server choice is left out. A type's number is its
		// position in types.
		String useOtherDDNS = OEMConfig.instance().getIsOSVersion();
		if(useOtherDDNS.equals("true")) {
			types = new String[] { getString(R.string.ddns_p2p), getString(R.string.ddns_quick)};
		}
		else {
			types = new String[] { getString(R.string.ddns_p2p), getString(R.string.ddns_quick), getString(R.string.ddns_dahua) };
		}
		
		ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, types);
		myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mDeviceSpinner.setAdapter(myAdapter);
				
		// Type 4 has no entry of its own in types, so it is shown as the first entry; a stored
		// type 4 selects index 0.
		int tmp = mDDNSDeviceType == 4 ? 0 : mDDNSDeviceType;
		mDeviceSpinner.setSelection(tmp);
		ddnsServerText.setText(types[tmp]);
				
		mManagerLayout = findViewById(R.id.modify_layout);
		mPasswordLayout = findViewById(R.id.modify_password_layout);
		mLogoutBtn = (Button) findViewById(R.id.login_out);
		// Logging out clears both stored login flags and the password field but keeps the user
		// name, then slides back to the login form.
		mLogoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = getSharedPreferences("dss_config", Context.MODE_PRIVATE).edit();
				editor.putBoolean("ddnsAutoLogin", false);
				editor.putBoolean("ddnsLoginSuccess", false);
				editor.commit();
				mPassword.setText("");
				showLogin(true);
			}
		});
		mModifyBtn = (Button) findViewById(R.id.edit_password);
		// Toggles the change-password form; hiding it also clears the error on the old-password
		// field.
		mModifyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPasswordLayout.getVisibility() == View.VISIBLE) {
					mPasswordLayout.setVisibility(View.GONE);
					mOldPd.setError(null);
				} else {
					mPasswordLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		mConfirmBtn = (Button) findViewById(R.id.edit);
		mConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyPassword();
			}
		});

		mNewPd = (EditText) findViewById(R.id.new_password);
		mOldPd = (EditText) findViewById(R.id.old_password);
		mConfirmPd = (EditText) findViewById(R.id.confirm_password);
		mConfirmPd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if (!hasFocus) {
					mConfirmPd.setError(null);

				}
			}
		});
		
		mUserTextView = (TextView)findViewById(R.id.ddns_username_text);
		setUserNameStyle();
		// Starts on the login form without animation; onCreate may switch to the account view
		// right after.
		showLogin(false);

	}
	
	/**
	 * Picking an entry sets mDDNSDeviceType to its index in types. It is only written to
	 * preferences on the next login.
	 */
	private void ddnsServerType() {
		int tmp = mDDNSDeviceType == 4 ? 0 : mDDNSDeviceType;
		AlertDialog.Builder builder = 
				new AlertDialog.Builder(this).setTitle(R.string.ddns_device).setSingleChoiceItems(types,
						tmp, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								mDDNSDeviceType = which;
								ddnsServerText.setText(types[which]);
								setUserNameStyle();
								dialog.dismiss();
							}
						});
		builder.show();
	}
	
	/**
	 * Only the name is required; an empty password is sent as it is.
	 */
	private void loginDDNS() {

		mDDNSName = mUserName.getText().toString().trim();
		if (mDDNSName.length() == 0) {
	
			mUserName.setError(getString(R.string.dev_msg_username_null));
			mUserName.requestFocus();// 定位焦点
			return;
		}
		mDDNSPassword = mPassword.getText().toString().trim();
		
		// an e-mail style name on the other server types switches to type 4
		if (mDDNSDeviceType != 2
				&& mDDNSDeviceType != 1 && mDDNSName.contains("@")) {
			mDDNSDeviceType = 4;
		}

		// The credentials are stored before the request runs, so a failed login still overwrites
		// the saved name, password and type.
		SharedPreferences preferences = this.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("ddnsName", mDDNSName);
		editor.putString("ddnsPassword", mDDNSPassword);
		editor.putInt("ddnsType", mDDNSDeviceType);
		editor.commit();
		getDDNSDeviceList();

	}


	/**
	 * Maps the updatePassword result. With 0, the fields are cleared, auto-login and login success
	 * are turned off, and the user returns to the login form to sign in with the new password. -1
	 * is a timeout, 8 means the user name is too long, and any other code is shown as a failed
	 * change.
	 */
	private void modifyBack(int iResult) {
		switch (iResult) {
		case 0:
			showToast(R.string.common_msg_pwd_modify_success);
			mNewPd.setText("");
			mOldPd.setText("");
			mConfirmPd.setText("");
			
			SharedPreferences.Editor editor = getSharedPreferences("dss_config", Context.MODE_PRIVATE).edit();

			editor.putBoolean("ddnsAutoLogin", false);
			editor.putBoolean("ddnsLoginSuccess", false);
			editor.commit();
			mPassword.setText("");
			showLogin(true);
			break;
		case -1:
			showToast(R.string.common_msg_request_timeout);
			break;
		case 8:
			showToast(R.string.common_username_too_long);		
			break;
		default:
			showToast(R.string.common_msg_pwd_modify_faild);
			break;
		}
	}

	private void modifyPassword() {
		final String oldPd = mOldPd.getText().toString().trim();
		
		// The old password is compared with the one kept from the last login or from preferences,
		// not with the server's copy.
		if (!oldPd.equals(mDDNSPassword)) {
			mOldPd.setError(getString(R.string.common_msg_pwd_modify_pwd_error));
			mOldPd.requestFocus();// 定位焦点
			return;
		}


		final String  newPd = mNewPd.getText().toString().trim();
		if (newPd.length() == 0) { // 密码不能为空
			mNewPd.setError(getString(R.string.ddns_register_psw_null));
			mNewPd.requestFocus();// 定位焦点
			return;
		}else if (newPd.length() < 6) { 
			mNewPd.setError(getString(R.string.ddns_register_psw_invalid));
			mNewPd.requestFocus();
			return;
		}

		String confirmNewPd = mConfirmPd.getText().toString().trim();
		if (!newPd.equals(confirmNewPd)) {
			mConfirmPd.setError(getString(R.string.common_msg_pwd_modify_dif_pwd));
			mConfirmPd.requestFocus();
			return;
		}
		
		mProgressDialog = ProgressDialog.show(this, getString(R.string.common_msg_wait),
				getString(R.string.common_msg_connecting));
		mProgressDialog.setCancelable(false);

		new Thread() {
			public void run() {
	
				int modifyBack = DDNSHelper.getInstance().updatePassword(oldPd, mDDNSName,newPd, mDDNSDeviceType);
				Message message = new Message();
				message.what = MODIFYPASSWORD;
				message.arg1 = modifyBack;
				mHandler.sendMessage(message);
				dismissDialog();
			};
		}.start();
		
	
	}
	
	/**
	 * Types 0 and 4 use a plain user label and hide password recovery, registration and the middle
	 * view. Every other type shows an e-mail hint and both buttons.
	 */
	private void setUserNameStyle(){
		
		switch(mDDNSDeviceType){
		case 0 :
		case 4 :
			mUserTextView.setText(getString(R.string.ddns_register_username_user));
			mUserName.setHint("");
			mFindBtn.setVisibility(View.INVISIBLE);
			mRegisterBtn.setVisibility(View.GONE);
			mMiddleView.setVisibility(View.GONE);
			break;
		default:
			mUserTextView.setText(getString(R.string.ddns_register_username));
			mUserName.setHint("xxx@xxx.com");
			mFindBtn.setVisibility(View.VISIBLE);
			mRegisterBtn.setVisibility(View.VISIBLE);
			mMiddleView.setVisibility(View.VISIBLE);			
			break;
		}
	}


	/**
	 * Any broadcast with the action "back" makes this screen exit. The receiver is released in
	 * clear() through unRegister.
	 */
	private void Register() {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("back");
		mBroadcast = new Broadcast();
		registerReceiver(mBroadcast, intentFilter);
	}

	private void showAccountManager() {

		mLoginLayout.setVisibility(View.GONE);
		mManagerLayout.setVisibility(View.VISIBLE);
		mPasswordLayout.setVisibility(View.GONE);
		mNewPd.setText("");
		mNewPd.setError(null);
		mOldPd.setText("");
		mOldPd.setError(null);
		mConfirmPd.setText("");
		mConfirmPd.setError(null);
		mManagerLayout.startAnimation(mAnimationLeft);
	}
	
	/**
	 * Animates only when called with true.
	 */
	private void showLogin(boolean anim){
		mLoginLayout.setVisibility(View.VISIBLE);
		if(anim){
			mLoginLayout.startAnimation(mAnimationRight);
		}
		mManagerLayout.setVisibility(View.GONE);
	}

	/**
	 * Reuses a single Toast, so a new message replaces the one on screen instead of queuing behind
	 * it.
	 */
	private void showToast(int iResId) {
		if (isFinishing() == false && mBResume) {
			if (mToast == null) {
				mToast = Toast.makeText(this, iResId, Toast.LENGTH_SHORT);
			}
			mToast.setText(iResId);
			mToast.show();
		}
	}

	private void unRegister() {
		if (mBroadcast != null) {
			unregisterReceiver(mBroadcast);
			mBroadcast = null;
		}
	}

	private class Broadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("back")) {
				exit();

			}

		}
	}
	
	/**
	 * Counts rows in the devices table with the same upper-cased ip and port and returns true when
	 * there is at least one. Needs mDB, which is open from onCreate until clear().
	 */
	private boolean validIP(String ip, int dev_port){
		boolean bRet = false;
		String sql = "SELECT count(*) FROM devices WHERE ip = ? and port = ?";
		String[] params = new String[] { ip.toUpperCase(Locale.US), String.valueOf(dev_port) };
		Cursor cursor = mDB.rawQuery(sql, params);
		while (cursor.moveToNext()) {
			if (cursor.getInt(0) > 0) {
				bRet = true;
			}
		}
		cursor.close();
		return bRet;
	}

	/**
	 * Runs on the UI thread. If the wait is interrupted, the old reference is kept and the caller
	 * then replaces it.
	 */
	private void waitThreadJoin() {
		if (mRefreshThread != null) {
			try {
				mRefreshThread.join();
				mRefreshThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only ADDDEVICELOCAL results with an "index" extra are handled; the entry at that index
		// has isAdd set again from the database.
		if(requestCode == ADDDEVICELOCAL && resultCode == RESULT_OK && data != null){
			int index = data.getIntExtra("index", -1);
			if(index != -1 && mDeviceList != null){
				mDeviceList.get(index).isAdd = validIP(mDeviceList.get(index).url, mDeviceList.get(index).port);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key is consumed: the result is set to OK and exit() runs instead of the default
		// handling.
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_OK, null);			
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: the database opens first, and initDDNSAccount must run before initUI,
		// because initUI reads the stored name and server type.
		UIUtility.checkInit(this);
		super.onCreate(savedInstanceState);
		mDB = openOrCreateDatabase("devicechannel.db", MODE_PRIVATE, null);
		setContentView(R.layout.ddns_manager);	
		
	
		initDDNSAccount();	
		
		initUI();
		
		Register();
		boolean accountManager = false;
		// The extra key is spelled "accountManger"; a caller must use that spelling to open the
		// account view.
		if(getIntent().getExtras() != null){
			accountManager = getIntent().getExtras().getBoolean("accountManger", 
					false);
		}		
		if (accountManager){
			showAccountManager();
		}	
	}

	@Override
	protected void onPause() {
		// Errors and focus are cleared so that error popups on the fields do not stay on screen
		// after the activity is paused.
		mBResume = false;
		mUserName.setError(null);
		mUserName.clearFocus();
		mPassword.clearFocus();
		mNewPd.clearFocus();
		mOldPd.clearFocus();
		mOldPd.setError(null);
		mConfirmPd.clearFocus();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		mBResume = true;
		super.onResume();
	}
}
