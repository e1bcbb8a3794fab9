package com.mm.android.direct.commonmodule.deviceinit;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.mm.android.direct.alarm.boxmanager.AlarmBoxDetailActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphoneLite.R;

/**
 * Sets up an alarm box through its own hot spot (AP), one step after the other in the container
 * device_init_ap_content: the guide (join the box's hot spot), the Wi-Fi the box is to use, and
 * then the box form (AlarmBoxDetailActivity, smart config type 5 with the serial number from the
 * extra "result"). A box added there (result 101) ends the set-up (40004).
 */
public class DeviceInitAPActivity extends BaseActivity {
	private static final int REQUEST_ADD = 126;
	private BaseFragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout content = new FrameLayout(this);
		content.setId(R.id.device_init_ap_content);
		setContentView(content);
		if (savedInstanceState == null) {
			showStep(new DeviceInitAPStep1GuideFragment());
		}
	}

	private void showStep(BaseFragment fragment) {
		currentFragment = fragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.device_init_ap_content, fragment)
				.commitAllowingStateLoss();
	}

	public void setCurrentFragment(BaseFragment fragment) {
		currentFragment = fragment;
	}

	/**
	 * The step after the one shown.
	 */
	public void goToNextStep() {
		if (currentFragment instanceof DeviceInitAPStep1GuideFragment) {
			showStep(new DeviceinitAPStep2SetWifiFragment());
		} else {
			Intent intent = new Intent(this, AlarmBoxDetailActivity.class);
			intent.putExtra("action", 1);
			intent.putExtra("type", 5);
			intent.putExtra("devSN", getIntent().getStringExtra("result"));
			startActivityForResult(intent, REQUEST_ADD);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ADD && resultCode == 101) {
			setResult(40004);
			finish();
		}
	}
}
