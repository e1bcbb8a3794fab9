/*
 * Shows every device with its alarm-push subscription state, opens a per-device push settings
 * screen, and re-subscribes the devices waiting for a re-push. onCreate calls loadDevices and then
 * initTitleBar, which needs the subscribedIds list that loadDevices fills. A list tap logs into
 * the device on a worker thread, reads its alarm-input count and starts PushConfigActivity.
 * repushAll logs into all pending devices in parallel, subscribes each one, waits for them all,
 * then drops the successful ids from both the in-memory and the stored pending list. The devices
 * rows, subscribedIds and progressDialog are shared between the UI thread and these worker
 * threads.
 */
package com.mm.android.direct.cctv.push;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.core.net.login.ConnectionManager;
import com.mm.android.direct.commonmodule.utils.CommonUtils;
import com.mm.android.direct.commonmodule.utils.ErrorUtil;
import com.mm.android.direct.commonmodule.widget.PullToRefreshListView;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.device.DeviceInfo;
import com.mm.device.DeviceManager;
import com.mm.device.PushConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@SuppressLint("UseValueOf")
public class DevicePushActivity extends BaseActivity
{
  /**
   * Rows the adapter draws. loadDevices rebuilds this list in place, and repushAll worker threads
   * change the prompt fields of its items.
   */
  private List<DevicePushItem> devices;

  private DeviceAdapter deviceAdapter;

  private ProgressDialog progressDialog;

  /**
   * Only used to give each repush thread its own name.
   */
  private int pushThreadCount = 0;

  /**
   * Ids of devices still waiting for a re-push. It comes from PushRegistry, falls back to the
   * current subscriptions, and shrinks as repushAll succeeds. When it is empty, the title's
   * re-push button is hidden.
   */
  private ArrayList<Integer> subscribedIds;

  private String uid;

  /**
   * Created while the activity is built on the main thread, so the dismiss and delayed repush
   * runnables posted to it run on the UI thread.
   */
  private Handler handler = new Handler();

  private ImageView rightImage = null;

  /**
   * Scans devices in order and returns the first row with a matching id, or null when none
   * matches.
   */
  private DevicePushItem findDeviceById(int deviceId)
  {
    for (int i = 0; i < this.devices.size(); i++)
    {
      if (((DevicePushItem)this.devices.get(i)).getDeviceId() == deviceId)
      {
        DevicePushItem item = (DevicePushItem)this.devices.get(i);
        return item;
      }
    }
    return null;
  }

  /**
   * Builds one row per device from getDeviceList(0), taking the subscribed flag from
   * PushConfigManager. Every id in the pending list then gets the refresh prompt.
   */
  private void loadDevices()
  {
    if (this.devices == null)
    {
      this.devices = new ArrayList();
    }
    else
    {
      this.devices.clear();
    }
    ArrayList enabledIds = new ArrayList();
    PushConfigManager.getInstance().isPushExpired(System.currentTimeMillis());
      for (DeviceInfo deviceInfo : DeviceManager.getInstance().getDeviceList(0))
      {
        DevicePushItem item = new DevicePushItem();
        if (PushConfigManager.getInstance().isSubscribed(deviceInfo.getId()))
        {
          enabledIds.add(Integer.valueOf(deviceInfo.getId()));
          item.setSubscribed(true);
        }
        else
        {
          item.setSubscribed(false);
        }
        item.setDeviceId(deviceInfo.getId());
        item.setName(deviceInfo.getName());
        item.setShowPrompt(false);
        this.devices.add(item);
      }
    // If nothing is stored yet, the current subscriptions become the pending list. For example,
    // with devices 3 and 7 subscribed, [3, 7] is saved and both rows show push_refresh_prompt.
    this.subscribedIds = PushRegistry.getInstance().getRepushDeviceIds(this);
    if (this.subscribedIds == null)
    {
      PushRegistry.getInstance().saveRepushDeviceIds(this, enabledIds);
      this.subscribedIds = enabledIds;
    }
    Iterator iterator = this.subscribedIds.iterator();
    while (iterator.hasNext())
    {
      Integer deviceId = (Integer)iterator.next();
      findDeviceById(deviceId.intValue()).setShowPrompt(true);
      findDeviceById(deviceId.intValue()).setPrompt(getResources().getString(R.string.push_refresh_prompt));
    }
  }

