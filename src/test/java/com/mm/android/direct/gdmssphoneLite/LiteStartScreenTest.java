/*
 * Boots the app from SplashActivity to MainActivity's live view with native graphics, gathers
 * every visible non-empty text in the window, prints them and writes the drawn window to
 * target/lite-start.png. The only assertion is that the preview title is among those texts. When
 * the default port is already taken, the test goes on with whatever listens there and leaves it
 * running.
 */
package com.mm.android.direct.gdmssphoneLite;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;

import dvr.DvrDevice;

/**
 * The README's start command: starts the stand-in DVR where raw/config.xml's demo device looks for
 * it (127.0.0.1:37777, unless one already listens there), boots the app from its launcher to the
 * live view, prints the texts on the screen and saves a picture of it as target/lite-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiteStartScreenTest {

	/**
	 * Depth first: an invisible view is skipped with its whole subtree, and texts are added in the
	 * order of the view tree.
	 */
	private static void texts(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	@Test
	public void startScreen() throws Exception {
		DvrDevice dvr = null;
		try {
			dvr = DvrDevice.start(DvrDevice.DEFAULT_PORT);
		} catch (BindException started) {
			System.out.println("A stand-in DVR already listens on " + DvrDevice.DEFAULT_PORT);
		}
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class,
					LiteApp.splash(Robolectric.buildActivity(SplashActivity.class))).setup().get();
			LiteApp.preview(main);
			View screen = main.getWindow().getDecorView();
			List<String> shown = new ArrayList<String>();
			texts(screen, shown);
			System.out.println("On screen: " + shown);
			// Native graphics mode makes draw() produce real pixels instead of an empty picture.
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(picture));
			// The path is relative to the working directory.
			try (FileOutputStream out = new FileOutputStream("target/lite-start.png")) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			assertTrue(shown.contains(main.getString(R.string.fun_preview)));
		} finally {
			// Only a device this test started is ended here.
			if (dvr != null) {
				LiteApp.end(dvr);
			}
		}
	}
}
