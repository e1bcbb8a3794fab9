/*
 * Checks both audio directions of AVPlaySDK under Robolectric's audio shadows. PCM frames fed into
 * an opened stream must reach an AudioTrack unchanged. Microphone samples captured for talk must
 * come out as framed G.711A packets through the record callback. Each test installs its shadow
 * hook first, then opens the SDK side and polls with waitFor.
 */
package com.mm.android.avplaysdk;

import static com.mm.android.avplaysdk.PlayListenerRecorder.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Sound of a stream, and microphone capture for talk, as CTalk drives them. */
@RunWith(RobolectricTestRunner.class)
public class PlayerAudioTest {

	@Test
	public void streamAudioGoesToTheSpeaker() throws Exception {
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		// Collects every byte written to any AudioTrack. The buffer is locked because the writes
		// come from the player's thread while the test thread polls its size.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			synchronized (played) {
				played.write(data, 0, data.length);
			}
		});
		IPlayHandle handle = AVPlaySDK.openStream(null, 500, AVPlaySDK.AV_STREAM_MODE_REAL_TIME, true, null);
		assertTrue(AVPlaySDK.play(handle, null, new PlayListenerRecorder()));
		assertTrue(AVPlaySDK.openAudio(handle));
		byte[] pcm = new byte[1600];
		for (int i = 0; i < pcm.length; i++) {
			pcm[i] = (byte) i;
		}
		for (int i = 0; i < 3; i++) {
			// Each frame carries the same 1600 bytes of 16-bit, 8000 Hz mono PCM, which is 1600 /
			// (2 × 8000) = 0.1 s of sound.
			byte[] f = DHPlayer.makeAudioFrame(16, 8000, 1, 1500000000, pcm);
			assertTrue(AVPlaySDK.inputData(handle, f, 0, f.length));
		}
		// Three frames of 1600 bytes make 4800.
		waitFor("three frames played", 2000, () -> played.size() >= 4800);
		byte[] out;
		synchronized (played) {
			out = played.toByteArray();
		}
		// The third frame's slice, bytes 3200 to 4800, must equal the input PCM exactly.
		assertArrayEquals(pcm, Arrays.copyOfRange(out, 3200, 4800));
		AVPlaySDK.closeAudio(handle);
		AVPlaySDK.stop(handle);
		AVPlaySDK.closeStream(handle);
	}

	@Test
	public void talkCaptureSendsG711Packets() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// The short sleep paces the reads instead of returning them at once.
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
				}
				// Writes the 16-bit sample 1000 low byte first: (byte) 1000 is 0xE8, then 1000 >>
				// 8 is 3.
				for (int i = 0; i < size; i += 2) {
					data[offset + i] = (byte) 1000;
					data[offset + i + 1] = (byte) (1000 >> 8);
				}
				return size;
			}
		});
		List<byte[]> packets = new CopyOnWriteArrayList<byte[]>();
		assertTrue(AVPlaySDK.openAudioRecord((data, off, len) -> packets.add(Arrays.copyOf(data, len)),
				AVPlaySDK.SAMPLE_PERSEC.SAMPLE_PERSEC_8000, AVPlaySDK.BIT_PERSAMPLE.BIT_PERSAMPLE_16,
				AVPlaySDK.CHANNEL.CHANNEL_MONO, AVPlaySDK.AUDIO_ENC_TYPE.AET_G711A));
		waitFor("packets sent", 2000, () -> !packets.isEmpty());
		assertTrue(AVPlaySDK.closeAudioRecord());
		byte[] p = packets.get(0);
		// Bytes 6–7 hold the payload length, low byte first, and it must equal everything after
		// the 8-byte header.
		int payload = (p[6] & 0xFF) | (p[7] & 0xFF) << 8;
		assertArrayEquals(new byte[] { 0, 0, 1, (byte) 0xF0, 0x0e, 0x02 }, Arrays.copyOf(p, 6));
		assertEquals(p.length - 8, payload);
		assertTrue(payload > 0);
		// The constant input sample encodes to 0xFA at both ends of the payload.
		assertEquals((byte) 0xFA, p[8]);
		assertEquals((byte) 0xFA, p[p.length - 1]);
	}
}
