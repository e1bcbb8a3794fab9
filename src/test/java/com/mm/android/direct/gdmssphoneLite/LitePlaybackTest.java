/*
 * Exercises playback from the main screen's PlayBackTabFragment and from local .dav files,
 * starting a DvrDevice only where one is needed. The remote tests tap a window or the picture
 * source and run the channel picker through pickFirstChannelYesterday. They feed its result back
 * to MainActivity, then poll the window title, seek bar or image. The local tests write a
 * synthetic 100-frame .dav with davFile and open it in FilePlayBackActivity, through either the
 * LocalFileFragment grid or an ACTION_VIEW intent. Times are compared as text formatted by time.
 */
package com.mm.android.direct.gdmssphoneLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;
import com.mm.android.direct.db.DBHelper;
import com.mm.android.localfile.LocalFileFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import dvr.DvrDevice;

/** Playback jobs: a channel picked by day and time opened in a window, its pictures, a local .dav file. */
@RunWith(RobolectricTestRunner.class)
public class LitePlaybackTest {
	/**
	 * Base stamp in seconds for the frames davFile writes. time converts it and its offsets to the
	 * hh:mm:ss text the player displays.
	 */
	private static final int T = 1500000000;

	private DvrDevice device;

	@After
	public void tearDown() {
		// Only the remote tests start a device, so the field stays null for the local-file tests.
		if (device != null) {
			device.stop();
		}
		DBHelper.instance().close();
	}

	private static PlayBackActivity videoTab(MainActivity main) {
		Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
		// Returns null until both the tab and its child are resumed, so waitFor can poll this
		// until the playback screen is usable.
		if (!(tab instanceof PlayBackTabFragment) || !tab.isResumed()) {
			return null;
		}
		// The video screen is a child fragment in the tab's own fragment_content container, not in
		// the main container.
		Fragment child = tab.getChildFragmentManager().findFragmentById(R.id.fragment_content);
		return child instanceof PlayBackActivity && child.isResumed() ? (PlayBackActivity) child : null;
	}

	/** In the channel picker the pick asks for: the device's first channel, yesterday, the offered times. */
	private static Intent pickFirstChannelYesterday(Intent pick) {
		PlayBackDeviceListActivity list = Robolectric.buildActivity(PlayBackDeviceListActivity.class, pick).setup().get();
		shadowOf(list.getListView()).performItemClick(0); // the device: its channels open below it
		shadowOf(list.getListView()).performItemClick(1); // its first channel
		// Picking a channel starts DateActivity. It is built from that exact intent so its result
		// can be delivered back to the list.
		Intent dateIntent = shadowOf(list).getNextStartedActivity();
		DateActivity date = Robolectric.buildActivity(DateActivity.class, dateIntent).setup().get();
		// Yesterday is relative to the run's clock. On the first of a month, Calendar.add rolls
		// back into the previous month and year as needed.
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		((DatePicker) date.findViewById(R.id.date_picker)).updateDate(yesterday.get(Calendar.YEAR),
				yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
		date.findViewById(R.id.title_right_image).performClick();
		// Handing DateActivity's result to the list makes the list set its own result, which is
		// returned as the pick.
		shadowOf(list).receiveResult(dateIntent, Activity.RESULT_OK, shadowOf(date).getResultIntent());
		return shadowOf(list).getResultIntent();
	}

	@Test
	public void channelPickedByDayAndTimePlaysInTheWindow() throws Exception {
		device = DvrDevice.start(0);
		ScreenFixture.sdCard();
		final MainActivity main = LiteApp.main(device).get();
		// Content is switched directly rather than through the sliding menu.
		main.switchContent(new PlayBackTabFragment());
		assertTrue(ScreenFixture.waitFor(() -> videoTab(main) != null));
		View window = videoTab(main).getView().findViewById(R.id.window1);
		// Tapping the empty window's icon starts the channel picker, which is read next as the
		// started activity.
		window.findViewById(R.id.preview_icon).performClick();

		Intent pick = shadowOf(main).getNextStartedActivity();
		final Intent picked = pickFirstChannelYesterday(pick);
		assertEquals("Demo", picked.getStringExtra("deviceName"));
		assertEquals(0, picked.getIntExtra("channelNum", -1));
		// endHour 23 shows that the offered time range reaches the day's last hour.
		assertEquals(23, picked.getIntExtra("endHour", -1));

		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, picked);
		final TextView title = (TextView) window.findViewById(R.id.preview_text);
		// The window title joins the device name and the picked channel name with " - ". Seek bar
		// progress above 0 shows that playback advanced.
		assertTrue(ScreenFixture.waitFor(() -> ("Demo - " + picked.getStringExtra("channelName")).equals(title.getText().toString())));
		assertTrue(ScreenFixture.waitFor(() -> ((DVRSeekBar) videoTab(main).getView().findViewById(R.id.playBackSeekBar)).getProgress() > 0));
	}

