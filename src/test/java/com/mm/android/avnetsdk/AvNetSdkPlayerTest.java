/*
 * Exercises the SDK sessions that render into a BasicSurfaceView built under Robolectric: live
 * view with snapshot and recording to files, playback by time and by a record file, and two-way
 * talk. setUp gives each test a fresh device and login, and tearDown logs out and stops the
 * device. The shared listener ignores every event except the play position. It stores that
 * position in a volatile field so the test thread can poll it with DeviceFixture.eventually. Files
 * go below target/avnet-player and are deleted by the tests that write them.
 */
package com.mm.android.avnetsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Pause;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByFile;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_IN_RealPlay;
import com.mm.android.avnetsdk.param.AV_IN_StartRecord;
import com.mm.android.avnetsdk.param.AV_IN_Talk;
import com.mm.android.avnetsdk.param.AV_IN_TalkFormat;
import com.mm.android.avnetsdk.param.AV_OUT_PlayBackByFile;
import com.mm.android.avnetsdk.param.AV_OUT_StartRecord;
import com.mm.android.avnetsdk.param.AV_OUT_TalkFormat;
import com.mm.android.avnetsdk.param.AV_PlayPosInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avplaysdk.PlayEvent;
import com.mm.android.avplaysdk.render.BasicSurfaceView;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dvr.DvrDevice;

/** Sessions that play through the player: live view with snapshot and recording, playback, talk. */
@RunWith(RobolectricTestRunner.class)
public class AvNetSdkPlayerTest {

	/** Relative, as the SDK creates the folders of a path below the working directory. */
	private static final File FOLDER = new File("target/avnet-player");

	private DvrDevice device;
	private AV_HANDLE handle;
	/**
	 * Written on the SDK's callback thread and read on the test thread, hence volatile. It stays
	 * null until the first position report, which is what the tests wait for.
	 */
	private volatile AV_Time position;

	/**
	 * Only onPlayPos does anything, because these tests assert on nothing but the play position.
	 */
	private final IAV_PlayerEventListener events = new IAV_PlayerEventListener() {
		public void onPlayEvent(AV_HANDLE hHandle, PlayEvent event) {
		}

		public void onFrameLost(AV_HANDLE hHandle) {
		}

		public void onNotSupportedEncode(AV_HANDLE hHandle) {
		}

		public void onResolutionChange(AV_HANDLE hHandle, int nWidth, int nHeight) {
		}

		public void onFrameRateChange(AV_HANDLE hHandle, int nFrameRate) {
		}

		public void playBackFinish(AV_HANDLE hHandle) {
		}

		public int onPlayPos(AV_HANDLE hHandle, AV_PlayPosInfo pPlayPos, Object objUserParam) {
			position = pPlayPos.curTime;
			return 0;
		}

		public void onRecordInfo(Object objUserParam, AV_Time startTime, AV_Time endTime, List<RecordFileInfo> lstRecordInfo) {
		}
	};

	@Before
	public void setUp() throws Exception {
		device = DeviceFixture.start();
		handle = DeviceFixture.login(device);
	}

	@After
	public void tearDown() {
		AVNetSDK.AV_Logout(handle);
		device.stop();
	}

	@SuppressWarnings("deprecation")
	private static BasicSurfaceView view() {
		// Builds a view from the Robolectric application with an empty attribute set, which is all
		// these tests need as a playView.
		return new BasicSurfaceView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
	}

	@Test
	public void liveViewIsSnappedAndRecorded() throws Exception {
		AV_IN_RealPlay in = new AV_IN_RealPlay();
		in.playView = view();
		in.playerEventListener = events;
		final AV_HANDLE live = AVNetSDK.AV_RealPlay(handle, in, null);
		assertNotNull(live);
		final File snap = new File(FOLDER, "live.jpg");
		// The snapshot call is retried until it returns true or five seconds pass, since it may
		// fail until the live stream has delivered a picture.
		assertTrue(DeviceFixture.eventually(() -> AVNetSDK.AV_SnapPicture(live, snap.getPath(), 100)));
		// A JPEG file begins with 0xFF, so checking the first byte shows that image data, not an
		// empty or text file, was written.
		assertEquals((byte) 0xFF, Files.readAllBytes(snap.toPath())[0]);

		final File dav = new File(FOLDER, "live.dav");
		AV_IN_StartRecord record = new AV_IN_StartRecord();
		record.filePath = dav.getPath();
		assertTrue(AVNetSDK.AV_StartRecord(live, record, new AV_OUT_StartRecord()));
		// Recorded data reaches the file asynchronously, so the test waits for the file to become
		// non-empty before stopping.
		assertTrue(DeviceFixture.eventually(() -> dav.length() > 0));
		assertTrue(AVNetSDK.AV_StopRecord(live));
		// A second stop on the same live handle returns false, because no recording is running any
		// more.
		assertFalse(AVNetSDK.AV_StopRecord(live));
		assertTrue(AVNetSDK.AV_StopRealPlay(live));
		snap.delete();
		dav.delete();
	}

