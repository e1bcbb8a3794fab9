package com.mm.android.direct.gdmssphoneLite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mm.android.direct.db.AlarmChannelManager;
import com.mm.android.direct.db.ChannelManager;
import com.mm.android.direct.db.DBHelper;
import com.mm.android.direct.db.Device;
import com.mm.android.direct.db.DeviceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Shared set-up of the screen tests that open one screen: devices in the app's DB, SD card space, waiting. */
class ScreenFixture {

	/**
	 * What the splash screen does first: SDK started, raw/config read into OEMConfig, the DB
	 * created (without the demo device, so each test has just its own devices).
	 */
	static void init() {
		System.setProperty("p2p.server", "127.0.0.1"); // no look-ups of the P2P servers' names
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		UIUtility.checkInit(activity);
		activity.getSharedPreferences("demoDevice", 0).edit().putBoolean("init", true).commit();
		DBHelper.instance().init(activity.getApplicationContext());
		DBHelper.instance().open();
		DBHelper.instance().initDataBase(activity);
	}

	/** A stand-in device stored as the user adds it (IP mode, admin/admin, 4 channels); returns its id. */
	static int addDevice(String name, int port) {
		Device device = new Device();
		device.setDeviceName(name);
		device.setIp("127.0.0.1");
		device.setPort(String.valueOf(port));
		device.setUserName("admin");
		device.setPassWord("admin");
		device.setChannelCount(4);
		device.setDeviceType(3);
		device.setPlaybackType(1);
		device.setUid(name);
		DeviceManager.instance().addDevice(device);
		int id = DBHelper.instance().getSequence("devices");
		ChannelManager.instance().insertChannelsByDid(id, 4, "Channel");
		AlarmChannelManager.instance().insertAlarmChannelByDev(id, 2, "Alarm out");
		return id;
	}

	/** The device manager (the main menu's entry), showing the devices of the DB. */
	static FragmentActivity deviceManager() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DeviceManagerFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		return host;
	}

	/** Taps the device in this row of the device manager, then the shown entry of its popup; returns the screen it starts. */
	static Intent deviceMenu(int row, int entry) {
		FragmentActivity host = deviceManager();
		shadowOf((ListView) host.findViewById(R.id.device_listview)).performItemClick(row);
		View view = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry);
		if (view.getVisibility() != View.VISIBLE) {
			throw new AssertionError("entry hidden");
		}
		view.performClick();
		return shadowOf(host).getNextStartedActivity();
	}

	/** 400 MB free on the SD card, so UIUtility.checkSDCard passes. */
	static void sdCard() {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	/** The QR code of the text as the picture the scanner's camera sees (needs native graphics). */
	static void camera(String text) throws Exception {
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 300; x++) {
			for (int y = 0; y < 300; y++) {
				picture.setPixel(x, y, qr.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "camera.jpg"));
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Runs the main looper (its clock 20 ms a step) until the condition holds (at most 10 s); false on time-out. */
	static boolean waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		return true;
	}
}
