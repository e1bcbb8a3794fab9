/*
 * Screen that switches local password protection on or off and starts a password change. Its state
 * lives in the "dss_password" preferences: "password" is null until a password is first set, and
 * "isOpen" is 0 for off. Tapping the switch with no password opens PasswordConfirmActivity under
 * 140. With a password, it opens DialogActivity under 142 with method 101 when off and 102 when
 * on, while the modify row sends 103. onActivityResult applies the method that comes back: 101
 * turns protection on, 102 turns it off, and 103 opens the confirm screen to enter a new password.
 */
package com.mm.android.direct.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.utils.CommonUtils;
import com.mm.android.direct.commonmodule.widget.tableItem.TableItem;
import com.mm.android.direct.gdmssphoneLite.DialogActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;

public class PasswordSettingActivity extends BaseActivity implements View.OnClickListener {
    private TableItem enableLayout;
    private TableItem modifyLayout;
    private ImageView arrowView;
    private String password;
    /**
     * 0 means off. updateSwitch treats any other value as on.
     */
    private int openState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.pwd_setting_step1);

        loadPassword();
        initViews();
    }

    private void loadPassword() {
        SharedPreferences preferences = getSharedPreferences("dss_password", MODE_PRIVATE);
        // A null default means no password has been stored yet, which onArrowClicked checks.
        password = preferences.getString("password", null);
        openState = preferences.getInt("isOpen", 0);

    }

    private void saveOpenState(int isOpen) {
        SharedPreferences.Editor editor = this.getSharedPreferences("dss_password", MODE_PRIVATE).edit();
        editor.putInt("isOpen", isOpen);
        editor.commit();
    }

    private void initViews() {
        ImageView imageBack = (ImageView) this.findViewById(R.id.title_left_image);
        imageBack.setBackgroundResource(R.drawable.title_back_btn_s);
        imageBack.setOnClickListener(this);

        TextView titleText = (TextView) this.findViewById(R.id.title_center);
        titleText.setText(R.string.local_cfg_pwd_protect);

        enableLayout = (TableItem) findViewById(R.id.pwd_enable_layout);
        modifyLayout = (TableItem) findViewById(R.id.pwd_modify_layout);

        enableLayout.setTitleText(R.string.local_cfg_pwd_protect);
        modifyLayout.setTitleText(R.string.remote_type_account_pwd_modify);

        enableLayout.setContentBackgroundRes(R.drawable.table_first_item);
        modifyLayout.setContentBackgroundRes(R.drawable.table_last_item);

        enableLayout.setIconVisibility(View.GONE);
        modifyLayout.setIconVisibility(View.GONE);

        enableLayout.setArrowBackgroundRes(R.drawable.common_body_switch);

        // Resizes the switch image to 46 by 29 dp with a 12 dp right margin, each converted
        // through CommonUtils.dp2px.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) enableLayout.getArrow().getLayoutParams();
        layoutParams.width = CommonUtils.dp2px(getApplicationContext(), 46f);
        layoutParams.height = CommonUtils.dp2px(getApplicationContext(), 29f);
        layoutParams.setMargins(0, 0, CommonUtils.dp2px(getApplicationContext(), 12f), 0);
        enableLayout.getArrow().setLayoutParams(layoutParams);

        // onClick matches taps on this view as R.id.device_arrow.
        arrowView = enableLayout.getArrow();
        arrowView.setOnClickListener(this);
        // Must run after arrowView is assigned, because updateSwitch uses it. It also writes
        // isOpen back on every create.
        updateSwitch(openState);
        modifyLayout.setOnClickListener(this);
    }

    private void startDialog(int method) {
        Intent intent = new Intent();
        // The dialog receives the stored password and the method code. On OK, the dialog returns
        // the method under the same key, and onActivityResult switches on it.
        intent.putExtra("password", password);
        intent.putExtra("type", 1);
        intent.putExtra("method", method);
        intent.setClass(this, DialogActivity.class);

        startActivityForResult(intent, 142);
    }

    /**
     * Keeps the field, the switch's selected state, the visibility of the modify row and the
     * stored isOpen value in step. The modify row is shown only while protection is on.
     */
    private void updateSwitch(int state) {
        openState = state;
        arrowView.setSelected(openState != 0);
        if (openState == 0) {
            enableLayout.setContentBackgroundRes(R.color.colour_title_background_n);
            modifyLayout.setVisibility(View.GONE);
        } else {
            enableLayout.setContentBackgroundRes(R.color.colour_title_background_n);
            modifyLayout.setVisibility(View.VISIBLE);
        }

        saveOpenState(openState);
    }

    private void goBack() {
        finish();
        this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    private void onArrowClicked() {
        if (password == null) {
            openPasswordConfirm();
        } else {
            // Example: with a password stored and openState 0, method 101 is sent, and an OK
            // result then turns the switch on; with openState 1, method 102 is sent.
            startDialog(openState == 0 ? 101 : 102);
        }
    }

    private void openPasswordConfirm() {
        Intent intent = new Intent();
        intent.setClass(this, PasswordConfirmActivity.class);
        this.startActivityForResult(intent, 140);
        this.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On OK, protection is turned on and the password is reloaded, so it is no longer null and
        // later switch taps go through the dialog.
        if (requestCode == 140) {
            if (resultCode == RESULT_OK) {
                openState = 1;
                updateSwitch(openState);
                saveOpenState(openState);
                loadPassword();
            } else {
                // On cancel, the state is re-applied unchanged. With no password stored,
                // protection stays off.
                updateSwitch(openState);
            }
        } else if (requestCode == 142 && resultCode == RESULT_OK) {
            // A missing method extra reads as 0, which falls to the default branch and changes
            // nothing.
            int method = data.getIntExtra("method", 0);
            switch (method) {
                case 101:
                    updateSwitch(1);
                    break;
                case 102:
                    updateSwitch(0);
                    break;
                case 103:
                    // After the dialog accepts a change, the new password is entered on the
                    // confirm screen. Its result returns under 140, which also turns protection
                    // on.
                    openPasswordConfirm();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                goBack();
                break;
            case R.id.device_arrow:
                onArrowClicked();
                break;
            case R.id.pwd_modify_layout:
                startDialog(103);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
