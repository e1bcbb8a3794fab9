/*
 * Holds two independent checks with no shared setUp. The first walks the help list of menu 10: row
 * 1 loads a bundled HTML page into a WebView, and row 9 opens the about screen with the package
 * version. The second builds the photo viewer directly over files written to the snapshot
 * directory, deletes the picture shown, and reads the result the viewer returns. tearDown stops
 * the device only when a test started one, because the photo test never does.
 */
package com.mm.android.direct.gdmssphoneLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import dvr.DvrDevice;

/** Help (menu 10) with its pages and the about screen; the photo viewer of the local snapshots. */
@RunWith(RobolectricTestRunner.class)
public class LiteHelpPhotoTest {
	/**
	 * Stays null unless the help test ran, which tearDown checks for.
	 */
	private DvrDevice dvr;

	@After
	public void tearDown() {
		if (dvr != null) {
			dvr.stop();
		}
	}

	@Test
	public void helpRowsOpenTheirPageAndTheLastOneAbout() throws Exception {
		dvr = DvrDevice.start(0);
		MainActivity main = LiteApp.main(dvr).get();
		Fragment help = MainMenuSteps.menu(main, 10);
		ListView list = (ListView) help.getView().findViewById(R.id.list);
		// Ten rows, the last of which (index 9) opens AboutActivity.
		assertEquals(10, list.getCount());

		shadowOf(list).performItemClick(1);
		WebViewActivity page = MainMenuSteps.next(main, WebViewActivity.class);
		WebView web = (WebView) page.findViewById(R.id.myWebView);
		// Row 1 loads the English playback page from the app's assets, and the page title comes
		// from fun_playback.
		assertEquals("file:///android_asset/help/html-en/playback.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(main.getString(R.string.fun_playback), ((TextView) page.findViewById(R.id.title_center)).getText().toString());

		shadowOf(list).performItemClick(9);
		AboutActivity about = MainMenuSteps.next(main, AboutActivity.class);
		// The version name is read from the package manager, so the check follows whatever version
		// the build carries.
		String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
		assertEquals(main.getString(R.string.help_version_code) + version, ((TextView) about.findViewById(R.id.version)).getText().toString());
	}

	@Test
	public void photoViewerShowsTheSnapshotsNewestFirstAndDeletesOne() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "snapshot");
		// mkdirs must succeed, so a snapshot directory left over from earlier would fail the test
		// here.
		assertTrue(dir.mkdirs());
		// Empty files are enough, since only names and existence are checked. The count of 2 below
		// expects the .txt file to be left out.
		for (String name : new String[] { "20240101080000.jpg", "20240102080000.jpg", "notes.txt" }) {
			new FileOutputStream(new File(dir, name)).close();
		}
		// Index 0 with newest first means the later-named picture is shown, and that is the one
		// the delete below must remove.
		PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, new Intent().putExtra("index", 0)).setup().get();
		Gallery gallery = (Gallery) photo.findViewById(R.id.gallery);
		assertEquals(2, gallery.getCount());

		photo.findViewById(R.id.title_right_image).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // delete the one shown
		assertFalse(new File(dir, "20240102080000.jpg").exists());
		assertTrue(new File(dir, "20240101080000.jpg").exists());
		photo.findViewById(R.id.title_left_image).performClick();
		// Leaving through the left title button sets result code 1, with the remaining paths under
		// "paths": here only the older file.
		assertEquals(1, shadowOf(photo).getResultCode());
		assertEquals("[" + new File(dir, "20240101080000.jpg").getPath() + "]",
				shadowOf(photo).getResultIntent().getStringArrayListExtra("paths").toString());
	}
}