	@Test
	public void pictureOfChannelAndDayPickedInThePictureTabIsShown() throws Exception {
		device = DvrDevice.start(0);
		ScreenFixture.sdCard();
		// CPlayBack.createFilePath makes the download folder relative to the working directory: "/" on a phone, not here
		new File(Environment.getExternalStorageDirectory(), "playback").mkdirs();
		final MainActivity main = LiteApp.main(device).get();
		main.switchContent(new PlayBackTabFragment());
		assertTrue(ScreenFixture.waitFor(() -> videoTab(main) != null));
		final Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
		// tag_photo swaps the tab's child for PlaybackPicture. Its source image starts the same
		// picker, flagged with the picture extra.
		tab.getView().findViewById(R.id.tag_photo).performClick();
		assertTrue(ScreenFixture.waitFor(() -> tab.getChildFragmentManager().findFragmentById(R.id.fragment_content) instanceof PlaybackPicture));
		final ImageView source = (ImageView) tab.getView().findViewById(R.id.source);
		source.performClick();

		Intent pick = shadowOf(main).getNextStartedActivity();
		assertTrue(pick.getBooleanExtra("picture", false));
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, pickFirstChannelYesterday(pick));
		// Polls until the image view holds a decoded bitmap whose width matches the device's
		// snapshot.
		assertTrue(ScreenFixture.waitFor(() -> source.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) source.getDrawable()).getBitmap().getWidth() == 64)); // the device's 64x48 snapshot
	}

	private static File davFile(String name) throws Exception {
		// Recordings are written under snapshot/video on external storage, which is where the
		// local video grid finds them.
		File dir = new File(Environment.getExternalStorageDirectory(), "snapshot/video");
		dir.mkdirs();
		File dav = new File(dir, name + ".dav");
		FileOutputStream out = new FileOutputStream(dav);
		// 100 frames with i / 5 as the offset give five frames per stamp. Frames 0 to 4 carry T,
		// and frames 95 to 99 carry T + 19, which is why the end time is checked against time(T +
		// 19).
		for (int i = 0; i < 100; i++) {
			out.write(DHPlayer.makeVideoFrame(352, 288, T + i / 5, new byte[200]));
		}
		out.close();
		return dav;
	}

	private static String time(long seconds) {
		// Expected text goes through the SDK's own getAV_Time conversion of the seconds, and
		// Locale.US keeps the digits ASCII.
		AV_Time t = ProtocolDefine.getAV_Time(seconds);
		return String.format(Locale.US, "%02d:%02d:%02d", t.nHour, t.nMinute, t.nSecond);
	}

	@Test
	public void localRecordingOfTheGridPlays() throws Exception {
		// No device is started here; ScreenFixture.init and an SD card suffice for the local list.
		ScreenFixture.init();
		ScreenFixture.sdCard();
		File dav = davFile("rec");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB),
				"jpg", new File(dav.getParent(), "rec.jpg")); // the thumbnail saved with the recording
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// LocalFileFragment is hosted in a bare FragmentActivity. executePendingTransactions makes
		// its view exist before tag_video is clicked.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LocalFileFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		host.findViewById(R.id.tag_video).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final GridView grid = (GridView) host.findViewById(R.id.video_grid);
		// The grid fills asynchronously; a count of exactly one means rec.dav was listed once.
		assertTrue(ScreenFixture.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
		shadowOf(grid).performItemClick(0);
		Intent open = shadowOf(host).getNextStartedActivity();
		// The grid hands the full file path to the player as fileName.
		assertEquals(dav.getPath(), open.getStringExtra("fileName"));

		FilePlayBackActivity player = Robolectric.buildActivity(FilePlayBackActivity.class, open).setup().get();
		final TextView end = (TextView) player.findViewById(R.id.file_playBack_endTime);
		assertTrue(ScreenFixture.waitFor(() -> time(T + 19).equals(end.getText().toString())));
		// The surface text is the file name without its .dav extension.
		assertEquals("rec", ((TextView) player.findViewById(R.id.file_playBack_SurfaceText)).getText().toString());
		final TextView now = (TextView) player.findViewById(R.id.file_playBack_currentTime);
		// The current time moving off time(T) shows that frames are being played beyond the first
		// stamp.
		assertTrue(ScreenFixture.waitFor(() -> !time(T).equals(now.getText().toString())));
	}

	@Test
	public void davFileOpenedFromAnotherAppPlaysUnderItsName() throws Exception {
		ScreenFixture.init();
		File dav = davFile("door");
		FilePlayBackActivity player = Robolectric.buildActivity(FilePlayBackActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(dav))).setup().get();
		final TextView start = (TextView) player.findViewById(R.id.file_playBack_startTime);
		// Opened by a file Uri instead of the fileName extra, the player still shows the first
		// frame's stamp as start time and the base name.
		assertTrue(ScreenFixture.waitFor(() -> time(T).equals(start.getText().toString())));
		assertEquals("door", ((TextView) player.findViewById(R.id.file_playBack_SurfaceText)).getText().toString());
	}

	@Test
	public void fileWithoutAStreamGetsTheErrorDialog() throws Exception {
		ScreenFixture.init();
		// davFile is called here only to create the snapshot/video folder. broken.dav beside it
		// holds 5000 zero bytes and no frames.
		File broken = new File(davFile("door").getParent(), "broken.dav");
		FileOutputStream out = new FileOutputStream(broken);
		out.write(new byte[5000]);
		out.close();
		FilePlayBackActivity player = Robolectric.buildActivity(FilePlayBackActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(broken))).setup().get();
		final String error = player.getString(R.string.local_file_play_no_i_frame);
		// The player reports the missing I-frame in an alert. Confirming it must leave the
		// activity finishing.
		assertTrue(ScreenFixture.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& error.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isFinishing());
	}
}
