/*
 * Sets the PTZ step with a seek bar, stored as "ptz" in the private "dss_config" preferences with
 * a default of 5. The label follows the bar as it moves, and the value is written only when the
 * user releases the bar. Leaving by the title button or the back key returns RESULT_OK with no
 * data.
 */
package com.mm.android.direct.gdmssphoneLite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * PTZ步长设置
 */
public class PTZSettingActivity extends Activity {
	private SeekBar mPTZSeekBar = null;
	private TextView mPTZText = null;
	private int mConfig = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout_ptz);
		SharedPreferences cfg = getSharedPreferences("dss_config", Activity.MODE_PRIVATE);
		mConfig = cfg.getInt("ptz", 5);
        
        ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
        leftImage.setBackgroundResource(R.drawable.title_btn_back);
        leftImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK, null);
                PTZSettingActivity.this.finish();
            }
   
        });

        TextView title = (TextView) findViewById(R.id.title_center);
        title.setText(R.string.local_cfg_ptz_step);
       

		mPTZText = (TextView) findViewById(R.id.progress);
		mPTZText.setText(String.valueOf(mConfig));

		mPTZSeekBar = (SeekBar) findViewById(R.id.seek);
		mPTZSeekBar.setProgress(mConfig);
		mPTZSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Saving on release avoids a preferences commit for every intermediate step while the
            // bar is dragged.
            public void onStopTrackingTouch(SeekBar seekBar) {
            	SharedPreferences.Editor editor = 
        				getSharedPreferences("dss_config", Activity.MODE_PRIVATE).edit();
        		editor.putInt("ptz", mConfig);
        		editor.commit();
            }
    
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
    
            public void onProgressChanged(SeekBar seekBar, int progress,
            		boolean fromUser) {
            	// Values below 1 are clamped to 1; setProgress re-enters this callback with 1, so
            	// the label and the stored value never show 0.
            	mConfig = progress;
            	if (mConfig < 1) {
            		mConfig = 1;
            		mPTZSeekBar.setProgress(mConfig);
            	}
            	mPTZText.setText(String.valueOf(mConfig));
            }

		});
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key still falls through to super, so the default back handling finishes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK, null);
		}
		return super.onKeyDown(keyCode, event);
	}

}
