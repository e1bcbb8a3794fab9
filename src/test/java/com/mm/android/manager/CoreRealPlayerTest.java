/*
 * Drives RealplayerManager's live windows against a DVR started on a local port by DeviceFixture.
 * setUp stores a four-channel device and places player items for its first two channels in windows
 * 0 and 1. It also registers a listener that records each window's play result by index. The tests
 * open a page of nine surface views, then check the results map and the DVR's live streams,
 * waiting with eventually for the players' worker threads. tearDown removes every player before
 * logging out and stopping the DVR.
 */
package com.mm.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mm.android.avnetsdk.DeviceFixture;
import com.mm.android.avnetsdk.param.AV_Login_ErrorCode;
import com.mm.android.avplaysdk.PlayEvent;
import com.mm.android.avplaysdk.render.BasicSurfaceView;
import com.mm.android.direct.db.Channel;
import com.mm.android.direct.db.ChannelManager;
import com.mm.android.direct.db.DBHelper;
import com.mm.android.direct.db.Device;
import com.mm.android.direct.db.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import dvr.DvrDevice;

/** Live windows of RealplayerManager: open a page of channels, close one, change the page. */
@RunWith(RobolectricTestRunner.class)
public class CoreRealPlayerTest {
	private DvrDevice dvr;
	/**
	 * Window index to play result, written from the players' worker threads, so the map is
	 * synchronized.
	 */
	private final Map<Integer, Boolean> results = Collections.synchronizedMap(new HashMap<Integer, Boolean>());

	@Before
	public void setUp() throws Exception {
		dvr = DeviceFixture.start();
		DBHelper.instance().close();
		DBHelper.instance().init(RuntimeEnvironment.getApplication());
		DBHelper.instance().open();
		DBHelper.instance().initDataBase(RuntimeEnvironment.getApplication());
		Device device = new Device();
		device.setDeviceName("Porch");
		device.setIp("127.0.0.1");
		device.setPort(String.valueOf(dvr.getPort()));
		device.setUserName("admin");
		device.setPassWord("admin");
		device.setChannelCount(4);
		device.setUid("porch");
		DeviceManager.instance().addDevice(device);
		int id = DeviceManager.instance().getDeviceByUID("porch").getId();
		ChannelManager.instance().insertChannelsByDid(id, 4, "Channel");

		// as SplashActivity registers it
		LoginHandleManager.instance().setLoginHandleStateChangeListener(LoginHandleStateChangeProcessor.instance());
		// Only onPlayResult is used; the other callbacks are left empty.
		RealplayerManager.instance().setEventListener(new IPlayerEventListenr() {
			public void onPlayResult(boolean ok, int index, Channel channel, AV_Login_ErrorCode error, boolean shown) {
				results.put(index, ok);
			}
			public void onPlayStatus(PlayEvent event, int index) {
			}
			public void onPlayPosition(int index, int channel, int time, int timeStamp) {
			}
			public void onResolutionChange(int index, int width, int height) {
			}
			public void onNotSupportedEncode(int index) {
			}
			public void onFrameRateChange(int index, int frameRate) {
			}
			public void onFrameLost(int index) {
			}
		});
		List<Channel> channels = ChannelManager.instance().getChannelsByDid(id);
		for (int i = 0; i < 2; i++) {
			// Places channels 0 and 1 in windows 0 and 1, leaving the other seven windows of a
			// nine-way page empty.
			RealplayerManager.instance().addPlayerItem(new PlayerItem(channels.get(i)), i);
		}
	}

	@After
	public void tearDown() throws Exception {
		// worker threads of the players may still change the player list
		eventually(() -> {
			// Returns false when a worker changed the player list during removal, so eventually
			// retries until the removal completes cleanly.
			try {
				RealplayerManager.instance().removeAllPlayers();
				return true;
			} catch (java.util.ConcurrentModificationException e) {
				return false;
			}
		});
		// Players are removed before logout so that none of them still holds the login handle.
		LoginHandleManager.instance().logoutAllDevice();
		dvr.stop();
		DBHelper.instance().close();
	}

	/**
	 * Retries for up to 500 polls at 20 ms, about ten seconds, then asserts once more so a timeout
	 * fails the test.
	 */
	private static void eventually(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 500 && !cond.call(); i++) {
			Thread.sleep(20);
		}
		assertTrue(cond.call());
	}

	/**
	 * One surface view per window of the page.
	 */
	private static List<View> views(int n) {
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < n; i++) {
			views.add(new BasicSurfaceView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build()));
		}
		return views;
	}

	@Test
	public void aPageOfWindowsPlaysAndClosesItsChannels() throws Exception {
		// Split of 9 and page 0 cover windows 0 to 8, of which only the two with items start
		// playing.
		RealplayerManager.instance().startPlayPage(9, 0, views(9));
		eventually(new Callable<Boolean>() {
			public Boolean call() {
				// Two results and two live streams on the DVR mean both windows reached the
				// device.
				return results.size() == 2 && dvr.liveStreams().size() == 2;
			}
		});
		assertEquals(Boolean.TRUE, results.get(1));
		assertEquals(Integer.valueOf(1), dvr.liveStreams().get(1)); // the sub stream in a 9 split
		assertEquals(2, RealplayerManager.instance().getWindowsNum());

		// Closing window 1 must end that channel's stream on the device while window 0 keeps
		// playing.
		RealplayerManager.instance().removeOneChannel(1);
		eventually(new Callable<Boolean>() {
			public Boolean call() {
				return !dvr.liveStreams().containsKey(1);
			}
		});
		assertEquals(1, RealplayerManager.instance().getWindowsNum());

		// Stopping the page ends the remaining stream.
		RealplayerManager.instance().stopPlayPage(9, 0);
		eventually(new Callable<Boolean>() {
			public Boolean call() {
				return dvr.liveStreams().isEmpty();
			}
		});
	}

	@Test
	public void aChannelAddedBackWhileItsOldPlayerAwaitsDeletionPlaysInItsNewWindow() throws Exception {
		// The channel that window 1 plays, to be placed again in window 2.
		Channel channel = RealplayerManager.instance().getPlayerItem(1).getChannel();
		synchronized (RealplayerManager.instance().getDeletePlayers()) { // the old player is not deleted yet
			RealplayerManager.instance().removeOneChannel(1);
			// Adds the same channel to window 2 while the old window-1 player still waits in the
			// delete list.
			RealplayerManager.instance().addPlayerItem(new PlayerItem(channel), 2);
		}
		// The new window must still play even though the old player for the same channel has not
		// been deleted yet.
		RealplayerManager.instance().startPlayPage(9, 0, views(9));
		eventually(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.TRUE.equals(results.get(2));
			}
		});
	}
}
