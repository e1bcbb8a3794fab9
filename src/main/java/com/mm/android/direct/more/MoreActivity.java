/*
 * Builds a menu screen of six table rows and routes each tap to another screen: password
 * protection settings, help, about, a feedback web page, a country change, or a QR scan for
 * password reset that first requires the camera permission. A scan that comes back under request
 * code 124 is passed to handleScanResult, which puts up a progress dialog and starts a
 * ResetPasswordTask. The task reports back through onResetResult, which dismisses that dialog and
 * shows a success or failure toast.
 */
package com.mm.android.direct.more;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.core.task.reset.ResetPasswordTask;
import com.mm.android.direct.cctv.devicemanager.CaptureActivity;
import com.mm.android.direct.commonmodule.widget.tableItem.TableItem;
import com.mm.android.direct.gdmssphone.SplashCountrySelectActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.setting.UniAboutActivity;
import com.mm.android.direct.gdmssphone.setting.UniHelpListActivity;
import com.mm.android.direct.gdmssphoneLite.WebViewActivity;
import com.mm.android.direct.gdmssphoneLite.R;

import java.util.Locale;

import me.weyye.hipermission.HiPermission;

public class MoreActivity extends BaseActivity implements
        View.OnClickListener, ResetPasswordTask.ResultListener {
    /**
     * Menu rows, bound in initViews; each registers this activity as its click listener, so
     * onClick tells them apart only by view id.
     */
    private TableItem resetPwdItem;
    private TableItem passwordConfigItem;
    private TableItem feedbackItem;
    private TableItem helpItem;
    private TableItem aboutItem;
    private TableItem clearCountryItem;

    /**
     * Set to the newest instance on every onCreate. Cleared in onDestroy while it still refers to
     * the instance being destroyed.
     */
    public static MoreActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.cctv_more_layout);

        initViews();
    }

    @Override
    protected void onDestroy() {
        // Without this check, an older screen destroyed after a newer one was created would null
        // out the newer reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Finds each row, then sets its icon, its title and this activity as its listener, in that
     * order. A row missing from the layout would make findViewById return null and fail on the
     * first setter.
     */
    private void initViews() {
        TextView titleText = (TextView) findViewById(R.id.title_center);
        titleText.setText(R.string.fun_more);

        ImageView imageBack = (ImageView) this.findViewById(R.id.title_left_image);
        imageBack.setOnClickListener(this);

        resetPwdItem = (TableItem) findViewById(R.id.more_reset_pwd);
        passwordConfigItem = (TableItem) findViewById(R.id.more_password_config);
        helpItem = (TableItem) findViewById(R.id.more_help);
        aboutItem = (TableItem) findViewById(R.id.more_about);
        feedbackItem = (TableItem) findViewById(R.id.more_feedback);
        clearCountryItem = (TableItem) findViewById(R.id.more_clear_country);

        resetPwdItem.setIconBackgroundRes(R.drawable.more_body_password_reset_n);
        passwordConfigItem.setIconBackgroundRes(R.drawable.more_body_password_select);
        helpItem.setIconBackgroundRes(R.drawable.more_body_help_select);
        aboutItem.setIconBackgroundRes(R.drawable.more_body_about_select);
        feedbackItem.setIconBackgroundRes(R.drawable.more_body_suggestion_select);
        clearCountryItem.setIconBackgroundRes(R.drawable.more_body_clear_n);

        resetPwdItem.setTitleText(R.string.more_reset_pwd);
        passwordConfigItem.setTitleText(R.string.local_cfg_pwd_protect);
        helpItem.setTitleText(R.string.fun_help);
        aboutItem.setTitleText(R.string.help_title_about);
        feedbackItem.setTitleText(R.string.fun_feedback);
        clearCountryItem.setTitleText(R.string.splash_country_select_change);

        resetPwdItem.setOnClickListener(this);
        passwordConfigItem.setOnClickListener(this);
        helpItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        clearCountryItem.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // Request codes 1, 2 and 3 are used for password config, help and about, and feedback
        // reuses 1. onActivityResult here acts only on 124, so results for the others reach only
        // the superclass.
        switch (v.getId()) {
        case R.id.title_left_image:
            this.finish();
            System.gc();
            break;
        case R.id.more_password_config:
            Intent intent = new Intent();
            intent.setClass(this, PasswordSettingActivity.class);
            this.startActivityForResult(intent, 1);
            this.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
            break;
        case R.id.more_reset_pwd:
            // Only the two-argument b override does any work. It opens CaptureActivity with type
            // "resetPwd" under request code 124, the code onActivityResult matches. The other
            // three overrides are empty, so no screen opens on those callbacks.
            HiPermission.create(this).checkSinglePermission(Manifest.permission.CAMERA, new me.weyye.hipermission.PermissionCallback() {
                @Override
                public void a() {
                }

                @Override
                public void b() {
                }

                @Override
                public void a(String permission, int resultCode) {
                }

                @Override
                public void b(String permission, int resultCode) {
                    // camera permission available: scan the reset code
                    Intent intent = new Intent();
                    intent.setClass(MoreActivity.this, CaptureActivity.class);
                    intent.putExtra("type","resetPwd");
                    MoreActivity.this.startActivityForResult(intent,124);
                }
            });

            break;
        case R.id.more_help:
            // Assigns the intent variable declared in the password-config case; all switch cases
            // share one block scope, so it cannot be redeclared here.
            intent = new Intent();
            intent.setClass(this, UniHelpListActivity.class);
            this.startActivityForResult(intent, 2);
            this.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
            break;
        case R.id.more_about:
            intent = new Intent();
            intent.setClass(this, UniAboutActivity.class);
            this.startActivityForResult(intent, 3);
            this.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
            break;
        case R.id.more_feedback:
            String url = "https://app.vendor-service.example/feedback/feedback.jsp";
            // getCountry returns the region part of the locale, not the language. For example, a
            // zh_CN default gives "CN" and picks the lang=cn URL, while zh_TW gives "TW" and keeps
            // the plain URL.
            String language = Locale.getDefault().getCountry();
            if (language.equals("CN")) {
                url = "https://app.vendor-service.example/feedback/feedback.jsp?lang=cn";
            }

            intent = new Intent();
            intent.putExtra("URL", url);
            // The title is sent as an int string-resource id under the key "title_center", not as
            // text.
            intent.putExtra("title_center", R.string.fun_feedback);
            intent.setClass(this, WebViewActivity.class);
            this.startActivityForResult(intent, 1);
            break;

        case R.id.more_clear_country:
            // Started without a request code, so nothing comes back to this screen from the
            // country picker.
            intent = new Intent(this, SplashCountrySelectActivity.class);
            intent.putExtra("type",  "Change");
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    @Override
    public void onResetResult(int iRet, String data) {
        dismissProgressDialog();
        if (iRet == 1) {
            showToast(R.string.more_reset_request_success);
        } else {
            showToastText(getString(R.string.more_reset_request_failed)+"("+data+ ")");
        }
    }

    private void handleScanResult(Intent data) {
        // The dialog stays up until onResetResult dismisses it when the task reports back.
        showProgressDialog(R.string.common_msg_wait,false);
        final String strResult = data.getStringExtra("result");
        Log.i("nxw_scan_result",strResult);
        // Passes this screen, which implements ResetPasswordTask.ResultListener, along with the
        // scanned text and the fixed label "Lite".
        new ResetPasswordTask(this,strResult.toString(),"Lite").execute();
    }

    /**
     * handle the scan result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that arrives without an intent is ignored, so no dialog or task starts for it.
        if (requestCode == 124 && data!=null )
        {
            handleScanResult(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
