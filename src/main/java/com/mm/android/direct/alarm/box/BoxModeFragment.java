/*
 * Shows the parts of one alarm box for a given mode. The box and the mode come from the arguments.
 * initViews fills the adapter with the parts already on the box, reloads them from PartManager,
 * and then applyMode refreshes the list and the label. When the host is BoxModeSettingActivity,
 * each part's mode state is taken from that activity's map for the mode.
 */
package com.mm.android.direct.alarm.box;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.alarm.boxmanager.SnResolver.Mode;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.device.AlarmBoxSource;
import com.mm.device.PartInfo;
import com.mm.device.PartManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 模式详细界面
 */
public class BoxModeFragment extends BaseFragment {
    ListView deviceList;
    TextView noInfoText;
    PartAdapter deviceAdapter;
    SharedPreferences preferences;

    AlarmBoxSource alarmBoxInfo;

    private void applyMode(Bundle args) {
        Mode mode = (Mode) args.getSerializable("mode");
        // The list is refreshed before the label is set. A null mode makes the switch below throw
        // NullPointerException.
        updateDevices(alarmBoxInfo.getParts(), mode);
        switch (mode) {
        case HOME:
            noInfoText.setText("home");
            break;
        case OUTSIDE:
            noInfoText.setText("outside");
            break;
        case CUSTOM:
            noInfoText.setText("custom");
            break;
        }
    }

    private void initViews(View view) {
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        deviceList = (ListView) view.findViewById(R.id.child_device_list);
        deviceAdapter = new PartAdapter(getActivity());
        Bundle args = getArguments();
        alarmBoxInfo = (AlarmBoxSource) args.getSerializable("alarmBoxInfo");
        Mode mode = (Mode) args.getSerializable("mode");
        // This first fill uses the parts the box already carried. They are replaced a few lines
        // later by a fresh PartManager lookup, and applyMode sets the adapter data again.
        deviceAdapter.setData(alarmBoxInfo.getParts(), mode);
        deviceList.setAdapter(deviceAdapter);
        // noInfoText must be bound before applyMode, which writes to it.
        noInfoText = (TextView) view.findViewById(R.id.child_no_info);
        ArrayList<PartInfo> devices = (ArrayList<PartInfo>) PartManager.getInstance().getPartsByDevice(alarmBoxInfo.getId());
        alarmBoxInfo.setParts(devices);
        applyMode(args);
    }

    @Override
    public void handleMessage(Message msg) {
    }

    public void updateDevices(ArrayList<PartInfo> devices, Mode mode) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BoxModeSettingActivity) {
            // States are looked up in the host's map by part id. Under any other host this step is
            // skipped and the parts keep their existing states.
            HashMap<String, Integer> parts = ((BoxModeSettingActivity) activity).getModeStates(mode);
            if (alarmBoxInfo.getParts() != null)
                for (PartInfo part : alarmBoxInfo.getParts()) {
                    part.setModeState(parts.get(part.getId()));
                }
        }
        deviceAdapter.setData(alarmBoxInfo.getParts(), mode);
    }

    public ArrayList<PartInfo> getDevices() {
        // Returns the list the adapter currently holds, which updateDevices resets on each call.
        return deviceAdapter.getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alarmbox_mode_content, null);
        initViews(view);
        return view;
    }
}
