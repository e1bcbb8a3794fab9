/*
 * Shows one alarm box: its arm state as a picture and label, and its wireless parts in a grid or a
 * list, with pull-to-refresh and a dialog for changing the arm mode. A refresh runs in a fixed
 * order. loadBoxState requests the box's "CommGlobal" config, and onConfigResult stores it, then
 * reads the parts from the box on a worker thread and saves them to PartManager. loadParts then
 * starts a BoxInfoTask, and onTaskResult merges the saved parts with the live device list and
 * fills both adapters. stateInfo and currentScene are set in the config step and read in the task
 * step, so a task result must follow a successful config result.
 */
package com.mm.android.direct.alarm.box;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.company.NetSDK.CFG_COMMGLOBAL_INFO;
import com.company.NetSDK.CFG_SCENE_INFO;
import com.company.NetSDK.CTRL_ARM_DISARM_PARAM_EX;
import com.company.NetSDK.CTRL_ARM_DISARM_PARAM_EX_IN;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_WIRELESS_DEVICE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.logic.task.BoxInfoTask;
import com.mm.logic.manager.config.ConfigManager;
import com.mm.logic.device.login.ConnectionManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.alarm.boxmanager.AddAlarmBoxActivity;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxDetailActivity;
import com.mm.android.direct.alarm.boxmanager.SnResolver;
import com.mm.android.direct.commonmodule.utils.CommonUtils;
import com.mm.android.direct.commonmodule.utils.ErrorUtil;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.device.AlarmBoxSource;
import com.mm.device.DeviceInfo;
import com.mm.device.DeviceManager;
import com.mm.device.PartInfo;
import com.mm.device.PartManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Acts as its own refresh, click, task, config and mode listener. Config results reach it only
 * while it is registered with ConfigManager, which is from onResume until onDestroy.
 */
public class AlarmBoxFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BoxInfoTask.Callback, ConfigManager.RuleListener, BoxModeChangeFragment.ModeSelectListener {
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView gridRecyclerView;
    private PartAdapter gridAdapter;
    private RecyclerView listRecyclerView;
    private PartAdapter listAdapter;
    private View noPartView;
    private View usernameErrorView;
    private View modeView1;
    private View modeView2;
    private View gridModeButton;
    private View listModeButton;
    private View changeModeLayout;
    /**
     * The box being shown. It comes from the arguments, from setAlarmBox, or from the first device
     * of type 2 when none was given. Null means there is no box, and refreshes then only stop the
     * spinner.
     */
    private DeviceInfo alarmBox;
    /**
     * 0 shows the grid RecyclerView and 1 shows the list. Grid is the starting mode, matching the
     * grid button that initViews selects.
     */
    private int displayMode;
    private int partCount;
    /**
     * The last CommGlobal config received without error. Its bEnable and emCurrentScene decide the
     * state picture and how saved type-9 parts are marked in onTaskResult.
     */
    private CFG_COMMGLOBAL_INFO stateInfo;
    private ScrollView scrollView;
    /**
     * The scene entry of stateInfo that updateStateView picks for the current scene, or null when
     * the box is not enabled.
     */
    private CFG_SCENE_INFO currentScene;
    /**
     * The parts currently shown. The same list instance is handed to both adapters, and it is
     * rebuilt on each task result.
     */
    private List<PartInfo> parts = new ArrayList<>();
    private List<Boolean> armedStates = new ArrayList<>();
    /**
     * Armed flag per part serial. It is filled from the parts read in onConfigResult and applied
     * to matching live devices in onTaskResult, so their armed flag carries through the merge.
     */
    private HashMap<String, Boolean> armedMap = new HashMap<>();
    private Handler handler = new Handler();

