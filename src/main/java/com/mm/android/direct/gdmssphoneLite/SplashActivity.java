/*
 * Shows a splash screen while the database is initialised on a background thread, keeps it up for
 * at least two seconds, then checks connectivity and an optional stored password before opening
 * MainActivity. When the worker thread is done it sends a message to mHandler, which runs the
 * network check on the thread that created the activity. The dialogs and activities started along
 * the way return through onActivityResult, which continues the same flow.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.mm.android.direct.db.DBHelper;
import com.mm.android.manager.LoginHandleManager;
import com.mm.android.manager.LoginHandleStateChangeProcessor;

public class SplashActivity extends Activity {

	/**
	 * Set in onCreate just before the worker thread starts, so the thread measures the database
	 * setup time from it.
	 */
	private long startTime = 0;
	private static final long MIN_WAIT_TIME=2000;
	private static final int GOTO_MAINACTIVITY = 1;
	private DBHelper mDBHelper;
	/**
	 * 用于数据库操作的子线程类
	 */
	class sqlThread extends Thread {

		@Override
		public void run() {
			mDBHelper = DBHelper.instance();
			mDBHelper.init(getApplicationContext());
			mDBHelper.open();
			mDBHelper.initDataBase(SplashActivity.this);
			DBHelper.instance().close();
			long elapsedTime = System.currentTimeMillis() - startTime;
			// Pads the splash to MIN_WAIT_TIME. For example, if setup took 500 ms the thread
			// sleeps 1500 ms. If setup took longer than 2000 ms it does not sleep.
			if (elapsedTime < MIN_WAIT_TIME) {
				try {
					Thread.sleep(MIN_WAIT_TIME - elapsedTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mHandler.sendEmptyMessage(GOTO_MAINACTIVITY);
		}

	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == GOTO_MAINACTIVITY) {
				if (checkNetworkInfo()) {
					checkPassword();
				}
			}
		};
	};

	private boolean checkNetworkInfo() {
		// 检测网络联接
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		State mobile = null;
		// Index 0 is the mobile network type and 1 is Wi-Fi. getNetworkInfo can return null for
		// either on a device without it, so each is checked first.
		if (conMan.getNetworkInfo(0) != null) {
			mobile = conMan.getNetworkInfo(0).getState();
		}

		State wifi = null;
		if (conMan.getNetworkInfo(1) != null) {
			wifi = conMan.getNetworkInfo(1).getState();
		}
		// A network that is still connecting counts as online.
		if (null != mobile
				&& (State.CONNECTED == mobile || State.CONNECTING == mobile)) {
			return true;
		} else if (wifi == State.CONNECTED || wifi == State.CONNECTING) {
			return true;
		} else { // 网络设置提示框
			new AlertDialog.Builder(this)
					.setTitle(R.string.common_msg_title)
					.setMessage(R.string.common_msg_no_network)
					.setCancelable(false)
					.setPositiveButton(R.string.common_confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Request code 2 makes onActivityResult call checkPassword
									// when the user comes back from settings, whatever they
									// changed.
									startActivityForResult(
											new Intent(
													android.provider.Settings.ACTION_WIRELESS_SETTINGS),
											2);
								}
							})
					.setNegativeButton(R.string.common_cancel,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									// Choosing cancel continues to the password check without a
									// network.
									checkPassword();
								}

							}).show();
			return false;
		}

	}

	private void checkPassword() {
		SharedPreferences settings = getSharedPreferences("dss_password",
				MODE_PRIVATE);
		String password = settings.getString("password", null);
		int issetting = settings.getInt("isOpen", 0);
		// Only 1 turns the password prompt on. A missing key reads as 0 and skips straight to the
		// main screen.
		if (issetting == 1) {
			Intent intent = new Intent();
			intent.putExtra("type", 1);
			intent.putExtra("password", password);
			intent.setClass(getApplicationContext(), DialogActivity.class);
			startActivityForResult(intent, 1);
		} else {
			insert();
		}
	}

	private void insert() {
		SharedPreferences settings = getSharedPreferences("dss_password",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("IsLogin", true);
		editor.commit();

		Intent intent = new Intent();
		intent.putExtra("start", true);
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
		// Placed right after startActivity and finish so the zoom animation is used for this
		// transition.
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// DialogActivity is started with request code 1 by checkPassword.
		if (requestCode == 1) {// 加载到权限输入对话框返回
			if (resultCode == RESULT_OK) {
				// 确定验证登陆
				insert();

			} else {// 取消,直接返回
				// Any result other than RESULT_OK closes the splash without opening the main
				// screen.
				finish();
			}
		} else if (requestCode == 2) {
			checkPassword();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		startTime = System.currentTimeMillis();
		UIUtility.checkInit(this);
		LoginHandleManager.instance().setLoginHandleStateChangeListener(
				LoginHandleStateChangeProcessor.instance());
		sqlThread thread = new sqlThread();
		thread.start();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed, so the splash cannot be closed while setup or the checks are in
		// progress.
		case KeyEvent.KEYCODE_BACK:
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
