/*
 * Checks the data paths that do not go through the player: raw live packets delivered to a data
 * listener, the record search made when playback by time starts, seeking within the found records,
 * and automatic download of each found record file. The downloads listener stores the search
 * result in records and counts down finished when the download position reaches its total.
 * yesterday() attaches that listener to each playback request built in this class. Each test logs
 * into a fresh device in setUp, and tearDown logs out and stops it.
 */
package com.mm.android.avnetsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_IN_RealPlay;
import com.mm.android.avnetsdk.param.AV_IN_Seek;
import com.mm.android.avnetsdk.param.AV_MediaInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.IAV_DataListener;
import com.mm.android.avnetsdk.param.IAV_DownFileListener;
import com.mm.android.avnetsdk.param.RecordFileInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dvr.DvrDevice;
import dvr.DvrMedia;

/** Live view, record search and record download through AVNetSDK. */
@RunWith(RobolectricTestRunner.class)
public class AvNetSdkStreamTest {

	private DvrDevice device;
	private AV_HANDLE handle;

	/** Record search results and finished downloads of one playback. */
	private final IAV_DownFileListener downloads = new IAV_DownFileListener() {
		@Override
		public void onRecordInfo(Object objUserParam, AV_Time startTime, AV_Time endTime, List<RecordFileInfo> lstRecordInfo) {
			records = lstRecordInfo;
		}

		@Override
		public int onDownPos(int nTotal, int nIndex) {
			// Fires when the index reaches the total, which marks the last file. With a latch of
			// one, any later report changes nothing.
			if (nIndex == nTotal) {
				finished.countDown();
			}
			return 0;
		}
	};
	private List<RecordFileInfo> records;
	private final CountDownLatch finished = new CountDownLatch(1);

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

	/** Channel 1 from 00:00 to 01:59:59 of yesterday: two hour-long records. */
	private AV_IN_PlayBackByTime yesterday() {
		LocalDate day = LocalDate.now().minusDays(1);
		AV_IN_PlayBackByTime in = new AV_IN_PlayBackByTime();
		in.nChannelID = 1;
		in.stuStartTime = new AV_Time(day.getYear(), day.getMonthValue(), day.getDayOfMonth(), 0, 0, 0, 0);
		in.stuEndTime = new AV_Time(day.getYear(), day.getMonthValue(), day.getDayOfMonth(), 1, 59, 59, 0);
		in.downLoadListener = downloads;
		return in;
	}

	@Test
	public void liveStreamDeliversFramesUntilClosed() throws Exception {
		final CountDownLatch frames = new CountDownLatch(3);
		AV_IN_RealPlay in = new AV_IN_RealPlay();
		in.nChannelID = 2;
		in.nSubType = 1;
		in.dataListener = new IAV_DataListener() {
			@Override
			public int onData(AV_HANDLE hHandle, byte[] data, int nOffset, int nLength, AV_MediaInfo mediaInfo, Object objUserParam) {
				// Only packets with 0xBC at the start and 2 at offset 8 are counted, read relative
				// to nOffset because the packet may sit inside a larger buffer. Three of them must
				// arrive within five seconds.
				if ((data[nOffset] & 0xFF) == 0xBC && data[nOffset + 8] == 2) {
					frames.countDown();
				}
				return 0;
			}
		};
		AV_HANDLE live = AVNetSDK.AV_RealPlay(handle, in, null);
		assertNotNull(live);
		assertTrue(frames.await(5, TimeUnit.SECONDS));
		// The device's live-stream map holds a count of 1 under channel 2, the channel requested,
		// so exactly one stream was opened.
		assertEquals(Integer.valueOf(1), device.liveStreams().get(2));

		assertTrue(AVNetSDK.AV_StopRealPlay(live));
		assertTrue(DeviceFixture.eventually(() -> device.liveStreams().isEmpty()));
	}

	@Test
	public void playbackByTimeFindsTheRecordsAndSeeksNoFurtherThanTheLast() {
		AV_HANDLE playback = AVNetSDK.AV_PlayBackByTime(handle, yesterday(), null);
		assertNotNull(playback);
		// Checked without waiting, so the search callback must have run before AV_PlayBackByTime
		// returned.
		assertEquals(2, records.size());
		assertEquals(0, records.get(0).startTime.nHour);
		assertEquals(1, records.get(1).startTime.nHour);

		AV_IN_Seek seek = new AV_IN_Seek();
		// A seek to the year 2100, past the last record, returns 2 and sets AV_Illegal_Param. A
		// seek to the second record's start time then returns 0.
		seek.stuPlayPos = new AV_Time(2100, 1, 1, 0, 0, 0, 0);
		assertEquals(2, AVNetSDK.AV_SeekPlayBack(playback, seek, null));
		assertEquals(AVNetSDK.AV_Illegal_Param, AVNetSDK.AV_GetLastError());
		seek.stuPlayPos = records.get(1).startTime;
		assertEquals(0, AVNetSDK.AV_SeekPlayBack(playback, seek, null));
		AVNetSDK.AV_StopPlayBack(playback);
	}

	@Test
	public void searchOutsideTheRecordsFindsNothing() {
		AV_IN_PlayBackByTime in = yesterday();
		// Moving both ends of the window to the year 2000 keeps the day and hours but leaves no
		// record in range, so the call returns null and sets AV_NO_Record.
		in.stuStartTime.nYear = in.stuEndTime.nYear = 2000;
		assertNull(AVNetSDK.AV_PlayBackByTime(handle, in, null));
		assertEquals(AVNetSDK.AV_NO_Record, AVNetSDK.AV_GetLastError());
	}

	@Test
	public void downloadWritesEachRecordFile() throws Exception {
		AV_IN_PlayBackByTime in = yesterday();
		// Relative, as CPlayBack creates the folders of the path below the working directory.
		File folder = new File("target/avnet-download");
		// The trailing slash makes the path a folder. Each record is written into it under its
		// start time's string plus .dav, the name the check below rebuilds.
		in.FilePath = folder.getPath() + "/";
		in.bAutoDown = true;
		AV_HANDLE playback = AVNetSDK.AV_PlayBackByTime(handle, in, null);
		assertNotNull(playback);
		// Up to twenty seconds is allowed for both hour-long records to download before the last
		// position report.
		assertTrue(finished.await(20, TimeUnit.SECONDS));
		AVNetSDK.AV_StopPlayBack(playback);

		for (RecordFileInfo file : records) {
			DvrMedia.Record rec = null;
			// Pairs each found file with the device record on channel 1 that has the same start
			// cluster. If several match, the last one wins.
			for (DvrMedia.Record r : device.records) {
				if (r.channel == 1 && r.cluster == file.nStartCluster) {
					rec = r;
				}
			}
			File written = new File(folder, file.startTime.toString() + ".dav");
			// The downloaded file must equal the device's record byte for byte.
			assertArrayEquals(rec.bytes(), Files.readAllBytes(written.toPath()));
			written.delete();
		}
	}
}
