/*
 * Collects old, new and confirmation passwords on a device cloud password-change screen. A
 * strength bar appears while the new-password field has focus and is re-leveled after every edit
 * to that field. Tapping the save image runs submitNewPassword. It passes the new and confirmation
 * texts to PasswordUtils.checkPassword, then shows a toast for one of three error codes or
 * otherwise a waiting dialog. onCreate sets the layout before initViews, because every view
 * reference comes from that layout.
 */
package com.mm.android.direct.cctv.devicemanager.devicecloud;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.utils.PasswordUtils;
import com.mm.android.direct.commonmodule.widget.PasswordEditText;
import com.mm.android.direct.commonmodule.widget.PwdStrengthBar;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;

public class DeviceCloudModifyPwdActivity extends BaseActivity implements View.OnClickListener,PasswordEditText.OnFocusChangedListener {

    private PwdStrengthBar pwdStrengthBar;
    private PasswordEditText oldPwdEdit;
    private PasswordEditText newPwdEdit;
    private PasswordEditText confirmPwdEdit;

    private void initNoOp() {

    }

    private void initViews(){
        final TextView title = (TextView) findViewById(R.id.title_center);
        title.setText(R.string.remote_type_account_pwd_modify);

        ImageView leftImageView = (ImageView) findViewById(R.id.title_left_image);
        leftImageView.setBackgroundResource(R.drawable.title_btn_back);
        leftImageView.setOnClickListener(this);

        ImageView saveImageView = (ImageView) findViewById(R.id.title_right_image);
        saveImageView.setBackgroundResource(R.drawable.title_save_btn);
        saveImageView.setVisibility(View.VISIBLE);
        saveImageView.setOnClickListener(this);

        pwdStrengthBar = (PwdStrengthBar) findViewById(R.id.device_new_pwd_strength);

        oldPwdEdit = (PasswordEditText) findViewById(R.id.password_old_text);
        newPwdEdit = (PasswordEditText) findViewById(R.id.password_new_text);
        confirmPwdEdit = (PasswordEditText) findViewById(R.id.password_confirm_text);

        // The level is recomputed from the whole current text after each change, so deleting
        // characters lowers the bar just as typing raises it.
        newPwdEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int iPwdLevel = PasswordUtils.getPasswordLevel(s.toString());
                pwdStrengthBar.setLevel(iPwdLevel);
            }
        });

        // Only the new-password field reports focus here, so only moving focus into or out of that
        // field shows or hides the strength bar.
        newPwdEdit.setOnFocusChangeEXListener(this);

    }

    /**
     * Both texts are trimmed before checking, so surrounding spaces are ignored; for example " abc
     * " and "abc" are compared as equal.
     */
    private void submitNewPassword() {
        int iRet = PasswordUtils.checkPassword(newPwdEdit.getText().toString().trim(), confirmPwdEdit.getText().toString().trim());
        // Codes 60001, 60002 and 60003 select the mismatch, rule and length messages. Any other
        // return value falls to default and only opens the waiting dialog.
        switch (iRet) {
            case 60001:
                showToast(getResources().getString(R.string.common_msg_pwd_modify_dif_pwd));
                break;
            case 60002:
                showToast(getResources().getString(R.string.device_password_rule));
                break;
            case 60003:
                showToast(getResources().getString(R.string.device_password_rule_length));
                break;
            default:
                showProgressDialog(R.string.common_msg_wait, false);
                break;
        }
    }

    @Override
    public void onFocusChanged(View view, boolean bFoc) {
        if (bFoc) {
            pwdStrengthBar.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE lets the layout close the gap the bar occupied while the
            // field had focus.
            pwdStrengthBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back and save images have this activity as listener, so clicks on other views
        // never reach this switch.
        switch (v.getId()){
            case R.id.title_left_image:
                finish();
                break;
            case R.id.title_right_image:
                submitNewPassword();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_cloud_modify_pwd_layout);

        initNoOp();
        initViews();
    }

}
