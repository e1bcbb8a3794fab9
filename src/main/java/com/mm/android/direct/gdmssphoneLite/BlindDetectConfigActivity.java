/*
 * Gives MotionDetectConfigActivity the BlindDetect config name and title. It reads or writes the
 * enable flag and event handler of the config's first table.
 */
package com.mm.android.direct.gdmssphoneLite;

import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;

/**
 * The MotionDetectConfigActivity screen for the "BlindDetect" config (camera masking).
 */
public class BlindDetectConfigActivity extends MotionDetectConfigActivity {

	@Override
	protected String getConfigName() {
		return "BlindDetect";
	}

	@Override
	protected int getTitleId() {
		return R.string.remote_type_blind_detect;
	}

	@Override
	protected EventHandler getHandler(Object config) {
		BlindDetect detect = (BlindDetect) config;
		// Returns null when the config or its tables are missing or empty. getEnable and setEnable
		// assume that tables[0] exists.
		return detect == null || detect.tables == null || detect.tables.length == 0 ? null : detect.tables[0].eventHandler;
	}

	@Override
	protected boolean getEnable(Object config) {
		return ((BlindDetect) config).tables[0].enable;
	}

	@Override
	protected void setEnable(Object config, boolean enable) {
		((BlindDetect) config).tables[0].enable = enable;
	}
}
