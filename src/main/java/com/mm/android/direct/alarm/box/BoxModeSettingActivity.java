/*
 * Builds its screen in code: a fragment area above a confirm button. On confirm, save reads each
 * part's choice from the fragment, logs in to the box on a worker thread and rewrites the mode's
 * scene in the CommGlobal config. Only when the box accepts the write does it store the same
 * choices in preferences, where getModeStates reads them back.
 */
package com.mm.android.direct.alarm.box;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.company.NetSDK.CFG_COMMGLOBAL_INFO;
import com.company.NetSDK.CFG_SCENE_INFO;
import com.company.NetSDK.FinalVar;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.alarm.boxmanager.SnResolver;
import com.mm.android.direct.alarm.boxmanager.SnResolver.Mode;
import com.mm.android.direct.commonmodule.utils.ErrorUtil;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.device.AlarmBoxSource;
import com.mm.device.PartInfo;
import com.mm.logic.device.login.ConnectionManager;
import com.mm.logic.manager.config.ConfigManager;
import com.mm.params.ConfigSetRequest;
import com.mm.params.ConfigSetResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Sets up a scene (mode) of an alarm box: which parts it arms. Saving writes the scene's alarm
 * inputs to the box ("CommGlobal" config, extras alarmBoxStateInfo and alarmBoxInfo) and keeps the
 * part states in the default preferences (SnResolver.getModeKey), which mark the mode as set up.
 */
public class BoxModeSettingActivity extends BaseActivity {
	private AlarmBoxSource box;
	private CFG_COMMGLOBAL_INFO stateInfo;
	private Mode mode;
	private BoxModeFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		box = (AlarmBoxSource) getIntent().getSerializableExtra("alarmBoxInfo");
		// stateInfo may be missing. save then skips the write and shows the login's error code.
		stateInfo = (CFG_COMMGLOBAL_INFO) getIntent().getSerializableExtra("alarmBoxStateInfo");
		mode = (Mode) getIntent().getSerializableExtra("mode");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		FrameLayout content = new FrameLayout(this);
		content.setId(R.id.content);
		// Width match_parent, height 0 with weight 1, so the fragment area fills whatever the
		// button leaves.
		root.addView(content, new LinearLayout.LayoutParams(-1, 0, 1));
		Button save = new Button(this);
		save.setText(R.string.common_confirm);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		root.addView(save);
		setContentView(root);
		// The fragment is added only on first creation. After recreation the fragment manager has
		// already restored it, and adding another would stack two.
		if (savedInstanceState == null) {
			fragment = new BoxModeFragment();
			Bundle args = new Bundle();
			args.putSerializable("alarmBoxInfo", box);
			args.putSerializable("mode", mode);
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
		} else {
			fragment = (BoxModeFragment) getSupportFragmentManager().findFragmentById(R.id.content);
		}
	}

	/**
	 * The stored state (1 armed, 0 not) of each part in the mode, by part id; empty before the mode
	 * was set up.
	 */
	public HashMap<String, Integer> getModeStates(Mode mode) {
		HashMap<String, Integer> states = new HashMap<String, Integer>();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The value is "id=state;" pairs keyed per box and mode. For example "12=1;15=0;" gives
		// {12=1, 15=0}, and the empty default gives no entries.
		String stored = preferences.getString(SnResolver.getModeKey(box, mode), "");
		for (String entry : stored.split(";")) {
			int equals = entry.indexOf('=');
			// Skips pieces without '=' or without an id, such as the single "" that splitting an
			// empty string returns.
			if (equals > 0) {
				states.put(entry.substring(0, equals), Integer.valueOf(entry.substring(equals + 1)));
			}
		}
		return states;
	}

	private void save() {
		final List<PartInfo> armed = new ArrayList<PartInfo>();
		final StringBuilder stored = new StringBuilder();
		for (PartInfo part : fragment.getDevices()) {
			// An explicit check-box choice (the mode state) wins; otherwise the mode's default
			// from SnResolver decides.
			boolean on = part.getModeState() != null ? part.getModeState() == 1 : SnResolver.isArmedInMode(mode, part);
			if (on) {
				armed.add(part);
			}
			// Writes every part, armed or not, in the format getModeStates parses.
			stored.append(part.getId()).append('=').append(on ? 1 : 0).append(';');
		}
		showProgressDialog(R.string.common_msg_wait, false);
		new Thread() {
			@Override
			public void run() {
				LoginHandle loginHandle = ConnectionManager.getInstance().login(box);
				int error = loginHandle.errorCode;
				// A handle of 0 means the login failed, and its errorCode becomes the message.
				if (loginHandle.handle != 0 && stateInfo != null) {
					// Scenes are looked up by the mode's ordinal, so Mode's order must match the
					// order of stuScense.
					CFG_SCENE_INFO scene = stateInfo.stuScense[mode.ordinal()];
					// Replaces the scene's alarm inputs with the armed parts' ids and sets the
					// count to match. With no part armed, both are empty.
					scene.pnAlarmInChannels = new int[armed.size()];
					for (int i = 0; i < armed.size(); i++) {
						scene.pnAlarmInChannels[i] = armed.get(i).getPartId();
					}
					scene.nRetAlarmInChannelsCount = armed.size();
					ConfigSetRequest request = new ConfigSetRequest();
					// Channel -1 addresses the whole config rather than one channel.
					request.channel = -1;
					request.name = FinalVar.CFG_CMD_COMMGLOBAL;
					request.data = stateInfo;
					if (ConfigManager.getInstance().setConfig(loginHandle.handle, request, new ConfigSetResult())) {
						// Preferences change only after the box accepts the config, so the stored
						// states never record a setup the device rejected.
						PreferenceManager.getDefaultSharedPreferences(BoxModeSettingActivity.this).edit()
								.putString(SnResolver.getModeKey(box, mode), stored.toString()).commit();
						SnResolver.applyStateInfo(stateInfo, box);
						dismissProgressDialog();
						finish();
						return;
					}
					// When the write is rejected, the NetSDK's last error replaces the login's
					// code for the message.
					error = com.company.NetSDK.INetSDK.GetLastError();
				}
				dismissProgressDialog();
				showToast(ErrorUtil.getErrorMessage(error, BoxModeSettingActivity.this));
			}
		}.start();
	}
}