	@Test
	public void recordingMakesItsFolder() throws Exception {
		AV_IN_RealPlay in = new AV_IN_RealPlay();
		in.playView = view();
		in.playerEventListener = events;
		AV_HANDLE live = AVNetSDK.AV_RealPlay(handle, in, null);
		// The nanoTime suffix names a folder that does not exist yet, so AV_StartRecord must
		// create it. delete returning true then proves the file landed there.
		File dav = new File(FOLDER, "new-" + System.nanoTime() + "/live.dav");
		AV_IN_StartRecord record = new AV_IN_StartRecord();
		record.filePath = dav.getPath();
		assertTrue(AVNetSDK.AV_StartRecord(live, record, new AV_OUT_StartRecord()));
		assertTrue(AVNetSDK.AV_StopRecord(live));
		assertTrue(AVNetSDK.AV_StopRealPlay(live));
		assertTrue(dav.delete());
		// The folder is removed only after its file, because File.delete does not remove a
		// non-empty directory.
		dav.getParentFile().delete();
	}

	@Test
	public void playbackPlaysAtTheChosenSpeedAndPauses() throws Exception {
		// The window is yesterday from 00:00:00 to 00:59:59, so the first position report must
		// carry yesterday's day of month and hour 0.
		LocalDate day = LocalDate.now().minusDays(1);
		AV_IN_PlayBackByTime in = new AV_IN_PlayBackByTime();
		in.stuStartTime = new AV_Time(day.getYear(), day.getMonthValue(), day.getDayOfMonth(), 0, 0, 0, 0);
		in.stuEndTime = new AV_Time(day.getYear(), day.getMonthValue(), day.getDayOfMonth(), 0, 59, 59, 0);
		in.playView = view();
		in.playerEventListener = events;
		in.bAutoDown = true;
		AV_HANDLE playback = AVNetSDK.AV_PlayBackByTime(handle, in, null);
		assertNotNull(playback);
		assertTrue(DeviceFixture.eventually(() -> position != null));
		assertEquals(day.getDayOfMonth(), position.nDay);
		assertEquals(0, position.nHour);

		// Setting 1 reads back as 2, so the value AV_SetPlaySpeed takes and the value
		// AV_getPlaySpeed returns are on different scales. The test pins that pairing.
		assertTrue(AVNetSDK.AV_SetPlaySpeed(playback, 1));
		assertEquals(2, AVNetSDK.AV_getPlaySpeed(playback));
		AV_IN_Pause pause = new AV_IN_Pause();
		pause.bPause = true;
		assertTrue(AVNetSDK.AV_PausePlayBack(playback, pause, null));
		AVNetSDK.AV_StopPlayBack(playback);
	}

	@Test
	public void recordFilePlaysByFile() throws Exception {
		File file = new File(FOLDER, "record.dav");
		// Files.write does not create parent folders, so the folder is made here, unlike the
		// record paths the SDK creates itself.
		FOLDER.mkdirs();
		// The device's first record is copied to disk, so file playback reads the same bytes the
		// device would stream.
		Files.write(file.toPath(), device.records.get(0).bytes());
		AV_IN_PlayBackByFile in = new AV_IN_PlayBackByFile();
		in.FilePath = file.getPath();
		in.playView = view();
		in.playerEventListener = events;
		// Playback by file takes no login handle, so it reads only the local file.
		AV_HANDLE playback = AVNetSDK.AV_PlayBackByFile(in, new AV_OUT_PlayBackByFile());
		assertNotNull(playback);
		assertTrue(DeviceFixture.eventually(() -> position != null));
		// Hour 0 in the first position matches the start time of the device's first record.
		assertEquals(0, position.nHour);
		AVNetSDK.AV_StopPlayBack(playback);
		file.delete();
	}

	@Test
	public void talkSendsTheMicrophoneAndPlaysTheDevice() throws Exception {
		AV_OUT_TalkFormat formats = new AV_OUT_TalkFormat();
		assertTrue(AVNetSDK.AV_QueryTalkFormat(handle, new AV_IN_TalkFormat(), formats));
		// The device offers three audio formats. The encoding, sample size and rate of entry 1 are
		// copied into the talk request, so talk starts in a format the device listed.
		assertEquals(3, formats.lstAudioFormat.size());

		final AtomicLong heard = new AtomicLong();
		AV_IN_Talk in = new AV_IN_Talk();
		in.nEncodeType = formats.lstAudioFormat.get(1).nEncodeType;
		in.nBitsPerSample = formats.lstAudioFormat.get(1).nBitsPerSample;
		in.nSamplesPerSecond = formats.lstAudioFormat.get(1).nSamplesPerSecond;
		// Counts the bytes of device audio delivered to the app, showing the return direction of
		// talk works.
		in.dataListener = (hHandle, data, nOffset, nLength, mediaInfo, objUserParam) -> {
			heard.addAndGet(nLength);
			return 0;
		};
		AV_HANDLE talk = AVNetSDK.AV_StartTalk(handle, in, null);
		assertNotNull(talk);
		// Asserted without waiting, so the device must see the talk session open by the time
		// AV_StartTalk returns.
		assertTrue(device.talking());
		// Both directions must carry data: the device has heard microphone bytes and the listener
		// has received device audio.
		assertTrue(DeviceFixture.eventually(() -> device.talkBytesHeard > 0 && heard.get() > 0));
		AVNetSDK.AV_StopTalk(talk);
		// The device ends its talk session on its own thread, so the flag is polled.
		assertTrue(DeviceFixture.eventually(() -> !device.talking()));
	}
}
