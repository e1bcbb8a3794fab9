package com.mm.android.direct.gdmssphone.baseclass;

import com.mm.android.direct.commonmodule.utils.AlarmBoxUtil;

/**
 * Base of the module screens (alarm, door) that host content fragments under a side menu.
 */
public class BaseFragmentActivity extends BaseActivity {

	/**
	 * Leaves the module for the home screen: the next start no longer opens this module.
	 */
	public void goHome() {
		AlarmBoxUtil.setCurrentApp(getApplicationContext(), "");
	}
}
