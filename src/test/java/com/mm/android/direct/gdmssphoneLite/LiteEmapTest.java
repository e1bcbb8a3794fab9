/*
 * Drives the e-map flow end to end against a DvrDevice started in setUp. It opens menu 5 and
 * starts the map editor, then feeds the editor a generated JPEG as the picked picture. It places a
 * marker tied to a channel, saves the map under a name, and checks both the emap table row and the
 * file on disk. Tapping the marker yields the live-view intent, which starts EMapRealPlayActivity;
 * the test waits for the channel caption and then holds the PTZ up button until the device reports
 * tilt. tearDown stops the device and removes the saved file using mapFile, which is recorded
 * partway through the test.
 */
package com.mm.android.direct.gdmssphoneLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.cctv.emap.EMapManagerActivity;
import com.mm.android.direct.db.DBHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import dvr.DvrDevice;

/** E-map (menu 5): a map made in the editor with a channel on it, and the live view opened from it. */
@RunWith(RobolectricTestRunner.class)
public class LiteEmapTest {
	private DvrDevice dvr;
	private MainActivity main;
	/**
	 * Path of the saved map picture, read from the emap table. It stays null if the test fails
	 * before the save, and then tearDown deletes nothing.
	 */
	private String mapFile;

	@Before
	public void setUp() throws Exception {
		dvr = DvrDevice.start(0);
		main = LiteApp.main(dvr).get();
		// Marks external storage as mounted before the editor is opened, because the editor writes
		// the map picture under sdcard.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		dvr.stop();
		// the editor writes to "sdcard/<app>/emap/", under the working directory here
		for (File f = mapFile == null ? null : new File(mapFile); f != null && f.delete(); f = f.getParentFile()) {
		}
	}

	@Test
	public void mapIsMadeWithAChannelAndOpensItsLiveView() throws Exception {
		Fragment grid = MainMenuSteps.menu(main, 5);
		// Asserted before any map exists, so the grid count of 1 checked near the end can only
		// come from this test's save.
		assertEquals(View.VISIBLE, grid.getView().findViewById(R.id.photo_grid_background).getVisibility());
		grid.getView().findViewById(R.id.title_right_image).performClick();
		EMapManagerActivity editor = MainMenuSteps.next(main, EMapManagerActivity.class);

		MainMenuSteps.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null); // the picture picker opens by itself
		Intent pick = shadowOf(editor).getNextStartedActivity();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 320x240 bitmap compressed to JPEG at quality 80 gives real image bytes the editor can
		// decode. The pixel content does not matter.
		Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
		Uri picture = Uri.parse("content://media/external/images/1");
		// Each open of the Uri gets a fresh stream over the same bytes, so the editor can read the
		// picture more than once.
		shadowOf(editor.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(jpeg.toByteArray()));
		// Answers the picker with RESULT_OK and the picture's Uri, as a user's choice would.
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

		editor.findViewById(R.id.emap_addBtn).performClick(); // a marker, and the channel picker for it
		DeviceListActivity channels = MainMenuSteps.next(editor, DeviceListActivity.class);
		ListView tree = (ListView) channels.findViewById(R.id.list_tree);
		// Row 0 is tapped, then row 1. The chosen channel is read back from the saved desc column,
		// not from these rows.
		shadowOf(tree).performItemClick(0);
		shadowOf(tree).performItemClick(1);
		MainMenuSteps.back(editor, channels);

		editor.findViewById(R.id.title_right_image).performClick(); // save: it asks for the name
		DialogActivity name = MainMenuSteps.next(editor, DialogActivity.class);
		((EditText) name.findViewById(R.id.groupname_edit)).setText("Shop floor");
		name.findViewById(R.id.group_confirm).performClick();
		// The dialog's result exists only once it finishes, so the test waits for that before
		// handing the result back to the editor.
		MainMenuSteps.waitFor(() -> name.isFinishing());
		MainMenuSteps.back(editor, name);
		// Only the first row is read, because the grid was shown empty at the start and this is
		// the only map saved.
		Cursor c = DBHelper.instance().getDatabase().rawQuery("SELECT name,path,desc FROM emap", null);
		assertTrue(c.moveToFirst());
		assertEquals("Shop floor", c.getString(0));
		mapFile = c.getString(1);
		// desc holds comma-separated values, and the first field is taken as the channel id. For
		// example, "3,..." gives 3, which must match the live intent's "id" extra below.
		int channelId = Integer.parseInt(c.getString(2).split(",")[0]);
		c.close();
		assertTrue(new File(mapFile).exists());

		ViewGroup map = (ViewGroup) editor.findViewById(R.id.emap_layout);
		// The marker is taken as the editor layout's last child, after the map picture.
		map.getChildAt(map.getChildCount() - 1).performClick(); // the marker, now in view mode
		Intent live = shadowOf(editor).getNextStartedActivity();
		assertEquals(channelId, live.getIntExtra("id", -1));
		assertEquals("Shop floor", live.getStringExtra("title"));
		editor.findViewById(R.id.title_left_image).performClick();
		MainMenuSteps.back(main, editor);
		GridView maps = (GridView) grid.getView().findViewById(R.id.emap_grid);
		// Back in menu 5, the grid must now list exactly the one saved map.
		assertEquals(1, maps.getAdapter().getCount());

		// The captured intent is replayed by hand to build the live activity, because a started
		// activity is only recorded, not created.
		EMapRealPlayActivity play = Robolectric.buildActivity(EMapRealPlayActivity.class, live).setup().get();
		TextView window = (TextView) play.findViewById(R.id.window1).findViewById(R.id.preview_text);
		// Polls until the window caption shows device and channel, which means the stream is
		// playing.
		MainMenuSteps.waitFor(() -> "Demo - Channel 01".equals(window.getText().toString()));
		assertEquals("Shop floor", ((TextView) play.findViewById(R.id.title_center)).getText().toString());

		play.findViewById(R.id.menu_favorite).performClick(); // the PTZ pages; "up" held moves the camera
		ViewPager pages = (ViewPager) play.findViewById(R.id.realplay_viewpager);
		// The pager has two pages, and the PTZ buttons are looked up in its last child.
		assertEquals(2, pages.getAdapter().getCount());
		View up = pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.cloud_ptz_up);
		// A DOWN with no UP keeps the button held. The test waits for positive tilt on the
		// device's first PTZ before sending UP.
		up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		MainMenuSteps.waitFor(() -> dvr.ptz[0].tilt > 0);
		up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}
}
