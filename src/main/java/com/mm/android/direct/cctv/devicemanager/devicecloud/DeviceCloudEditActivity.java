/*
 * Shows a device's serial number, read from the intent that started this screen, and sends the
 * user either back or to the password-change screen. onCreate has to set the layout before
 * readSnExtra and initViews. initViews looks up views in that layout and writes the serial that
 * readSnExtra has already stored.
 */
package com.mm.android.direct.cctv.devicemanager.devicecloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;

public class DeviceCloudEditActivity extends BaseActivity implements View.OnClickListener{
    private String sn;
    private TextView snView;

    /**
     * Reads the "sn" extra into the field. If the extra is absent, sn is null and the serial view
     * shows no text.
     */
    private void readSnExtra(){
        Intent intent = getIntent();
        sn = intent.getStringExtra("sn");
    }

    private void initViews(){
        ImageView leftImageView = (ImageView) findViewById(R.id.title_left_image);
        leftImageView.setBackgroundResource(R.drawable.title_btn_back);
        leftImageView.setOnClickListener(this);

        findViewById(R.id.device_cloud_edit_modify_pwd_layout).setOnClickListener(this);

        snView = (TextView) findViewById(R.id.device_cloud_edit_sn);
        snView.setText(sn);
    }

    @Override
    public void onClick(View v) {
        // The password screen is started with an empty intent, so it does not receive the serial
        // shown here.
        switch (v.getId()){
            case R.id.title_left_image:
                finish();
                break;
            case R.id.device_cloud_edit_modify_pwd_layout:
                Intent intent = new Intent();
                intent.setClass(this,DeviceCloudModifyPwdActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_cloud_edit_layout);

        // The serial is read before initViews because initViews copies sn into the TextView once,
        // at setup.
        readSnExtra();
        initViews();
    }
}
