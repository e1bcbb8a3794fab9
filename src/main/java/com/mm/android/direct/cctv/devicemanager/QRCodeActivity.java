/*
 * Shows a QR image built from the "encodeResult" intent extra and lets the user save it to the
 * system gallery. onCreate reads the extra before initViews and generateQRCode, because the
 * encoder needs it and the image view must already be bound. qrBitmap is set only after a
 * successful encode, and saveToGallery checks it.
 */
package com.mm.android.direct.cctv.devicemanager;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.google.zxing.client.android.encode.EncoderManager;
import com.mm.android.direct.commonmodule.utils.ImageUtils;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;

public class QRCodeActivity extends BaseActivity {

    private ImageView titleLeftImage;
    private ImageView titleRightImage;

    private TextView titleCenter;

    private Bitmap qrBitmap;
    private ImageView qrCodeImage;
    private String encodeResult;

    private void generateQRCode() {
        showProgressDialog(getString(R.string.common_msg_wait), false);
        // Called from onCreate on the UI thread, so runOnUiThread runs this at once while the wait
        // dialog is showing; 400 is the size given to the encoder.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    qrBitmap = EncoderManager.encodeToQR(encodeResult, 400);
                    qrCodeImage.setVisibility(View.VISIBLE);
                    qrCodeImage.setImageBitmap(qrBitmap);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                dismissProgressDialog();

            }
        });
    }

    private void initViews() {

        titleCenter = (TextView) findViewById(R.id.title_center);
        titleCenter.setText(R.string.dev_qrcode_title);

        titleLeftImage = (ImageView) findViewById(R.id.title_left_image);
        titleLeftImage.setBackgroundResource(R.drawable.title_back_btn_s);
        titleLeftImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                QRCodeActivity.this.finish();
            }
        });
        titleRightImage = (ImageView) findViewById(R.id.title_right_image);
        titleRightImage.setBackgroundResource(R.drawable.localfile_export_s);
        titleRightImage.setVisibility(View.VISIBLE);
        titleRightImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveToGallery();
            }
        });

        qrCodeImage = (ImageView) findViewById(R.id.qrcode_image);
    }

    private void readIntentData() {
        encodeResult = getIntent().getStringExtra("encodeResult");
        // Touches outside the window do not finish this activity.
        setFinishOnTouchOutside(false);
    }

    private void saveToGallery() {
        showProgressDialog(R.string.common_msg_wait, false);
        // Saving runs on a new thread; with no bitmap it skips the save and only dismisses the
        // dialog.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (qrBitmap != null) {
                    boolean result = ImageUtils.saveBitmapToGallery(QRCodeActivity.this, qrBitmap);
                    if (result) {
                        showToast(R.string.save_to_system_gallery);
                    } else {
                        showToast(R.string.emap_save_failed);
                    }
                }
                dismissProgressDialog();
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_qrcode_layout);
        readIntentData();
        initViews();
        generateQRCode();
    }

}