    /**
     * Draws the state picture and label from stateInfo and sets currentScene. It does nothing
     * before a config has arrived or once the fragment is detached. Tag 0 marks the state as
     * known, so a tap on the picture opens the mode dialog.
     */
    private void updateStateView() {
        if ((this.stateInfo != null) && (getActivity() != null)) {
            ImageView localImageView = (ImageView) this.rootView.findViewById(R.id.state_img);
            ViewGroup.LayoutParams localLayoutParams = localImageView.getLayoutParams();
            localLayoutParams.height = CommonUtils.dp2px(getActivity(), 100.0F);
            localLayoutParams.width = CommonUtils.dp2px(getActivity(), 100.0F);
            localImageView.setLayoutParams(localLayoutParams);
            TextView localTextView = (TextView) this.rootView.findViewById(R.id.state_text);
            localImageView.setTag(Integer.valueOf(0));
            if (this.stateInfo.bEnable) {
                // Scene 1 uses stuScense[1] and scene 8 uses stuScense[2]. Scene 2, or any other
                // value, falls back to stuScense[0] with the indoor picture. For example,
                // emCurrentScene 8 shows the custom label and sets currentScene to the third
                // entry.
                switch (this.stateInfo.emCurrentScene) {
                    case 1:
                        localImageView.setImageResource(R.drawable.alarmbox_body_out_n);
                        localTextView.setText(R.string.alarmbox_state_outdoor);
                        this.currentScene = this.stateInfo.stuScense[1];
                        break;
                    case 2:
                        localImageView.setImageResource(R.drawable.alarmbox_body_home_n);
                        localTextView.setText(R.string.alarmbox_state_indoor);
                        this.currentScene = this.stateInfo.stuScense[0];
                        break;
                    case 8:
                        localImageView.setImageResource(R.drawable.alarmbox_body_add_n);
                        localTextView.setText(R.string.alarmbox_state_mystyle);
                        this.currentScene = this.stateInfo.stuScense[2];
                        break;
                    default:
                        localImageView.setImageResource(R.drawable.alarmbox_body_home_n);
                        localTextView.setText(R.string.alarmbox_state_indoor);
                        this.currentScene = this.stateInfo.stuScense[0];
                        break;
                }
            } else {
                // A box that is not enabled is shown as disarmed, and currentScene is cleared so
                // no scene channels are read later.
                localImageView.setImageResource(R.drawable.alarmbox_body_disarm_n);
                localTextView.setText(R.string.alarmbox_state_disarm);
                this.currentScene = null;
            }
        }
    }

