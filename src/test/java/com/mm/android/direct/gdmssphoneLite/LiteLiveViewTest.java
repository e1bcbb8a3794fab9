/*
 * Covers the live preview's window handling against a DvrDevice started in setUp. It opens
 * channels from the device list and checks login failure, the four- and nine-window layouts, and
 * gestures on a window's surface. It also covers favourites, the memory switch, device loss, push
 * messages, landscape mode and burst capture. Most tests call start() themselves, so changes to
 * the device or preferences are in place before MainActivity is built. Results are read from
 * dvr.liveStreams(), keyed by the channels the device streams, and from window captions through
 * LiteApp.caption.
 */
package com.mm.android.direct.gdmssphoneLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.mm.android.direct.db.Group;
import com.mm.android.direct.db.GroupManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

import dvr.DvrDevice;

/** The live view: channels of the stand-in DVR opened, laid out, paged, saved and closed. */
@RunWith(RobolectricTestRunner.class)
public class LiteLiveViewTest {
	private DvrDevice dvr;
	private MainActivity main;
	private LivePreviewFragment preview;

	@Before
	public void setUp() throws Exception {
		dvr = DvrDevice.start(0);
	}

	@After
	public void tearDown() throws Exception {
		LiteApp.end(dvr);
	}

	private void start() throws Exception {
		main = LiteApp.main(dvr).get();
		preview = LiteApp.preview(main);
	}

	private View view(int id) {
		return preview.getView().findViewById(id);
	}

