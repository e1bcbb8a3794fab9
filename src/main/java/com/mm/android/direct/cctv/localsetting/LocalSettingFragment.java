/*
 * Shows and edits the app's local settings, which are kept in the "dss_config" shared preferences:
 * PTZ step, capture mode, push time, pre-playback time and hardware decoding. onCreate loads the
 * stored values and the option label arrays before onCreateView builds the rows, because initViews
 * indexes those arrays with the loaded values. Clicking a row logs a Flurry event and opens
 * CommonSpinnerActivity with request code 118 and an event id for that row. onActivityResult reads
 * that id back, saves the first selected index and refreshes the row's label. The hardware
 * decoding checkbox skips the picker and is saved the moment it is clicked.
 */
package com.mm.android.direct.cctv.localsetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.mm.android.direct.commonmodule.utils.CommonUtils;
import com.mm.android.direct.commonmodule.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphoneLite.R;

import java.util.ArrayList;
import java.util.Arrays;

public class LocalSettingFragment extends BaseFragment implements View.OnClickListener {
    /**
     * In-memory copies of each setting; loadPreferences overwrites these initial values in
     * onCreate, so the initializers matter only before that runs.
     */
    private int ptzStep = 5;
    private int captureMode = 0;
    private int pushTime = 1;
    private int prePlaybackTime = 2;
    private boolean hardDecoding = false;

    /**
     * Labels from string-array resources; captureMode, pushTime and prePlaybackTime are indexes
     * into these arrays, so a stored index past an array's end throws when its label is shown.
     */
    private String[] captureModeOptions;
    private String[] pushTimeOptions;
    private String[] preplaybackTimeOptions;

    private Activity activity;

    private LinearLayout ptzLayout;
    private LinearLayout captureModeLayout;
    private LinearLayout pushTimeLayout;
    private LinearLayout preplaybackTimeLayout;

    private TextView ptzValueView;
    private TextView captureModeValue;
    private TextView pushTimeValue;
    private TextView preplaybackTimeValue;

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the picker started with code 118 are handled; a cancelled result or
        // missing data leaves the settings and labels unchanged.
        if (requestCode == 118 && resultCode != Activity.RESULT_CANCELED && data != null) {
            SharedPreferences settings = activity.getSharedPreferences(
                    "dss_config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // eventId echoes the value showOptionPicker put in the request, identifying which row
            // was being edited; 0 or an unknown id falls to default and nothing is saved.
            int eventId = data.getIntExtra("eventId", 0);
            ArrayList<Integer> selectedIds = data.getIntegerArrayListExtra("item_selected_ids");
            // The picker is used for single choice, so only the first selected index is read.
            int selectValue = selectedIds.get(0);
            switch (eventId) {
            case 132: // ptz setting
                // Picker indexes 0..7 map to steps 1..8, e.g. index 4 becomes step 5; this undoes
                // the -1 applied when the picker was opened.
                this.ptzStep = selectValue + 1;
                editor.putInt("ptz", this.ptzStep);
                editor.commit();
                this.ptzValueView.setText(String.valueOf(this.ptzStep));
                break;
            case 134: // snapshot mode
                // The index itself is stored, not the label text, so the same value indexes
                // captureModeOptions on the next load.
                this.captureMode = selectValue;
                editor.putInt("captureMode", this.captureMode);
                editor.commit();
                this.captureModeValue.setText(captureModeOptions[selectValue]);
                break;
            case 136: // push time
                this.pushTime = selectValue;
                editor.putInt("pushTime", this.pushTime);
                editor.commit();
                this.pushTimeValue.setText(pushTimeOptions[selectValue]);
                break;
            case 138: // preplayback time
                this.prePlaybackTime = selectValue;
                editor.putInt("prePlaybackTime", this.prePlaybackTime);
                editor.commit();
                this.preplaybackTimeValue.setText(preplaybackTimeOptions[selectValue]);
                break;
            default:
                break;
            }
        }

    }

