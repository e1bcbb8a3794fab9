/*
 * Shows the locally stored device list with a search filter, a per-device popup menu (disk info,
 * rename, remote config, alarm output, delete) and an edit mode that picks devices to export as a
 * QR code. Every list view reads one shared devices list, which is refilled in place by
 * reloadDevices or filterDevices and then redrawn through notifyDataSetChanged. A row tap stores
 * selectedDevice and selectedPosition, which the menu actions, the AlarmOutModule and DiskModule
 * callbacks and the delete flow all read later. The module listeners are registered in onResume,
 * so query results for the menu items come back through the Callback methods. Deleting removes the
 * device's rows from a private SQLite database, after first sending a push subscription update
 * when the device has push rows.
 */
package com.mm.android.direct.cctv.devicemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.NET_OUT_STORAGE_DEV_INFOS;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.direct.cctv.preview.LivePreviewFragment;
import com.mm.android.direct.cctv.push.AlarmDbHelper;
import com.mm.android.direct.cctv.remoteconfig.TeleConfigListActivity;
import com.mm.android.direct.cctv.remoteconfig.alarmout.AlarmOutActivity;
import com.mm.android.direct.cctv.remoteconfig.disk.DiskStateActivity;
import com.mm.android.direct.commonmodule.utils.CommonUtils;
import com.mm.android.direct.commonmodule.utils.ErrorUtil;
import com.mm.android.direct.commonmodule.widget.PullToRefreshListView;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.data.AlarmOutChannel;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.entity.PushConfig;
import com.mm.logic.module.alarmout.AlarmOutModule;
import com.mm.logic.module.disk.DiskModule;
import com.mm.logic.service.login.ConnectionManager;
import com.mm.push.config.PushManager;
import com.mm.logic.service.qrcode.QrCodeManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Listener for both modules, so the popup's disk and alarm items get their results here; the
 * swipe-refresh listener is attached in onCreateView, but the layout is disabled there.
 */
