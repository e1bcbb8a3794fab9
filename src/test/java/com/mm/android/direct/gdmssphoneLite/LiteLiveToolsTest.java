/*
 * Checks each live-view tool against a DvrDevice by tapping buttons on the live preview, then
 * looking for the effect. Depending on the tool, the effect shows on the device (PTZ position,
 * config JSON, stream map, alarm outputs, talk state) or in local files and audio. setUp opens and
 * plays a channel in window 0 before every test, and tearDown hands the device to LiteApp.end.
 * Most checks poll with LiteApp.waitFor instead of asserting at once. The colour test instead
 * reads the setting back through Color_module, using the device's current login handle.
 */
package com.mm.android.direct.gdmssphoneLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.mm.android.direct.db.DeviceManager;
import com.mm.android.direct.db.Group;
import com.mm.android.direct.db.GroupManager;
import com.mm.android.manager.LoginHandleManager;
import com.mm.android.ui.widget.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import dvr.DvrDevice;
import dvr.DvrMedia;

/** The live view's tools on channel 1 of the stand-in DVR, playing in the first window. */
@RunWith(RobolectricTestRunner.class)
public class LiteLiveToolsTest {
	private DvrDevice dvr;
	private MainActivity main;
	private LivePreviewFragment preview;

	@Before
	public void setUp() throws Exception {
		dvr = DvrDevice.start(0);
		main = LiteApp.main(dvr).get();
		preview = LiteApp.preview(main);
		LiteApp.openChannel(main, preview, 0, 0);
		LiteApp.playing(preview, 0);
	}

	@After
	public void tearDown() throws Exception {
		LiteApp.end(dvr);
	}

	/**
	 * Looks ids up only in the fragment's own view, so controls inside popups are reached through
	 * LiteApp.popup instead.
	 */
	private View view(int id) {
		return preview.getView().findViewById(id);
	}

	private void tap(int id) {
		view(id).performClick();
	}

	@Test
	public void ptzZoomMovesTheCamera() throws Exception {
		tap(R.id.menu_cloud);
		tap(R.id.cloud_ptz_zoom);
		tap(R.id.cloud_plus);
		// One plus tap in zoom mode must bring the first PTZ's zoom on the device to exactly 5.
		LiteApp.waitFor(() -> dvr.ptz[0].zoom == 5);
	}

	@Test
	public void ptzPresetFromTheWheel() throws Exception {
		// Preset 1 is stored as {30, 40, 2}. Confirming the wheel's default choice must make the
		// device record preset 1 as last used and move pan to 30, the first field.
		dvr.ptz[0].presets.put(1, new int[] { 30, 40, 2 });
		tap(R.id.menu_cloud);
		tap(R.id.cloud_ptz_ptz);
		LiteApp.popup().findViewById(R.id.conform).performClick();
		LiteApp.waitFor(() -> dvr.ptz[0].lastPreset == 1);
		assertEquals(30, dvr.ptz[0].pan);
	}

	@Test
	public void snapshotSavesPictureWithSound() throws Exception {
		// Counts existing pictures first, so files left by other tests do not affect the check.
		int before = LiteApp.pictures().length;
		tap(R.id.menu_capture);
		LiteApp.waitFor(() -> LiteApp.pictures().length == before + 1);
		// Reaches the fragment's private capture-sound player by reflection to check that its
		// SoundPool played R.raw.capture.
		Object sound = ReflectionHelpers.getField(ReflectionHelpers.getField(preview, "mMusicCapture"), "mSoundPool");
		assertTrue(shadowOf((SoundPool) sound).wasResourcePlayed(R.raw.capture));
	}

	@Test
	public void recordWritesVideoFile() throws Exception {
		// Registers stats for external storage (100000 blocks, 50000 free and 50000 available), so
		// StatFs reports free space while recording.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		int before = LiteApp.files("video", ".dav").length;
		tap(R.id.menu_record);
		// Records for 1.5 s of real time before the second tap stops it, so the file has time to
		// get data.
		Thread.sleep(1500);
		tap(R.id.menu_record);
		LiteApp.waitFor(() -> {
			File[] videos = LiteApp.files("video", ".dav");
			// After sorting by path, index `before` is taken as the new file, and it must be
			// non-empty.
			Arrays.sort(videos);
			return videos.length == before + 1 && videos[before].length() > 0;
		});
	}

	@Test
	public void soundPlaysTheChannelsAudio() throws Exception {
		// Sets AudioEnable in the first entry of both MainFormat and ExtraFormat of channel 0's
		// Encode config, so audio is on whichever stream plays.
		JsonObject encode = dvr.config.get("Encode", 0).getAsJsonObject();
		for (String stream : new String[] { "MainFormat", "ExtraFormat" }) {
			encode.getAsJsonArray(stream).get(0).getAsJsonObject().addProperty("AudioEnable", true);
		}
		dvr.config.set("Encode", 0, encode);
		AtomicInteger heard = new AtomicInteger();
		// Adds up the bytes written to any AudioTrack; any positive total shows the channel's
		// audio was played.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> heard.addAndGet(data.length));
		tap(R.id.menu_sound);
		LiteApp.waitFor(() -> heard.get() > 0);
	}

	@Test
	public void talkSendsVoiceToTheDevice() throws Exception {
		tap(R.id.menu_talk);
		// The first tap must start talk and deliver voice bytes to the device, and the second tap
		// must end the talk.
		LiteApp.waitFor(() -> dvr.talking() && dvr.talkBytesHeard > 0);
		tap(R.id.menu_talk);
		LiteApp.waitFor(() -> !dvr.talking());
	}

