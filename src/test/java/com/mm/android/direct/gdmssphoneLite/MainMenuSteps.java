package com.mm.android.direct.gdmssphoneLite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;


import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shared steps of the screen tests that start from the main menu: the main menu, a stand-in device in the DB, started screens, waiting. */
final class MainMenuSteps {
	private MainMenuSteps() {
	}

	/** Runs the main looper (its clock 20 ms a step) until the condition holds; fails after 10 s. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** Taps the item with this id in the second group of the main menu; returns the content it shows. */
	static Fragment menu(MainActivity main, int id) throws Exception {
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.mainmenu_leftmenu);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int c = 0; c < adapter.getChildrenCount(1); c++) {
			if (((FunctionListFragment.MenuItem) adapter.getChild(1, c)).id == id) {
				list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, c)), 0);
			}
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
	}

	/** Builds the screen that the activity started last, with the intent it was started with. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError(intent.getComponent().getClassName());
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Confirms the alert shown last. */
	static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the screen's result back to the activity that started it. */
	static void back(Activity from, Activity screen) {
		shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}
}
