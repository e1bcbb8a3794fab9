/*
 * Runs the alarm-box screen: a slide-out side menu built from an XML raw resource, a title bar
 * whose text and buttons change with the mode, and a content container whose fragment is swapped.
 * showMode is the main path; startup, menu clicks, new intents and restored state all reach it,
 * and it picks the alarm box, swaps the fragment, and refreshes the title, right button and
 * back-key target. Push messages arrive as the intent extras "type" and "msg", are stored in
 * SharedPreferences and shown in an event fragment. The fields deviceList, alarmBox,
 * selectedDeviceId and currentFragment are shared by all these paths. Title buttons and the device
 * popup pass actions to the fragment in R.id.content as Messages with what codes 100, 101 and 102.
 */
package com.mm.android.direct.alarm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.logic.device.login.ConnectionManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.alarm.box.AlarmBoxFragment;
import com.mm.android.direct.alarm.box.AlarmDeviceListActivity;
import com.mm.android.direct.alarm.boxmanager.AddAlarmBoxActivity;
import com.mm.android.direct.alarm.boxmanager.BoxManagerFragment;
import com.mm.android.direct.alarm.eventmanager.EventListPopup;
import com.mm.android.direct.alarm.eventmanager.EventMessageFragment;
import com.mm.android.localfile.LocalFileFragment;
import com.mm.android.direct.commonmodule.utils.AlarmBoxUtil;
import com.mm.android.direct.commonmodule.utils.CommonUtils;
import com.mm.android.direct.commonmodule.widget.residemenu.ResideMenu;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragmentActivity;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.device.AlarmBoxSource;
import com.mm.device.DeviceInfo;
import com.mm.device.DeviceManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class AlarmActivity extends BaseFragmentActivity implements
        EventListPopup.EventSelectListener {
    private View titleBar;
    private TextView titleCenterName;
    private ImageView titleLeftImage;
    /**
     * Set in onCreate and cleared in exitApp, so other code can reach the live instance through
     * this static.
     */
    public static AlarmActivity instance = null;
    private ResideMenu resideMenu;
    private ExpandableListView leftMenuList;
    private Activity activity;
    /**
     * Holds string resource IDs, one per menu group; the group header views never display them.
     */
    private List<Integer> groupTitles; // menu group
    /**
     * Keyed by group index (0, 1, ...), matching the positions MenuAdapter receives.
     */
    private HashMap<Integer, List<MenuItem2>> childItems; // menu child
    private List<MenuItem2> itemList;
    private MenuAdapter menuAdapter;
    /**
     * Raw maps produced by loadMenuItems, each with "id", "image" and "title" keys.
     */
    private List<Map<String, Object>> menuSource;
    private View mainView;
    private ImageView titleRightImage;
    private ImageView titleRightTestImage;
    /**
     * Fragment that gets first say on the back key in onKeyDown; set at the end of showMode.
     */
    private Fragment keyFragment;
    /**
     * Box shown in mode 1; passed to AlarmBoxFragment under "alarmBoxInfo" and may be null when no
     * type-2 device exists.
     */
    AlarmBoxSource alarmBox;
    /**
     * Device chosen in the title or popup; read at click time and sent as msg.obj with codes 100
     * and 101.
     */
    private int selectedDeviceId;
    private EventListPopup eventListPopup;
    /**
     * Type-2 devices, reloaded in several places; popup positions index into this list.
     */
    private List<DeviceInfo> deviceList;
    UpdateReceiver updateReceiver;
    /**
     * The last clicked menu group, child position and function id; saved in onSaveInstanceState
     * and replayed in onCreate.
     */
    private int groupId;
    private int itemPosition;
    private int functionId;
    Fragment currentFragment;
    /**
     * Cleared after the first toggleMenu, so the brief hide of the menu view happens once per
     * instance.
     */
    private boolean firstShow = true;

    /**
     * Wraps the inflated menu layout v. It must run after mainView is inflated, because toggleMenu
     * and onKeyDown use resideMenu. A scale value of 0.9 shrinks the content view while the menu
     * is open.
     */
    private void initResideMenu(View v) {
        resideMenu = new ResideMenu(this, v);
        resideMenu.setUse3D(false);
        resideMenu.setBackground(R.drawable.homepage_bg);
        resideMenu.attachToActivity(this);

        resideMenu.setMenuListener(menuListener);
        resideMenu.setScaleValue(0.9f);
        resideMenu.setShadowVisible(false);
    }

    private ResideMenu.ResideMenuListener menuListener = new ResideMenu.ResideMenuListener() {

        @Override
        public void openMenu() {
        }

        @Override
        public void closeMenu() {
        }
    };

    /**
     * Does nothing unless logout is true. Connections and the SDK are released before the
     * activities finish, and System.exit then ends the process, so no code placed after it runs.
     */
    private void exitApp(boolean logout) {
        if (logout) {
            ConnectionManager.getInstance().release();
            instance = null;
            INetSDK.Cleanup();
            finish();
            Activity activity = MyApplication.getInstance().getCurrentActivity();
            if (activity != null) {
                activity.finish();
            }

            System.exit(0);
        }
    }

    /**
     * Both maps are shared with the activity's fields, not copied. A selectedGroup or
     * selectedChild of -1 means no row is highlighted.
     */
    class MenuAdapter extends BaseExpandableListAdapter {
        private List<Integer> groupList;
        private Map<Integer, List<MenuItem2>> childMap;

        private int selectedGroup = -1;
        private int selectedChild = -1;

        public MenuAdapter(List<Integer> groupList, Map<Integer, List<MenuItem2>> childMap) {
            this.groupList = groupList;
            this.childMap = childMap;
        }

        /**
         * Stores the highlight only; callers must call notifyDataSetInvalidated for the list to
         * redraw.
         */
        public void setSelection(int group, int child) {
            selectedGroup = group;
            selectedChild = child;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // The Integer key is autoboxed from groupPosition, which relies on initMenuData
            // storing a list under every group index.
            return childMap.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Inflates and caches the child views only for a fresh row; recycled rows reuse the
            // holder kept in the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(AlarmActivity.this).inflate(
                        R.layout.slidingmenu_menu_child_item, null);
                viewHolder.title = (TextView) convertView.findViewById(R.id.menu_child_name);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.menu_child_icon);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            MenuItem2 item = (MenuItem2) getChild(groupPosition, childPosition);
            viewHolder.icon.setImageResource(item.icon);
            viewHolder.title.setText(item.title);

            // Only the one child matching both stored indices is drawn blue with a selected icon;
            // every other row is reset to white, since recycled views keep the old state.
            if (groupPosition == selectedGroup && childPosition == selectedChild) {
                viewHolder.title.setTextColor(getResources().getColor(
                        R.color.common_list_text30_blue));
                viewHolder.icon.setSelected(true);
            } else {
                viewHolder.title.setTextColor(getResources().getColor(R.color.white));
                viewHolder.icon.setSelected(false);
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childMap.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Groups have no visible title. Group 0 gets an empty view, and later groups get a divider
         * line whose layout params -1 and -2 are match-parent width and wrap-content height.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {

            if (groupPosition == 0) {
                convertView = new View(AlarmActivity.this.activity);
            } else {
                convertView = new View(AlarmActivity.this.activity);
                convertView.setLayoutParams(new Gallery.LayoutParams(-1, -2));
                convertView.setBackgroundResource(R.drawable.menu_body_divideline_n);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, which stay stable because the menu lists never change after
            // onCreate.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class ViewHolder {
            ImageView icon;
            TextView title;
        }
    }

    /**
     * id is the function id from the XML (21 to 24), title is the resolved string, and icon is a
     * drawable resource id.
     */
    class MenuItem2 {
        public int id;
        public String title;
        public int icon;
    }

    /**
     * Only group 0 is handled. Function ids 21 to 24 map to modes 1 to 4, so id 23 calls
     * showMode(3) and shows the event list, and any other id leaves the content alone. The
     * highlight then uses the itemPosition field, not the item argument, which overrides the mode
     * - 1 selection showMode set.
     */
    private void handleMenuItem(int groupId, int item) {

        switch (groupId) {

            case 0:
                switch (item) {

                    case 21:
                        showMode(1, null);
                        break;

                    case 22:
                        showMode(2, null);
                        break;

                    case 23:
                        showMode(3, null);
                        break;
                    case 24:
                        showMode(4, null);
                        break;
                    default:
                        break;
                }
                break;
        }
        menuAdapter.setSelection(groupId, itemPosition);
        menuAdapter.notifyDataSetInvalidated();
    }

    /**
     * Fields in msg are separated by "::", and the second field is the device key looked up here,
     * so msg needs at least two fields. The fold arrow and clickable title appear only when more
     * than one type-2 device exists. It finishes by giving the right button the delete-all action
     * used in the event mode.
     */
    private void updatePushTitle(String msg) {
        List<DeviceInfo> contentList = DeviceManager.getInstance().getDevicesByType(2);
        String msgContent[] = msg.split("::");
        DeviceInfo deviceInfo = DeviceManager.getInstance().getDevice(msgContent[1]);

        if (deviceInfo != null) {
            titleCenterName.setText(deviceInfo.getName());
            selectedDeviceId = deviceInfo.getId();
        } else if (contentList != null && contentList.size() > 1) {
            titleCenterName.setText(contentList.get(0).getName());
            selectedDeviceId = contentList.get(0).getId();
        } else {
            titleCenterName.setText(getResources().getString(R.string.fun_event_list));
        }
        if (contentList != null && contentList.size() > 1) {
            Drawable drawable = getResources().getDrawable(R.drawable.cameralist_body_fold_h);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleCenterName.setCompoundDrawables(null, null, drawable, null);
            titleCenterName.setClickable(true);
        } else {
            titleCenterName.setCompoundDrawables(null, null, null, null);
            titleCenterName.setClickable(false);
        }
        setRightButton(3);
    }

    /**
     * Writes to the "alarmBox_pushMessages" preference file. The sixth field is the key, and the
     * last field is replaced by "1": "a::b::c::d::e::f::0" is stored under "f" as
     * "a::b::c::d::e::f::1". While "first" is unset, the message goes under key "0" and the
     * "first"/"last" counters are set to 0 and 1. Any exception, such as fewer than six fields, is
     * printed and nothing is saved.
     */
    private void savePushMessage(String msg) {
        try {
            SharedPreferences pushmessage = getSharedPreferences("alarmBox_pushMessages", 0);
            String matchId = msg.split("::")[5];
            String msgContent = msg.substring(0, msg.lastIndexOf("::")) + "::1";
            SharedPreferences.Editor editor = pushmessage.edit();
            if (pushmessage.getInt("first", -1) == -1) {
                editor.putString(String.valueOf(0), msgContent);
                editor.putInt("first", 0);
                editor.putInt("last", 1);
            } else {
                String oldPush = pushmessage.getString(matchId, null);
                if (oldPush == null) {
                    editor.putString(matchId, msgContent);
                } else {
                    editor.putString(matchId, msgContent);
                }
            }
            // commit writes to disk synchronously before returning.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The fragment gets the raw message and the isPushEvent flag, and replaces whatever is in the
     * content container.
     */
    private void showPushEvent(String msg) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPushEvent", true);
        bundle.putString("msg", msg);
        Fragment f = new EventMessageFragment();
        f.setArguments(bundle);
        currentFragment = f;
        switchFragment(f, R.id.content);
    }

    /**
     * Maps a mode to a fragment: 1 is the box view carrying the current alarmBox, 2 the box
     * manager, 3 the event list, and 4 local files with argument type 2. Any other value returns
     * null, which switchFragment ignores.
     */
    private Fragment createFragment(int type) {
        Fragment fragment = null;
        if (type == 1) {
            Bundle bundle;
            fragment = new AlarmBoxFragment();
            bundle = new Bundle();
            bundle.putSerializable("alarmBoxInfo", alarmBox);
            fragment.setArguments(bundle);
        } else if (type == 2) {
            fragment = new BoxManagerFragment();
        } else if (type == 3) {
            fragment = new EventMessageFragment();
        } else if (type == 4) {
            fragment = new LocalFileFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 2);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * A dialog appears in two cases: once, when the go-download flag is set and no tip has yet
     * been recorded (recording it here stops repeats), or on every call while a forced update is
     * flagged.
     */
    private void checkDownloadTip() {
        boolean needDownloadTips = false;
        LogHelper.d("blue",
                "ALARM getGoDownload" + AlarmBoxUtil.getGoDownload(this), null);
        LogHelper.d("blue",
                "ALARM getHasDownloadTip" + AlarmBoxUtil.getHasDownloadTip(this), null);
        LogHelper.d("blue",
                "ALARM getNeedForceUpdate" + AlarmBoxUtil.getNeedForceUpdate(this), null);
        if (AlarmBoxUtil.getGoDownload(this) && !AlarmBoxUtil.getHasDownloadTip(this)) {
            AlarmBoxUtil.setHasDownloadTip(this);
            needDownloadTips = true;
        } else if (AlarmBoxUtil.getNeedForceUpdate(this)) {
            needDownloadTips = true;
        }

        if (needDownloadTips) {
            LogHelper.d("blue", "setHasShowTipsInappALARM", null);
            MyApplication.getInstance().setEnabled(true);
            AlertDialog.Builder downloadTipBuilder = new AlertDialog.Builder(this);
            downloadTipBuilder.setMessage(R.string.download_tip)
                    .setCancelable(false)
                    .setNegativeButton(R.string.download_tip_go,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The UI language chooses which store app the market intent
                                    // targets: "zh" picks one store package, anything else the
                                    // Play Store package. If the start fails, for example because
                                    // that app is missing, the catch opens the same listing as a
                                    // web page.
                                    if ("zh".equals(getResources().getConfiguration().locale.getLanguage())) {
                                        try {
                                            Uri uri = Uri
                                                    .parse("market://details?id=com.mm.android.direct.gdmssphone");
                                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                            it.setPackage("com.tencent.android.qqdownloader");
                                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(it);
                                        } catch (Exception e) {
                                            Uri uri = Uri
                                                    .parse("http://sj.qq.com/myapp/detail.htm?apkName=com.mm.android.direct.gdmssphone");
                                            Intent it = new Intent(Intent.ACTION_VIEW,
                                                    uri);
                                            startActivity(it);
                                        }
                                    } else {
                                        try {
                                            Uri uri = Uri
                                                    .parse("market://details?id=com.mm.android.direct.gdmssphone");
                                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                            it.setPackage("com.android.vending");
                                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(it);
                                        } catch (Exception e) {
                                            Uri uri = Uri
                                                    .parse("http://play.google.com/store/apps/details?id=com.mm.android.direct.gdmssphone");
                                            Intent it = new Intent(Intent.ACTION_VIEW,
                                                    uri);
                                            startActivity(it);
                                        }

                                    }
                                }
                            })
                    .setPositiveButton(R.string.common_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).show();
        }
    }

    /**
     * Must run after loadMenuItems, since it reads menuSource. Every group gets its own copy of
     * all items, so with the single group here childItems is {0: all items}. It also loads the
     * type-2 devices that showMode reads, so it must run before the first showMode.
     */
    private void initMenuData() {

        itemList = new ArrayList<MenuItem2>();
        for (int i = 0; i < menuSource.size(); i++) {
            MenuItem2 item = new MenuItem2();
            // These casts assume each XML item supplied id, image and title; a missing key throws
            // here.
            item.id = (Integer) menuSource.get(i).get("id");
            item.icon = (Integer) menuSource.get(i).get("image");
            item.title = menuSource.get(i).get("title").toString();
            itemList.add(item);
        }
        groupTitles = new ArrayList<Integer>();
        groupTitles.add(R.string.fun_commonly_used);
        childItems = new HashMap<Integer, List<MenuItem2>>();
        for (int i = 0; i < groupTitles.size(); i++) {
            List<MenuItem2> itemChild = new ArrayList<MenuItem2>();
            for (int j = 0; j < itemList.size(); j++) {
                itemChild.add(itemList.get(j));
            }
            childItems.put(Integer.valueOf(i), itemChild);

        }

        deviceList = DeviceManager.getInstance().getDevicesByType(2);
        // Built once with the current device list; the title click passes a fresh list to it
        // before each display.
        eventListPopup = new EventListPopup(this, deviceList, -1, 295);
        eventListPopup.setListener(this);
    }

    /**
     * SAX listeners fill one shared map as each child element ends, and the item end listener
     * copies the map into the result if its id is allowed. Because the map is reused, an item
     * missing a child keeps the previous item's value for that key. Any parse or resource failure
     * is rethrown as a RuntimeException, which stops onCreate.
     */
    private List<Map<String, Object>> loadMenuItems() {

        final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        final Map<String, Object> item = new HashMap<String, Object>();
        final String[] ids = { "21", "22", "23", "24" };
        // Set up the XML parser
        RootElement root2 = new RootElement("items");
        Element item2 = root2.getChild("item");

        item2.setEndElementListener(new EndElementListener() {
            public void end() {
                // only items whose id is listed are kept
                if (ids != null) {
                    boolean flag = false;
                    for (int i = 0; i < ids.length; i++) {
                        // Ids are compared as strings, so the parsed Integer 21 matches "21"; the
                        // id element must appear before the item ends.
                        if (ids[i].equals(item.get("id").toString())) {
                            flag = true;
                            break;
                        }
                    }
                    if (!flag)
                        return;
                }
                // Copied, because the shared map is overwritten by the next item's children.
                items.add(new HashMap<String, Object>(item));
            }
        });

        Element imageDrawable = item2.getChild("image");
        imageDrawable.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // The type argument is null, so the element text must include the resource type,
                // such as drawable/name; an unknown name yields 0. It uses the activity field,
                // which onCreate sets before calling loadMenuItems.
                int resid = getResources().getIdentifier(body, null,
                        activity.getPackageName());
                item.put("image", resid);
            }
        });

        Element title2 = item2.getChild("title");
        title2.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                int resid = getResources().getIdentifier(body, null,
                        activity.getPackageName());
                // getString with an unknown id of 0 throws, and the error ends up in the
                // RuntimeException below.
                String titleString = getString(resid);
                item.put("title", titleString);
            }
        });

        item2.getChild("id").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // Text that is not numeric throws NumberFormatException, which is wrapped like any
                // parse error.
                item.put("id", Integer.parseInt(body));
            }
        });

        try {
            // The real work: parsing
            InputStream in = this.getResources().openRawResource(R.raw.menu_listitems);
            try {
                Xml.parse(in, Xml.Encoding.UTF_8, root2.getContentHandler());
            } finally {
                // Closing in finally releases the raw stream even when parsing throws.
                in.close();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return items;
    }

    /**
     * Removes the push extras from the current intent, so later reads of getIntent() in this
     * instance no longer see a push.
     */
    private void clearIntentExtras() {
        getIntent().removeExtra("type");
        getIntent().removeExtra("msg");
        getIntent().removeExtra("source");
    }

    /**
     * Returns true only when external storage is mounted and has enough space; each failing case
     * shows its own toast.
     */
    private boolean checkSdCardAvailable() {
        boolean flag = false;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            showToast(R.string.pb_sdcard_not_exist);
        } else if (CommonUtils.hasEnoughSpace()) {
            flag = true;
        } else {
            showToast(R.string.common_msg_sdcard_full);
        }
        return flag;
    }

    /**
     * The message is read before the extras are cleared, then stored and shown in the title. The
     * event fragment is shown only if storage is usable; otherwise the title is updated but the
     * content stays as it was.
     */
    public void handlePushMessage() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(CommonUtils.getNotificationId(this));
        String msg = getIntent().getStringExtra("msg");
        clearIntentExtras();
        savePushMessage(msg);
        updatePushTitle(msg);
        if (checkSdCardAvailable()) {
            // Position 2 is the same highlight showMode(3) would set (mode - 1).
            menuAdapter.setSelection(0, 2);
            menuAdapter.notifyDataSetInvalidated();
            showPushEvent(msg);
        }
    }

    /**
     * Mode 3 also reloads the device list and makes the first device current, resetting
     * selectedDeviceId. Modes other than 1 to 4 leave the title text unchanged.
     */
    public void updateTitle(int mode) {
        if (titleLeftImage != null) {
            titleLeftImage.setVisibility(View.VISIBLE);
        }

        switch (mode) {
            case 1:
                titleCenterName.setText(getResources().getString(R.string.fun_alarm_box));
                if (alarmBox != null) {
                    titleCenterName.setText(alarmBox.getName());
                }
                break;
            case 2:
                titleCenterName.setText(getResources().getString(R.string.fun_dev_manage));
                break;
            case 3:
                deviceList = DeviceManager.getInstance().getDevicesByType(2);
                if (deviceList.size() > 0) {
                    titleCenterName.setText(deviceList.get(0).getName());
                    selectedDeviceId = deviceList.get(0).getId();
                } else {
                    titleCenterName.setText(getResources().getString(R.string.fun_event_list));
                }
                break;
            case 4:
                titleCenterName.setText(getResources().getString(R.string.fun_local_manager));
                break;
        }
    }

    /**
     * Unlike setSelection alone, this also redraws the list.
     */
    public void setMenuSelection(int groupId, int item) {
        menuAdapter.setSelection(groupId, item);
        menuAdapter.notifyDataSetInvalidated();
    }

    /**
     * The highlight assumes menu position mode - 1 holds that mode. In mode 1, a bundle picks the
     * box by "box_id", and getInt returns 0 when that key is absent; with no bundle, the first
     * device is used. The order matters: the fragment is swapped first, then the title, right
     * button and back-key target follow the new mode.
     */
    public void showMode(int mode, Bundle bundle) {
        if (menuAdapter != null) {
            menuAdapter.setSelection(0, mode - 1);
        }

        if (mode == 1) {
            if (bundle != null) {
                int deviceId = bundle.getInt("box_id");
                alarmBox = (AlarmBoxSource) DeviceManager.getInstance().getDeviceById(deviceId);
            } else {
                // deviceList is already loaded by initMenuData on the first call; if no device
                // exists, alarmBox keeps its previous value.
                if (deviceList.size() != 0)
                    alarmBox = (AlarmBoxSource) deviceList.get(0);
            }
        }

        currentFragment = createFragment(mode);
        switchFragment(currentFragment, R.id.content);

        // Reloaded after the swap, so the fold-arrow check and later popup positions use the
        // current devices.
        deviceList = DeviceManager.getInstance().getDevicesByType(2);
        if (mode == 3 && deviceList != null && deviceList.size() > 1) {
            Drawable drawable = getResources().getDrawable(R.drawable.cameralist_body_fold_h);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleCenterName.setCompoundDrawables(null, null, drawable, null);
            titleCenterName.setClickable(true);
        } else {
            titleCenterName.setCompoundDrawables(null, null, null, null);
            titleCenterName.setClickable(false);
        }
        // Mode 4 (local files) hides the whole title bar; every other mode shows it again.
        if (mode == 4) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
        }
        updateTitle(mode);
        setRightButton(mode);
        setKeyFragment(currentFragment);
    }

    public void setKeyFragment(Fragment fragment) {
        keyFragment = fragment;
    }

    /**
     * Replaces whatever fragment is in the container. A null fragment does nothing, and commit is
     * applied asynchronously.
     */
    public void switchFragment(Fragment fragment, int containerId) {
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(containerId, fragment);
            fragmentTransaction.commit();
        }
    }

    public void showTitleBar() {
        if (titleBar != null) {
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A default look and listener that opens the device list are set first, then overridden by
     * type. Type 1 opens the same list for a result (request 110, handled in onActivityResult), 2
     * shows an add button, and 3 a delete-all button. Type 4 and any unlisted value keep the
     * default.
     */
    public void setRightButton(int type) {
        titleRightImage.setBackgroundResource(R.drawable.title_alarmbox_list_bg);
        titleRightImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(AlarmActivity.this, AlarmDeviceListActivity.class));

            }
        });
        if (titleLeftImage != null) {
            titleLeftImage.setVisibility(View.VISIBLE);
        }
        switch (type) {
            case 1:
                titleRightImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivityForResult(new Intent(AlarmActivity.this,
                                        AlarmDeviceListActivity.class), 110);

                    }
                });
                break;
            case 2:
                titleRightImage.setBackgroundResource(R.drawable.title_add_btn);
                titleRightImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AlarmActivity.this,
                                AddAlarmBoxActivity.class);
                        AlarmActivity.this.startActivity(intent);

                    }
                });
                break;
            case 3:
                titleRightImage.setBackgroundResource(R.drawable.common_nav_deleteall_n);
                titleRightImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Assumes the fragment in the container extends BaseFragment.
                        // selectedDeviceId is read when the button is clicked, not when the
                        // listener is created.
                        BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
                                .findFragmentById(
                                        R.id.content);

                        Message msg = new Message();
                        msg.what = 101;
                        msg.obj = AlarmActivity.this.selectedDeviceId;

                        if (fragment != null) {
                            fragment.handleMessage(msg);
                        }
                    }
                });

                break;
        }
    }

    public void hideTitleBar() {
        if (titleBar != null) {
            titleBar.setVisibility(View.GONE);
        }
    }

    /**
     * Because && binds tighter than ||, the box is reset when it matches deviceID or whenever
     * deviceID is -1. It then becomes the first device, or null if none remain. The title changes
     * only while the box fragment is showing.
     */
    public void refreshAlarmBox(int deviceID) {
        deviceList = DeviceManager.getInstance().getDevicesByType(2);
        if (alarmBox != null && alarmBox.getId() == deviceID || deviceID == -1) {
            if (deviceList.size() != 0) {
                alarmBox = (AlarmBoxSource) deviceList.get(0);
            } else {
                alarmBox = null;
            }
        }
        if (currentFragment instanceof AlarmBoxFragment) {

            if (alarmBox != null) {
                titleCenterName.setText(alarmBox.getName());
            } else {
                titleCenterName.setText(getResources().getString(R.string.fun_alarm_box));
            }
        }
    }

    /**
     * Must run after setContentView. The title click reloads the devices and hands them to the
     * popup before showing it under the title bar, so popup positions match deviceList. The popup
     * itself is created later in initMenuData.
     */
    public void initViews() {
        titleBar = findViewById(R.id.title);
        titleCenterName = (TextView) findViewById(R.id.title_center);
        titleCenterName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                deviceList = DeviceManager.getInstance().getDevicesByType(2);
                eventListPopup.setDeviceList(deviceList);
                eventListPopup.showAsDropDown(titleBar);

            }
        });

        titleLeftImage = (ImageView) findViewById(R.id.title_left_image);
        titleLeftImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                toggleMenu();
            }
        });

        titleRightImage = (ImageView) findViewById(R.id.title_right_image);
        titleRightTestImage = (ImageView) findViewById(R.id.title_right_test_image);
        titleRightTestImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(
                        R.id.content);
                Message msg = new Message();

                // Code 102 carries no obj, unlike 100 and 101.
                msg.what = 102;

                if (fragment != null) {
                    fragment.handleMessage(msg);
                }
            }
        });

    }

    @Override
    public void onDismiss() {
    }

    /**
     * position indexes deviceList, which the title click refreshed just before the popup opened.
     * The chosen id is sent to the content fragment as code 100.
     */
    @Override
    public void onClick(int position) {
        titleCenterName.setText(deviceList.get(position).getName());
        selectedDeviceId = deviceList.get(position).getId();
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(
                R.id.content);
        if (fragment != null) {
            Message msg = new Message();

            msg.what = 100;
            msg.obj = selectedDeviceId;
            fragment.handleMessage(msg);
        }
    }

    public void toggleMenu() {
        // Always opens; nothing here closes the menu.
        resideMenu.openMenu();

        // hide the menu view briefly the first time it is shown
        if (firstShow) {
            mainView.setVisibility(View.GONE);
            // The Handler is created on the UI thread, so the view is shown again on that thread
            // 200 ms later.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mainView.setVisibility(View.VISIBLE);
                }
            }, 200);
            firstShow = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Order matters. activity is set before loadMenuItems, whose listeners use it. initMenuData
     * loads the device list that showMode needs. The ResideMenu wraps mainView after the adapter
     * is attached. Restored state is replayed after the first showMode, so a recreated activity
     * switches content twice.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.alarm_activity);
        initViews();
        activity = this;

        menuSource = loadMenuItems();
        initMenuData();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainView = inflater.inflate(R.layout.main, null);
        leftMenuList = (ExpandableListView) mainView.findViewById(R.id.mainmenu_leftmenu);

        menuAdapter = new MenuAdapter(groupTitles, childItems);

        menuAdapter.setSelection(0, 0);
        leftMenuList.setAdapter(menuAdapter);

        initResideMenu(mainView);

        leftMenuList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                    int childPosition, long id) {
                // Records the click so onSaveInstanceState can store it. Returning false leaves
                // default handling to the list.
                int function = ((MenuItem2) menuAdapter.getChild(groupPosition, childPosition)).id;
                resideMenu.closeMenu();
                groupId = groupPosition;
                itemPosition = childPosition;
                functionId = function;
                Log.i("blue", "alarm mItemPosition=" + itemPosition);
                handleMenuItem(groupPosition, function);

                return false;
            }
        });

        leftMenuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                // Consuming group clicks stops groups from collapsing, since their headers are
                // blank.
                return true;
            }
        });

        // Expanded here because a blank header offers nothing to tap open.
        for (int i = 0; i < groupTitles.size(); i++) {
            leftMenuList.expandGroup(i);
        }

        mainView.findViewById(R.id.home_area).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goHome();

                finish();
                System.gc();
            }
        });

        updateReceiver = new UpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mm.android.direct.gdmssphone.updateAlarmbox");
        // Unregistered in onDestroy; the action matches the check in UpdateReceiver.
        registerReceiver(updateReceiver, intentFilter);

        // The boolean "type" extra marks a launch from a push notification.
        if (getIntent().getBooleanExtra("type", false)) {
            handlePushMessage();
        } else {
            showMode(1, null);
        }

        // Saved ids default to 0 when absent. A saved functionId outside 21 to 24 (such as 0, when
        // no menu item was clicked) only resets the highlight.
        if (savedInstanceState != null) {
            Log.d("blue", "alarm onCreate saved is not null");
            Log.d("blue", "alarm mGroupID" + groupId + "mItemPosition" + itemPosition);
            groupId = savedInstanceState.getInt("mGroupID");
            itemPosition = savedInstanceState.getInt("mItemPosition");
            functionId = savedInstanceState.getInt("mFunctionID");
            setMenuSelection(groupId, itemPosition);
            handleMenuItem(groupId, functionId);
        }

        checkDownloadTip();
    }

    /**
     * Each matching broadcast makes the first device the current box and, if the box view is
     * showing, hands it the new box.
     */
    class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.mm.android.direct.gdmssphone.updateAlarmbox".equals(intent.getAction())) {
                refreshAlarmBox(-1);

                if (currentFragment instanceof AlarmBoxFragment) {
                    ((AlarmBoxFragment) currentFragment).setAlarmBox(alarmBox);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }
    }

    /**
     * Used by onKeyDown with back keys. Returning false means the fragment handled the key; true
     * lets the exit dialog appear.
     */
    public interface KeyHandler {
        boolean handleKey(int keyCode, KeyEvent event);
    }

    /**
     * Only the back key is handled here. The open-menu check runs only when the key fragment
     * implements KeyHandler. Confirming the exit dialog first tells an ExitListener fragment, then
     * ends the process through exitApp(true).
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyFragment != null && keyFragment instanceof KeyHandler) {
                if (resideMenu.isOpened()) {
                    resideMenu.closeMenu();
                    return true;
                }
                if (!((KeyHandler) keyFragment).handleKey(keyCode, event)) {
                    return true;
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.common_msg_exit_app)
                    .setTitle(R.string.common_msg_title)
                    .setCancelable(false)
                    .setPositiveButton(R.string.common_confirm,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (keyFragment != null
                                            && keyFragment instanceof CCTVMainActivity.ExitListener) {
                                        ((CCTVMainActivity.ExitListener) keyFragment)
                                                .onExit();
                                    }
                                    exitApp(true);
                                }
                            })
                    .setNegativeButton(R.string.common_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * setIntent makes later getIntent calls, including handlePushMessage, read the new intent.
     * Non-push intents pass their extras, so a "box_id" extra selects the box.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        if (getIntent().getBooleanExtra("type", false)) {
            handlePushMessage();
        } else {
            showMode(1, getIntent().getExtras());
        }
    }

    @Override
    protected void onResume() {
        // Marks this screen as the current app before the base class resumes.
        AlarmBoxUtil.setCurrentApp(getApplicationContext(), "ALARM");
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d("blue", "alarm onSaveInstanceState");
        Log.d("blue", "alarm mGroupID" + groupId + "mItemPosition" + itemPosition);
        // The three ids are read back in onCreate when savedInstanceState is not null.
        outState.putBoolean("start", true);
        outState.putInt("mGroupID", groupId);
        outState.putInt("mItemPosition", itemPosition);
        outState.putInt("mFunctionID", functionId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 110 comes only from the right button in mode 1. A successful result carries the
        // chosen device under "device", which must be an AlarmBoxSource.
        if (requestCode == 110 && resultCode == RESULT_OK) {
            DeviceInfo deviceInfo = (DeviceInfo) data.getSerializableExtra("device");

            Log.i("info", deviceInfo.getName());
            alarmBox = (AlarmBoxSource) deviceInfo;
            updateTitle(1);

            Bundle bundle = new Bundle();
            bundle.putSerializable("alarmBoxInfo", deviceInfo);
            currentFragment = createFragment(1);
            // Replaces the arguments createFragment set, so the fragment gets the returned device;
            // this is allowed because the fragment is not yet committed.
            currentFragment.setArguments(bundle);
            switchFragment(currentFragment, R.id.content);
        }
    }
}
