package com.mm.android.direct.cctv.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.DeviceDetailActivity;
import com.mm.android.direct.gdmssphoneLite.R;

/**
 * The ways to add a device on a network cable: by its serial number (P2P) or by its IP address or
 * domain. Either opens DeviceDetailActivity in "add" mode with the deviceType code
 * DeviceTypeActivity uses; its OK or 101 result is passed up and this screen closes.
 */
public class WiredTypeActivity extends BaseActivity implements View.OnClickListener {

    /** The deviceType codes of the two rows. */
    protected int[] getDeviceTypes() {
        return new int[] { 0, 3 };
    }

    /** The texts of the two rows. */
    protected int[] getRowTitles() {
        return new int[] { R.string.ddns_p2p, R.string.dev_add_by_ip };
    }

    protected int getTitleId() {
        return R.string.dev_add_wired;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_add_way_layout);
        ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
        leftImage.setBackgroundResource(R.drawable.title_manage_back_btn);
        leftImage.setOnClickListener(this);
        ((TextView) findViewById(R.id.title_center)).setText(getTitleId());
        TextView first = (TextView) findViewById(R.id.add_way_first);
        first.setText(getRowTitles()[0]);
        first.setOnClickListener(this);
        TextView second = (TextView) findViewById(R.id.add_way_second);
        second.setText(getRowTitles()[1]);
        second.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int row;
        switch (v.getId()) {
        case R.id.add_way_first:
            row = 0;
            break;
        case R.id.add_way_second:
            row = 1;
            break;
        default:
            finish();
            overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
            return;
        }
        Intent intent = new Intent(this, DeviceDetailActivity.class);
        intent.putExtra("type", "add");
        intent.putExtra("deviceType", getDeviceTypes()[row]);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK || resultCode == 101) {
            setResult(resultCode, data);
            finish();
        }
    }
}
