/*
 * Scans a QR code from the live camera preview or from a gallery image and returns the decoded
 * text to the calling activity under the "result" extra. The camera path reaches handleDecode
 * through the listener that initViews registers on zxingView. The gallery path goes through
 * onActivityResult, which resolves the picked image to a file path and decodes it on a worker
 * thread. The "type" extra selects one of three modes: device-list import, which also parses the
 * text and offers a gallery button; password reset, which blocks results until a dialog is
 * confirmed; or plain scanning. Retries and gallery results are posted to messageHandler as
 * messages 101 and 102.
 */
package com.mm.android.direct.cctv.devicemanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivityHandler;
import com.google.zxing.client.android.IHandleDecodeListener;
import com.google.zxing.client.android.ZxingView;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.logic.device.scan.DeviceQrParser;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class CaptureActivity extends BaseActivity implements IHandleDecodeListener {

    private ZxingView zxingView;

    private ImageView backButton;

    /**
     * Raw "type" extra, tested with contains. Any value containing "deviceScan" or "resetPwd"
     * picks that mode, and null means plain scanning.
     */
    private String scanType;

    /**
     * The "scanModuleType" extra, -1 when absent, passed unchanged to the device-list parser.
     */
    private int scanModuleType;

    private AlertDialog.Builder resetPwdDialogBuilder;

    /**
     * Gate read by handleDecode. While it is false, non-empty camera results are ignored and the
     * activity stays open. initViews sets it true except in reset-password mode, where only the
     * dialog's confirm button sets it.
     */
    private boolean canScan = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);
        initViews();
    }

    /**
     * Created with the activity, so it runs on the main thread; the gallery worker thread and
     * delayed retries go through it. 101 restarts preview and decoding, and 102 carries a Result
     * in obj and finishes with its text.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            CaptureActivityHandler captureActivityHandler;
            switch (msg.what) {
                // restart scanning
                case 101:

                    captureActivityHandler = zxingView.getCaptureHandler();
                    // The capture handler may be null, for example after handleDecode cleared it
                    // for an accepted device list, so the restart is skipped then.
                    if (null != captureActivityHandler) {
                        captureActivityHandler.restartPreviewAndDecode();
                    }
                    break;
                // return the decoded result to the caller
                case 102:

                    Result result = (Result) msg.obj;
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result.getText());
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Decodes one QR code from the whole bitmap with zxing, using hints for UTF-8 text and a pure
     * barcode image. Returns null when no code is found or the checksum or format checks fail. The
     * bitmap is recycled before returning, so callers must not draw from it afterwards.
     */
    private Result decodeQrBitmap(Bitmap bitmap) {
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.PURE_BARCODE, "true");


        int x = bitmap.getWidth();
        int y = bitmap.getHeight();
        // One ARGB int per pixel, row-major with a stride equal to the width; a 1000x800 image
        // needs 800,000 ints.
        int[] pixels = new int[x * y];
        bitmap.getPixels(pixels, 0, x, 0, 0, x, y);
        RGBLuminanceSource source = new RGBLuminanceSource(x, y, pixels);
        BinaryBitmap bb2 = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        Result result = null;
        try {
            result = reader.decode(bb2, hints);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        bitmap.recycle();
        return result;
    }

    /**
     * Returns null for an empty path or a file that cannot be decoded as an image. The image is
     * first loaded at full resolution and sampled down only when memory runs out.
     */
    private Result decodeQrFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // inSampleSize goes 1, 2, 4, and so on, so a 4000x3000 image is retried at 2000x1500 and
        // then 1000x750. An OutOfMemoryError from the pixel array in decodeQrBitmap is caught here
        // too. The loop ends only on a result, a null bitmap or a different exception.
        while (true) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                if (bitmap == null) {
                    return null;
                }
                Result result = decodeQrBitmap(bitmap);
                bitmap.recycle();
                return result;
            } catch (OutOfMemoryError e) {
                options.inSampleSize *= 2;
            }
        }
    }

    /**
     * Binds the views, registers this activity as the decode listener, then reads the intent
     * extras to pick the mode. It runs from onCreate, before onResume uses backButton.
     */
    private void initViews() {
        zxingView = (ZxingView) findViewById(R.id.zxing_view);
        zxingView.init(this, this);
        TextView title = (TextView) findViewById(R.id.title_center);
        TextView tips = (TextView) findViewById(R.id.dev_qrcode_tips);
        final ImageView lightView = (ImageView) findViewById(R.id.title_right_image);
        lightView.setVisibility(View.VISIBLE);
        lightView.setBackgroundResource(R.drawable.common_nav_flashlight_close_selector);
        lightView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The boolean returned by flashHandler picks the icon: true selects the flashlight
                // selector, false the closed one.
                int resId = zxingView.getCameraManager().flashHandler() ? R.drawable.common_nav_flashlight_selector
                        : R.drawable.common_nav_flashlight_close_selector;
                lightView.setBackgroundResource(resId);
            }
        });
        scanModuleType = getIntent().getIntExtra("scanModuleType", -1);
        scanType = getIntent().getStringExtra("type");

        // Device-list mode hides the title-bar light icon and shows the bottom bar, which has a
        // gallery picker and its own flash button.
        if (scanType != null && scanType.contains("deviceScan")) {
            title.setText(R.string.dev_import_device_list);
            tips.setVisibility(View.VISIBLE);
            canScan = true;
            lightView.setVisibility(View.INVISIBLE);
            findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.local_pic).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Log.d("blue", "local pic start");
                        Intent i = new Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                        // ACTION_PICK on the media store is used when some activity can handle it;
                        // otherwise a generic image GET_CONTENT intent is sent. Both come back to
                        // onActivityResult with request code 111.
                        if (i.resolveActivity(getPackageManager()) != null) {
                            startActivityForResult(i, 111);
                        } else {
                            Log.d("blue", "request activity is null");
                            i = new Intent(Intent.ACTION_GET_CONTENT, null);
                            i.setType("image/*");
                            startActivityForResult(i, 111);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("blue", "crash");
                    }
                }
            });
            Button flashView = (Button) findViewById(R.id.flash_light);
            flashView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    zxingView.getCameraManager().flashHandler();
                }
            });
        } else if (scanType != null && scanType.contains("resetPwd")) {
            title.setText(R.string.more_reset_pwd);
            tips.setText(R.string.more_reset_pwd_tips1);
            tips.setVisibility(View.VISIBLE);
            // Scanning stays blocked until the dialog's confirm button is pressed.
            showResetPwdDialog();
            canScan = false;
        } else {
            title.setText(R.string.dev_scan);
            tips.setVisibility(View.GONE);
            canScan = true;
        }
        backButton = (ImageView) findViewById(R.id.title_left_image);
        backButton.setBackgroundResource(R.drawable.title_btn_back);
    }

    /**
     * Shows a notice that cannot be cancelled. Confirming it sets canScan and posts message 101
     * after 100 ms to restart preview and decoding.
     */
    private void showResetPwdDialog() {
        resetPwdDialogBuilder = new AlertDialog.Builder(this);
        resetPwdDialogBuilder.setCancelable(false);
        resetPwdDialogBuilder.setMessage(R.string.more_reset_pwd_tips2);
        resetPwdDialogBuilder.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Message message = new Message();
                message.what = 101;
                messageHandler.sendMessageDelayed(message, 100);
                canScan = true;
            }
        }).show();
    }

    @Override
    public void handleDecode(Result result, Bitmap barcode, float scaleFactor) {
        String data = result.getText();

        if (data.equals("")) {
            Toast.makeText(this, "Scan failed!", Toast.LENGTH_SHORT).show();
        } else if (!canScan) {
            return;
        } else {
            // keep only the alphanumeric serial number that follows "SN:"
            if (data.indexOf("SN:") != -1) {
                // For "ID:7 SN:AB12-3" the scan starts after "SN:" and stops at '-', giving
                // "AB12". It gives an empty string when a non-alphanumeric character follows
                // directly.
                int index = data.indexOf("SN:") + 3;
                for (; index < data.length(); index++) {
                    if (!Character.isDigit(data.charAt(index))
                            && !Character.isLetter(data.charAt(index))) {
                        break;
                    }
                }
                data = data.substring(data.indexOf("SN:") + 3, index);
            }
            if (scanType != null && scanType.contains("deviceScan")) {
                HashMap<Integer, List<Integer>> resultMap = DeviceQrParser.getInstance()
                        .parseDeviceList(data, scanModuleType);
                // A -11 key from the parser rejects the code: a toast is shown, decoding restarts
                // after 2 s, and the activity stays open.
                if (resultMap.containsKey(-11)) {
                    showToast(R.string.capture_module_error);

                    Message message = new Message();
                    message.what = 101;
                    messageHandler.sendMessageDelayed(message, 2000);

                    return;
                } else {
                    // The lists under keys 0 and -1 are used without a null check, so the parser
                    // must put both in the map whenever -11 is absent.
                    List<Integer> cameras = resultMap.get(0);
                    List<Integer> alarms = resultMap.get(-1);

                    if (cameras.isEmpty() && alarms.isEmpty()) {
                        Log.i("info", "empty");
                        showToast(R.string.dev_qrcode_wrong_list);

                        Message message = new Message();
                        message.what = 101;
                        messageHandler.sendMessageDelayed(message, 2000);

                        return;

                    } else {
                        if (zxingView.getCaptureHandler() != null) {
                            zxingView.setCaptureHandler(null);
                        }
                    }
                }
            }

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("result", data);
            bundle.putParcelable("bitmap", barcode);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }

        // Also reached for empty text; no result was set in that case, so the caller gets the
        // default RESULT_CANCELED.
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111 && resultCode == RESULT_OK && data != null) {
            showProgressDialog(R.string.common_msg_wait, false);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null,
                            null);
                    // Stays empty when the cursor is null, has no rows or lacks the DATA column;
                    // decodeQrFile then returns null, which leads to the decode error toast.
                    String picturePath = "";
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (cursor.moveToFirst() && columnIndex != -1) {
                            picturePath = cursor.getString(columnIndex);
                        }
                        cursor.close();
                    }

                    Result result = decodeQrFile(picturePath);
                    dismissProgressDialog();
                    if (result != null) {
                        if (scanType != null && scanType.contains("deviceScan")) {
                            HashMap<Integer, List<Integer>> resultMap = DeviceQrParser.getInstance()
                                    .parseDeviceList(result.getText(), scanModuleType);
                            if (resultMap.containsKey(-11)) {
                                showToast(R.string.capture_module_error);

                                Message message = new Message();
                                message.what = 101;
                                messageHandler.sendMessageDelayed(message, 2000);

                                return;
                            } else {
                                List<Integer> cameras = resultMap.get(0);
                                List<Integer> alarms = resultMap.get(-1);

                                if (cameras.isEmpty() && alarms.isEmpty()) {
                                    Log.i("info", "empty");
                                    showToast(R.string.dev_qrcode_wrong_list);

                                    Message message = new Message();
                                    message.what = 101;
                                    messageHandler.sendMessageDelayed(message, 2000);
                                    return;

                                } else {
                                    if (zxingView.getCaptureHandler() != null) {
                                        zxingView.setCaptureHandler(null);
                                    }
                                }
                            }
                        }

                        // Passing the Result to messageHandler makes setResult and finish run on
                        // the main thread. Unlike the camera path, the raw text is returned with
                        // no SN extraction and no bitmap extra.
                        Message message = new Message();
                        message.what = 102;
                        message.obj = result;
                        messageHandler.sendMessage(message);
                    } else {
                        showToast(R.string.decode_qr_error);
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onDestroy() {
        zxingView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending restart messages are dropped so that no preview restart fires while the activity
        // is paused.
        messageHandler.removeMessages(101);
        zxingView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        zxingView.onResume();
        // The listener is set again on each resume. backButton was assigned in initViews, which
        // runs first from onCreate.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
