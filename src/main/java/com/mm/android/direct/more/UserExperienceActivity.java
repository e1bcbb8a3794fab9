/*
 * Shows one checkbox image bound to a boolean. The screen reads the boolean through
 * ConfigUtil.isFlurryEnabled and writes it as "flurryEnable" in the private "dss_config"
 * preferences. Each tap flips the value, commits it and updates the image's selected state, and
 * back finishes with the reverse animation.
 */
package com.mm.android.direct.more;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.utils.ConfigUtil;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;

public class UserExperienceActivity extends BaseActivity implements View.OnClickListener {
    private ImageView checkbox;
    /**
     * Mirrors the stored flag; onClick flips from this field, so it must match what was last
     * written.
     */
    private boolean enabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_experience_layout);
        // Runs before initCheckbox, so the image's first selected state reflects the stored value.
        loadState();
        initTitleBar();
        initCheckbox();

    }

    private void loadState() {
        enabled = ConfigUtil.isFlurryEnabled(this);
    }

    private void initTitleBar() {
        ImageView imageBack = (ImageView) this.findViewById(R.id.title_left_image);
        imageBack.setBackgroundResource(R.drawable.title_btn_back);
        imageBack.setVisibility(View.VISIBLE);
        imageBack.setOnClickListener(this);

        TextView textCenter = (TextView) this.findViewById(R.id.title_center);
        textCenter.setText(R.string.user_experience);
    }

    private void initCheckbox() {
        checkbox = (ImageView) this.findViewById(R.id.user_experience_checkbox);
        checkbox.setOnClickListener(this);
        checkbox.setSelected(enabled);
    }

    private void goBack() {
        finish();
        this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    private void setFlurryEnabled(boolean enable) {
        SharedPreferences preferences = getSharedPreferences("dss_config", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("flurryEnable", enable);
        editor.commit();

        // The view and the field change only after the commit, so what is shown always matches the
        // value just written.
        checkbox.setSelected(enable);
        enabled = enable;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                goBack();
                break;
            case R.id.user_experience_checkbox:
                setFlurryEnabled(!enabled);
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