    @Override
    public void onClick(final View v) {
        // The four picker rows share one path; showOptionPicker switches on the same view id to
        // choose the title, items and event id.
        int viewId = v.getId();
        switch (viewId) {
        case R.id.setting_ptz:
            FlurryAgent.logEvent("dmss:LocalSetting_ptz");
            showOptionPicker(viewId);
            break;
        case R.id.setting_capture_mode:
            FlurryAgent.logEvent("dmss:LocalSetting_capture");
            showOptionPicker(viewId);
            break;
        case R.id.setting_push_time:
            FlurryAgent.logEvent("dmss:LocalSetting_pushTime");
            showOptionPicker(viewId);
            break;
        case R.id.setting_preplayback_time:
            FlurryAgent.logEvent("dmss:LocalSetting_preplaybackTime");
            showOptionPicker(viewId);
            break;
        case R.id.local_cfg_hard_decoding_checkbox:
            FlurryAgent.logEvent("dmss:LocalSetting_hardDecoding");
            // The checkbox's selected state is flipped and the new state is written at once; the
            // hardDecoding field is read only when the views are built.
            boolean isSelected = v.isSelected();
            v.setSelected(!isSelected);
            SharedPreferences settings = activity.getSharedPreferences(
                    "dss_config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("harddecoding", !isSelected);
            editor.commit();
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.setConfigFlag(false);
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Must run before onCreateView, since initViews reads these fields and the option arrays.
        loadPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // inflate the view
        View contentView = inflater.inflate(R.layout.setting_layout, container, false);
        initViews(contentView);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads each setting with a fallback used when the key has never been written, e.g. a fresh
     * install shows PTZ step 5 and capture mode index 0.
     */
    private void loadPreferences() {
        SharedPreferences settings = activity.getSharedPreferences(
                "dss_config", Context.MODE_PRIVATE);
        this.ptzStep = settings.getInt("ptz", 5);
        this.captureMode = settings.getInt("captureMode", 0);
        this.pushTime = settings.getInt("pushTime", 1);
        this.prePlaybackTime = settings.getInt("prePlaybackTime", 5);
        this.hardDecoding = settings.getBoolean("harddecoding", false);

        // Option labels are loaded alongside the values so the rows and the picker show the same
        // texts.
        this.captureModeOptions = getResources().getStringArray(R.array.local_cfg_capture_mode);
        this.pushTimeOptions = getResources().getStringArray(R.array.local_cfg_push_time);
        this.preplaybackTimeOptions = getResources()
                .getStringArray(R.array.local_cfg_preplayback_time);
    }

    private void initViews(View contentView) {
        ImageView leftImage = (ImageView) contentView.findViewById(R.id.title_left_image);
        leftImage.setVisibility(View.VISIBLE);
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.goBack(LocalSettingFragment.this);
            }
        });
        TextView titleTextView = (TextView)contentView.findViewById(R.id.title_center);
        titleTextView.setText(R.string.fun_local_config);

        ptzLayout = (LinearLayout) contentView.findViewById(R.id.setting_ptz);
        
        ptzValueView = (TextView) contentView.findViewById(R.id.setting_ptz_value);
        // The PTZ step is shown as its number, not as a label from an array.
        ptzValueView.setText(String.valueOf(ptzStep));
        ptzLayout.setOnClickListener(this);
        captureModeLayout = (LinearLayout) contentView.findViewById(R.id.setting_capture_mode);
        captureModeValue = (TextView) contentView.findViewById(R.id.setting_capture_mode_value);
        // Labels for the array-backed settings are looked up by the stored index.
        captureModeValue.setText(captureModeOptions[captureMode]);
        captureModeLayout.setOnClickListener(this);
        String type = CommonUtils.getAppType(activity.getApplicationContext());
        pushTimeLayout = (LinearLayout) contentView.findViewById(R.id.setting_push_time);
        pushTimeValue = (TextView) contentView.findViewById(R.id.setting_push_time_value);
        pushTimeValue.setText(pushTimeOptions[pushTime]);
        pushTimeLayout.setOnClickListener(this);
        // The push time row is still built and wired, but it is hidden unless getAppType returns
        // "plus".
        if(!type.equals("plus")) {
            pushTimeLayout.setVisibility(View.GONE);
        }
        preplaybackTimeLayout = (LinearLayout) contentView.findViewById(R.id.setting_preplayback_time);
        preplaybackTimeValue = (TextView) contentView.findViewById(R.id.setting_preplayback_time_value);
        preplaybackTimeValue.setText(preplaybackTimeOptions[prePlaybackTime]);
        preplaybackTimeLayout.setOnClickListener(this);
        ImageView hardDecodingCheckbox = (ImageView) contentView.findViewById(R.id.local_cfg_hard_decoding_checkbox);
        // The image's selected state serves as the checkbox state, seeded from the stored flag.
        hardDecodingCheckbox.setSelected(hardDecoding);
        hardDecodingCheckbox.setOnClickListener(this);
    }

    /**
     * Builds the picker request from the clicked row: a title, the item labels, the currently
     * selected index and the event id that onActivityResult switches on.
     */
    private void showOptionPicker(int viewId) {
        ArrayList<String> items = new ArrayList<String>();
        ArrayList<Integer> selection = new ArrayList<Integer>();
        String title = "";
        int eventId = 0;
        Intent intent;
        switch (viewId) {
        case R.id.setting_ptz:
            title = getString(R.string.local_cfg_ptz_step);
            // PTZ choices are generated as "1" to "8" rather than read from a resource.
            for (int i = 0; i < 8; ++i) {
                items.add(String.valueOf(i + 1));
            }
            // Converts the step to a zero-based index, e.g. step 5 preselects item 4.
            selection.add(this.ptzStep - 1);
            eventId = 132;
            break;
        case R.id.setting_capture_mode:
            title = getString(R.string.local_cfg_snapshot_mode);
            selection.add(this.captureMode);
            items.addAll(Arrays.asList(this.captureModeOptions));
            eventId = 134;
            break;
        case R.id.setting_push_time:
            title = getString(R.string.local_cfg_push_time);
            selection.add(this.pushTime);
            items.addAll(Arrays.asList(this.pushTimeOptions));
            eventId = 136;
            break;
		case R.id.setting_preplayback_time:
			title = getString(R.string.local_cfg_preplayback_time);
			selection.add(this.prePlaybackTime);
			items.addAll(Arrays.asList(this.preplaybackTimeOptions));
			eventId = 138;
			break;
        // An unlisted id would still open the picker with an empty title, no items and event id 0,
        // which onActivityResult ignores.
        default:
            break;
        }

        intent = new Intent();
        intent.putExtra("title", title);
        intent.putStringArrayListExtra("item_titles", items);
        intent.putIntegerArrayListExtra("item_selected_ids", selection);
        intent.putExtra("eventId", eventId);
        intent.setClass(getActivity(), CommonSpinnerActivity.class);
        // Request code 118 is what onActivityResult checks for.
        startActivityForResult(intent, 118);
    }
}
