/*
 * Collects a new protection password twice. When both fields are non-blank and match exactly, it
 * stores the value under "password" in the private "dss_password" preferences and finishes with
 * RESULT_OK. Leaving through the title image or the back key finishes with RESULT_CANCELED.
 * PasswordSettingActivity starts this screen under request code 140 and reloads the stored
 * password when the result is OK.
 */
package com.mm.android.direct.more;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;

public class PasswordConfirmActivity extends BaseActivity implements View.OnClickListener {
    private Button confirmButton;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.pwd_setting_step2);
        initViews();
    }

    private void initViews() {
        ImageView imageBack = (ImageView) this.findViewById(R.id.title_left_image);
        imageBack.setBackgroundResource(R.drawable.title_back_btn_s);
        imageBack.setOnClickListener(this);

        TextView titleText = (TextView) this.findViewById(R.id.title_center);
        titleText.setText(R.string.local_cfg_pwd_protect);

        confirmButton = (Button) findViewById(R.id.password_confirm);
        newPasswordEdit = (EditText) this.findViewById(R.id.new_password_edit);
        confirmPasswordEdit = (EditText) this.findViewById(R.id.password_confirm_edit);

        confirmButton.setOnClickListener(this);
    }

    private void confirmPassword() {
        // The blank checks trim, so a field of only spaces is rejected. The equality check below
        // does not trim, so " ab" and "ab" count as different, and the stored value is the
        // untrimmed confirm text.
        if (newPasswordEdit.getText().toString().trim().length() <= 0) {
            newPasswordEdit.setError(this.getString(R.string.RC_account_enter_password));
            newPasswordEdit.requestFocus();
            return;
        }

        if (confirmPasswordEdit.getText().toString().trim().length() <= 0) {
            confirmPasswordEdit.setError(this.getString(R.string.RC_account_enter_password));
            confirmPasswordEdit.requestFocus();
            return;
        }

        // Focus moves before the error is set, so the error shows on the confirm field.
        if (!newPasswordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
            confirmPasswordEdit.requestFocus();
            confirmPasswordEdit.setError(this.getString(R.string.common_msg_pwd_modify_dif_pwd));
            return;
        }

        // commit writes synchronously before the result is set. The caller reads this same key
        // back on RESULT_OK.
        SharedPreferences.Editor editor = this.getSharedPreferences("dss_password", MODE_PRIVATE).edit();
        editor.putString("password", confirmPasswordEdit.getText().toString());
        editor.commit();

        this.setResult(RESULT_OK);
        finish();
        this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                goBack();
                break;
            case R.id.password_confirm:
                confirmPassword();
                break;
            default:
                break;
        }
    }

    private void goBack() {
        this.setResult(RESULT_CANCELED);
        finish();
        this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through goBack, so the caller always receives RESULT_CANCELED plus the
        // reverse animation. Returning true stops the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