public class DeviceManagerFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
    AlarmOutModule.Callback, DiskModule.Callback {
  /**
   * Read in onCreate; the value "lite" hides the disk and remote-config items in the popup menu.
   */
  private String edition;
  private Activity activity;
  private ProgressDialog progressDialog;
  private View searchNormalView;
  private View searchView;
  private View searchCancelView;
  private EditText searchEdit;
  private View bottomView;
  private View loginLayout;
  private LinearLayout loginButton;
  private PullToRefreshListView listView;
  private ImageView menuButton;
  private ImageView addButton;
  private ImageView selectAllButton;
  private TextView titleText;
  /**
   * True while the list shows selectable cards for QR export; in that mode the menu button cancels
   * and the login button exports.
   */
  private boolean editMode;
  /**
   * One list instance, created in onCreateView and handed by reference to DeviceAdapter; it is
   * always cleared and refilled in place so the adapter keeps seeing the same object, and
   * replacing the reference would detach the adapter.
   */
  private List<DeviceInfo> devices;
  /**
   * Rebuilt on each entry to select mode with one item per device in list order, so a selected
   * position is also an index into devices.
   */
  private List<DeviceSelectItem> selectedItems;
  private DeviceSelectAdapter selectAdapter;
  private PopupWindow menuPopup;
  /**
   * Set on each row tap and read later by the popup actions, the module callbacks and the delete
   * threads, so it must still point at the tapped device when those run.
   */
  private DeviceInfo selectedDevice;
  private DeviceAdapter adapter;
  /**
   * Adapter index of the row whose popup is open, or -1 when none; DeviceAdapter uses it to pick
   * the arrow image, and the popup's dismiss listener resets it.
   */
  private int selectedPosition;
  /**
   * Opened in onCreateView and closed in onDestroy; the delete flow uses it to query and remove
   * rows.
   */
  private SQLiteDatabase database;
  /**
   * Push token read on the UI thread just before the delete worker thread starts, which then
   * copies it into the PushConfig.
   */
  private String pushToken;
  private SwipeRefreshLayout refreshLayout;
  /**
   * Handles only message.what 103, where arg1 selects the tip text and 0 also reloads the list.
   */
  private Handler handler;
  
  public DeviceManagerFragment()
  {
    pushToken = null;
    selectedDevice = null;
    editMode = false;
    selectedPosition = -1;
    handler = new Handler() {
      public void handleMessage(Message message) {
        // Default tip; an arg1 other than 0, 1 or 2 leaves the timeout text in place.
        int tipId = R.string.common_msg_request_timeout;
        // Messages that arrive while the activity is finishing are dropped, so no tip is shown on
        // a closing screen.
        if (DeviceManagerFragment.this.activity.isFinishing()) {
          return;
        }
        switch (message.what) {
        case 103: 
          switch (message.arg1) {
          case 0: 
            tipId = R.string.ddns_dev_refresh;
            break;
          case 1: 
            tipId = R.string.ddns_empty_dev;
            break;
          case 2: 
            tipId = R.string.common_msg_pwd_modify_login_error;
            break;
          default: 
            break;
          }
          DeviceManagerFragment.this.showTip(tipId);
          // Only arg1 0 refreshes the list; for example, arg1 1 shows the empty-device tip and
          // leaves the list as it is.
          if (message.arg1 == 0) {
            DeviceManagerFragment.this.reloadDevices();
            DeviceManagerFragment.this.adapter.notifyDataSetChanged();
          }
          break;
        default: 
          break;
        }
      }
    };
  }
  
  /**
   * Returns the search bar to its collapsed state (0 is VISIBLE, 8 is GONE) and shows the bottom
   * login layout again; clearing the text also makes the TextWatcher run filterDevices with an
   * empty keyword.
   */
  private void resetSearch() {
    this.searchView.setVisibility(8);
    this.searchNormalView.setVisibility(0);
    this.searchCancelView.setVisibility(8);
    this.loginLayout.setVisibility(0);
    this.searchEdit.setText("");
    dismissMenu();
  }
  
  /**
   * overridePendingTransition must come right after the start call for the zoom animation to apply
   * to this transition.
   */
  private void startActivityWithTransition(Intent intent, Class<?> activityClass, int requestCode)
  {
    intent.setClass(this.activity, activityClass);
    startActivityForResult(intent, requestCode);
    this.activity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
  }
  
  /**
   * Arranges the popup content: with below true the triangle sits at the top pointing up and the
   * body is placed under it; otherwise the body sits at the top and a down-pointing triangle sits
   * beneath it. Rule 10 is ALIGN_PARENT_TOP and 3 is BELOW.
   */
  private void updateItemLayout(View view, boolean below)
  {
    View body = view.findViewById(R.id.body);
    View triangle = view.findViewById(R.id.triangle);
    // Expects the triangle view to be a LinearLayout whose first child is the ImageView.
    ImageView triangleImage = (ImageView)((LinearLayout)triangle).getChildAt(0);
    // Body spans the full width (-1 is MATCH_PARENT) at a fixed 50dp height; the triangle wraps
    // its content (-2).
    RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(-1, CommonUtils.dip2px(getActivity(), 50.0F));
    RelativeLayout.LayoutParams triangleParams = new RelativeLayout.LayoutParams(-1, -2);
    if (below) {
      triangleParams.addRule(10);
      bodyParams.addRule(3, R.id.triangle);
      triangleImage.setBackgroundResource(R.drawable.devicemanager_triangle);
    } else {
      bodyParams.addRule(10);
      triangleParams.addRule(3, R.id.body);
      triangleImage.setBackgroundResource(R.drawable.devicemanager_triangle_down);
    }
    body.setLayoutParams(bodyParams);
    triangle.setLayoutParams(triangleParams);
  }
  
  /**
   * Replaces the list contents in place with the search result; the caller must call
   * notifyDataSetChanged afterwards.
   */
  private void filterDevices(String keyword) {
    List<DeviceInfo> found = DeviceManager.getInstance().searchDevices(keyword, 0);
    this.devices.clear();
    this.devices.addAll(found);
  }
  
  /**
   * Built lazily on the first row tap and reused afterwards; each click listener reads
   * selectedDevice when it is clicked, so it always acts on the row tapped last.
   */
  private void createMenuPopup() {
    View menuView = View.inflate(this.activity, R.layout.device_manager_menu, null);
    this.menuPopup = new PopupWindow(menuView, -1, -2);
    // A non-null background together with setFocusable lets the popup close on outside touches and
    // the back key.
    this.menuPopup.setBackgroundDrawable(new BitmapDrawable());
    this.menuPopup.setFocusable(true);
    this.menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
    {
      // Any dismissal clears the highlighted row, so the arrow image of that row switches back.
      public void onDismiss() {
        DeviceManagerFragment.this.selectedPosition = -1;
        DeviceManagerFragment.this.adapter.notifyDataSetChanged();
      }
    });
    LinearLayout diskItem = (LinearLayout)menuView.findViewById(R.id.devicemanager_disk);
    if ("lite".equals(this.edition)) {
      diskItem.setVisibility(8);
    }
    diskItem.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view) {
        // Shows a wait dialog; the popup stays open until onDiskInfoResult finds at least one
        // disk.
        DeviceManagerFragment.this.showProgress(R.string.common_msg_wait, false);
        DiskModule.getInstance().queryDiskInfo(DeviceManagerFragment.this.selectedDevice);
      }
    });
    ((LinearLayout)menuView.findViewById(R.id.devicemanager_rename))
      .setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view) {
          Intent intent = new Intent();
          // Opens the detail screen in edit mode with request code 100, the same code as the add
          // flow, so onActivityResult reloads the list on RESULT_OK.
          intent.putExtra("type", "edit");
          intent.putExtra("id", DeviceManagerFragment.this.selectedDevice.getId());
          intent.putExtra("name", DeviceManagerFragment.this.selectedDevice.getName());
          DeviceManagerFragment.this.startActivityWithTransition(intent, DeviceDetailActivity.class, 100);
        }
      });
    LinearLayout remoteItem = (LinearLayout)menuView.findViewById(R.id.devicemanager_remote);
    if ("lite".equals(this.edition)) {
      remoteItem.setVisibility(8);
    }
    remoteItem.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view) {
        // Restricted devices get a no-permission tip and the menu stays open.
        if (DeviceManager.getInstance().isRestricted(DeviceManagerFragment.this.selectedDevice)) {
          DeviceManagerFragment.this.showTip(R.string.common_msg_no_permission);
          return;
        }
        Intent intent = new Intent();
        intent.putExtra("id", DeviceManagerFragment.this.selectedDevice.getId());
        DeviceManagerFragment.this.startActivityWithTransition(intent, TeleConfigListActivity.class, 2);
        DeviceManagerFragment.this.menuPopup.dismiss();
      }
    });
    ((LinearLayout)menuView.findViewById(R.id.devicemanager_alarm)).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view) {
        // Starts with the trigger-mode query; onTriggerModeResult may then fall back to an
        // alarm-state query for the same device.
        DeviceManagerFragment.this.showProgress(R.string.common_msg_wait, false);
        AlarmOutModule.getInstance().queryTriggerMode(DeviceManagerFragment.this.selectedDevice);
      }
    });
    ((LinearLayout)menuView.findViewById(R.id.devicemanager_delete))
      .setOnClickListener(new DeleteClickListener());
  }
  
  /**
   * Reloads the full list first, which drops any search filter, so the select items match devices
   * one to one and in the same order.
   */
  private void enterSelectMode() {
    reloadDevices();
    this.selectedItems = new ArrayList<>();
    for (DeviceInfo device : this.devices) {
      DeviceSelectItem item = new DeviceSelectItem(device.getId(), device.getName());
      this.selectedItems.add(item);
    }
    
    // Swaps the list's adapter; showDeviceList puts DeviceAdapter back on cancel or resume.
    this.selectAdapter = new DeviceSelectAdapter(this.selectedItems, true, true, getActivity());
    this.listView.setAdapter(this.selectAdapter);
    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are offset by one because of the list's header
        DeviceManagerFragment.this.selectAdapter.toggle(position - 1);
        boolean allSelected = DeviceManagerFragment.this.selectAdapter.isAllSelected();
        DeviceManagerFragment.this.selectAllButton.setSelected(allSelected);
        if (allSelected) {
          DeviceManagerFragment.this.selectAllButton.setBackgroundResource(R.drawable.title_btn_deselectall_selector);
        } else {
          DeviceManagerFragment.this.selectAllButton.setBackgroundResource(R.drawable.title_btn_selectall_selector);
        }
        // The export button is enabled only while at least one card is selected; the disabled
        // animation marks the off state.
        if (DeviceManagerFragment.this.selectAdapter.getSelectedPositions().size() == 0) {
          DeviceManagerFragment.this.loginButton.setEnabled(false);
          DeviceManagerFragment.this.loginButton.setAnimation(CommonUtils.getDisabledAnimation());
        } else {
          DeviceManagerFragment.this.loginButton.setEnabled(true);
          DeviceManagerFragment.this.loginButton.clearAnimation();
        }
      }
    });
    // No card starts selected, so export begins disabled.
    this.loginButton.setEnabled(false);
    this.loginButton.setAnimation(CommonUtils.getDisabledAnimation());
    this.selectAdapter.notifyDataSetChanged();
  }
  
  /**
   * Restores the normal adapter and the row-tap handler that opens the popup menu for that row.
   */
  private void showDeviceList() {
    this.listView.setAdapter(this.adapter);
    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DeviceManagerFragment.this.searchEdit.clearFocus();
        DeviceManagerFragment.this.dismissMenu();
        // Same header offset as in select mode: the first device is at list position 1.
        DeviceManagerFragment.this.selectedDevice = ((DeviceInfo)DeviceManagerFragment.this.adapter.getItem(position - 1));
        if (DeviceManagerFragment.this.menuPopup == null) {
          DeviceManagerFragment.this.createMenuPopup();
        }
        int screenHeight = DeviceManagerFragment.this.getActivity().getWindowManager().getDefaultDisplay().getHeight();
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int offset = CommonUtils.dip2px(DeviceManagerFragment.this.getActivity(), 10.0F);
        int menuHeight = CommonUtils.dip2px(DeviceManagerFragment.this.getActivity(), 60.0F);
        int itemBottom = location[1] + view.getHeight();
        boolean below;
        // The popup goes above the row when the row bottom would leave less than menuHeight below
        // it; for example, at 3x density menuHeight is 180px, so on a 1920px screen a row bottom
        // of 1850 is above 1740 and the popup is placed above.
        if (itemBottom > screenHeight - menuHeight) {
          below = false;
        } else {
          below = true;
        }
        // Above: the row's top minus menuHeight plus a 10dp overlap; for example, top 1700 at 3x
        // gives 1700 - 180 + 30 = 1550. Below: the row's bottom edge.
        int popupY = !below ? location[1] - menuHeight + offset : itemBottom;
        DeviceManagerFragment.this.updateItemLayout(DeviceManagerFragment.this.menuPopup.getContentView(), below);
        // Gravity 51 is TOP|LEFT, so x 0 and popupY are measured from the window's top-left
        // corner.
        DeviceManagerFragment.this.menuPopup.showAtLocation(view, 51, 0, popupY);
        // Set after the popup is shown so that the refresh below draws the unfold arrow on this
        // row.
        DeviceManagerFragment.this.selectedPosition = (position - 1);
        DeviceManagerFragment.this.adapter.notifyDataSetChanged();
      }
    });
  }
  
  /**
   * Uses request code 100 like rename, so a successful add is handled the same way in
   * onActivityResult.
   */
  private void openDeviceTypePage() {
    Intent intent = new Intent();
    intent.setClass(this.activity, DeviceTypeActivity.class);
    startActivityForResult(intent, 100);
    this.activity.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
  }
  
  private void dismissProgressDialog() {
    // Only a dialog that is still showing is dismissed and its reference dropped.
    if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
      this.progressDialog.dismiss();
      this.progressDialog = null;
    }
  }
  
  /**
   * Loads the full list with no filter and replaces the contents in place; callers then call
   * notifyDataSetChanged.
   */
  private void reloadDevices() {
    List<DeviceInfo> all = DeviceManager.getInstance().getDevices(0);
    this.devices.clear();
    this.devices.addAll(all);
  }
  

  /**
   * If the fragment is hidden, only the wait dialog is stopped. A result of 0 with at least one
   * disk opens the disk screen (request 104) and closes the popup; 0 with no disks shows a
   * message. Any other result shows an error text.
   */
  public void onDiskInfoResult(int result, NET_OUT_STORAGE_DEV_INFOS diskInfos) {
    if (!isVisible()) {
      stopWaiting();
      return;
    }
    if (result == 0) {
      if (diskInfos.nDevInfosNum > 0) {
        Intent intent = new Intent();
        intent.putExtra("deviceId", this.selectedDevice.getId());
        startActivityWithTransition(intent, DiskStateActivity.class, 104);
        this.menuPopup.dismiss();
        stopWaiting();
      }
      else {
        stopWaiting();
        showMessage(getString(R.string.hdd_report_no_disk));
      }
    }
    else {
      stopWaiting();
      // This one code is passed to ErrorUtil as is; every other failure shows the text ErrorUtil
      // gives for 20003.
      if (result == -2147483623) {
        showMessage(ErrorUtil.getErrorMessage(result, getActivity()));
      } else {
        showMessage(ErrorUtil.getErrorMessage(20003, getActivity()));
      }
    }
  }
  
  /**
   * Module messages are not used by this screen.
   */
  public void onMessage(Message message) {}
  
  /**
   * Reached after the trigger-mode fallback. The wait dialog is stopped before the visibility
   * check, so it is closed even when the fragment is hidden.
   */
  public void onAlarmStateResult(int result, ALARM_CONTROL[] controls) {
    stopWaiting();
    if (!isVisible()) {
      return;
    }
    if (result == 0) {
      // An empty array shows a message; a null array skips conversion and opens the alarm screen
      // with a null channel list.
      if ((controls != null) && (controls.length <= 0)) {
        showMessage(getString(R.string.remote_no_alarm_out));
      } else {
        List<AlarmOutChannel> channels = null;
        if (controls != null) {
          List<AlarmOutChannel> newChannels = new ArrayList<>();
          // Each control becomes a channel carrying its index and on/off state.
          for (int i = 0; i < controls.length; i++) {
            AlarmOutChannel channel = new AlarmOutChannel();
            channel.setIndex(controls[i].index);
            channel.setState(controls[i].state);
            newChannels.add(channel);
          }
          // The saved list is read back from ChannelManager, so the intent carries what
          // ChannelManager holds for the device rather than the new list itself.
          ChannelManager.getInstance().saveAlarmOutChannels(this.selectedDevice.getId(), newChannels, getString(R.string.remote_alarm_out));
          channels = ChannelManager.getInstance().getAlarmOutChannels(this.selectedDevice.getId());
        }
        Intent intent = new Intent();
        intent.putExtra("deviceId", this.selectedDevice.getId());
        intent.putExtra("alarmout_channel", (Serializable)channels);
        // "alarmstate" marks channels built from alarm states; onTriggerModeResult sends
        // "alarmmode" instead.
        intent.putExtra("alarmstate", "alarmstate");
        startActivityWithTransition(intent, AlarmOutActivity.class, 101);
        this.menuPopup.dismiss();
      }
    }
    else if (result == -2147483623) {
      // stopWaiting already ran at the top, so this branch only shows the combined no-permission
      // text.
      showMessage(getString(R.string.common_msg_no_permission) + "," + ErrorUtil.getErrorMessage(20003, 
        getActivity()));
    } else {
      stopWaiting();
      showMessage(ErrorUtil.getErrorMessage(20003, getActivity()));
    }
  }
  
  /**
   * Setting alarm states is not started from this screen, so there is nothing to handle.
   */
  public void onAlarmStateSet(int result, ALARM_CONTROL[] controls) {}
  
  public void onTriggerModeResult(int result, TRIGGER_MODE_CONTROL[] controls) {
    // For this specific result code, the wait dialog stays up and the same device is queried for
    // alarm states; onAlarmStateResult handles the outcome.
    if (result == -2147483569) {
      AlarmOutModule.getInstance().queryAlarmState(this.selectedDevice);
    } else {
      stopWaiting();
      // Every other result closes the wait dialog first, so a hidden fragment returns with no
      // dialog left open.
      if (!isVisible()) {
        return;
      }
      if (result == 0) {
        if ((controls != null) && (controls.length <= 0)) {
          showMessage(getString(R.string.remote_no_alarm_out));
        } else {
          List<AlarmOutChannel> channels = null;
          if (controls != null) {
            List<AlarmOutChannel> newChannels = new ArrayList<>();
            for (int i = 0; i < controls.length; i++) {
              AlarmOutChannel channel = new AlarmOutChannel();
              channel.setIndex(controls[i].index);
              // Unlike the alarm-state path, the channel state here is taken from the trigger mode
              // value.
              channel.setState(controls[i].mode);
              newChannels.add(channel);
            }
            ChannelManager.getInstance().saveAlarmOutChannels(this.selectedDevice.getId(), newChannels, getString(R.string.remote_alarm_out));
            channels = ChannelManager.getInstance().getAlarmOutChannels(this.selectedDevice.getId());
          }
          Intent intent = new Intent();
          intent.putExtra("deviceId", this.selectedDevice.getId());
          intent.putExtra("alarmout_channel", (Serializable)channels);
          intent.putExtra("alarmstate", "alarmmode");
          startActivityWithTransition(intent, AlarmOutActivity.class, 101);
          this.menuPopup.dismiss();
        }
      }
      else if (result == -2147483623) {
        showMessage(getString(R.string.common_msg_no_permission) + "," + ErrorUtil.getErrorMessage(20003, 
          getActivity()));
      } else {
        stopWaiting();
        showMessage(ErrorUtil.getErrorMessage(20003, getActivity()));
      }
    }
  }
  
  /**
   * Setting trigger modes is not started from this screen.
   */
  public void onTriggerModeSet(int result, TRIGGER_MODE_CONTROL[] controls) {}
  
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Codes 100 (add or rename) and 102 with RESULT_OK (-1) reload the list. If the result reports
    // a scan, a dialog shows the count first; for example, DeviceScanNum 3 is formatted into
    // dev_import_num.
    if (((requestCode == 100) || (requestCode == 102)) && (resultCode == -1)) {
      if (data != null) {
        boolean scanned = data.getBooleanExtra("DeviceScan", false);
        int scanCount = data.getIntExtra("DeviceScanNum", 0);
        if (scanned) {
          String text = String.format(getResources().getString(R.string.dev_import_num), new Object[] { Integer.valueOf(scanCount) });
          new AlertDialog.Builder(getActivity()).setTitle(R.string.common_msg_title).setCancelable(false).setMessage(text).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          }).show();
        }
      }
      reloadDevices();
      this.adapter.notifyDataSetChanged();
    } else if ((requestCode == 100) && (resultCode == 101)) {
      Fragment previewFragment = new LivePreviewFragment();
      previewFragment.setArguments(data.getExtras());
      if ((this.activity instanceof CCTVMainActivity)) {
        ((CCTVMainActivity)this.activity).switchFragment(previewFragment);
      }
      // Goes through CCTVMainActivity's static instance to set the side menu selection to 0, 0.
      CCTVMainActivity.instance.refreshMenuSelection(0, 0);
    } else if ((requestCode == 1001) && (resultCode == -1)) {
      openDeviceTypePage();
    }
    super.onActivityResult(requestCode, resultCode, data);
    // Only asks the VM to collect garbage after each result.
    System.gc();
  }
  
  /**
   * Caches the activity and edition before super.onCreate; onCreateView and the popup later depend
   * on both.
   */
  public void onCreate(Bundle savedInstanceState) {
    super.setKeepState(false);
    this.activity = getActivity();
    CommonUtils.init(this.activity);
    this.edition = CommonUtils.getEdition((Context)this.activity);
    super.onCreate(savedInstanceState);
  }
  
  /**
   * Wires the title bar (menu/cancel, add, select-all), the bottom button, the list, the search
   * bar and the refresh layout. The devices list and adapter must exist before showDeviceList
   * attaches them.
   */
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View rootView = inflater.inflate(R.layout.device_manager, container, false);
    this.menuButton = ((ImageView)rootView.findViewById(R.id.title_left_image));
    this.menuButton.setVisibility(0);
    this.menuButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view) {
        // In edit mode this button acts as cancel and undoes everything the export button set on
        // entry, the same reset that onResume applies.
        if (DeviceManagerFragment.this.editMode) {
          DeviceManagerFragment.this.searchNormalView.setClickable(true);
          DeviceManagerFragment.this.editMode = false;
          DeviceManagerFragment.this.showDeviceList();
          DeviceManagerFragment.this.titleText.setText(R.string.fun_dev_manage);
          DeviceManagerFragment.this.menuButton.setBackgroundResource(R.drawable.title_menu_btn);
          DeviceManagerFragment.this.selectAllButton.setVisibility(8);
          DeviceManagerFragment.this.addButton.setVisibility(0);
          DeviceManagerFragment.this.selectAllButton.setSelected(false);
          DeviceManagerFragment.this.selectAllButton.setBackgroundResource(R.drawable.title_btn_selectall_selector);
          DeviceManagerFragment.this.loginButton.setEnabled(true);
          DeviceManagerFragment.this.loginButton.clearAnimation();
        }
        else {
          // Outside edit mode it opens the app's side menu.
          CommonUtils.toggleMenu(DeviceManagerFragment.this);
        }
      }
    });
    this.titleText = ((TextView)rootView.findViewById(R.id.title_center));
    this.titleText.setText(R.string.fun_dev_manage);
    this.addButton = ((ImageView)rootView.findViewById(R.id.title_right_image));
    this.addButton.setBackgroundResource(R.drawable.title_add_btn);
    this.addButton.setVisibility(0);
    this.addButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view) {
        DeviceManagerFragment.this.openDeviceTypePage();
      }
    });
    // Shown only in edit mode, so selectAdapter has already been built by enterSelectMode when
    // this is tapped.
    this.selectAllButton = ((ImageView)rootView.findViewById(R.id.title_rightex_image));
    this.selectAllButton.setSelected(false);
    this.selectAllButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view) {
        // Selected state toggles between select-all and deselect-all; export is enabled exactly
        // when everything is selected.
        if (DeviceManagerFragment.this.selectAllButton.isSelected()) {
          DeviceManagerFragment.this.selectAllButton.setSelected(false);
          DeviceManagerFragment.this.selectAllButton.setBackgroundResource(R.drawable.title_btn_selectall_selector);
          DeviceManagerFragment.this.selectAdapter.selectAll(false);
          DeviceManagerFragment.this.loginButton.setEnabled(false);
          DeviceManagerFragment.this.loginButton.setAnimation(CommonUtils.getDisabledAnimation());
        } else {
          DeviceManagerFragment.this.selectAllButton.setSelected(true);
          DeviceManagerFragment.this.selectAllButton.setBackgroundResource(R.drawable.title_btn_deselectall_selector);
          DeviceManagerFragment.this.selectAdapter.selectAll(true);
          DeviceManagerFragment.this.loginButton.setEnabled(true);
          DeviceManagerFragment.this.loginButton.clearAnimation();
        }
      }
    });
    this.bottomView = rootView.findViewById(R.id.buttom);
    this.bottomView.setVisibility(0);
    this.loginLayout = this.bottomView.findViewById(R.id.login_layout);
    this.loginButton = ((LinearLayout)this.loginLayout.findViewById(R.id.login));
    this.loginButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view) {
        if (DeviceManagerFragment.this.editMode) {
          // Export: none selected does nothing and more than 10 shows a limit tip. Otherwise the
          // selected positions index devices directly; for example, [0, 2] exports the first and
          // third devices as one encoded string for QRCodeActivity.
          ArrayList<Integer> positions = DeviceManagerFragment.this.selectAdapter.getSelectedPositions();
          if (positions.isEmpty()) {
            return;
          }
          if (positions.size() > 10) {
            DeviceManagerFragment.this.showTip(R.string.dev_ouput_max);
            return;
          }
          ArrayList<DeviceInfo> exported = new ArrayList<>();
          for (int i = 0; i < positions.size(); i++) {
            exported.add(DeviceManagerFragment.this.devices.get(positions.get(i).intValue()));
          }
          String encoded = QrCodeManager.getInstance().encodeDevices(exported);
          Intent intent = new Intent(DeviceManagerFragment.this.getActivity(), QRCodeActivity.class);
          intent.putExtra("encodeResult", encoded);
          DeviceManagerFragment.this.startActivity(intent);
        } else {
          // First tap enters edit mode; the add button becomes INVISIBLE (4) so it keeps its space
          // in the title bar.
          DeviceManagerFragment.this.searchNormalView.setClickable(false);
          DeviceManagerFragment.this.editMode = true;
          DeviceManagerFragment.this.menuButton.setBackgroundResource(R.drawable.door_palyback_title_cancel);
          DeviceManagerFragment.this.selectAllButton.setVisibility(0);
          DeviceManagerFragment.this.addButton.setVisibility(4);
          DeviceManagerFragment.this.titleText.setText(R.string.dev_device_card_title);
          DeviceManagerFragment.this.enterSelectMode();
        }
      }
    });
    this.devices = new ArrayList<>();
    // Private-mode (0) database whose pushs, devices and channels tables the delete flow reads and
    // writes.
    this.database = this.activity.openOrCreateDatabase("devicechannel.db", 0, null);
    reloadDevices();
    this.adapter = new DeviceAdapter(this.activity, R.layout.device_item, this.devices);
    this.listView = ((PullToRefreshListView)rootView.findViewById(R.id.device_listview));
    showDeviceList();
    this.searchNormalView = rootView.findViewById(R.id.device_search_normal);
    this.searchNormalView.setOnClickListener(new View.OnClickListener()
    {
      // Expands the search bar and hides the bottom layout while typing; in edit mode this view is
      // made unclickable.
      public void onClick(View view) {
        DeviceManagerFragment.this.searchView.setVisibility(0);
        DeviceManagerFragment.this.searchNormalView.setVisibility(8);
        DeviceManagerFragment.this.searchCancelView.setVisibility(0);
        DeviceManagerFragment.this.searchEdit.requestFocus();
        DeviceManagerFragment.this.loginLayout.setVisibility(8);
        DeviceManagerFragment.this.showSoftKeyboard();
      }
    });
    this.searchView = rootView.findViewById(R.id.device_search_search);
    this.searchCancelView = rootView.findViewById(R.id.device_search_cancel);
    this.searchCancelView.setOnClickListener(new View.OnClickListener()
    {
      // Collapses the search and reloads the full, unfiltered list.
      public void onClick(View view) {
        DeviceManagerFragment.this.searchView.setVisibility(8);
        DeviceManagerFragment.this.searchNormalView.setVisibility(0);
        DeviceManagerFragment.this.searchCancelView.setVisibility(8);
        DeviceManagerFragment.this.searchEdit.setText("");
        DeviceManagerFragment.this.loginLayout.setVisibility(0);
        DeviceManagerFragment.this.dismissMenu();
        DeviceManagerFragment.this.reloadDevices();
        DeviceManagerFragment.this.adapter.notifyDataSetChanged();
      }
    });
    this.searchEdit = ((EditText)rootView.findViewById(R.id.device_search_search_edit));
    this.searchEdit.addTextChangedListener(new TextWatcher()
    {
      // Filters on every keystroke, including programmatic setText calls such as the clears in
      // resetSearch and the delete flow.
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        DeviceManagerFragment.this.filterDevices(text.toString());
        DeviceManagerFragment.this.adapter.notifyDataSetChanged();
      }
      

      public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
      

      public void afterTextChanged(Editable editable) {}
    });
    this.refreshLayout = ((SwipeRefreshLayout)rootView.findViewById(R.id.devicemanager_refresh_layout));
    this.refreshLayout.setOnRefreshListener(this);
    this.refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.holo_blue_light);
    this.refreshLayout.setSize(1);
    this.refreshLayout.setColorSchemeResources(new int[] { android.R.color.holo_red_light, android.R.color.holo_orange_light });
    // The pull gesture is switched off here, and onRefresh is empty.
    this.refreshLayout.setEnabled(false);
    return rootView;
  }
  

  /**
   * Closes the database and both windows before super.onDestroy; the popup may never have been
   * created, hence the null check.
   */
  public void onDestroy()
  {
    if ((this.database != null) && (this.database.isOpen())) {
      this.database.close();
      this.database = null;
    }
    dismissProgressDialog();
    if (this.menuPopup != null) {
      this.menuPopup.dismiss();
    }
    super.onDestroy();
  }
  
  /**
   * Registers for module results and forces the normal, unfiltered, non-edit state, so returning
   * to this screen always leaves edit mode and the search.
   */
  public void onResume() {
    AlarmOutModule.getInstance().setListener(this);
    DiskModule.getInstance().setListener(this);
    reloadDevices();
    this.adapter.notifyDataSetChanged();
    this.searchNormalView.setClickable(true);
    this.editMode = false;
    showDeviceList();
    this.titleText.setText(R.string.fun_dev_manage);
    this.menuButton.setBackgroundResource(R.drawable.title_menu_btn);
    this.selectAllButton.setVisibility(8);
    this.addButton.setVisibility(0);
    this.selectAllButton.setSelected(false);
    this.selectAllButton.setBackgroundResource(R.drawable.title_btn_selectall_selector);
    this.loginButton.setEnabled(true);
    this.loginButton.clearAnimation();
    resetSearch();
    super.onResume();
  }
  

  public void onRefresh() {}
  

  /**
   * Asks for confirmation before deleting selectedDevice; Cancel only closes the dialog and the
   * popup.
   */
  private class DeleteClickListener
    implements View.OnClickListener
  {
    private DeleteClickListener() {}
    

    public void onClick(View view)
    {
      new AlertDialog.Builder(DeviceManagerFragment.this.activity)
        .setMessage(R.string.device_delete_push_cancel)
        .setTitle(R.string.common_msg_title).setCancelable(false)
        .setPositiveButton(R.string.common_title_del, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which) {
            // Existing push rows for the device decide the path. With rows, the subscription is
            // sent on a worker thread and, if it succeeds, the local rows are removed afterwards on
            // the UI thread.
            // Without rows, the local rows are removed at once.
            Cursor cursor = DeviceManagerFragment.this.database.rawQuery("select id from pushs where deviceId = ?", new String[] {
              String.valueOf(DeviceManagerFragment.this.selectedDevice.getId()) });
            // For example, a device with two push rows takes the subscription path and shows a
            // non-cancelable progress dialog until the worker finishes.
            if (cursor.getCount() > 0) {
              DeviceManagerFragment.this.progressDialog = ProgressDialog.show(DeviceManagerFragment.this.activity, DeviceManagerFragment.this.getString(R.string.common_msg_wait), 
                DeviceManagerFragment.this.getString(R.string.common_msg_connecting));
              DeviceManagerFragment.this.progressDialog.setCancelable(false);
              DeviceManagerFragment.this.pushToken = FirebaseInstanceId.getInstance().getToken();
              new Thread() {
                public void run() {
                  // Sends a PushConfig holding only the token through the device's login handle; a
                  // non-zero return shows a generic error on the UI thread and deletes nothing.
                  long handle = ConnectionManager.getInstance().getLoginInfo(DeviceManagerFragment.this.selectedDevice).handle;
                  PushConfig pushConfig = new PushConfig();
                  pushConfig.token = DeviceManagerFragment.this.pushToken;
                  if (PushManager.getInstance().setSubscribeConfig(handle, pushConfig) != 0) {
                    DeviceManagerFragment.this.activity.runOnUiThread(new Runnable()
                    {
                      public void run() {
                        DeviceManagerFragment.this.dismissProgressDialog();
                        DeviceManagerFragment.this.showMessage(ErrorUtil.getErrorMessage(20003, DeviceManagerFragment.this.activity));
                      }
                    });
                    return;
                  }
                  DeviceManagerFragment.this.activity.runOnUiThread(new Runnable()
                  {
                    public void run() {
                      // The three deletes share one transaction; endTransaction in finally commits
                      // only if setTransactionSuccessful was reached and otherwise rolls back.
                      DeviceManagerFragment.this.database.beginTransaction();
                      try {
                        DeviceManagerFragment.this.database.delete("devices", "id=?", new String[] {
                          String.valueOf(DeviceManagerFragment.this.selectedDevice.getId()) });
                        DeviceManagerFragment.this.database.delete("channels", "did=?", new String[] {
                          String.valueOf(DeviceManagerFragment.this.selectedDevice.getId()) });
                        DeviceManagerFragment.this.database.delete("pushs", "deviceId=?", new String[] {
                          String.valueOf(DeviceManagerFragment.this.selectedDevice.getId()) });
                        DeviceManagerFragment.this.database.setTransactionSuccessful();
                      }
                      finally {
                        DeviceManagerFragment.this.database.endTransaction();
                      }
                      // Stored alarm records for the device are removed through AlarmDbHelper,
                      // outside the transaction.
                      AlarmDbHelper.getInstance(DeviceManagerFragment.this.activity).deleteByDeviceId(DeviceManagerFragment.this.selectedDevice.getId());
                      DeviceManagerFragment.this.reloadDevices();
                      DeviceManagerFragment.this.adapter.notifyDataSetChanged();
                    }
                  });
                  // Logout runs on the worker right after the deletion is posted, so the two can
                  // run in either order.
                  ConnectionManager.getInstance().logout(DeviceManagerFragment.this.selectedDevice.getId());
                  DeviceManagerFragment.this.dismissProgressDialog();
                }
              }.start();
            }
            else {
              // Without push rows, logout and removal of the pre-login entry run on a background
              // thread while the rows are deleted at once on the UI thread.
              new Thread()
              {
                public void run()
                {
                  ConnectionManager.getInstance().logout(DeviceManagerFragment.this.selectedDevice.getId());
                  INameSolution.instance().deletePreLoginDevice(String.valueOf(DeviceManagerFragment.this.selectedDevice.getId()));
                }
              }.start();
              DeviceManagerFragment.this.database.beginTransaction();
              try {
                DeviceManagerFragment.this.database.delete("devices", "id=?", new String[] {
                  String.valueOf(DeviceManagerFragment.this.selectedDevice.getId()) });
                DeviceManagerFragment.this.database.delete("channels", "did=?", new String[] {
                  String.valueOf(DeviceManagerFragment.this.selectedDevice.getId()) });
                DeviceManagerFragment.this.database.delete("pushs", "deviceId=?", new String[] {
                  String.valueOf(DeviceManagerFragment.this.selectedDevice.getId()) });
                DeviceManagerFragment.this.database.setTransactionSuccessful();
              }
              finally {
                DeviceManagerFragment.this.database.endTransaction();
              }
              AlarmDbHelper.getInstance(DeviceManagerFragment.this.activity).deleteByDeviceId(DeviceManagerFragment.this.selectedDevice.getId());
              DeviceManagerFragment.this.reloadDevices();
              DeviceManagerFragment.this.adapter.notifyDataSetChanged();
            }
            // The cursor is closed here on both paths, after its count has been used.
            if (cursor != null) {
              cursor.close();
            }
            DeviceManagerFragment.this.searchView.setVisibility(8);
            DeviceManagerFragment.this.searchNormalView.setVisibility(0);
            DeviceManagerFragment.this.searchCancelView.setVisibility(8);
            DeviceManagerFragment.this.searchEdit.setText("");
            DeviceManagerFragment.this.loginLayout.setVisibility(0);
            // On the push path the posted deletion may not have run yet, so the device can still
            // appear here; the posted runnable reloads again once the rows are gone.
            DeviceManagerFragment.this.reloadDevices();
            DeviceManagerFragment.this.adapter.notifyDataSetChanged();
            DeviceManagerFragment.this.menuPopup.dismiss();
          }
        })
        .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            // Declining leaves the database untouched and closes the popup.
            dialog.dismiss();
            DeviceManagerFragment.this.menuPopup.dismiss();
          }
        }).show();
    }
  }
  
  /**
   * Renders the shared devices list by index; selectedPosition from the fragment decides which row
   * shows the unfold arrow.
   */
  private class DeviceAdapter extends BaseAdapter
  {
    private LayoutInflater inflater;
    private int layoutId;
    private List<DeviceInfo> devices;
    
    public DeviceAdapter(Context context, int layoutId, List<DeviceInfo> devices)
    {
      this.inflater = LayoutInflater.from(context);
      this.layoutId = layoutId;
      this.devices = devices;
    }
    
    public int getCount()
    {
      return this.devices.size();
    }
    
    public Object getItem(int position) {
      return this.devices.get(position);
    }
    
    public long getItemId(int position) {
      // Item id is just the position, so ids change whenever the list is filtered or reloaded.
      return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
      ViewHolder holder;
      // New rows are inflated once and their child views cached in a ViewHolder tag; recycled rows
      // reuse that holder.
      if (convertView == null) {
        holder = new ViewHolder();
        convertView = this.inflater.inflate(this.layoutId, null);
        convertView.setBackgroundResource(R.color.colour_title_background_n);
        holder.icon = ((ImageView)convertView.findViewById(R.id.device_icon));
        holder.desc = ((TextView)convertView.findViewById(R.id.device_item_desc));
        holder.arrow = ((ImageView)convertView.findViewById(R.id.device_arrow));
        holder.line = convertView.findViewById(R.id.line);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder)convertView.getTag();
      }
      DeviceInfo device = this.devices.get(position);
      // The last row hides its divider line.
      if (position == getCount() - 1) {
        holder.line.setVisibility(8);
      } else {
        holder.line.setVisibility(0);
      }
      // A non-null, non-empty address selects the normal icon; any other value selects the error
      // icon.
      if ((device.getAddress() != null) && (!"".equals(device.getAddress()))) {
        holder.icon.setBackgroundResource(R.drawable.devicemanager_device_select);
      } else {
        holder.icon.setBackgroundResource(R.drawable.devicemanager_device_error_select);
      }
      // Only the row whose popup is open gets the unfold arrow.
      if (position != DeviceManagerFragment.this.selectedPosition) {
        holder.arrow.setImageResource(R.drawable.cameralist_body_dividefold_h);
      }
      else {
        holder.arrow.setImageResource(R.drawable.cameralist_body_divideunfold_h);
      }
      holder.icon.setVisibility(8);
      holder.desc.setText(device.getName());
      // -1 is opaque white as an ARGB color int.
      holder.desc.setTextColor(-1);
      return convertView;
    }
  }
  
  /**
   * Holds the child views of one recycled row so getView avoids repeated findViewById calls.
   */
  class ViewHolder {
    ImageView icon;
    TextView desc;
    ImageView arrow;
    View line;
    
    ViewHolder() {}
  }
}