	/** Opens every channel of the demo device through the device list's multi-select. */
	private void openAll() throws Exception {
		view(R.id.title_right_image).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// The device list is built by hand from the captured request intent, and its result is
		// later handed back to main the same way.
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, request.intent).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.list_tree);
		// populateItems lays out the rows, so getChildAt can reach the device row at
		// LiteApp.DEVICE_ROW.
		shadowOf(rows).populateItems();
		rows.getChildAt(LiteApp.DEVICE_ROW).findViewById(R.id.device_arrow).performClick();
		list.findViewById(R.id.start_parent).performClick();
		shadowOf(main).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		// Four live streams on the device means all four channels opened.
		LiteApp.waitFor(() -> dvr.liveStreams().size() == 4);
	}

	@Test
	public void playsChannelPickedFromDeviceList() throws Exception {
		start();
		LiteApp.openChannel(main, preview, 0, 1);
		LiteApp.waitFor(() -> LiteApp.caption(preview, 0).startsWith("Demo-") && dvr.liveStreams().containsKey(1));
	}

	@Test
	public void wrongPasswordShowsLoginErrorInWindow() throws Exception {
		dvr.accounts.get("admin").password = "other";
		start();
		LiteApp.openChannel(main, preview, 0, 0);
		String refused = main.getString(R.string.login_psw_error);
		LiteApp.waitFor(() -> LiteApp.caption(preview, 0).startsWith(refused));
		// Window 1 must also show its refresh button next to the error.
		assertEquals(View.VISIBLE, view(R.id.window1).findViewById(R.id.preview_refresh).getVisibility());
	}

	@Test
	public void playsAllChannelsAndPagesThem() throws Exception {
		start();
		openAll();
		for (int i = 0; i < 4; i++) {
			assertTrue(LiteApp.caption(preview, i).startsWith("Demo-"));
		}
		view(R.id.home_nine_windows).performClick();
		LiteApp.waitFor(() -> view(R.id.window9).getVisibility() == View.VISIBLE);
		// In the nine-window layout each window is a third of the screen wall's width; for
		// example, a 900-pixel wall gives 300.
		assertEquals(view(R.id.screen_wall).getLayoutParams().width / 3, view(R.id.window9).getLayoutParams().width);
		view(R.id.home_four_windows).performClick();
		LiteApp.waitFor(() -> view(R.id.window5).getVisibility() == View.GONE);
	}

	private void touch(View surface, int action, float x, float y, long at) {
		// The same `at` value is used as both down time and event time. The event is recycled
		// after dispatch.
		MotionEvent event = MotionEvent.obtain(at, at, action, x, y, 0);
		surface.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void doubleTapShowsOneWindowAndFlingTurnsThePage() throws Exception {
		start();
		openAll();
		View surface = view(R.id.window1).findViewById(R.id.preview_surface);
		long t = SystemClock.uptimeMillis();
		// Two taps 150 ms apart, each held 50 ms, make a double tap, which must leave one window
		// and one stream.
		for (long tap : new long[] { t, t + 150 }) {
			touch(surface, MotionEvent.ACTION_DOWN, 50, 50, tap);
			touch(surface, MotionEvent.ACTION_UP, 50, 50, tap + 50);
		}
		LiteApp.waitFor(() -> view(R.id.window2).getVisibility() == View.GONE && dvr.liveStreams().size() == 1);
		t = SystemClock.uptimeMillis();
		// A 200-pixel leftward swipe over 40 ms turns the page, after which only channel 1 may
		// stream.
		touch(surface, MotionEvent.ACTION_DOWN, 300, 100, t);
		touch(surface, MotionEvent.ACTION_MOVE, 200, 100, t + 20);
		touch(surface, MotionEvent.ACTION_UP, 100, 100, t + 40);
		LiteApp.waitFor(() -> dvr.liveStreams().keySet().equals(Collections.singleton(1)));
	}

	@Test
	public void windowDraggedOntoDeleteBarCloses() throws Exception {
		start();
		openAll();
		View surface = view(R.id.window2).findViewById(R.id.preview_surface);
		// The long click starts dragging window 2, and the touches then move it from its vertical
		// middle to the top edge.
		surface.performLongClick();
		long t = SystemClock.uptimeMillis();
		int y = view(R.id.window2).getHeight() / 2;
		touch(surface, MotionEvent.ACTION_DOWN, 50, y, t);
		touch(surface, MotionEvent.ACTION_MOVE, 50, 0, t + 100);
		touch(surface, MotionEvent.ACTION_UP, 50, 0, t + 200);
		LiteApp.waitFor(() -> !dvr.liveStreams().containsKey(1));
		// Window 2 held channel 1, so closing it leaves the other three streams.
		assertEquals(3, dvr.liveStreams().size());
	}

	@Test
	public void favouriteGroupPlaysFromPanel() throws Exception {
		// The launch intent is obtained first, so the group can be stored before MainActivity is
		// built and reads its groups.
		Intent launch = LiteApp.launch(dvr);
		Group yard = new Group();
		yard.setGroupName("Yard");
		yard.getChannelMap().put(3, "Demo-Channel 03");
		GroupManager.instance().addGroup(yard);
		main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		preview = LiteApp.preview(main);
		view(R.id.home_favorite).performClick();
		ListView groups = (ListView) LiteApp.popup().findViewById(R.id.favorite_list);
		shadowOf(groups).populateItems();
		// The stored group is the last row of the panel list, and its play button must start
		// channel 2 on the device.
		groups.getChildAt(groups.getCount() - 1).findViewById(R.id.play_group).performClick();
		LiteApp.waitFor(() -> dvr.liveStreams().containsKey(2));
	}

	@Test
	public void memorySwitchSavesClosesAndReopens() throws Exception {
		start();
		LiteApp.openChannel(main, preview, 0, 2);
		LiteApp.waitFor(() -> dvr.liveStreams().containsKey(2));
		view(R.id.home_memory_switch).performClick();
		// The first press must close every stream, and the second must reopen the saved channel.
		LiteApp.waitFor(() -> dvr.liveStreams().isEmpty());
		view(R.id.home_memory_switch).performClick();
		LiteApp.waitFor(() -> dvr.liveStreams().containsKey(2));
	}

	@Test
	public void lostDeviceIsShownInItsWindow() throws Exception {
		start();
		LiteApp.openChannel(main, preview, 0, 0);
		LiteApp.playing(preview, 0);
		// Stopping the device mid-play must make window 0's caption start with the disconnected
		// text.
		dvr.stop();
		String lost = main.getString(R.string.dev_state_disconnected);
		LiteApp.waitFor(() -> LiteApp.caption(preview, 0).startsWith(lost));
	}

	@Test
	public void pushAlarmOpensItsChannel() throws Exception {
		start();
		Bundle args = new Bundle();
		// The message and pushType 2 go in as fragment arguments, and switching to this fragment
		// must start channel 3.
		args.putString("msg", "Demo::1::3::VideoMotion::2024-01-01 10:00:00::1::2::key::0");
		args.putInt("pushType", 2);
		LivePreviewFragment pushed = new LivePreviewFragment();
		pushed.setArguments(args);
		main.switchContent(pushed);
		LiteApp.waitFor(() -> dvr.liveStreams().containsKey(3));
	}

	@Test
	public void landscapeShowsFullScreenMenu() throws Exception {
		start();
		RuntimeEnvironment.setQualifiers("+land");
		Configuration landscape = main.getResources().getConfiguration();
		// The landscape configuration is passed to onConfigurationChanged directly. The title bar
		// must then hide and the landscape menu show.
		main.onConfigurationChanged(landscape);
		assertEquals(View.GONE, view(R.id.title_layout).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.preview32_landscape).getVisibility());
	}

	@Test
	public void burstCaptureTakesThreePictures() throws Exception {
		// captureMode 1 is written before start, and one capture tap is then expected to add
		// exactly three pictures.
		RuntimeEnvironment.getApplication().getSharedPreferences("dss_config", Context.MODE_PRIVATE).edit()
				.putInt("captureMode", 1).commit();
		start();
		LiteApp.openChannel(main, preview, 0, 0);
		LiteApp.playing(preview, 0);
		int before = LiteApp.pictures().length;
		view(R.id.menu_capture).performClick();
		LiteApp.waitFor(() -> LiteApp.pictures().length == before + 3);
	}
}