    /**
     * Binds the views and listeners once per inflated root. It must run before any method that
     * touches refreshLayout, the recycler views or the adapters.
     */
    private void initViews(View paramView) {
        this.changeModeLayout = paramView.findViewById(R.id.change_mode_layout);
        this.scrollView = ((ScrollView) paramView.findViewById(R.id.my_scrollview));
        this.refreshLayout = ((SwipeRefreshLayout) paramView.findViewById(R.id.refresh_layout));
        this.refreshLayout.setOnRefreshListener(this);
        this.refreshLayout.setColorScheme(android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_red_light, android.R.color.holo_orange_light);
        this.gridRecyclerView = ((RecyclerView) paramView.findViewById(R.id.recyclerView_grid));
        this.gridAdapter = new PartAdapter(getActivity());
        // Both adapters open the same part detail screen with request code 110, so returning from
        // it goes through onActivityResult and reloads the box. isFastClick drops rapid repeat
        // taps.
        this.gridAdapter.setPartClickListener(new PartAdapter.PartClickListener() {
            @Override
            public void onPartClick(PartInfo paramPartInfo) {
                if (!CommonUtils.isFastClick()) {
                    Intent localIntent = new Intent(AlarmBoxFragment.this.getActivity(), PartDetailActivity.class);
                    Bundle localBundle = new Bundle();
                    localBundle.putSerializable("alarmPartInfo", paramPartInfo);
                    localIntent.putExtras(localBundle);
                    AlarmBoxFragment.this.startActivityForResult(localIntent, 110);
                }
            }
        });
        this.gridRecyclerView.setAdapter(this.gridAdapter);
        // Two columns. The grid and list adapters differ only in view type 1, which is set on the
        // list adapter.
        FullyGridLayoutManager localFullyGridLayoutManager = new FullyGridLayoutManager(getActivity(), 2);
        this.gridRecyclerView.setLayoutManager(localFullyGridLayoutManager);
        this.listRecyclerView = ((RecyclerView) paramView.findViewById(R.id.recyclerView_list));
        this.listAdapter = new PartAdapter(getActivity());
        this.listAdapter.setViewType(1);
        this.listAdapter.setPartClickListener(new PartAdapter.PartClickListener() {
            @Override
            public void onPartClick(PartInfo paramPartInfo) {
                if (!CommonUtils.isFastClick()) {
                    Intent localIntent = new Intent(AlarmBoxFragment.this.getActivity(), PartDetailActivity.class);
                    Bundle localBundle = new Bundle();
                    localBundle.putSerializable("alarmPartInfo", paramPartInfo);
                    localIntent.putExtras(localBundle);
                    AlarmBoxFragment.this.startActivityForResult(localIntent, 110);
                }
            }
        });
        this.listRecyclerView.setAdapter(this.listAdapter);
        FullyLinearLayoutManager localFullyLinearLayoutManager = new FullyLinearLayoutManager(getActivity());
        this.listRecyclerView.setLayoutManager(localFullyLinearLayoutManager);
        this.gridModeButton = paramView.findViewById(R.id.gird_mode);
        this.gridModeButton.setOnClickListener(this);
        this.listModeButton = paramView.findViewById(R.id.list_mode);
        this.listModeButton.setOnClickListener(this);
        this.gridModeButton.setSelected(true);
        paramView.findViewById(R.id.state_img).setOnClickListener(this);
        this.modeView1 = paramView.findViewById(R.id.mode1);
        this.modeView2 = paramView.findViewById(R.id.mode2);
        // Tag -1 marks the state as unknown until a config result arrives, so taps on the picture
        // are ignored during the first load.
        ImageView localImageView = (ImageView) paramView.findViewById(R.id.state_img);
        localImageView.setImageResource(-1);
        localImageView.setTag(Integer.valueOf(-1));
        this.noPartView = paramView.findViewById(R.id.no_part);
        this.usernameErrorView = paramView.findViewById(R.id.username_error);
        paramView.findViewById(R.id.change_pwd).setOnClickListener(this);
    }

