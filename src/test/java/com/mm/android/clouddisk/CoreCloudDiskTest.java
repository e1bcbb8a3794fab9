/*
 * Walks the cloud-disk screens and CloudClient calls against a CloudDrive account holding two
 * recordings, one in each channel folder under the Cabin folder. setUp resets both the drive and
 * the client module, and mounts external storage with free space for downloads; tearDown destroys
 * the client module again. Each screen is opened from the intent the previous screen started.
 * Background work is awaited with waitFor, which drains the main looper between polls.
 */
package com.mm.android.clouddisk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.direct.gdmssphoneLite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.Callable;

import cloud.CloudDrive;

/** Cloud disk: login, device and channel folders, file list, download and delete, on the stand-in drive. */
@RunWith(RobolectricTestRunner.class)
public class CoreCloudDiskTest {
	/**
	 * Content of both files on the drive; downloads are checked against its length.
	 */
	private static final byte[] DAV = "DHAV video".getBytes();
	private CloudDrive drive;

	@Before
	public void setUp() {
		CloudDrive.clear();
		CloudClient.DestroyCloudClientMdl();
		drive = CloudDrive.addAccount("Dropbox", "me", "pw");
		drive.putFile("/Cabin/ch1/20240101/0800.dav", DAV);
		drive.putFile("/Cabin/ch2/20240101/0900.dav", DAV);
		// Downloads are written to external storage, so it is reported as mounted with registered
		// size stats.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	@After
	public void tearDown() {
		CloudClient.DestroyCloudClientMdl();
	}

	/**
	 * Runs up to 500 rounds of idling the main looper and sleeping 10 ms (about 5 s), then asserts
	 * the condition so that a timeout fails.
	 */
	private static void waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 500 && !cond.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(cond.call());
	}

	/**
	 * Waits until the activity has started another one, then takes that intent off the queue.
	 */
	private static Intent next(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setClass points the captured intent at the screen class so that the screen can be built
		// from it directly.
		return Robolectric.buildActivity(screen, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	private static ListView listed(final Activity activity, final int id, final int rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) activity.findViewById(id);
				// Lays the list out at 480x2000 on every poll so that its rows exist as children
				// for getChildAt once the count matches.
				list.measure(0, 0);
				list.layout(0, 0, 480, 2000);
				return list.getCount() == rows;
			}
		});
		return (ListView) activity.findViewById(id);
	}

	@Test
	public void loginOpensTheDeviceThenChannelFolders() throws Exception {
		CloudDiskLoginActivity login = Robolectric.buildActivity(CloudDiskLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.cloud_disk_account_number)).setText("me");
		((EditText) login.findViewById(R.id.cloud_disk_password)).setText("pw");
		login.findViewById(R.id.cloud_disk_login).performClick();
		Intent devices = next(login);
		assertEquals(CloudDiskDeviceActivity.class.getName(), devices.getComponent().getClassName());
		// The login passes the account type on to the device screen.
		assertEquals("Dropbox", devices.getStringExtra("type"));

		CloudDiskDeviceActivity deviceScreen = open(CloudDiskDeviceActivity.class, devices);
		ListView deviceList = listed(deviceScreen, R.id.cloud_device_list, 1);
		assertEquals("Cabin", ((TextView) deviceList.getChildAt(0).findViewById(R.id.cloud_device_name)).getText());
		deviceList.performItemClick(deviceList.getChildAt(0), 0, 0);
		Intent channels = next(deviceScreen);
		// Choosing the device passes its top-level folder path on.
		assertEquals("/Cabin", channels.getStringExtra("devicePath"));

		CloudDiskChannelActivity channelScreen = open(CloudDiskChannelActivity.class, channels);
		// Three rows: All first, then ch1 and ch2.
		ListView channelList = listed(channelScreen, R.id.cloud_channel_list, 3);
		assertEquals("All", ((TextView) channelList.getChildAt(0).findViewById(R.id.cloud_channel_name)).getText());
		assertEquals("ch2", ((TextView) channelList.getChildAt(2).findViewById(R.id.cloud_channel_name)).getText());
		channelList.performItemClick(channelList.getChildAt(0), 0, 0);
		// Choosing All sends every channel path joined by "|", led by the text null.
		assertEquals("null|/Cabin/ch1|/Cabin/ch2", next(channelScreen).getStringExtra("channelPaths"));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		// A wrong password returns an empty string rather than throwing; the right one returns
		// text containing the user name.
		assertEquals("", CloudClient.login("Dropbox", "me", "bad"));
		assertTrue(CloudClient.login("Dropbox", "me", "pw").contains("me"));
	}

	private CloudFileListActivity fileList() throws Exception {
		CloudClient.login("Dropbox", "me", "pw");
		Intent intent = new Intent().putExtra("type", "Dropbox").putExtra("channelPaths", "null|/Cabin/ch1|/Cabin/ch2");
		CloudFileListActivity screen = open(CloudFileListActivity.class, intent);
		listed(screen, R.id.cloud_device_file_download_list, 3); // the pull-to-refresh header and two files
		// Selects every listed file so the download and delete tests act on both recordings.
		screen.findViewById(R.id.device_file_download_title_right).performClick(); // select all
		return screen;
	}

	@Test
	public void selectedFilesAreDownloadedWithTheirCover() throws Exception {
		CloudFileListActivity screen = fileList();
		screen.findViewById(R.id.file_download).performClick();
		// Downloads land in snapshot/video under external storage, named after the file on the
		// drive.
		final File video = new File(Environment.getExternalStorageDirectory(), "snapshot/video/0900.dav");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the full file size and for a cover .jpg with the same base name beside
				// it.
				return video.length() == DAV.length && new File(video.getParent(), "0900.jpg").exists();
			}
		});
		assertTrue(new File(video.getParent(), "0800.dav").exists());
		// No .davcache file is left beside the finished download.
		assertFalse(new File(video.getParent(), "0900.dav.davcache").exists());
		shadowOf(Looper.getMainLooper()).idle();
		// Idles the looper once more so the progress dialog shows its final value of 100.
		assertEquals(100, ((ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.download_progressbar)).getProgress());
	}

	@Test
	public void confirmedDeleteRemovesTheFilesFromTheDrive() throws Exception {
		CloudFileListActivity screen = fileList();
		screen.findViewById(R.id.file_delete).performClick();
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !drive.exists("/Cabin/ch1/20240101/0800.dav") && !drive.exists("/Cabin/ch2/20240101/0900.dav");
			}
		});
		// The date folder is still listed but is now empty.
		assertArrayEquals(new Object[0], drive.list("/Cabin/ch1/20240101").toArray());
	}
}
