/*
 * Shows a local-pictures title bar and, on a background thread, walks the whole external storage
 * directory. It collects the path of every file that ImageUtils accepts as an image into
 * filePaths. The walk starts only when storage is mounted.
 */
package com.mm.android.direct.cctv.devicemanager;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.utils.ImageUtils;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QRCodeSwitchActivity extends BaseActivity {

    private ImageView titleLeftImage;
    private ImageView titleRightImage;
    private TextView titleCenter;
    private List<String> filePaths = new ArrayList<String>();

    private void initViews() {

        titleCenter = (TextView) findViewById(R.id.title_center);
        titleCenter.setText(R.string.local_pic);

        titleLeftImage = (ImageView) findViewById(R.id.title_left_image);
        titleLeftImage.setBackgroundResource(R.drawable.title_back_btn_s);
        titleLeftImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                QRCodeSwitchActivity.this.finish();
            }
        });

        titleRightImage = (ImageView) findViewById(R.id.title_right_image);
        titleRightImage.setBackgroundResource(R.drawable.title_add_btn);
        // The add icon is set but made INVISIBLE, so it keeps its space in the title bar without
        // being shown.
        titleRightImage.setVisibility(View.INVISIBLE);

    }

    /**
     * Depth-first: each subfolder is searched as soon as it is met, so paths inside it come before
     * the folder's later files. A folder whose listFiles returns null is skipped, and a plain file
     * passed as the argument adds nothing.
     */
    private void collectImageFiles(final File targetFile) {
        Log.i("info", "targetFile=" + targetFile);
        if (targetFile.isDirectory()) {
            File[] files = targetFile.listFiles();
            if (files != null) {
                for (File result : files) {
                    if (result.isDirectory()) {
                        collectImageFiles(result);
                    } else if (ImageUtils.isImageFile(result.getName())) {
                        Log.i("info", "result=" + result.getPath());
                        filePaths.add(result.getPath());
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.switch_qrcode_layout);
        initViews();

        // Without mounted external storage no scan runs and filePaths stays empty.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final File dir = Environment.getExternalStorageDirectory();
                    collectImageFiles(dir);
                }
            }).start();
        }

    }
}
