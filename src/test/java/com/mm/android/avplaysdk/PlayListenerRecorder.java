/*
 * Collects what a player reports through IPlayListener so player tests can poll it from the test
 * thread. Positions and status events go into copy-on-write lists; the latest range, size and
 * lost-frame count go into volatile fields. Static helpers build a render view, a video frame with
 * a given size and time, and a polling wait.
 */
package com.mm.android.avplaysdk;

import static org.junit.Assert.assertTrue;

import com.mm.android.avplaysdk.nativeplayer.DHPlayer;
import com.mm.android.avplaysdk.render.BasicSurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** What a player reports to its screen, for the player tests. */
class PlayListenerRecorder implements IPlayListener {
	final List<Integer> positions = new CopyOnWriteArrayList<Integer>();
	final List<PlayEvent> events = new CopyOnWriteArrayList<PlayEvent>();
	volatile int start, end, width, height, lost;

	public int onLostFrame(IPlayHandle playHandle) {
		lost++;
		return 0;
	}

	public int onNotSupportStream(IPlayHandle playHandle) {
		return 0;
	}

	public int onPlayPosition(IPlayHandle playHandle, int nStart, int nEnd, int nCur) {
		start = nStart;
		end = nEnd;
		positions.add(nCur);
		return 0;
	}

	public int onPlayStatus(PlayEvent playEvent) {
		events.add(playEvent);
		return 0;
	}

	public int onSolutionChanged(IPlayHandle playHandle, int nNewWidth, int nNewHeight) {
		width = nNewWidth;
		height = nNewHeight;
		return 0;
	}

	int last() {
		// Returns -1 while nothing has been shown, a value no frame time in these tests takes.
		return positions.isEmpty() ? -1 : positions.get(positions.size() - 1);
	}

	static BasicSurfaceView view() {
		return new BasicSurfaceView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
	}

	static byte[] frame(int width, int height, int time) {
		// Wraps a 200-byte zero payload in makeVideoFrame with the given width, height and time.
		return DHPlayer.makeVideoFrame(width, height, time, new byte[200]);
	}

	/**
	 * Polls every 10 ms until the condition holds or ms elapse, then checks it once more so that a
	 * timeout fails with the given message.
	 */
	static void waitFor(String what, long ms, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertTrue(what, condition.getAsBoolean());
	}
}
