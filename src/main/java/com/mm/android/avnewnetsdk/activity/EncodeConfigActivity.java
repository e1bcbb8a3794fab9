/*
 * Shows the encode-config screen for the login handle passed in the "loginid" extra, and warns
 * with a toast when no handle was given.
 */
package com.mm.android.avnewnetsdk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.mm.android.direct.gdmssphoneLite.R;

public class EncodeConfigActivity extends MyActivity {

	private long loginID = 0;

	private Button getConfigBtn;

	protected int videoStandard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avnewnetsdk_encode_config);
		// Falls back to 0 when the extra is absent, which the button handler reads as not logged
		// in.
		loginID = getIntent().getLongExtra("loginid", 0);
		getViewElement();
	}

	private void getViewElement() {

		getConfigBtn = (Button) findViewById(R.id.get_config);
		getConfigBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (loginID == 0) {
					Toast.makeText(EncodeConfigActivity.this, "not login",
							2000).show();
				}
			}
		});
	}
}
