/*
 * Shows a two-level tree of remote configuration items for one device and routes each item to the
 * screen that edits it. The tree comes from a raw XML resource that parseConfigItems reads. A
 * background capability check then removes items the device cannot use and builds the alarm-input
 * names. A leaf click either opens a channel chooser or fetches a config directly. The chooser
 * result stores the chosen index in chosenChannel or chosenAlarmIn and asks a manager singleton
 * for that channel's config. The manager answers through one of the listener callbacks, which
 * hides the progress dialog and opens the editor with the config in the intent extras. onCreate
 * must run before any callback, because the callbacks use the adapter, device and node references
 * it sets up.
 */
package com.mm.android.direct.cctv.remoteconfig;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_EXALARMINPUT_INFO;
import com.company.NetSDK.CFG_FLASH_LIGHT;
import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_NETALARMIN_INFO;
import com.company.NetSDK.CFG_NET_MONITOR_ABORT_INFO;
import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.CFG_SHELTER_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.cctv.remoteconfig.account.ModifyPasswordActivity;
import com.mm.android.direct.cctv.remoteconfig.alarmmotion.AlarmMotionActivity;
import com.mm.android.direct.cctv.remoteconfig.alarmnet.AlarmNetActivity;
import com.mm.android.direct.cctv.remoteconfig.alarmoutline.AlarmIpcOutlineActivity;
import com.mm.android.direct.cctv.remoteconfig.alarmoutside.AlarmIpcOutsideActivity;
import com.mm.android.direct.cctv.remoteconfig.blinddetect.BlindDetectConfigActivity;
import com.mm.android.direct.cctv.remoteconfig.blinddetect.BlindDetectManager;
import com.mm.android.direct.cctv.remoteconfig.encode.ChannelConfigActivity;
import com.mm.android.direct.cctv.remoteconfig.encode.EncodeConfigManager;
import com.mm.android.direct.cctv.remoteconfig.flashlight.FlashlightConfigActivity;
import com.mm.android.direct.cctv.remoteconfig.motiondetect.MotionDetectConfigActivity;
import com.mm.android.direct.cctv.remoteconfig.motiondetect.MotionDetectManager;
import com.mm.android.direct.cctv.remoteconfig.recordplan.RecordPlanConfigActivity;
import com.mm.android.direct.cctv.remoteconfig.recordplan.RecordPlanManager;
import com.mm.android.direct.commonmodule.util.ErrorHelper;
import com.mm.android.direct.gdmssphone.ChannelChooseActivity;
import com.mm.android.direct.gdmssphone.TreeNode;
import com.mm.android.direct.gdmssphone.baseclass.BaseListActivity;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.data.ChannelManager2;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.logic.common.config.ConfigManager;
import com.mm.logic.remote.alarmin.AlarmInManager;
import com.mm.logic.remote.alarmnet.AlarmNetManager;
import com.mm.logic.remote.alarmoutline.AlarmOutlineManager;
import com.mm.logic.remote.alarmoutside.AlarmOutsideManager;
import com.mm.logic.remote.motion.MotionConfigHelper;
import com.mm.logic.remote.record.RecordConfigHelper;
import com.mm.logic.remote.shelter.ShelterConfigHelper;
import com.mm.model.ChannelModel;
import com.mm.model.DeviceModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The listener interfaces are served in two ways: the managers registered in onResume call back
 * through setListener, and the motion, shelter and record-plan requests pass this activity with
 * each call.
 */
