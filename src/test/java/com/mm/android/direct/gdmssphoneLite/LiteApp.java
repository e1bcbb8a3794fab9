package com.mm.android.direct.gdmssphoneLite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.direct.db.DBHelper;
import com.mm.android.manager.LoginHandleManager;
import com.mm.android.manager.RealplayerManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ConcurrentModificationException;
import java.util.concurrent.Callable;

import dvr.DvrDevice;

/**
 * Drives the app from its launcher in Robolectric: splash, main screen, live view, against the
 * stand-in DVR that config.xml names as the demo device.
 */
final class LiteApp {
	private LiteApp() {
	}

	/** Lets the main looper's clock run until cond holds: worker threads post their results there. */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (cond.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Starts the splash and waits for the screen it opens (it pads itself to 2 s). A launch starts
	 * a new process: what earlier tests in this JVM left in the app's singletons (players, device
	 * logins, the SDK, the open database) is ended first.
	 */
	static Intent splash(ActivityController<SplashActivity> splash) throws Exception {
		endSession();
		AVNetSDK.AV_Cleanup();
		DBHelper.instance().close();
		final SplashActivity activity = splash.setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * What ends with the app's process: its players and device logins (tried again while worker
	 * threads of the live view still change the player list).
	 */
	private static void endSession() throws Exception {
		waitFor(() -> {
			try {
				RealplayerManager.instance().removeAllPlayers();
				LoginHandleManager.instance().logoutAllDevice();
				return true;
			} catch (ConcurrentModificationException e) {
				return false;
			}
		});
	}

	/** Ends the app's session, then stops the stand-in. */
	static void end(DvrDevice dvr) throws Exception {
		endSession();
		dvr.stop();
	}

	/** Runs the launcher's splash and points the demo device at the stand-in's port. */
	static Intent launch(DvrDevice dvr) throws Exception {
		Intent intent = splash(Robolectric.buildActivity(SplashActivity.class));
		DBHelper.instance().getDatabase().execSQL("UPDATE devices SET port=?", new Object[] { dvr.getPort() });
		return intent;
	}

	/** Launcher to main screen. */
	static ActivityController<MainActivity> main(DvrDevice dvr) throws Exception {
		return Robolectric.buildActivity(MainActivity.class, launch(dvr)).setup();
	}

	/** Waits until the live window's channel shows pictures (its player reports a position). */
	static void playing(LivePreviewFragment preview, int window) throws Exception {
		Window_module_new[] windows = ReflectionHelpers.getField(preview, "mWindows");
		waitFor(() -> caption(preview, window).startsWith("Demo-") && windows[window].isPlaying());
	}

	/** The caption of a live window (0..15) of the screen wall. */
	static String caption(LivePreviewFragment preview, int window) {
		View cell = preview.getView().findViewById(WINDOWS[window]);
		return ((TextView) cell.findViewById(R.id.preview_text)).getText().toString();
	}

	/** The demo device's row in the device list: below the e-map title (no e-maps) and the device title. */
	static final int DEVICE_ROW = 2;

	private static final int[] WINDOWS = { R.id.window1, R.id.window2, R.id.window3, R.id.window4 };

	/**
	 * Taps the "+" of a live window, picks the channel at the given row of the device list it
	 * opens (below the demo device's row, which a tap expands) and hands the pick back.
	 */
	static void openChannel(MainActivity main, LivePreviewFragment preview, int window, int channel) throws Exception {
		preview.getView().findViewById(WINDOWS[window]).findViewById(R.id.preview_icon).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, request.intent).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.list_tree);
		shadowOf(rows).performItemClick(DEVICE_ROW);
		shadowOf(rows).populateItems();
		shadowOf(rows).performItemClick(DEVICE_ROW + 1 + channel);
		shadowOf(main).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/**
	 * The live view's snapshot folder, SD card mounted. It is the one of the first start in this
	 * JVM (a constant of the live view), which the app made then; Robolectric may have removed it
	 * since, so it is made again.
	 */
	static File pictureDir() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File((String) ReflectionHelpers.getStaticField(LivePreviewFragment.class, "PICTUREPATH"));
		new File(dir, "video").mkdirs();
		return dir;
	}

	/** Files of the snapshot folder (or of its video folder) with the given ending. */
	static File[] files(String folder, String ending) {
		return new File(pictureDir(), folder).listFiles((d, name) -> name.endsWith(ending));
	}

	static File[] pictures() {
		return files("", ".jpg");
	}

	/** The content of the popup window shown last. */
	static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The live view the main screen shows, once its views are up. */
	static LivePreviewFragment preview(final MainActivity main) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				LivePreviewFragment f = LivePreviewFragment.instance;
				return f != null && f.getActivity() == main && f.isResumed();
			}
		});
		return LivePreviewFragment.instance;
	}
}