    /**
     * Last step of a refresh: it asks the box for its wireless devices through BoxInfoTask, whose
     * answer comes back in onTaskResult. Without a box it only stops the spinner. That call is
     * posted through the refresh layout because loadParts is also called from the worker thread in
     * onConfigResult.
     */
    private void loadParts() {
        if (this.alarmBox != null) {
            new BoxInfoTask(this.alarmBox, this).execute(new String[]{""});
            return;
        }
        this.refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                AlarmBoxFragment.this.refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * First step of a refresh: it fetches the CommGlobal config for channel -1 into a new
     * CFG_COMMGLOBAL_INFO built with 50, and the answer arrives in onConfigResult. A null device
     * instead hides the progress dialog and stops the spinner here, since no callback would
     * follow.
     */
    private void loadBoxState(DeviceInfo paramDeviceInfo) {
        if (paramDeviceInfo == null) {
            hideProgressDialog();
            this.refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    AlarmBoxFragment.this.refreshLayout.setRefreshing(false);
                }
            });
        } else {
            CFG_COMMGLOBAL_INFO localCFG_COMMGLOBAL_INFO = new CFG_COMMGLOBAL_INFO(50);
            ConfigManager.getInstance().getConfig(paramDeviceInfo, -1, "CommGlobal", localCFG_COMMGLOBAL_INFO);
        }
    }

    /**
     * Opens the box detail screen with the box's name, serial, id, type and action 0. It is
     * reached from the change_pwd view inside the user name error hint.
     */
    private void openBoxDetail() {
        Intent localIntent = new Intent(getActivity(), AlarmBoxDetailActivity.class);
        localIntent.putExtra("name", this.alarmBox.getName());
        localIntent.putExtra("sn", this.alarmBox.getSn());
        localIntent.putExtra("id", this.alarmBox.getId());
        localIntent.putExtra("type", this.alarmBox.getType());
        localIntent.putExtra("action", 0);
        startActivity(localIntent);
    }

    @Override
    public void onTaskStart(int type) {
    }

    @Override
    public void onConfigResult(int error, int channel, Object data) {
        Log.i("info", "result2:" + error);
        hideProgressDialog();
        this.refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                AlarmBoxFragment.this.refreshLayout.setRefreshing(false);
            }
        });
        // Any error shows the offline picture with tag -1, so the mode dialog can't be opened for
        // a box that didn't answer. The part lists are also hidden.
        if (error != 0) {
            showToast(ErrorUtil.getErrorMessage(error, getActivity()));
            ((TextView) this.rootView.findViewById(R.id.state_text)).setText(R.string.alarmbox_state_offline);
            ImageView localImageView = (ImageView) this.rootView.findViewById(R.id.state_img);
            localImageView.setImageResource(R.drawable.alarmbox_body_outline);
            localImageView.setTag(Integer.valueOf(-1));
            ViewGroup.LayoutParams localLayoutParams = localImageView.getLayoutParams();
            localLayoutParams.height = CommonUtils.dp2px(getActivity(), 100.0F);
            localLayoutParams.width = CommonUtils.dp2px(getActivity(), 100.0F);
            localImageView.setLayoutParams(localLayoutParams);
            // Only these two error codes lead to the user name hint. All others just hide the
            // parts and leave pull-to-refresh enabled for another try.
            if ((error != -2147483548) && (error != -2147483547)) {
                this.noPartView.setVisibility(View.GONE);
                this.modeView1.setVisibility(View.GONE);
                this.modeView2.setVisibility(View.GONE);
                this.gridRecyclerView.setVisibility(View.GONE);
                this.listRecyclerView.setVisibility(View.GONE);
                this.changeModeLayout.setVisibility(View.GONE);
            } else {
                // These two codes show the user name error hint and stop pull-to-refresh
                this.noPartView.setVisibility(View.GONE);
                this.modeView1.setVisibility(View.GONE);
                this.modeView2.setVisibility(View.GONE);
                this.gridRecyclerView.setVisibility(View.GONE);
                this.listRecyclerView.setVisibility(View.GONE);
                this.usernameErrorView.setVisibility(View.VISIBLE);
                this.changeModeLayout.setVisibility(View.GONE);
                this.refreshLayout.setEnabled(false);
            }
        } else if (!(data instanceof CFG_COMMGLOBAL_INFO)) {
            showToast(R.string.common_connect_failed);
            ((TextView) this.rootView.findViewById(R.id.state_text)).setText(R.string.alarmbox_state_offline);
        } else {
            this.stateInfo = ((CFG_COMMGLOBAL_INFO) data);
            // The state is stored and drawn before the parts are read, so currentScene and
            // stateInfo are ready when onTaskResult runs.
            SnResolver.applyStateInfo(this.stateInfo, (AlarmBoxSource) this.alarmBox);
            updateStateView();
            this.refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    AlarmBoxFragment.this.refreshLayout.setRefreshing(true);
                }
            });

            // Reading the parts needs a login and device calls, so it runs off the UI thread. When
            // it returns null or an empty list, armedStates, armedMap and the store keep their
            // earlier contents, and loadParts still runs.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<PartInfo> localList = SnResolver.loadParts(AlarmBoxFragment.this.getContext(), ConnectionManager.getInstance().login(AlarmBoxFragment.this.alarmBox), (AlarmBoxSource) AlarmBoxFragment.this.alarmBox);
                    if ((localList != null) && (localList.size() > 0)) {
                        AlarmBoxFragment.this.armedStates.clear();
                        for (PartInfo part : localList) {
                            AlarmBoxFragment.this.armedStates.add(Boolean.valueOf(part.isArmed()));
                        }
                        AlarmBoxFragment.this.armedMap.clear();
                        for (PartInfo part : localList) {
                            AlarmBoxFragment.this.armedMap.put(part.getSn(), Boolean.valueOf(part.isArmed()));
                        }
                        // Saved before loadParts, so that onTaskResult's lookups by box serial see
                        // the fresh parts.
                        PartManager.getInstance().saveParts(localList);
                    }
                    AlarmBoxFragment.this.loadParts();
                }
            }).start();
        }
    }

    @Override
    public void onTaskResult(int error, int count, List<NET_WIRELESS_DEVICE_INFO> devices) {
        if (getActivity() != null) {
            Log.i("info", "result=" + error);
            this.refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    AlarmBoxFragment.this.refreshLayout.setRefreshing(false);
                }
            });
            if (devices == null) {
                return;
            }
            if (error != 0) {
                showToast(ErrorUtil.getErrorMessage(error, getActivity()));
                return;
            }
            // The box's saved parts, keyed by serial. Both loops below take their PartInfo objects
            // from this map, and the removal pass walks it afterwards.
            Map<String, PartInfo> localPartMap = PartManager.getInstance().getPartMapBySn(this.alarmBox.getSn());
            Iterator localIterator = localPartMap.entrySet().iterator();
            while (localIterator.hasNext()) {
                Log.i("info", "1:" + (String) ((Map.Entry) localIterator.next()).getKey());
            }

            this.parts.clear();
            int[] arrayOfInt2 = new int[0];
            int[] localChannels;
            if (this.currentScene != null) {
                localChannels = ArrayUtils.subarray(this.currentScene.pnAlarmInChannels, 0, this.currentScene.nRetAlarmInChannelsCount);
            } else {
                localChannels = arrayOfInt2;
            }
            Log.i("info", ArrayUtils.toString(localChannels));
            Log.i("info", "a=" + this.armedStates.size() + ",b=" + devices.size());

            // Type-9 parts are not matched against the device list. Their online flag instead
            // tells whether they are armed in the current scene, and they are always marked armed.
            // stateInfo is read here, so this relies on a config result having arrived first.
            List<PartInfo> localSavedParts = PartManager.getInstance().getPartsBySn(this.alarmBox.getSn());
            for (int i = 0; i < localSavedParts.size(); i++) {
                PartInfo savedPart = localSavedParts.get(i);
                if (localSavedParts.get(i).getType() != 9) {
                    continue;
                }
                PartInfo storedPart = localPartMap.get(savedPart.getSn());
                // Scene 1 maps to OUTSIDE and scene 8 to CUSTOM; scene 2, or any other value,
                // stays HOME. For example, emCurrentScene 1 checks the part against the outside
                // mode. When the box is not enabled the part is shown offline.
                SnResolver.Mode localSceneMode = SnResolver.Mode.HOME;
                if (this.stateInfo.bEnable) {
                    switch (this.stateInfo.emCurrentScene) {
                        case 1:
                            localSceneMode = SnResolver.Mode.OUTSIDE;
                            break;
                        case 2:
                            localSceneMode = SnResolver.Mode.HOME;
                            break;
                        case 8:
                            localSceneMode = SnResolver.Mode.CUSTOM;
                            break;
                        default:
                            break;
                    }

                    storedPart.setOnline(SnResolver.isArmedInMode(localSceneMode, localSavedParts.get(i)));
                } else {
                    storedPart.setOnline(false);
                }
                storedPart.setArmed(true);
                this.parts.add(storedPart);
            }
            // Each live device is matched to a saved part by serial, decoded from its byte array
            // as UTF-8. trim also strips the zero bytes left in the fixed-size buffer. Devices
            // with no saved part are left out. A part is online only when emOnlineState is 2 and
            // powered only when emPowerState is 2. Its armed flag comes from armedMap when the map
            // has its serial; otherwise the saved value stays.
            for (int j = 0; j < devices.size(); j++) {
                String str = "";

                NET_WIRELESS_DEVICE_INFO device = devices.get(j);
                try {
                    str = new String(device.szSerialNumber, "utf-8").trim();
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                LogHelper.i("info", "2:" + str, null);

                PartInfo part = localPartMap.get(str);
                if (part != null) {
                    part.setOnline(device.emOnlineState == 2);
                    if (this.armedMap.containsKey(part.getSn())) {
                        part.setArmed(this.armedMap.get(part.getSn()).booleanValue());
                    }
                    part.setPowerOn(device.emPowerState == 2);
                    this.parts.add(part);
                }
            }

            // Parts no longer reported by the box are removed from the local store
            for (PartInfo storedPart : localPartMap.values()) {
                if (!this.parts.contains(storedPart)) {
                    PartManager.getInstance().removePart(storedPart.getSn(), storedPart.getPartId());
                }
            }
            // The count decides between the empty hint and the mode switch bar. Both recycler
            // views are hidden first, and only the one for displayMode is shown again.
            this.partCount = this.parts.size();
            this.usernameErrorView.setVisibility(View.GONE);
            this.noPartView.setVisibility(View.GONE);
            this.modeView1.setVisibility(View.GONE);
            this.modeView2.setVisibility(View.GONE);
            this.gridRecyclerView.setVisibility(View.GONE);
            this.listRecyclerView.setVisibility(View.GONE);
            if (this.displayMode == 0) {
                this.gridRecyclerView.setVisibility(View.VISIBLE);
            } else {
                this.listRecyclerView.setVisibility(View.VISIBLE);
            }
            // Both adapters get the same list, so switching between grid and list needs no reload.
            this.gridAdapter.setParts(this.parts);
            this.listAdapter.setParts(this.parts);
            if (this.partCount > 0) {
                Log.i("info", "mPartCount=" + this.partCount);
                this.noPartView.setVisibility(View.GONE);
                this.changeModeLayout.setVisibility(View.VISIBLE);
            } else {
                this.noPartView.setVisibility(View.VISIBLE);
                this.changeModeLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onMessage(Message paramMessage) {
    }

    /**
     * Switches the fragment to another box. The state picture is reset to unknown (tag -1) at 100
     * dp square, the spinner is started, and a refresh begins. It reads rootView, so onCreateView
     * must have run.
     */
    public void setAlarmBox(DeviceInfo paramDeviceInfo) {
        this.alarmBox = paramDeviceInfo;
        ImageView localImageView = (ImageView) this.rootView.findViewById(R.id.state_img);
        localImageView.setImageResource(-1);
        localImageView.setTag(Integer.valueOf(-1));
        ViewGroup.LayoutParams localLayoutParams = localImageView.getLayoutParams();
        localLayoutParams.height = CommonUtils.dp2px(getActivity(), 100.0F);
        localLayoutParams.width = CommonUtils.dp2px(getActivity(), 100.0F);
        localImageView.setLayoutParams(localLayoutParams);
        this.refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                AlarmBoxFragment.this.refreshLayout.setRefreshing(true);
            }
        });
        loadBoxState(this.alarmBox);
    }

    @Override
    public void onModeSelected(final int mode) {
        showProgressDialog(R.string.alarmbox_state_changing, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginHandle localLoginHandle = ConnectionManager.getInstance().login(AlarmBoxFragment.this.alarmBox);
                // A zero handle means login failed; the dialog is closed and nothing is sent.
                if (localLoginHandle.handle == 0L) {
                    AlarmBoxFragment.this.hideProgressDialog();
                    AlarmBoxFragment.this.showToast(R.string.common_login_failed);
                } else {
                    CTRL_ARM_DISARM_PARAM_EX localCTRL_ARM_DISARM_PARAM_EX = new CTRL_ARM_DISARM_PARAM_EX();
                    localCTRL_ARM_DISARM_PARAM_EX.stuIn = new CTRL_ARM_DISARM_PARAM_EX_IN();
                    CTRL_ARM_DISARM_PARAM_EX_IN localCTRL_ARM_DISARM_PARAM_EX_IN = localCTRL_ARM_DISARM_PARAM_EX.stuIn;
                    localCTRL_ARM_DISARM_PARAM_EX_IN.szDevID = AlarmBoxFragment.this.alarmBox.getSn();
                    localCTRL_ARM_DISARM_PARAM_EX_IN.szDevPwd = AlarmBoxFragment.this.alarmBox.getPassword();
                    // Mode 0 sends state 0 with scene 2. Modes 1, 2 and 3 send state 1 with scenes
                    // 2, 1 and 6. Any other mode leaves both fields at the new object's defaults.
                    switch (mode) {
                        case 0:
                            localCTRL_ARM_DISARM_PARAM_EX_IN.emState = 0;
                            localCTRL_ARM_DISARM_PARAM_EX_IN.emSceneMode = 2;
                            break;
                        case 1:
                            localCTRL_ARM_DISARM_PARAM_EX_IN.emState = 1;
                            localCTRL_ARM_DISARM_PARAM_EX_IN.emSceneMode = 2;
                            break;
                        case 2:
                            localCTRL_ARM_DISARM_PARAM_EX_IN.emState = 1;
                            localCTRL_ARM_DISARM_PARAM_EX_IN.emSceneMode = 1;
                            break;
                        case 3:
                            localCTRL_ARM_DISARM_PARAM_EX_IN.emState = 1;
                            localCTRL_ARM_DISARM_PARAM_EX_IN.emSceneMode = 6;
                            break;
                        default:
                            break;
                    }

                    // On success the box state is read again, and onConfigResult closes the dialog
                    // and redraws the picture. On failure the dialog is closed here and a toast is
                    // shown.
                    if (INetSDK.ControlDevice(localLoginHandle.handle, 265, localCTRL_ARM_DISARM_PARAM_EX, 5000)) {
                        AlarmBoxFragment.this.loadBoxState(AlarmBoxFragment.this.alarmBox);
                    } else {
                        AlarmBoxFragment.this.hideProgressDialog();
                        AlarmBoxFragment.this.showToast(R.string.alarmbox_state_change_failed);
                    }
                }
            }
        }).start();
    }

    @Override
    public void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);
        this.alarmBox = ((DeviceInfo) getArguments().getSerializable("alarmBoxInfo"));
        if (this.alarmBox != null) {
            this.refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    AlarmBoxFragment.this.refreshLayout.setRefreshing(true);
                }
            });
            loadBoxState(this.alarmBox);
        } else {
            List<DeviceInfo> localList = DeviceManager.getInstance().getDevicesByType(2);
            if ((localList != null) && (localList.size() > 0)) {
                this.alarmBox = localList.get(0);
                this.refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        AlarmBoxFragment.this.refreshLayout.setRefreshing(true);
                    }
                });
                loadBoxState(this.alarmBox);
            } else {
                // With no box, the picture wraps its content and gets tag 1, so a tap on it opens
                // the add-box screen.
                ImageView localImageView = (ImageView) this.rootView.findViewById(R.id.state_img);
                ViewGroup.LayoutParams localLayoutParams = localImageView.getLayoutParams();
                localLayoutParams.height = -2;
                localLayoutParams.width = -2;
                localImageView.setLayoutParams(localLayoutParams);
                localImageView.setImageResource(R.drawable.alarmbox_body_addbox_n);
                ((TextView) this.rootView.findViewById(R.id.state_text)).setText(R.string.alarmbox_no_list);
                ((ImageView) this.rootView.findViewById(R.id.state_img)).setTag(Integer.valueOf(1));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.alarmBox != null) {
            this.refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    AlarmBoxFragment.this.refreshLayout.setRefreshing(true);
                }
            });
            loadBoxState(this.alarmBox);
        } else {
            List<DeviceInfo> localList = DeviceManager.getInstance().getDevicesByType(2);
            if ((localList != null) && (localList.size() > 0)) {
                this.alarmBox = localList.get(0);
                this.refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        AlarmBoxFragment.this.refreshLayout.setRefreshing(true);
                    }
                });
                loadBoxState(this.alarmBox);
            } else {
                ImageView localImageView = (ImageView) this.rootView.findViewById(R.id.state_img);
                ViewGroup.LayoutParams localLayoutParams = localImageView.getLayoutParams();
                localLayoutParams.height = -2;
                localLayoutParams.width = -2;
                localImageView.setLayoutParams(localLayoutParams);
                localImageView.setImageResource(R.drawable.alarmbox_body_addbox_n);
                ((TextView) this.rootView.findViewById(R.id.state_text)).setText(R.string.alarmbox_no_list);
                ((ImageView) this.rootView.findViewById(R.id.state_img)).setTag(Integer.valueOf(1));
            }
        }
    }

    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.state_img:
                // Tag 1: no box yet, open the add screen; tag -1: state unknown, ignore
                if ((paramView.getTag() != null) && (((Integer) paramView.getTag()).intValue() == 1)) {
                    startActivityForResult(new Intent(getActivity(), AddAlarmBoxActivity.class), 110);
                    break;
                }
                if ((paramView.getTag() != null) && (((Integer) paramView.getTag()).intValue() == -1)) {
                    break;
                }
                // With a known state, the mode dialog receives the box and its current state, and
                // reports the choice back to onModeSelected.
                Bundle localBundle = new Bundle();
                localBundle.putSerializable("alarmBoxInfo", (AlarmBoxSource) this.alarmBox);
                localBundle.putSerializable("alarmBoxStateInfo", this.stateInfo);
                BoxModeChangeFragment localBoxModeChangeFragment = new BoxModeChangeFragment();
                localBoxModeChangeFragment.setModeSelectListener(this);
                localBoxModeChangeFragment.setArguments(localBundle);
                localBoxModeChangeFragment.show(getChildFragmentManager(), "1");
                break;
            // Grid mode only toggles views, since both adapters already hold the parts.
            case R.id.gird_mode:
                if (this.displayMode != 0) {
                    this.gridModeButton.setSelected(true);
                    this.listModeButton.setSelected(false);
                    this.displayMode = 0;
                    this.gridRecyclerView.setVisibility(View.VISIBLE);
                    this.listRecyclerView.setVisibility(View.GONE);
                }
                break;
            // Switching to the list also hides the two mode views.
            case R.id.list_mode:
                if (this.displayMode != 1) {
                    this.gridModeButton.setSelected(false);
                    this.listModeButton.setSelected(true);
                    this.displayMode = 1;
                    this.listRecyclerView.setVisibility(View.VISIBLE);
                    this.gridRecyclerView.setVisibility(View.GONE);
                    this.modeView1.setVisibility(View.GONE);
                    this.modeView2.setVisibility(View.GONE);
                }
                break;
            case R.id.change_pwd:
                openBoxDetail();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        // Inflated with no parent and returned as the fragment's view. Most methods read rootView,
        // so they all depend on this having run.
        this.rootView = paramLayoutInflater.inflate(R.layout.alarm_box, null);
        initViews(this.rootView);
        return this.rootView;
    }

    @Override
    public void onRefresh() {
        if (this.alarmBox != null) {
            loadBoxState(this.alarmBox);
        } else {
            this.refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    AlarmBoxFragment.this.refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This registration lets onConfigResult receive answers. It is removed only in onDestroy,
        // so answers can still arrive while the fragment is paused.
        ConfigManager.getInstance().addRuleListener(this);
    }

    @Override
    public void onDestroy() {
        ConfigManager.getInstance().removeRuleListener(this);
        super.onDestroy();
    }
}