public class TeleConfigListActivity extends BaseListActivity implements AlarmOutlineManager.Listener,
        AlarmOutsideManager.Listener, AlarmInManager.Listener, AlarmNetManager.Listener, RecordConfigHelper.Listener,
        MotionConfigHelper.Listener, ShelterConfigHelper.Listener, ConfigManager.RuleListener, CapabilityTask.Listener,
        EncodeConfigManager.Listener {
    /**
     * Rows the list shows, in display order. Parsing adds only group nodes here, so the tree
     * starts collapsed; expanding and collapsing a group inserts or removes its children.
     */
    private List<TreeNode> visibleNodes = new ArrayList();
    /**
     * Every parsed item in resource order. Expanding a group copies its children from here, so an
     * item removed here after the capability check is never shown.
     */
    private List<TreeNode> allNodes = new ArrayList();
    private ChannelListAdapter adapter = null;
    private int deviceId;
    private DeviceInfo device;
    /**
     * Set from the capability result: true when the reported alarm-input count is above zero.
     */
    private boolean hasAlarmIn = true;
    /**
     * Set from the capability result, then sent as the boolean "flashLightInfo" extra to the
     * motion and alarm editors.
     */
    private boolean flashLightSupported = true;
    /**
     * One label per alarm input, built by buildAlarmInNames. It stays null until a capability
     * result reports at least one input.
     */
    private String[] alarmInNames;
    /**
     * Channel picked in the chooser. It is stored before the config request and read when the
     * callback arrives. Most callbacks reset it to 0 after they start the editor.
     */
    private int chosenChannel;
    /**
     * Alarm input picked for requests 23 and 24. onAlarmInResult and onNetAlarmInResult read it
     * and reset it.
     */
    private int chosenAlarmIn;
    private TreeNode selectedNode;
    // Never set to true, so item 21 is always removed from the list
    private boolean node21Enabled = false;
    /**
     * Item with id 21, found in loadConfigItems; it is null if the resource has no such id.
     */
    private TreeNode node21 = null;
    /**
     * Item with id 22; the capability result removes it when the flash light is not supported.
     */
    private TreeNode flashLightNode = null;
    /**
     * Item with id 2; it is removed from both lists when the device reports no alarm inputs.
     */
    private TreeNode alarmInNode = null;

    /**
     * Caches a row's child views on the row's tag, so a recycled row skips findViewById.
     */
    class ViewHolder {
        ImageView arrowView;
        ImageView checkView;
        TextView channelNameView;
        TextView deviceNameView;
        ImageView iconView;
        ViewHolder() {
        }
    }

    /**
     * Draws visibleNodes as list rows. Top-level groups get a bold header with an expand arrow,
     * and children get an indented plain title.
     */
    private class ChannelListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * Arrow shown on a collapsed group header.
         */
        private int collapsedIcon = R.drawable.cameralist_rightopen_select;
        /**
         * Arrow shown on an expanded group header.
         */
        private int expandedIcon = R.drawable.cameralist_downopen_select;

        public ChannelListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return TeleConfigListActivity.this.visibleNodes == null ? 0 : TeleConfigListActivity.this.visibleNodes.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the position, not the node, so click handling indexes visibleNodes itself.
            return Integer.valueOf(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return (long) arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder vh;
            // Inflates and caches the views only when the list has no recycled row to reuse.
            if (convertView == null) {
                view = this.inflater.inflate(R.layout.changel_item, null);
                vh = new ViewHolder();
                vh.checkView = (ImageView) view.findViewById(R.id.changel_id);
                vh.iconView = (ImageView) view.findViewById(R.id.changel_icon);
                vh.deviceNameView = (TextView) view.findViewById(R.id.changel_item_dname);
                vh.channelNameView = (TextView) view.findViewById(R.id.changel_item_cname);
                vh.arrowView = (ImageView) view.findViewById(R.id.change_item_icon);
                view.setTag(vh);
            } else {
                view = convertView;
                vh = (ViewHolder) view.getTag();
            }
            // A visibility of 0 is View.VISIBLE, and 8 below is View.GONE.
            view.setVisibility(0);
            int level = TeleConfigListActivity.this.visibleNodes.get(position).getLevel();
            // Indents by 35 pixels per level; a level-1 node gets 35 here, and the child branch
            // overrides that.
            vh.checkView.setPadding(level * 35, vh.checkView.getPaddingTop(), 0, vh.checkView.getPaddingBottom());
            TreeNode node = TeleConfigListActivity.this.visibleNodes.get(position);
            // These resets come first because a recycled row may still carry the size, style or
            // background of another node type.
            vh.arrowView.setVisibility(8);
            vh.channelNameView.setTextSize(13.0f);
            vh.channelNameView.setTypeface(null, 0);
            vh.iconView.setVisibility(8);
            view.setBackgroundResource(0);
            // A node parsed with parent -1 is a group and not a child, so it takes this branch.
            // Typeface style 1 is bold.
            if (!node.isChild()) {
                view.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
                vh.channelNameView.setVisibility(0);
                vh.channelNameView.setText(node.getTitle());
                vh.channelNameView.setTextSize(18.0f);
                vh.channelNameView.setTypeface(null, 1);
                vh.deviceNameView.setVisibility(8);
                vh.checkView.setVisibility(0);
                vh.checkView.setImageResource(node.isExpanded() ? this.expandedIcon : this.collapsedIcon);
            } else if (!node.isGroup()) {
                view.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
                // Uses level minus one, so a level-1 child gets no indent. The check view is
                // hidden with INVISIBLE (4), which keeps its space, rather than GONE.
                vh.checkView.setPadding((level - 1) * 35, vh.checkView.getPaddingTop(), 0, vh.checkView.getPaddingBottom());
                vh.checkView.setVisibility(4);
                vh.iconView.setVisibility(8);
                vh.iconView.setImageResource(R.drawable.dss_channel);
                vh.deviceNameView.setVisibility(0);
                vh.deviceNameView.setText(node.getTitle());
                vh.channelNameView.setVisibility(8);
            }
            return view;
        }
    }

    /**
     * Serves the ConfigManager request made for item 22. Only a successful CFG_FLASH_LIGHT result
     * opens the flash-light editor; any other successful result type is ignored.
     */
    @Override
    public void onConfigResult(int nResult, int nPath, Object objectResult) {
        hideProgressDialog();
        if (!isFinishing()) {
            if (nResult != 0) {
                // Failures show the message looked up for 20003, not the one for nResult.
                showToast(ErrorHelper.getErrorMessage(20003, this));
            } else if (objectResult instanceof CFG_FLASH_LIGHT) {
                Intent intent = new Intent();
                intent.putExtra("deviceId", this.deviceId);
                intent.putExtra("flashLightInfo", (CFG_FLASH_LIGHT) objectResult);
                intent.setClass(this, FlashlightConfigActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
            }
        }
    }

    /**
     * Runs when CapabilityTask finishes. nPath is the alarm-input count and bFlashTag tells
     * whether the flash light is supported. A failure shows a dialog with close set to true, so
     * confirming it closes this screen.
     */
    @Override
    public void onCapabilityResult(int nResult, int nPath, boolean bFlashTag) {
        hideProgressDialog();
        if (nResult != 0) {
            showMessageDialog(ErrorHelper.getErrorMessage(nResult, this), true);
            return;
        }
        // Example: nPath 3 sets hasAlarmIn and builds three labels, while nPath 0 removes the
        // alarm-input item.
        this.hasAlarmIn = nPath > 0;
        this.flashLightSupported = bFlashTag;
        if (!this.node21Enabled) {
            // If the resource had no id 21, node21 is null and remove finds nothing to drop.
            this.allNodes.remove(this.node21);
        }
        if (!this.flashLightSupported) {
            this.allNodes.remove(this.flashLightNode);
        }
        if (this.hasAlarmIn) {
            buildAlarmInNames(nPath);
        } else {
            // The alarm-input item can be a top-level group that is already in visibleNodes, so it
            // is removed from both lists.
            this.allNodes.remove(this.alarmInNode);
            this.visibleNodes.remove(this.alarmInNode);
        }
        // Redraws the list after the pruning, so the adapter from initViews must already exist.
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Answers the shelter request sent for request code 12 and opens the blind-detect editor. The
     * config travels under the "motionDetect" extra key.
     */
    @Override
    public void onShelterResult(int nResult, LoginHandle handle, int outAlarmChannelNum, CFG_SHELTER_INFO infoResult) {
        hideProgressDialog();
        if (isFinishing()) {
            return;
        }
        // For this result code the code shows the no-permission text and opens no editor.
        if (nResult == -2147483623) {
            showToast(getString(R.string.common_msg_no_permission));
        } else if (nResult != 0) {
            showToast(ErrorHelper.getErrorMessage(20003, this));
        } else {
            // Stamps the chosen channel into the returned config before it is handed on, then
            // clears the choice for the next request.
            infoResult.nChannelID = this.chosenChannel;
            this.chosenChannel = 0;
            Intent intent = new Intent();
            intent.putExtra("deviceId", this.deviceId);
            intent.putExtra("dvrType", handle.dvrType);
            intent.putExtra("motionDetect", infoResult);
            intent.putExtra("alarmout_channel", outAlarmChannelNum);
            intent.setClass(this, BlindDetectConfigActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
        }
    }

    /**
     * Answers the motion request sent for request code 11. The motion editor also gets the
     * flash-light flag and the alarm-output count.
     */
    @Override
    public void onMotionDetectResult(int nResult, LoginHandle handle, int outAlarmChannelNum, CFG_MOTION_INFO motionInfo) {
        hideProgressDialog();
        if (isFinishing()) {
            return;
        }
        // The no-permission text is joined with the generic message for 20003.
        if (nResult == -2147483623) {
            showToast(getString(R.string.common_msg_no_permission) + "," + ErrorHelper.getErrorMessage(20003, this));
        } else if (nResult != 0) {
            showToast(ErrorHelper.getErrorMessage(20003, this));
        } else {
            motionInfo.nChannelID = this.chosenChannel;
            this.chosenChannel = 0;
            Intent intent = new Intent();
            intent.putExtra("deviceId", this.deviceId);
            intent.putExtra("dvrType", handle.dvrType);
            intent.putExtra("flashLightInfo", this.flashLightSupported);
            intent.putExtra("motionDetect", motionInfo);
            intent.putExtra("alarmout_channel", outAlarmChannelNum);
            intent.setClass(this, MotionDetectConfigActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
        }
    }

    /**
     * Answers request 23 and opens the alarm-motion editor. The progress dialog is hidden on every
     * path, including when the activity is finishing.
     */
    @Override
    public void onAlarmInResult(int nResult, LoginHandle handle, Integer nAlarmInCount, Integer nAlarmOutCount, CFG_ALARMIN_INFO alarmInInfo) {
        if (isFinishing()) {
            hideProgressDialog();
            return;
        }
        hideProgressDialog();
        if (nResult != 0) {
            // For this code the message comes from nResult itself; other failures use the message
            // for 20003.
            if (nResult == -2147483623) {
                showToast(ErrorHelper.getErrorMessage(nResult, this));
            } else {
                showToast(ErrorHelper.getErrorMessage(20003, this));
            }
            return;
        }
        // Alarm-input requests use chosenAlarmIn, not chosenChannel.
        alarmInInfo.nChannelID = this.chosenAlarmIn;
        this.chosenAlarmIn = 0;
        Intent intent = new Intent();
        intent.putExtra("deviceId", this.deviceId);
        intent.putExtra("dvrType", handle.dvrType);
        intent.putExtra("alarmInCount", nAlarmInCount.intValue());
        intent.putExtra("alarmOutCount", nAlarmOutCount.intValue());
        intent.putExtra("alarmMotionInfo", alarmInInfo);
        intent.putExtra("flashLightInfo", this.flashLightSupported);
        intent.setClass(this, AlarmMotionActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * Answers request 25. That request stored its index in chosenChannel, so the index is stamped
     * into the nested stuAlarmIn config.
     */
    @Override
    public void onExAlarmInputResult(int nResult, LoginHandle handle, Integer nAlarmInCount, Integer nAlarmOutCount, CFG_EXALARMINPUT_INFO exAlarmInInfo) {
        if (isFinishing()) {
            hideProgressDialog();
            return;
        }
        hideProgressDialog();
        if (nResult != 0) {
            if (nResult == -2147483623) {
                showToast(ErrorHelper.getErrorMessage(nResult, this));
            } else {
                showToast(ErrorHelper.getErrorMessage(20003, this));
            }
            return;
        }
        exAlarmInInfo.stuAlarmIn.nChannelID = this.chosenChannel;
        this.chosenChannel = 0;
        Intent intent = new Intent();
        intent.putExtra("deviceId", this.deviceId);
        intent.putExtra("dvrType", handle.dvrType);
        intent.putExtra("alarmInCount", nAlarmInCount.intValue());
        intent.putExtra("alarmOutCount", nAlarmOutCount.intValue());
        intent.putExtra("alamrNetInfo", exAlarmInInfo);
        intent.putExtra("flashLightInfo", this.flashLightSupported);
        intent.setClass(this, AlarmIpcOutsideActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * Answers request 26. The channel is not written into the config; it travels as the
     * "chooseChannel" extra and is cleared only after the editor starts.
     */
    @Override
    public void onNetMonitorAbortResult(int iResult, LoginHandle handle, Integer nAlarmInCount, Integer nAlarmOutCount, CFG_NET_MONITOR_ABORT_INFO alarmInfo) {
        if (isFinishing()) {
            hideProgressDialog();
        } else {
            hideProgressDialog();
            if (iResult != 0) {
                if (iResult == -2147483623) {
                    showToast(ErrorHelper.getErrorMessage(iResult, this));
                } else {
                    showToast(ErrorHelper.getErrorMessage(20003, this));
                }
            } else {
                Intent intent = new Intent();
                intent.putExtra("deviceId", this.deviceId);
                intent.putExtra("dvrType", handle.dvrType);
                intent.putExtra("alarmInCount", nAlarmInCount.intValue());
                intent.putExtra("alarmOutCount", nAlarmOutCount.intValue());
                intent.putExtra("alamrNetInfo", alarmInfo);
                intent.putExtra("chooseChannel", this.chosenChannel);
                intent.putExtra("flashLightInfo", this.flashLightSupported);
                intent.setClass(this, AlarmIpcOutlineActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
                this.chosenChannel = 0;
            }
        }
    }

    /**
     * Answers request 24, which stored its index in chosenAlarmIn, and opens the network-alarm
     * editor.
     */
    @Override
    public void onNetAlarmInResult(int nResult, LoginHandle handle, Integer nAlarmInCount, Integer nAlarmOutCount, CFG_NETALARMIN_INFO alarmInInfo) {
        if (isFinishing()) {
            hideProgressDialog();
            return;
        }
        hideProgressDialog();
        if (nResult != 0) {
            if (nResult == -2147483623) {
                showToast(ErrorHelper.getErrorMessage(nResult, this));
            } else {
                showToast(ErrorHelper.getErrorMessage(20003, this));
            }
        } else {
            alarmInInfo.nChannelID = this.chosenAlarmIn;
            this.chosenAlarmIn = 0;
            Intent intent = new Intent();
            intent.putExtra("deviceId", this.deviceId);
            intent.putExtra("dvrType", handle.dvrType);
            intent.putExtra("alarmInCount", nAlarmInCount.intValue());
            intent.putExtra("alarmOutCount", nAlarmOutCount.intValue());
            intent.putExtra("alamrNetInfo", alarmInInfo);
            intent.putExtra("flashLightInfo", this.flashLightSupported);
            intent.setClass(this, AlarmNetActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
        }
    }

    /**
     * Opens the channel editor with only the device id. The progress dialog is hidden on every
     * path, and chosenChannel is left unchanged here.
     */
    @Override
    public void onEncodeInfoResult(int iResult, CFG_ENCODE_INFO infoResult, DeviceModel mDeviceInfo, ChannelModel lChannelInfo) {
        if (isFinishing()) {
            hideProgressDialog();
            return;
        }
        if (iResult != 0) {
            if (iResult == -2147483623) {
                // This branch shows its toast without hiding the dialog; the hide after the
                // if-else covers both failure branches.
                showToast(getString(R.string.common_msg_no_permission) + "," + ErrorHelper.getErrorMessage(20003, this));
            } else {
                hideProgressDialog();
                showToast(ErrorHelper.getErrorMessage(20003, this));
            }
            hideProgressDialog();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("deviceId", this.deviceId);
        intent.setClass(this, ChannelConfigActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
        hideProgressDialog();
    }

    /**
     * On success it passes the sub-type list as "channelNames" and the chosen channel to the
     * channel editor, then clears the choice.
     */
    @Override
    public void onEncodeChannelResult(int nResult, CFG_ENCODE_INFO infoResult, DeviceModel mDeviceInfo, ChannelModel lChannelInfo, ArrayList<String> subTypeList) {
        hideProgressDialog();
        if (!isFinishing()) {
            if (nResult == -2147483623) {
                showToast(getString(R.string.common_msg_no_permission) + "," + ErrorHelper.getErrorMessage(20003, this));
            } else if (nResult != 0) {
                showToast(ErrorHelper.getErrorMessage(20003, this));
            } else {
                Intent intent = new Intent();
                intent.putExtra("deviceId", this.deviceId);
                intent.putStringArrayListExtra("channelNames", subTypeList);
                intent.putExtra("chooseChannel", this.chosenChannel);
                intent.setClass(this, ChannelConfigActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
                this.chosenChannel = 0;
            }
        }
    }

    /**
     * Answers request 41. Only the no-permission code blocks navigation.
     */
    @Override
    public void onRecordPlanResult(int nResult, CFG_RECORD_INFO infoResult) {
        hideProgressDialog();
        if (isFinishing()) {
            return;
        }
        if (nResult == -2147483623) {
            showToast(getString(R.string.common_msg_no_permission) + "," + ErrorHelper.getErrorMessage(20003, this));
        } else {
            // Any other failure still opens the editor, but with a null "recordPlan" extra after
            // the toast.
            if (nResult != 0) {
                infoResult = null;
                showToast(ErrorHelper.getErrorMessage(20003, this));
            }
            Intent intent = new Intent();
            intent.putExtra("deviceId", this.deviceId);
            intent.putExtra("deviceId", this.deviceId);
            intent.putExtra("recordPlan", infoResult);
            intent.putExtra("chooseChannel", this.chosenChannel);
            intent.setClass(this, RecordPlanConfigActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
            this.chosenChannel = 0;
        }
    }

    /**
     * resultCode -1 is Activity.RESULT_OK. Each request code equals the id of the clicked item,
     * and the switch uses it to pick the manager. Example: item 11 opens the chooser, which
     * returns channelNum 2. chosenChannel becomes 2, the motion config for channel 2 is fetched,
     * and onMotionDetectResult stamps 2 into it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -1) {
            // A missing "channelNum" extra falls back to channel 0.
            int chooseChannel = data.getIntExtra("channelNum", 0);
            switch (requestCode) {
                case 11:
                    this.chosenChannel = chooseChannel;
                    showProgressDialog(R.string.common_msg_wait, false);
                    // The motion, shelter and record-plan managers take this activity as the
                    // listener for the request.
                    MotionDetectManager.getInstance().getMotionDetectConfig(this.device, this.chosenChannel, this);
                    return;
                case 12:
                    this.chosenChannel = chooseChannel;
                    showProgressDialog(R.string.common_msg_wait, false);
                    BlindDetectManager.getInstance().getShelterConfig(this.device, this.chosenChannel, this);
                    return;
                case 23:
                    this.chosenAlarmIn = chooseChannel;
                    showProgressDialog(R.string.common_msg_wait, false);
                    // No listener is passed, so the answer comes through the listener registered
                    // in onResume.
                    AlarmInManager.getInstance().getAlarmInConfig(this.device, this.chosenAlarmIn);
                    return;
                case 24:
                    this.chosenAlarmIn = chooseChannel;
                    showProgressDialog(R.string.common_msg_wait, false);
                    AlarmNetManager.getInstance().getNetAlarmInConfig(this.device, this.chosenAlarmIn);
                    return;
                case 25:
                    this.chosenChannel = chooseChannel;
                    showProgressDialog(R.string.common_msg_wait, false);
                    AlarmOutsideManager.getInstance().getExAlarmInputConfig(this.device, this.chosenChannel);
                    return;
                case 26:
                    this.chosenChannel = chooseChannel;
                    showProgressDialog(R.string.common_msg_wait, false);
                    AlarmOutlineManager.getInstance().getNetMonitorAbortConfig(this.device, this.chosenChannel);
                    return;
                case 31:
                    this.chosenChannel = chooseChannel;
                    showProgressDialog(R.string.common_msg_wait, false);
                    EncodeConfigManager.getInstance().getEncodeConfig(this.device, this.chosenChannel);
                    return;
                case 41:
                    this.chosenChannel = chooseChannel;
                    showProgressDialog(R.string.common_msg_wait, false);
                    RecordPlanManager.getInstance().getRecordPlanConfig(this.device, this.chosenChannel, this);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Thin wrapper used by the close and destroy paths.
     */
    private void closeProgressDialog() {
        hideProgressDialog();
    }

    /**
     * Dismisses the dialog before finishing and plays the back-slide animations that mirror the
     * forward ones.
     */
    private void closeWithAnimation() {
        closeProgressDialog();
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    /**
     * Shows a non-cancelable "connecting" dialog that onCapabilityResult hides. Items are parsed
     * and the capability task started only when a device with deviceId exists.
     */
    private void loadConfigItems() {
        showProgressDialog(R.string.common_msg_connecting, false);
        this.device = DeviceManager.getInstance().getDeviceById(this.deviceId);
        if (this.device != null) {
            // Only allNodes is cleared; parseConfigItems appends the group nodes to visibleNodes.
            this.allNodes.clear();
            this.allNodes.addAll(parseConfigItems());
            this.node21 = null;
            this.flashLightNode = null;
            this.alarmInNode = null;
            // Keeps references to the items with ids 21, 22 and 2 for the capability pruning. If
            // ids repeat, the last match wins.
            for (TreeNode node : this.allNodes) {
                if (node.getId() == 21) {
                    this.node21 = node;
                }
                if (node.getId() == 22) {
                    this.flashLightNode = node;
                }
                if (node.getId() == 21) {
                    this.node21 = node;
                }
                if (node.getId() == 2) {
                    this.alarmInNode = node;
                }
            }
            // Runs the capability query with no arguments; its result arrives in
            // onCapabilityResult.
            new CapabilityTask(this.device, this).execute(new String[0]);
        }
    }

    /**
     * Parses the raw tele_config resource with android.sax. Each item element has id, num, parent
     * and title children, and the result lists the items in file order. Example: parent -1 gives a
     * level-0 group, and parent 1 gives a level-1 child whose parentId is 1.
     */
    private List<TreeNode> parseConfigItems() {
        final List<TreeNode> results = new ArrayList();
        RootElement root = new RootElement("items");
        Element item = root.getChild("item");
        // Filled by the child listeners and copied each time an item ends
        final TreeNode treeNode = new TreeNode(0, 0, "", true, true, 0, "", 0, false, 0, 0, 0);
        // A fresh node is built from the scratch fields at the end of each item. Without the copy,
        // every list entry would be the same object. A child element missing from an item leaves
        // the previous item's value in place.
        item.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                TreeNode parseNode = new TreeNode(treeNode.getId(), treeNode.getNum(), treeNode.getTitle(), treeNode.isChild(), treeNode.isGroup(), treeNode.getParentId(), treeNode.getSubTitle(), treeNode.getLevel(), treeNode.isExpanded(), treeNode.getDeviceId(), treeNode.getChannelId(), treeNode.getChannelType());
                // Group nodes also go straight into visibleNodes, so only the top level shows at
                // first.
                if (parseNode.isGroup()) {
                    TeleConfigListActivity.this.visibleNodes.add(parseNode);
                }
                results.add(parseNode);
            }
        });
        item.getChild("id").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // A non-numeric body throws NumberFormatException, which the catch below wraps.
                treeNode.setId(Integer.parseInt(body));
            }
        });
        item.getChild("num").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                treeNode.setNum(Integer.parseInt(body));
            }
        });
        item.getChild("parent").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Any parent other than -1 makes the node a level-1 child; deeper levels are never
                // produced.
                if (Integer.parseInt(body) == -1) {
                    treeNode.setChild(false);
                    treeNode.setGroup(true);
                    treeNode.setLevel(0);
                } else {
                    treeNode.setChild(true);
                    treeNode.setGroup(false);
                    treeNode.setLevel(1);
                }
                treeNode.setParentId(Integer.parseInt(body));
            }
        });
        item.getChild("title").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // The body is a resource name resolved with getIdentifier and no default type, so
                // it must include the type, such as string/name. An unknown name resolves to 0,
                // and getString then throws Resources.NotFoundException.
                treeNode.setTitle(TeleConfigListActivity.this.getString(TeleConfigListActivity.this.getResources().getIdentifier(body, null, TeleConfigListActivity.this.getPackageName())));
            }
        });
        InputStream configStream = getResources().openRawResource(R.raw.tele_config);
        try {
            // Parses as UTF-8 and returns results only after the whole document has been read.
            Xml.parse(configStream, Xml.Encoding.UTF_8, root.getContentHandler());
            return results;
        } catch (Exception e) {
            // Any parse or lookup failure is rethrown unchecked, and the stream is closed in
            // finally either way.
            throw new RuntimeException(e);
        } finally {
            try {
                configStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the chooser with this device's video channel names. The request code comes back to
     * onActivityResult together with the chosen "channelNum".
     */
    private void showChannelChooser(int requestCode) {
        Intent intent = new Intent();
        int[] users = new int[]{0};
        String[] videoNames = ChannelManager2.getInstance().getChannelNames(this.deviceId).toArray(new String[0]);
        intent.putExtra("type", 100);
        intent.putExtra("usefulChannel", users);
        intent.putExtra("channelNames", videoNames);
        intent.putExtra("key", 1);
        intent.setClass(this, ChannelChooseActivity.class);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * Same chooser, but it lists alarmInNames, so the capability result must already have built
     * them.
     */
    private void showAlarmInChooser(int requestCode) {
        Intent intent = new Intent();
        int[] iArr = new int[]{0};
        intent.putExtra("type", 100);
        intent.putExtra("usefulChannel", iArr);
        intent.putExtra("channelNames", this.alarmInNames);
        intent.putExtra("key", 1);
        intent.setClass(this, ChannelChooseActivity.class);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * Labels run from 1, padded to two digits. Example: count 3 gives the label plus " 01", " 02"
     * and " 03". Locale.US keeps ASCII digits whatever the device locale.
     */
    private void buildAlarmInNames(int alarmInCount) {
        String alarmIn = getString(R.string.remote_alarm_in);
        this.alarmInNames = new String[alarmInCount];
        for (int idx = 0; idx < alarmInCount; idx++) {
            this.alarmInNames[idx] = alarmIn + String.format(Locale.US, " %02d", new Object[]{Integer.valueOf(idx + 1)});
        }
    }

    /**
     * Posts to the UI thread so it can be called from any thread. The dialog cannot be cancelled,
     * so only the confirm button dismisses it, and with close set it also closes the screen.
     * Exceptions from building or showing the dialog are caught and printed.
     */
    private void showMessageDialog(final String warnningMessage, final boolean close) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TeleConfigListActivity.this.isFinishing()) {
                    try {
                        TeleConfigListActivity.this.hideProgressDialog();
                        AlertDialog.Builder builder = new AlertDialog.Builder(TeleConfigListActivity.this);
                        builder.setTitle(R.string.common_msg_title);
                        builder.setMessage(warnningMessage);
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (close) {
                                    TeleConfigListActivity.this.closeWithAnimation();
                                }
                            }
                        });
                        builder.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * A leaf click dispatches on the item id, and a group click toggles its children in
     * visibleNodes.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        this.selectedNode = this.visibleNodes.get(position);
        if (!this.selectedNode.isGroup()) {
            int type = this.selectedNode.getId();
            // Ids 11, 12, 25, 26, 41 and 31 pick a video channel first, and 23 and 24 pick an
            // alarm input. Id 22 fetches the FlashLight config for channel 0, id 51 opens password
            // change, and any other id does nothing.
            switch (type) {
                case 11:
                case 12:
                case 25:
                case 26:
                case 41:
                    showChannelChooser(type);
                    return;
                case 22:
                    showProgressDialog(R.string.common_msg_wait, false);
                    ConfigManager.getInstance().getConfig(this.device, 0, "FlashLight", new CFG_FLASH_LIGHT());
                    return;
                case 23:
                case 24:
                    showAlarmInChooser(type);
                    return;
                case 31:
                    showChannelChooser(31);
                    return;
                case 51:
                    Intent intent = new Intent();
                    intent.putExtra("deviceId", this.deviceId);
                    intent.setClass(this, ModifyPasswordActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
                    return;
                default:
                    return;
            }
        } else if (this.selectedNode.isExpanded()) {
            this.selectedNode.setExpanded(false);
            ArrayList<TreeNode> delList = new ArrayList();
            // Removes the rows that follow while they are deeper than the group. Example: with
            // rows G1(0), a(1), b(1), G2(0), clicking G1 removes a and b and stops at G2.
            for (int i = position + 1; i < this.visibleNodes.size() && this.selectedNode.getLevel() < this.visibleNodes.get(i).getLevel(); i++) {
                delList.add(this.visibleNodes.get(i));
            }
            this.visibleNodes.removeAll(delList);
            this.adapter.notifyDataSetChanged();
        } else {
            this.selectedNode.setExpanded(true);
            if (!this.selectedNode.isChild()) {
                // Walks allNodes backwards and inserts each child of the group right after it.
                // Each later insert pushes the earlier ones down, so the children appear in file
                // order, each collapsed.
                for (int i2 = this.allNodes.size() - 1; i2 > 0; i2--) {
                    if (this.selectedNode.getId() == this.allNodes.get(i2).getParentId()) {
                        this.allNodes.get(i2).setExpanded(false);
                        this.visibleNodes.add(position + 1, this.allNodes.get(i2));
                    }
                }
            }
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // keyCode 4 is KeyEvent.KEYCODE_BACK. It is consumed here so the closing animation plays.
        if (keyCode == 4) {
            closeWithAnimation();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The device id must be read before initViews, which looks up the device name. initViews must
     * create the adapter before loadConfigItems starts the capability task, whose result redraws
     * the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.deviceId = getIntent().getIntExtra("deviceId", -1);
        setContentView(R.layout.listtree);
        readDeviceId();
        initViews();
        loadConfigItems();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Registers this instance with six manager singletons on every resume, so their answers reach
     * the screen currently in front.
     */
    @Override
    protected void onResume() {
        EncodeConfigManager.getInstance().setListener(this);
        AlarmInManager.getInstance().setListener(this);
        ConfigManager.getInstance().setListener(this);
        AlarmNetManager.getInstance().setListener(this);
        AlarmOutsideManager.getInstance().setListener(this);
        AlarmOutlineManager.getInstance().setListener(this);
        super.onResume();
    }

    /**
     * Dismisses any open progress dialog before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        closeProgressDialog();
        super.onDestroy();
    }

    // The "id" extra replaces the "deviceId" value read in onCreate
    private void readDeviceId() {
        this.deviceId = getIntent().getIntExtra("id", -1);
    }

    /**
     * Wires the back button and sets the title to the device name. The lookup result is used
     * directly, so deviceId must match a known device.
     */
    private void initViews() {
        ImageView localBackBtn = (ImageView) findViewById(R.id.title_left_image);
        localBackBtn.setBackgroundResource(R.drawable.title_btn_back);
        localBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeleConfigListActivity.this.closeWithAnimation();
            }
        });
        ((TextView) findViewById(R.id.title_center)).setText(DeviceManager.getInstance().getDeviceById(this.deviceId).getDeviceName());
        this.adapter = new ChannelListAdapter(this);
        setListAdapter(this.adapter);
    }

    /**
     * Does nothing: this screen only opens editors and does not react to save results.
     */
    @Override
    public void onAlarmOutlineConfigSaved(int iResult) {
    }

    @Override
    public void onAlarmOutsideConfigSaved(int iResult) {
    }

    @Override
    public void onAlarmInConfigSaved(int iResult) {
    }

    @Override
    public void onNetAlarmInConfigSaved(int iResult) {
    }

    @Override
    public void onRecordConfigSaved(int iResult) {
    }

    @Override
    public void onMotionConfigSaved(int iResult) {
    }

    @Override
    public void onShelterConfigSaved(int iResult) {
    }
}
