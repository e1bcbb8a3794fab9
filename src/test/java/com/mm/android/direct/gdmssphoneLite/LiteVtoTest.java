package com.mm.android.direct.gdmssphoneLite;

import android.content.Intent;
import android.view.View;

import com.mm.android.direct.db.ChannelManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import dvr.DvrDevice;

/** The live view's door station (VTO) functions against channel 1 of the stand-in DVR. */
@RunWith(RobolectricTestRunner.class)
public class LiteVtoTest {
	private DvrDevice dvr;

	@After
	public void tearDown() throws Exception {
		OEMConfig.instance().setEnableVTO("false");
		LiteApp.end(dvr);
	}

	@Test
	public void unlockOpensTheDoor() throws Exception {
		dvr = DvrDevice.start(0);
		Intent start = LiteApp.launch(dvr);
		// a build with door stations on, and channel 1 of the demo device marked as one
		OEMConfig.instance().setEnableVTO("true");
		ChannelManager.instance().updateChannelVTO(1, 1, 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		LivePreviewFragment preview = LiteApp.preview(main);
		LiteApp.openChannel(main, preview, 0, 0);
		LiteApp.playing(preview, 0);
		View unlock = preview.getView().findViewById(R.id.menu_unlock);
		LiteApp.waitFor(unlock::isEnabled);
		unlock.performClick();
		LiteApp.waitFor(() -> dvr.doorOpen[0]
				&& main.getString(R.string.open_door_success).equals(ShadowToast.getTextOfLatestToast()));
	}
}
