/*
 * Plays a generated .dav file through AVPlaySDK and checks position reports, pause, speed steps,
 * single-frame stepping and seeking. open writes 100 frames whose time advances by one every 5
 * frames, so times run from T to T+19. It then opens and plays the file, waiting until the
 * listener holds both a status event and a position. close stops and closes the handle after every
 * test. Tests observe playback only through PlayListenerRecorder, with timing done by sleeps and
 * waitFor.
 */
package com.mm.android.avplaysdk;

import static com.mm.android.avplaysdk.PlayListenerRecorder.frame;
import static com.mm.android.avplaysdk.PlayListenerRecorder.view;
import static com.mm.android.avplaysdk.PlayListenerRecorder.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** A recorded .dav file through AVPlaySDK, as CFilePlayBack drives it: 20 s at 5 frames a second. */
@RunWith(RobolectricTestRunner.class)
public class PlayerFileTest {
	/**
	 * Base frame time; frame i carries T + i/5.
	 */
	private static final int T = 1500000000;
	private final PlayListenerRecorder listener = new PlayListenerRecorder();
	private IPlayHandle handle;

	@Before
	public void open() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "file.dav");
		FileOutputStream out = new FileOutputStream(file);
		for (int i = 0; i < 100; i++) {
			// Integer division: frames 0–4 get T, frames 5–9 get T+1, up to frames 95–99 with
			// T+19.
			out.write(frame(352, 288, T + i / 5));
		}
		out.close();
		handle = AVPlaySDK.openFile(file.getPath(), false);
		assertTrue(AVPlaySDK.play(handle, (IPlayView) view(), listener));
		waitFor("file indexed and playing", 2000, () -> !listener.events.isEmpty() && !listener.positions.isEmpty());
	}

	@After
	public void close() {
		AVPlaySDK.stop(handle);
		AVPlaySDK.closeFile(handle);
	}

	@Test
	public void playsFromStartToEnd() throws Exception {
		// The first status event's IFrameListSize equals the 20 distinct frame times written.
		assertEquals(20, listener.events.get(0).IFrameListSize);
		waitFor("end of file reached", 6000, () -> listener.last() == T + 19);
		assertEquals(T, listener.start);
		assertEquals(T + 19, listener.end);
		// The first position reported is the first frame's time, so playback starts at the file's
		// start.
		assertEquals(T, (int) listener.positions.get(0));
	}

	@Test
	public void pauseStopsAndResumeGoesOn() throws Exception {
		assertTrue(AVPlaySDK.pause(handle, true));
		// Gives the pause time to settle before counting, so one frame already in flight does not
		// fail the check.
		Thread.sleep(100);
		int shown = listener.positions.size();
		Thread.sleep(300);
		assertEquals(shown, listener.positions.size());
		assertTrue(AVPlaySDK.pause(handle, false));
		waitFor("playing again", 1000, () -> listener.positions.size() > shown + 3);
	}

	@Test
	public void speedStepsByTwoWithinFour() throws Exception {
		// The calls trace as follows: 2 is refused, two calls with 1 are accepted and end at speed
		// 4, and a third 1 is refused. Later, -1 gives speed 2 and 0 gives 0.
		assertFalse(AVPlaySDK.setPlaySpeed(handle, 2));
		assertTrue(AVPlaySDK.setPlaySpeed(handle, 1));
		assertTrue(AVPlaySDK.setPlaySpeed(handle, 1));
		assertFalse(AVPlaySDK.setPlaySpeed(handle, 1));
		assertEquals(4, AVPlaySDK.getPlaySpeed(handle));
		long started = System.currentTimeMillis();
		waitFor("end of file reached", 6000, () -> listener.last() == T + 19);
		assertTrue("100 frames at 4x take about 1 s, not 4 s", System.currentTimeMillis() - started < 2500);
		assertTrue(AVPlaySDK.setPlaySpeed(handle, -1));
		assertEquals(2, AVPlaySDK.getPlaySpeed(handle));
		assertTrue(AVPlaySDK.setPlaySpeed(handle, 0));
		assertEquals(0, AVPlaySDK.getPlaySpeed(handle));
	}

	@Test
	public void oneFrameModeStepsOneFrameAtATime() throws Exception {
		AVPlaySDK.setPlayOneFrameMode(handle, true);
		Thread.sleep(100);
		int shown = listener.positions.size();
		Thread.sleep(300);
		assertEquals(shown, listener.positions.size());
		// Steps at most five times and stops at the first step that shows a frame; exactly one new
		// position must follow.
		for (int i = 0; i < 5 && listener.positions.size() == shown; i++) {
			AVPlaySDK.playOneFrame(handle);
			Thread.sleep(50);
		}
		Thread.sleep(200);
		assertEquals(shown + 1, listener.positions.size());
		AVPlaySDK.setPlayOneFrameMode(handle, false);
		waitFor("playing again", 1000, () -> listener.positions.size() > shown + 3);
	}

	@Test
	public void seekJumpsToTheChosenSecond() throws Exception {
		// A seek to T+15 must be shown without playing through the seconds before it.
		assertTrue(AVPlaySDK.setPlayPos(handle, T + 15));
		waitFor("shows second 15 before it could play there", 1500, () -> listener.last() >= T + 15);
	}
}
