/*
 * Exercises the favourites screen of menu 6 on a fresh main activity for each test. The flow adds
 * a group through the name dialog, fills it from the device tree, removes a channel, then renames
 * and deletes the group. Each step is checked twice: in the visible list rows and in
 * GroupManager's stored groups. The helpers follow one pattern. An action starts a dialog
 * activity, name() answers it and hands the result back to the starter, and rows() flushes the
 * main looper before reading list children.
 */
package com.mm.android.direct.gdmssphoneLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.cctv.favorite.FavoriteGroupChannelActivity;
import com.mm.android.direct.db.Group;
import com.mm.android.direct.db.GroupManager;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import dvr.DvrDevice;

/** Favourites (menu 6): the groups the live view opens, with their channels. */
@RunWith(RobolectricTestRunner.class)
public class LiteFavoritesTest {
	private DvrDevice dvr;
	private MainActivity main;
	/**
	 * Root view of the favourites fragment, used to find its group list and title buttons.
	 */
	private View screen;

	@Before
	public void setUp() throws Exception {
		dvr = DvrDevice.start(0);
		ActivityController<MainActivity> controller = LiteApp.main(dvr);
		main = controller.get();
		Fragment favorites = MainMenuSteps.menu(main, 6);
		screen = favorites.getView();
	}

	@After
	public void tearDown() {
		dvr.stop();
	}

	/** Answers the name dialog the screen opened and hands its result back. */
	private void name(Activity from, String name) throws Exception {
		// Expects the dialog to be the next activity started from `from`; MainMenuSteps.back then
		// delivers its result to `from`.
		DialogActivity dialog = MainMenuSteps.next(from, DialogActivity.class);
		((EditText) dialog.findViewById(R.id.groupname_edit)).setText(name);
		dialog.findViewById(R.id.group_confirm).performClick();
		// The result exists only once the dialog finishes, so the test waits for that before
		// handing it back.
		MainMenuSteps.waitFor(() -> dialog.isFinishing());
		MainMenuSteps.back(from, dialog);
	}

	/**
	 * Linear search by exact name over all stored groups. It returns the first match, or null when
	 * none matches, which the delete check relies on.
	 */
	private Group group(String name) {
		for (Group group : GroupManager.instance().getAllGroups()) {
			if (group.getGroupName().equals(name)) {
				return group;
			}
		}
		return null;
	}

	private static ArrayList<String> rows(ListView list) {
		// Idling the main looper first lets pending adapter updates reach the child views before
		// they are read.
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<String> rows = new ArrayList<String>();
		// Reads only the current child views, not the whole adapter, so rows outside the laid-out
		// area would be missed.
		for (int i = 0; i < list.getChildCount(); i++) {
			// Rows with device_item_desc are read from it and the rest from channel_name, so one
			// helper reads both the group list and the channel lists.
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.device_item_desc);
			rows.add(text != null ? text.getText().toString()
					: ((TextView) list.getChildAt(i).findViewById(R.id.channel_name)).getText().toString());
		}
		return rows;
	}

	private View popup(int button) {
		// Fetches the button from the latest popup window the app showed, since the long-click
		// menus are popups.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button);
	}

	@Test
	public void groupIsAddedFilledWithChannelsRenamedAndDeleted() throws Exception {
		ListView groups = (ListView) screen.findViewById(R.id.fav_list);
		screen.findViewById(R.id.title_right_image).performClick();
		name(main, "Garden");
		// "Default" already exists and is listed before the new group.
		assertEquals("[Default, Garden]", rows(groups).toString());

		shadowOf(groups).performItemClick(1);
		FavoriteGroupChannelActivity channels = MainMenuSteps.next(main, FavoriteGroupChannelActivity.class);
		channels.findViewById(R.id.title_right_image).performClick();
		FavoriteTreeActivity tree = MainMenuSteps.next(channels, FavoriteTreeActivity.class);
		ListView devices = (ListView) tree.findViewById(R.id.fav_list);
		shadowOf(devices).performItemClick(0); // the demo device opens to its channels
		assertEquals("[Demo, Channel 01, Channel 02, Channel 03, Channel 04]", rows(devices).toString());
		// Child 0 is the device row, so children 1 and 3 are Channel 01 and Channel 03, the pair
		// expected in the group.
		devices.getChildAt(1).findViewById(R.id.device_arrow).performClick();
		devices.getChildAt(3).findViewById(R.id.device_arrow).performClick();
		// Confirming the tree hands the selection back to the channel screen, where both the rows
		// and the stored map are checked.
		tree.findViewById(R.id.title_right_image).performClick();
		MainMenuSteps.back(channels, tree);
		ListView inGroup = (ListView) channels.findViewById(R.id.fav_list);
		assertEquals("[Channel 01, Channel 03]", rows(inGroup).toString());
		assertEquals(2, group("Garden").getChannelMap().size());

		// Calls the long-click listener directly on row 0 (Channel 01); MainMenuSteps.ok confirms
		// the prompt, leaving only Channel 03.
		inGroup.getOnItemLongClickListener().onItemLongClick(inGroup, inGroup.getChildAt(0), 0, 0);
		MainMenuSteps.ok();
		assertEquals("[Channel 03]", rows(inGroup).toString());
		assertEquals(1, group("Garden").getChannelMap().size());

		groups.getOnItemLongClickListener().onItemLongClick(groups, groups.getChildAt(1), 1, 1);
		popup(R.id.rename).performClick();
		name(main, "Yard");
		assertEquals("[Default, Yard]", rows(groups).toString());
		// The rename keeps the group's channels: one channel, now stored under "Yard".
		assertEquals(1, group("Yard").getChannelMap().size());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps 500 ms apart count
		// A second long click on row 1 opens the popup again, and its delete, once confirmed, must
		// remove the group from storage and from the list.
		groups.getOnItemLongClickListener().onItemLongClick(groups, groups.getChildAt(1), 1, 1);
		popup(R.id.delete).performClick();
		MainMenuSteps.ok();
		assertNull(group("Yard"));
		assertEquals("[Default]", rows(groups).toString());
	}
}