	@Test
	public void talkDevicePickedFromListOnlyOnce() throws Exception {
		// Two passes. The first picks the device and returns the result to main, which starts
		// talk. The second picks it again while talk is open and must get the toast, with the list
		// staying open.
		for (int pick = 0; pick < 2; pick++) {
			view(R.id.menu_talk).performLongClick();
			ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
			DeviceTalkActivity talk = Robolectric.buildActivity(DeviceTalkActivity.class, request.intent).setup().get();
			ListView rows = (ListView) talk.findViewById(R.id.device_listview);
			// Clicks the first row after any header views.
			shadowOf(rows).performItemClick(rows.getHeaderViewsCount());
			if (pick == 1) {
				assertEquals(talk.getString(R.string.preview_talk_already_opend), ShadowToast.getTextOfLatestToast());
				assertFalse(talk.isFinishing());
				return;
			}
			// Hands the talk list's result back to main, since nothing delivers it by itself.
			shadowOf(main).receiveResult(request.intent, shadowOf(talk).getResultCode(), shadowOf(talk).getResultIntent());
			LiteApp.waitFor(() -> dvr.talking() && view(R.id.menu_hor_talk).isSelected());
		}
	}

	@Test
	public void colourBrightnessReachesTheDevice() throws Exception {
		tap(R.id.menu_color);
		tap(R.id.color_bri);
		tap(R.id.cloud_plus);
		Color_module read = new Color_module();
		// Reads the colour config fresh from the device, using the login handle of device id 1 and
		// channel 0, rather than trusting the UI.
		read.getColorConfig(LoginHandleManager.instance().getLoginHandle(DeviceManager.instance().getDeviceByID(1)).getHandle(), 0);
		// One plus tap on brightness must leave 60 on the device.
		assertEquals(60, read.mBrightness);
	}

	@Test
	public void streamSwitchToSubStream() throws Exception {
		tap(R.id.menu_stream);
		tap(R.id.stream_sd);
		// liveStreams is keyed by channel; channel 0 must end up with value 1 after the SD tap.
		LiteApp.waitFor(() -> Integer.valueOf(1).equals(dvr.liveStreams().get(0)));
	}

	@Test
	public void encodeSettingsSavedToTheDevice() throws Exception {
		tap(R.id.menu_stream);
		tap(R.id.stream_hd_edit);
		View panel = LiteApp.popup();
		// Waits until the progress bar is gone, so the panel holds the loaded settings before the
		// wheel is scrolled.
		LiteApp.waitFor(() -> panel.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
		((WheelView) panel.findViewById(R.id.wheel_bit_rate)).scroll(1);
		panel.findViewById(R.id.conform).performClick();
		LiteApp.waitFor(() -> dvr.config.get("Encode", 0).getAsJsonObject().getAsJsonArray("MainFormat").get(0)
				.getAsJsonObject().getAsJsonObject("Video").get("BitRate").getAsInt() != 2048);
	}

	@Test
	public void favouriteGroupSavesOpenChannel() throws Exception {
		tap(R.id.home_favorite);
		LiteApp.popup().findViewById(R.id.add).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// The add button must request a DialogActivity of type ADD_GROUP; the test answers it
		// directly with the name "Gate".
		assertEquals(DialogActivity.ADD_GROUP, request.intent.getIntExtra("type", 0));
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("groupName", "Gate"));
		// Tapping window 1's surface and confirming must store the playing channel in "Gate" as
		// its single channel id.
		view(R.id.window1).findViewById(R.id.preview_surface).performClick();
		LiteApp.popup().findViewById(R.id.confirm).performClick();
		LiteApp.waitFor(() -> {
			for (Group group : GroupManager.instance().getAllGroups()) {
				if ("Gate".equals(group.getGroupName())) {
					return group.getChannelIds().size() == 1;
				}
			}
			return false;
		});
	}

	@Test
	public void instantPlaybackReplaysTheWindow() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		// a file that ended just now: playback takes the files that end in the last seconds
		dvr.records.add(new DvrMedia.Record(0, now - 600, now - 2, 0, 99, 1280, 720));
		// The caption is read before switching, so the assertion shows playback keeps the window's
		// caption.
		String caption = LiteApp.caption(preview, 0);
		tap(R.id.menu_playback);
		// Reads window 0 from the fragment's private mWindows array and waits until it has a
		// playback player.
		Window_module_new window = ((Window_module_new[]) ReflectionHelpers.getField(preview, "mWindows"))[0];
		LiteApp.waitFor(() -> window.getPlaybackPlayer() != null);
		assertEquals(caption, LiteApp.caption(preview, 0));
	}

	@Test
	public void alarmOutputSwitchedOn() throws Exception {
		tap(R.id.menu_alarm);
		LinearLayout rows = (LinearLayout) LiteApp.popup().findViewById(R.id.alarm_layout);
		// The push icon of the first alarm row switches the device's first alarm output on.
		rows.getChildAt(0).findViewById(R.id.device_push_icon).performClick();
		LiteApp.waitFor(() -> dvr.alarmOut[0]);
	}

	@Test
	public void fillLightSwitchedOn() throws Exception {
		tap(R.id.menu_flash);
		tap(R.id.enable_btn);
		// Polls the device's FlashLight config until its Enable flag is true.
		LiteApp.waitFor(() -> dvr.config.get("FlashLight", -1).getAsJsonObject().get("Enable").getAsBoolean());
	}

	@Test
	public void digitalZoomShowsOneWindow() throws Exception {
		tap(R.id.menu_eptz);
		// Digital zoom leaves a single window, so window2 must hide and the eptz button must show
		// as selected.
		LiteApp.waitFor(() -> view(R.id.window2).getVisibility() == View.GONE);
		assertTrue(view(R.id.menu_eptz).isSelected());
	}
}
