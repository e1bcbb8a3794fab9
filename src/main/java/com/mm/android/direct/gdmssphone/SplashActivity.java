/*
 * Runs the start-up sequence: show a splash, hold it for at least 2000 ms after onCreate, request
 * storage and location permissions, then check the network, the password lock and the country
 * setting before opening MainActivity. PermissionCheckThread hands control back to the main thread
 * by sending message 1 to handler. isNetworkConnected either continues straight to the lock check
 * or shows a dialog that leads there directly or through the wireless settings screen. Each step
 * that opens another screen uses a request code, and onActivityResult maps that code to the next
 * step. openMainScreen also starts a background update check that records its findings through
 * AlarmBoxUtil.
 */
package com.mm.android.direct.gdmssphone;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.utils.AlarmBoxUtil;
import com.mm.android.direct.commonmodule.utils.CommonUtils;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.saasmodule.BusinessException;
import com.mm.saasmodule.SaasService;
import com.mm.saasmodule.UpdateInfoEntity;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

public class SplashActivity extends Activity
{
	private Thread splashThread;
	/**
	 * Read only in onResume; when true, resuming re-sends message 1 and so reruns the network
	 * check.
	 */
	private boolean resumeCheckPending = false;
	/**
	 * Set in onCreate; the permission thread sleeps for whatever is left of 2000 ms after this
	 * moment.
	 */
	private long startTimeMillis = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 is the password prompt: RESULT_OK moves on to the country check and any other
		// result closes the splash. Code 2 is the return from wireless settings and runs the lock
		// check whether or not a network came up. Code 3 is the country picker and enters the app
		// whatever it returns.
		if (requestCode == 1)
		{
			if (resultCode == RESULT_OK)
				checkCountrySelected();
			else
				finish();
		}
		else if (requestCode == 2) {
			checkPasswordLock();
		}
		else if (requestCode == 3) {
			enterApp();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void checkPasswordLock() {
		SharedPreferences mPassword = getSharedPreferences("dss_password",
				MODE_PRIVATE);
		String password = mPassword.getString("password", null);
		// The prompt appears only when the flag is exactly 1; the stored password travels as an
		// extra and is null if none was ever saved.
		if (mPassword.getInt("isOpen", 0) == 1) {
			Intent intent = new Intent();
			intent.putExtra("type", 1);
			intent.putExtra("password", password);
			intent.setClass(getApplicationContext(), DialogActivity.class);
			startActivityForResult(intent, 1);
		}
		else
		{
			checkCountrySelected();
		}
	}
	
	/**
	 * The update check is started first on its own thread, so its results land after MainActivity
	 * is already starting; the transition override after finish animates the switch.
	 */
	private void openMainScreen(String defaultPosition) {
		checkAppUpdate();
		Intent mainActivityIntent = new Intent();
		mainActivityIntent.setClass(SplashActivity.this, MainActivity.class);
		mainActivityIntent.putExtra("Position", defaultPosition);	
		startActivity(mainActivityIntent);
		finish();
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	private void checkCountrySelected() {
		String countryCode = AlarmBoxUtil.getCountryCode(this);
		// An empty country code means none is stored, so the picker opens as request 3 and entry
		// waits for its result.
		if ("".equals(countryCode)) {
			Intent settingActivityIntent = new Intent();
			settingActivityIntent.setClass(getApplicationContext(),
					SplashCountrySelectActivity.class);
			startActivityForResult(settingActivityIntent, 3);
		}
		else
		{
			enterApp();
		}
	}
	
	private void enterApp() {
		AlarmBoxUtil.setStarted(getApplicationContext(), true);
		SharedPreferences preferences = getSharedPreferences("start_guide", Context.MODE_PRIVATE);
		boolean isFirstIn = preferences.getBoolean("isFirstIn", true);
		SharedPreferences positionPreferences = getSharedPreferences("in_memory_position", Context.MODE_PRIVATE);
		// Falls back to "" when no position was stored and is forwarded unchanged to MainActivity
		// as the "Position" extra.
		String position = positionPreferences.getString("Position", "");
		openMainScreen(position);
	}

	private void checkAppUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.i("blue", "getUpdateInfo");
					String oldVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					Log.i("blue", "oldVersion:" + oldVersion);

					UpdateInfoEntity info = SaasService.instance().getUpdateInfo(10000);
					Log.i("blue", "newVersion:" + info.getLastVersion());
					// A new version is flagged only when the server version compares greater than
					// the installed one, while the force flag is recorded regardless of that
					// comparison; either caught exception is only printed, so start-up carries on.
					if (compareVersions(info.getLastVersion(), oldVersion) > 0) {
						AlarmBoxUtil.markNewVersionAvailable(SplashActivity.this);
					}
					if (info.isForceUpgrade()) {
						AlarmBoxUtil.markForceUpgrade(SplashActivity.this);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				} catch (BusinessException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Splits both strings on dots, treats a missing part as "0" and compares part by part,
	 * numerically when both parse as longs and by String.compareTo otherwise; the first differing
	 * part decides. For example, "2.10" against "2.9" gives 1 because 10 > 9, and "1.2" against
	 * "1.2.0" gives 0. The string fallback can return values beyond -1 and 1, and the caller only
	 * tests for a positive result.
	 */
	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String sa = i < pa.length ? pa[i].trim() : "0";
			String sb = i < pb.length ? pb[i].trim() : "0";
			try {
				long na = Long.parseLong(sa);
				long nb = Long.parseLong(sb);
				if (na != nb) {
					return na < nb ? -1 : 1;
				}
			} catch (NumberFormatException e) {
				int c = sa.compareTo(sb);
				if (c != 0) {
					return c;
				}
			}
		}
		return 0;
	}

	private boolean isNetworkConnected() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State mobile = null;
		// The mobile entry is null-checked before use, so a device reporting no mobile network
		// counts as not connected on that side.
		if (connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null)
			mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		NetworkInfo.State wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		// Connecting counts as online. Offline, the dialog is shown and false is returned, so the
		// handler does not run the lock check itself; both dialog buttons lead to
		// checkPasswordLock, the positive one by way of the settings screen and request 2.
		if (mobile == State.CONNECTED || mobile == State.CONNECTING || wifi == State.CONNECTED || wifi == State.CONNECTING) {
			return true;
		} else {
			new AlertDialog.Builder(this).setTitle(R.string.common_msg_title).setMessage(R.string.common_msg_no_network).setCancelable(false)
					.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
							startActivityForResult(intent, 2);
						}
					}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							checkPasswordLock();
						}
					}).show();
		}
		return false;
	}
	
	/**
	 * Created as the activity is built on the main thread, so message 1 from the worker thread
	 * runs dialogs and screen launches on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (isNetworkConnected()) {
					checkPasswordLock();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// When an existing task is only brought to the front, the splash closes at once instead of
		// repeating start-up.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}
		setContentView(R.layout.splash);
		
		ImageView imageBottom = (ImageView) findViewById(R.id.splash_width_bottom);
		ImageView imageUp = (ImageView) findViewById(R.id.splash_width);
		TextView textView = (TextView) findViewById(R.id.splash_logo);
		// Fixed to "Lite", so the first branch sets the artwork; the other branches pick alternate
		// images and hide the logo text for the two EasyViewer values.
		String versionString = "Lite";
		if ("Lite".equals(versionString)) {
			imageBottom.setBackgroundResource(R.drawable.splash_width_bottom_base_lite);
			imageUp.setBackgroundResource(R.drawable.splash_width_base_lite);
			textView.setVisibility(View.VISIBLE);
		} else if ("Plus".equals(versionString)) {
			imageBottom.setBackgroundResource(R.drawable.splash_width_bottom_base_plus);
			imageUp.setBackgroundResource(R.drawable.splash_width_base_plus);
			textView.setVisibility(View.VISIBLE);
		} else if ("EasyViewerLite".equals(versionString)) {
			imageBottom.setBackgroundResource(R.drawable.splash_width_bottom_oversea_lite);
			imageUp.setBackgroundResource(R.drawable.splash_width_oversea_lite);
			textView.setVisibility(View.GONE);
		} else if ("EasyViewerPlus".equals(versionString)) {
			imageBottom.setBackgroundResource(R.drawable.splash_width_bottom_oversea_plus);
			imageUp.setBackgroundResource(R.drawable.splash_width_oversea_plus);
			textView.setVisibility(View.GONE);
		}
		startTimeMillis = System.currentTimeMillis();
		CommonUtils.initialize(this);
		splashThread = new PermissionCheckThread();
		splashThread.start();
	}

	class PermissionCheckThread extends Thread {
		public void run() {
			// Pads the splash to 2000 ms: if 300 ms have already passed, it sleeps 1700.
			long elapseTimeMillis = System.currentTimeMillis() - startTimeMillis;
			if (elapseTimeMillis < 2000) {
				try {
					sleep(2000 - elapseTimeMillis);
					List<PermissionItem> list = new ArrayList<PermissionItem>();
					list.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, SplashActivity.this.getString(R.string.permission_write_stotage), R.drawable.permission_ic_storage));
					list.add(new PermissionItem(Manifest.permission.ACCESS_FINE_LOCATION, SplashActivity.this.getString(R.string.permission_location), R.drawable.permission_ic_location));
					// Both no-argument callbacks, a() and b(), send message 1, so start-up
					// continues on either of them; the per-permission callbacks do nothing.
					HiPermission.create(SplashActivity.this).permissions(list).checkMutiPermission(new PermissionCallback() {
						@Override
						public void a() {
							handler.sendEmptyMessage(1);
						}

						@Override
						public void a(String permission, int position) {
						}

						@Override
						public void b() {
							handler.sendEmptyMessage(1);
						}

						@Override
						public void b(String permission, int position) {
						}
					});
				} catch (InterruptedException e) {
				}
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so start-up cannot be abandoned from the splash.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onResume() {
		super.onResume();
		if (resumeCheckPending) {
			handler.sendEmptyMessage(1);
		}
	}
}
