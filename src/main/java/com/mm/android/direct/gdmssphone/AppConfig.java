package com.mm.android.direct.gdmssphone;

/**
 * Per-build switches of the screens of the other versions, kept as the strings "true" and "false"
 * like OEMConfig's. Each keeps its default until a setter replaces it.
 */
public class AppConfig {
	private static AppConfig instance;

	/** "true" hides the DDNS way of adding a device. */
	private String hideDdnsOption = "false";
	/** "false" hides the push of unanswered door station calls. */
	private String callPushSwitch = "true";
	/** The name of the build's configuration. */
	private String configValue = "none";

	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	public String getHideDdnsOption() {
		return hideDdnsOption;
	}

	public void setHideDdnsOption(String hideDdnsOption) {
		this.hideDdnsOption = hideDdnsOption;
	}

	public String getCallPushSwitch() {
		return callPushSwitch;
	}

	public void setCallPushSwitch(String callPushSwitch) {
		this.callPushSwitch = callPushSwitch;
	}

	public String getConfigValue() {
		return configValue;
	}

	public void setConfigValue(String configValue) {
		this.configValue = configValue;
	}
}
