/*
 * Builds its two buttons in code and reports itself to the hosting DeviceInitAPActivity, whose
 * goToNextStep decides the next step from that report. The host must be a DeviceInitAPActivity, or
 * the casts throw ClassCastException.
 */
package com.mm.android.direct.commonmodule.deviceinit;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphoneLite.R;

/**
 * First step of the hot spot set-up: the phone joins the box's hot spot in the Wi-Fi settings,
 * then goes on to the next step.
 */
public class DeviceInitAPStep1GuideFragment extends BaseFragment {
	/**
	 * Registering here matters after a recreation. The activity's onCreate then skips showStep, so
	 * without this call currentFragment stays null and goToNextStep would open the box form
	 * instead of the Wi-Fi step.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((DeviceInitAPActivity) getActivity()).setCurrentFragment(this);
		LinearLayout view = new LinearLayout(getActivity());
		view.setOrientation(LinearLayout.VERTICAL);
		Button settings = new Button(getActivity());
		settings.setText(R.string.device_soft_ap_config);
		settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});
		view.addView(settings);
		Button next = new Button(getActivity());
		next.setText(R.string.common_confirm);
		// With this fragment registered as current, the host replaces it with the Wi-Fi step.
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DeviceInitAPActivity) getActivity()).goToNextStep();
			}
		});
		view.addView(next);
		return view;
	}
}
