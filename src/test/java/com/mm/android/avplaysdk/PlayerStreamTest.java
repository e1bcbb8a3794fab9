/*
 * Checks AVPlaySDK stream handles in real-time and playback modes. It covers resolution and
 * position reports, zoom and pan on a GL view, refusal when the buffer is full along with a
 * request for more data, recording input to a file, and snapshots. Tests open a handle themselves
 * or through openLive, feed frames built by PlayListenerRecorder.frame through inputData, and poll
 * the listener. close stops and closes whatever handle the test left in the field.
 */
package com.mm.android.avplaysdk;

import static com.mm.android.avplaysdk.PlayListenerRecorder.frame;
import static com.mm.android.avplaysdk.PlayListenerRecorder.view;
import static com.mm.android.avplaysdk.PlayListenerRecorder.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mm.android.avplaysdk.render.BasicGLSurfaceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/** Live and network-playback streams through AVPlaySDK, as CRealPlay and CPlayBack drive them. */
@RunWith(RobolectricTestRunner.class)
public class PlayerStreamTest {
	private static final int T = 1500000000;
	private final PlayListenerRecorder listener = new PlayListenerRecorder();
	private IPlayHandle handle;

	@After
	public void close() {
		AVPlaySDK.stop(handle);
		AVPlaySDK.closeStream(handle);
	}

	private void openLive() {
		handle = AVPlaySDK.openStream(null, 500, AVPlaySDK.AV_STREAM_MODE_REAL_TIME, false, null);
		assertTrue(AVPlaySDK.play(handle, (IPlayView) view(), listener));
	}

	@Test
	public void liveStreamReportsResolutionAndPosition() throws Exception {
		openLive();
		// Headerless bytes are accepted, and the 352x288 size then reported comes from the player
		// rather than from the data.
		assertTrue(AVPlaySDK.inputData(handle, new byte[500], 0, 500));
		waitFor("plain data shows at the default size", 2000, () -> listener.width == 352 && listener.height == 288);
		for (int i = 0; i < 5; i++) {
			// Passes only the first 220 bytes of each frame; that prefix is enough for the size
			// and time to be reported.
			assertTrue(AVPlaySDK.inputData(handle, frame(704, 576, T + i), 0, 220));
		}
		waitFor("last frame shown", 2000, () -> listener.last() == T + 4);
		assertEquals(704, listener.width);
		assertEquals(576, listener.height);
		// A real-time stream reports a start of 0 rather than the first frame's time.
		assertEquals(0, listener.start);
	}

	@Test
	public void glViewPlaysAndZooms() throws Exception {
		handle = AVPlaySDK.openStream(null, 500, AVPlaySDK.AV_STREAM_MODE_REAL_TIME, false, null);
		assertTrue(AVPlaySDK.play(handle, new BasicGLSurfaceView(RuntimeEnvironment.getApplication()), listener));
		AVPlaySDK.inputData(handle, frame(1280, 720, T), 0, 220);
		waitFor("frame shown", 2000, () -> listener.last() == T && listener.width == 1280);
		AVPlaySDK.scale(handle, 2.0f);
		AVPlaySDK.scale(handle, 1.5f);
		AVPlaySDK.translate(handle, 0.5f, -0.25f);
		// Scales multiply, 2.0 × 1.5 = 3.0, and the translate's y of -0.25 is kept as given.
		assertEquals(3.0f, AVPlaySDK.getScale(handle), 0.001f);
		assertEquals(-0.25f, AVPlaySDK.getTranslateY(handle), 0.001f);
		AVPlaySDK.setIdentity(handle);
		assertEquals(1.0f, AVPlaySDK.getScale(handle), 0.001f);
	}

	@Test
	public void playBackStreamRefusesWhenFullAndAsksForMore() throws Exception {
		AtomicInteger asked = new AtomicInteger();
		handle = AVPlaySDK.openStream(null, 500, AVPlaySDK.AV_STREAM_MODE_PLAY_BACK, false, remain -> asked.incrementAndGet());
		byte[] big = PlayListenerRecorder.frame(352, 288, T);
		int n = 0;
		// Before play starts nothing drains the buffer, so inputData eventually returns false. The
		// number of frames accepted must fall between 100 and 2000.
		while (AVPlaySDK.inputData(handle, big, 0, big.length)) {
			n++;
		}
		assertTrue("the play buffer filled up", n > 100 && n < 2000);
		assertTrue(AVPlaySDK.play(handle, (IPlayView) view(), listener));
		// Once playback drains the buffer, the remain callback must fire at least once.
		waitFor("frames played and more data asked for", 3000, () -> listener.positions.size() > 20 && asked.get() > 0);
		assertEquals(352, listener.width);
	}

	@Test
	public void recordWritesWhatPlaysToAFile() throws Exception {
		openLive();
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec.dav");
		assertTrue(AVPlaySDK.startRecord(handle, file.getPath()));
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		for (int i = 0; i < 3; i++) {
			byte[] f = frame(352, 288, T + i);
			// Whole frames go in here, so the file must hold exactly the bytes sent, in order.
			AVPlaySDK.inputData(handle, f, 0, f.length);
			sent.write(f);
		}
		AVPlaySDK.stopRecord(handle);
		// Input after stopRecord must not reach the file, or the byte comparison fails.
		AVPlaySDK.inputData(handle, frame(352, 288, T + 3), 0, 220);
		assertArrayEquals(sent.toByteArray(), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void snapshotSavesTheCurrentPicture() throws Exception {
		openLive();
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "snap.jpg");
		// snapPicture returns false until some frame has been shown.
		assertFalse("nothing shown yet", AVPlaySDK.snapPicture(handle, file.getPath(), 100));
		AVPlaySDK.inputData(handle, frame(704, 576, T), 0, 220);
		waitFor("frame shown", 2000, () -> listener.last() == T);
		assertTrue(AVPlaySDK.snapPicture(handle, file.getPath(), 100));
		byte[] jpeg = Files.readAllBytes(file.toPath());
		// The file must begin with the JPEG start-of-image marker, FF D8.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
	}
}
