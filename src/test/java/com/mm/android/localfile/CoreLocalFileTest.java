/*
 * Checks the local file screen against files written onto the external storage directory before
 * each test. Two recordings sit in snapshot/video, each as a .dav file with a .jpg of the same
 * name, and one lone photo sits in snapshot. LocalFileFragment is attached to a bare
 * FragmentActivity, and its grids are measured and laid out by hand so their adapters can build
 * item views. One test checks ordering and tab switching. The other drives check mode, the delete
 * popup and its confirm dialog, then waits for the files to go.
 */
package com.mm.android.localfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphoneLite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Local files: the recordings and snapshots on the SD card listed in their grids, and deleted. */
@RunWith(RobolectricTestRunner.class)
public class CoreLocalFileTest {
	/**
	 * Recordings live here, and the parent snapshot directory holds the photos.
	 */
	private final File video = new File(Environment.getExternalStorageDirectory(), "snapshot/video");
	private FragmentActivity activity;

	/**
	 * Creates any missing directories, then writes either a real 8x8 JPEG, so it decodes as an
	 * image, or four marker bytes standing in as recording content.
	 */
	private static void write(File file, boolean picture) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		if (picture) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		} else {
			out.write("DHAV".getBytes());
		}
		out.close();
	}

	@Before
	public void setUp() throws Exception {
		// Each name is a timestamp, and every recording gets a .dav and a .jpg with that name,
		// which the delete test expects to vanish together.
		for (String name : new String[] { "20240501101500", "20240502090000" }) {
			write(new File(video, name + ".jpg"), true);
			write(new File(video, name + ".dav"), false);
		}
		// Placed in the parent directory, so it is listed only on the photo tab and not among the
		// recordings.
		write(new File(video.getParentFile(), "20240503080000.jpg"), true);
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LocalFileFragment()).commit();
		// The fragment must be attached before its views can be looked up, and idling the looper
		// lets any posted loading finish.
		activity.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Gives the grid a fixed 720x1280 layout so that adapter views can be created and clicked as
	 * on a real screen.
	 */
	private GridView grid(int id) {
		GridView grid = (GridView) activity.findViewById(id);
		grid.measure(0, 0);
		grid.layout(0, 0, 720, 1280);
		return grid;
	}

	@Test
	public void recordingsAreListedNewestFirstAndPhotosOnTheirTab() {
		GridView videos = grid(R.id.video_grid);
		assertEquals(2, videos.getAdapter().getCount());
		// Item 0 is the newest recording, labelled with the date and time taken from its file name
		// digits.
		TextView label = (TextView) videos.getAdapter().getView(0, null, videos).findViewById(R.id.video_text);
		assertEquals("2024-05-02 09:00:00", label.getText().toString());

		activity.findViewById(R.id.tag_photo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the lone photo in the snapshot directory counts here; the .jpg files beside the
		// recordings are not listed.
		assertEquals(1, grid(R.id.photo_grid).getAdapter().getCount());
		assertNotEquals(colour(R.id.tag_video), colour(R.id.tag_photo)); // the chosen tab stands apart
	}

	/**
	 * Reads the current colour of a tab's state-dependent background, so selected and unselected
	 * tabs can be compared.
	 */
	private int colour(int id) {
		return ((ColorDrawable) activity.findViewById(id).getBackground().getCurrent()).getColor();
	}

	@Test
	public void chosenRecordingIsDeletedWithItsSnapshot() throws Exception {
		GridView videos = grid(R.id.video_grid);
		activity.findViewById(R.id.manage).performClick(); // check mode
		// Position 1 is the older recording because the list runs newest first.
		videos.performItemClick(null, 1, 1); // the older one
		shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.localfile_manage_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The deletion runs off the main thread, so the loop polls up to 200 times at 10 ms for
		// the snapshot to disappear.
		for (int i = 0; i < 200 && new File(video, "20240501101500.jpg").exists(); i++) {
			Thread.sleep(10);
		}
		// Runs the posted list refresh before the adapter count is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(video, "20240501101500.dav").exists());
		assertFalse(new File(video, "20240501101500.jpg").exists());
		assertTrue(new File(video, "20240502090000.dav").exists());
		assertEquals(1, videos.getAdapter().getCount());
	}
}