  /**
   * Starts PushConfigActivity with request code 0; its result comes back through onActivityResult.
   * isDirectVTO is true only for a VTO device whose connect type is 1.
   */
  private void startPushConfig(long handle, int alarmInCount, DeviceInfo deviceInfo)
  {
    Intent intent = new Intent();
    intent.putExtra("isDirectVTO", isPushEnabled(deviceInfo.getId()));
    intent.putExtra("name", deviceInfo.getName());
    intent.putExtra("deviceId", deviceInfo.getId());
    intent.putExtra("uid", this.uid);
    intent.putExtra("alarmInCount", alarmInCount);
    intent.setClass(this, PushConfigActivity.class);
    startActivityForResult(intent, 0);
    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
  }

  /**
   * Reads subscribedIds, so loadDevices must already have run.
   */
  private void initTitleBar(View rootView)
  {
    ImageView backImage = (ImageView)rootView.findViewById(R.id.title_left_image);
    backImage.setVisibility(0);
    backImage.setBackgroundResource(R.drawable.title_btn_back);
    backImage.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view) {
        DevicePushActivity.this.finish();
        DevicePushActivity.this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
      }
    });
    this.rightImage = ((ImageView)rootView.findViewById(R.id.title_right_image));
    rightImage.setBackgroundResource(R.drawable.title_btn_repush);
    rightImage.setVisibility(View.VISIBLE);
    rightImage.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view) {
        DevicePushActivity.this.repushAll();
      }
    });
    if (this.subscribedIds.isEmpty())
    {
      rightImage.setVisibility(View.INVISIBLE);
    }
    ((TextView)rootView.findViewById(R.id.title_center)).setText(R.string.alarmbox_alarm_check);
    this.deviceAdapter = new DeviceAdapter(this, R.layout.device_push_item);

    PullToRefreshListView listView = (PullToRefreshListView)rootView.findViewById(R.id.device_listview);
    listView.setAdapter(this.deviceAdapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view,
                              int position, long id) {
        // The device id comes from the hint that getView stores on the description view, not from
        // the list position.
        int i = Integer.parseInt(((TextView) view.findViewById(R.id.device_push_desc)).getHint().toString());
        final int deviceId = i;
        final DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceById(deviceId);
        DevicePushActivity.this.progressDialog = ProgressDialog.show(
                DevicePushActivity.this,
                DevicePushActivity.this.getString(R.string.common_msg_wait),
                DevicePushActivity.this.getString(R.string.common_msg_connecting));
        DevicePushActivity.this.progressDialog.setCancelable(false);
        // Login and the SDK query block, so they run off the UI thread. The non-cancelable dialog
        // stays up until the posted dismissProgress runs.
        new Thread() {
          public void run() {
            int j = 0;
            long l = DevicePushActivity.this.loginDevice(deviceId, false);
            if (l != 0L) {
              Integer alarmInCount = new Integer(0);
              // The query waits up to 5000 ms; if it fails, the alarm-input count passed on is 0.
              if (!INetSDK.QueryIOControlState(l, 1, null, alarmInCount, 5000))
                alarmInCount = j;
              DevicePushActivity.this.startPushConfig(l, alarmInCount, deviceInfo);
            }
            // The login is released after every tap, whether or not login succeeded.
            LoginManager.instance().release(String.valueOf(deviceId));
            DevicePushActivity.this.handler.post(new Runnable() {
              public void run() {
                DevicePushActivity.this.dismissProgress();
              }
            });
          }
        }.start();
      }
    });

    // Hides the search bar (4 is INVISIBLE) and turns off swipe-to-refresh for this screen.
    findViewById(R.id.alarm_device_search_layout).setVisibility(4);
    ((SwipeRefreshLayout)findViewById(R.id.devicemanager_refresh_layout)).setEnabled(false);
  }

  /**
   * A handle of 0 means login failed. In repush mode the error text goes into that device's row
   * prompt, taken from INetSDK.GetLastError. Otherwise it is shown as a toast from the handle's
   * error code, and the dialog is dismissed.
   */
  private long loginDevice(final int deviceId, final boolean isRepush) {
    DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceById(deviceId);
    final LoginHandle loginHandle = ConnectionManager.getInstance().getLoginHandle(deviceInfo);
    long handle = loginHandle.handle;
    if (handle == 0L) {
      Log.d("DevicePushFragment", "login devcie failed:" + deviceId);
      runOnUiThread(new Runnable() {
        public void run() {
          if (isRepush) {
            DevicePushActivity.this.findDeviceById(deviceId).setPrompt(ErrorUtil.getErrorMessage(INetSDK.GetLastError(), DevicePushActivity.this));
          } else {
            DevicePushActivity.this.showToast(ErrorUtil.getErrorMessage(loginHandle.errorCode, DevicePushActivity.this));
            DevicePushActivity.this.dismissProgress();
          }
        }
      });
    }
    return handle;
  }

  /**
   * Called from both the UI thread and worker threads. Setting the field to null makes repeated
   * calls do nothing.
   */
  private void dismissProgress()
  {
    if ((this.progressDialog != null) && (this.progressDialog.isShowing()))
    {
      this.progressDialog.dismiss();
      this.progressDialog = null;
    }
  }

  private boolean isPushEnabled(int deviceId)
  {
    DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceById(deviceId);
    return (deviceInfo.isVto()) && (deviceInfo.getConnectType() == 1);
  }

  /**
   * Does nothing when no device is pending. The outer thread gets the push register id, starts one
   * thread per pending device, joins them all, and then updates the list and the menu.
   */
  private void repushAll() {
    if ((this.subscribedIds == null) || (this.subscribedIds.isEmpty()))
      return;
    this.progressDialog = ProgressDialog.show(this, getString(R.string.common_msg_wait), getString(R.string.push_re_subscribe_wait));
    this.progressDialog.setCancelable(false);
    new Thread("DevicePushFragment_" + ++this.pushThreadCount) {
      public void run() {
        final String registerId = PushRegistry.getInstance().getRegisterId(DevicePushActivity.this);
        // Without a register id the attempt ends with a failure toast, and the pending list is
        // left as it was.
        if (registerId == null) {
          DevicePushActivity.this.dismissProgress();
          DevicePushActivity.this.showToastResource(R.string.push_subscribe_failed);
        } else {
          Log.d("DevicePushFragment", "getRegisterID success");
          int i = DevicePushActivity.this.subscribedIds.size();
          Log.d("DevicePushFragment", "login device size " + i);
          final ArrayList succeededIds = new ArrayList();
          Thread[] threads = new Thread[i];
          for (int j = 0; j < i; j++) {
            final Integer deviceId = (Integer) DevicePushActivity.this.subscribedIds.get(j);
            Thread deviceThread = new Thread("DevicePushFragment_" + ++DevicePushActivity.this.pushThreadCount) {
              public void run() {
                long l = DevicePushActivity.this.loginDevice(deviceId.intValue(), true);
                if (l != 0L) {
                  DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceById(deviceId.intValue());
                  // Converts the stored period from days to seconds in long arithmetic, for
                  // example 7 days gives 7 × 24 × 3600 = 604800.
                  long cycle = PushRegistry.getInstance().getPushPeriodDays(DevicePushActivity.this, deviceId.intValue()) * 24L * 3600L;
                  HashMap alarmTypes = new HashMap();
                  alarmTypes = PushRegistry.getInstance().getAlarmTypes(deviceId.intValue());
                  if (PushRegistry.getInstance().subscribe(l, registerId, cycle, alarmTypes, deviceInfo.getSerialNumber(), deviceInfo.getName())) {
                    // Several device threads add to this list at the same time, so every add is
                    // synchronized on it.
                    synchronized (succeededIds) {
                      succeededIds.add(deviceId);
                    }
                    Log.d("DevicePushFragment", "repush devcie success:" + String.valueOf(deviceId));
                    // The prompt is set on the worker thread and only appears after the
                    // notifyDataSetChanged posted at the end.
                    DevicePushActivity.this.findDeviceById(deviceId.intValue()).setShowPrompt(true);
                    DevicePushActivity.this.findDeviceById(deviceId.intValue()).setPrompt(DevicePushActivity.this.getResources().getString(R.string.push_push_success));
                  } else {
                    Log.d("DevicePushFragment", "repush devcie failed:" + String.valueOf(deviceId));
                    DevicePushActivity.this.findDeviceById(deviceId.intValue()).setShowPrompt(true);
                    DevicePushActivity.this.findDeviceById(deviceId.intValue()).setPrompt(DevicePushActivity.this.getResources().getString(R.string.push_push_failed));
                  }
                  // Reached only after a successful login, so a failed login leaves nothing to
                  // release here.
                  LoginManager.instance().release(String.valueOf(deviceId));
                }
              }
            };
            threads[j] = deviceThread;
            deviceThread.start();
          }
          // Waiting for every device thread makes succeededIds complete before pruning. An
          // interrupt only skips the wait for that one thread.
          for (int k = 0; k < threads.length; k++) {
            if (threads[k] != null) {
              try {
                threads[k].join();
                Log.d("DevicePushFragment", "device Thread : " + threads[k].getName() + "exit");
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }
          }
          // Failed devices stay pending and are tried again on the next run. For example, pending
          // [3, 7] with only 3 succeeding leaves [7], both here and in storage.
          DevicePushActivity.this.subscribedIds.removeAll(succeededIds);
          PushRegistry.getInstance().removeRepushDeviceIds(DevicePushActivity.this, succeededIds);
          Log.d("DevicePushFragment", "update over");
          DevicePushActivity.this.runOnUiThread(new Runnable() {
            public void run() {
              DevicePushActivity.this.deviceAdapter.notifyDataSetChanged();
              CCTVMainActivity.instance.refreshMenuSelection(1, 3);
            }
          });

          DevicePushActivity.this.dismissProgress();
        }
      }
    }
            .start();
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    System.gc();
    // Only result codes 129 and 130 cause a refresh. Rows are reloaded only when the result
    // carries a deviceId.
    if ((resultCode == 130) || (resultCode == 129))
    {
      if (data.getIntExtra("deviceId", -1) != -1)
        loadDevices();
      this.deviceAdapter.notifyDataSetChanged();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  public void onCreate(Bundle savedInstanceState)
  {
    CommonUtils.setupWindow(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.device_manager);
    Bundle extras = getIntent().getExtras();
    if ((extras != null) && (extras.getBoolean("isAutoRePush", false)))
      this.handler.postDelayed(new Runnable()
      {
        public void run() {
          DevicePushActivity.this.repushAll();
        }
      }
              , 50L);
    loadDevices();
    initTitleBar(CommonUtils.getContentView(this));
  }

  public void onDestroy()
  {
    // Closes a dialog still showing so it is not left attached to a destroyed activity.
    dismissProgress();
    super.onDestroy();
  }

  /**
   * Holds no items of its own. getCount and getView read the activity's devices list directly, so
   * notifyDataSetChanged is enough to show changes made to it.
   */
  private class DeviceAdapter extends ArrayAdapter<Object>
  {
    private LayoutInflater inflater;

    private int layoutId;

    public DeviceAdapter(Context context, int layoutId)
    {
      super(context, layoutId);
      this.inflater = LayoutInflater.from(context);
      this.layoutId = layoutId;
    }

    class ViewHolder
    {
      TextView descView;
      ImageView logoView;
      TextView promptView;
      TextView stateView;
      ImageView iconView;
      View lineView;
    }

    public int getCount()
    {
      return DevicePushActivity.this.devices == null ? 0 : DevicePushActivity.this.devices.size();
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
      ViewHolder holder;
      if (convertView == null)
      {
        holder = new ViewHolder();
        convertView = this.inflater.inflate(this.layoutId, null);
        holder.logoView = ((ImageView)convertView.findViewById(R.id.device_push_logo));
        holder.descView = ((TextView)convertView.findViewById(R.id.device_push_desc));
        // 19 is Gravity.LEFT | Gravity.CENTER_VERTICAL.
        holder.descView.setGravity(19);
        holder.promptView = ((TextView)convertView.findViewById(R.id.device_push_prompt));
        holder.stateView = ((TextView)convertView.findViewById(R.id.device_push_state));
        holder.iconView = ((ImageView)convertView.findViewById(R.id.device_push_icon));
        holder.lineView = convertView.findViewById(R.id.line);
        convertView.setTag(holder);
      }

      holder = (ViewHolder)convertView.getTag();
      // The separator line is hidden (8 is GONE) only on the last row.
      if (position == -1 + getCount())
        holder.lineView.setVisibility(8);
      else
        holder.lineView.setVisibility(View.VISIBLE);
      // Every visibility is reset on each bind because row views are reused between positions.
      holder.promptView.setVisibility(View.GONE);
      holder.stateView.setVisibility(View.VISIBLE);
      holder.iconView.setVisibility(View.VISIBLE);
      holder.iconView.setImageResource(R.drawable.devicemanager_arrow_select);
      DevicePushItem item = (DevicePushItem)DevicePushActivity.this.devices.get(position);
      int deviceId = item.getDeviceId();
      String name = item.getName();
      // Stores the id in the hint so the item click handler can read it back.
      holder.descView.setHint(String.valueOf(deviceId));
      holder.descView.setText(name);
      // Unsubscribed rows show the closed state. Subscribed rows hide the state and show the
      // prompt only when it is flagged.
      if (!item.isSubscribed())
      {
        holder.stateView.setText(R.string.push_closed);
      }
      else
      {
        holder.stateView.setVisibility(View.GONE);
        if (item.isShowPrompt())
        {
          holder.promptView.setVisibility(View.VISIBLE);
          holder.promptView.setText(item.getPrompt());
        }
        else
          holder.promptView.setVisibility(View.GONE);
      }
      return convertView;
    }
  }
}
