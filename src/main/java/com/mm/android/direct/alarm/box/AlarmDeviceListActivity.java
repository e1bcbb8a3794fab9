/*
 * Shows the alarm-box devices from DeviceManager in a searchable list and returns the tapped one
 * to the caller under the "device" extra. The devices field is shared by the adapter, the
 * item-click handler and the search code, so every change to it is followed by
 * notifyDataSetChanged. The search box refilters on each edit. The add row opens
 * AddAlarmBoxActivity, and the list is reloaded when that screen returns. onCreate fills the list
 * before building the views, and onResume reloads it and collapses the search bar.
 */
package com.mm.android.direct.alarm.box;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.alarm.boxmanager.AddAlarmBoxActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.device.AlarmBoxSource;
import com.mm.device.DeviceInfo;
import com.mm.device.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表界面
 */
public class AlarmDeviceListActivity extends BaseActivity implements View.OnClickListener {

    private ListView deviceList;
    private DeviceAdapter adapter;

    /**
     * Backing list for DeviceAdapter and for item clicks by position. loadDevices swaps in a new
     * list object, while filterDevices refills the same one. The adapter reads this field on every
     * call, so it sees both kinds of change after notifyDataSetChanged.
     */
    private ArrayList<AlarmBoxSource> devices;
    private LinearLayout addLayout;

    private EditText searchEdit;
    private View searchNormalView;
    private View searchView;
    private View searchCancelView;

    private void loadDevices() {
        devices = new ArrayList<AlarmBoxSource>();
        // Only devices of type 2 are listed. Each entry is cast to AlarmBoxSource, so any other
        // DeviceInfo subtype here would throw ClassCastException. A null result leaves the list
        // empty.
        List<DeviceInfo> list = DeviceManager.getInstance().getDevicesByType(2);
        if (list != null)
            for (DeviceInfo info : list) {
                devices.add((AlarmBoxSource) info);
            }
    }

    private void filterDevices(String filterString) {
        // Clears in place before refilling, so a null search result empties the list instead of
        // keeping the old entries.
        devices.clear();
        List<DeviceInfo> list = DeviceManager.getInstance().searchDevices(filterString,2);
        if (list != null)
            for (DeviceInfo info : list) {
                devices.add((AlarmBoxSource) info);
            }
    }

    private void initViews() {
        ImageView imageView = (ImageView) findViewById(R.id.title_left_image);
        imageView.setBackgroundResource(R.drawable.title_btn_back);
        imageView.setVisibility(View.INVISIBLE);
        findViewById(R.id.title_left_image).setVisibility(View.GONE);

        TextView textView = (TextView) findViewById(R.id.title_center);
        textView.setText(R.string.common_dev_list);

        ImageView imageView2 = (ImageView) findViewById(R.id.title_right_image);
        imageView2.setBackgroundResource(R.drawable.title_add_btn);
        findViewById(R.id.title_right_image).setVisibility(View.GONE);

        // The last visibility call wins: the left image ends up visible and acts as the back
        // button, while the right image ends up invisible but still takes up its space.
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                finish();
            }
        });
        imageView2.setVisibility(View.INVISIBLE);

        addLayout = (LinearLayout) findViewById(R.id.add_parent);
        addLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlarmDeviceListActivity.this, AddAlarmBoxActivity.class);
                // Request code 123 is checked in onActivityResult, which reloads the list whatever
                // the result code, so a newly added box shows up.
                startActivityForResult(intent, 123);
            }
        });

        deviceList = (ListView) findViewById(R.id.list_tree);
        adapter = new DeviceAdapter(this);

        deviceList.setAdapter(adapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideSoftKeyboard();
                // The position indexes devices directly. This matches the rows shown only because
                // every change to devices is followed by notifyDataSetChanged.
                DeviceInfo info = devices.get(position);
                Intent data = new Intent();
                data.putExtra("device", info);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        searchNormalView = findViewById(R.id.device_search_normal);
        searchNormalView.setOnClickListener(this);
        searchView = findViewById(R.id.device_search_search);
        searchCancelView = findViewById(R.id.device_search_cancel);
        searchCancelView.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.device_search_search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including the setText("") calls in resetSearch and in the
                // cancel branch of onClick, so clearing the box also reruns the search with an
                // empty string.
                filterDevices(s.toString());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private void resetSearch() {
        searchView.setVisibility(View.GONE);
        searchNormalView.setVisibility(View.VISIBLE);
        searchCancelView.setVisibility(View.GONE);
        // This setText fires the TextWatcher, so after onResume the list comes from searchDevices
        // with an empty string rather than from the loadDevices call just before it.
        searchEdit.setText("");
        hideSoftKeyboard();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123) {
            loadDevices();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the row's TextView in the recycled view's tag, so getView avoids a findViewById when a
     * row is reused.
     */
    class DeviceViewHolder {
        TextView description;
    }

    private class DeviceAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public DeviceAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so the same device can get a different id after filtering.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeviceViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.alarm_device_item, null);
                holder = new DeviceViewHolder();
                holder.description = (TextView) convertView.findViewById(R.id.device_item_desc);
                convertView.setTag(holder);
            } else {
                holder = (DeviceViewHolder) convertView.getTag();
            }
            holder.description.setText(devices.get(position).getName());
            return convertView;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.device_search_normal:
            searchView.setVisibility(View.VISIBLE);
            searchNormalView.setVisibility(View.GONE);
            searchCancelView.setVisibility(View.VISIBLE);
            searchEdit.requestFocus();
            showSoftKeyboard();
            break;
        case R.id.device_search_cancel:
            searchView.setVisibility(View.GONE);
            searchNormalView.setVisibility(View.VISIBLE);
            searchCancelView.setVisibility(View.GONE);
            // Clearing the text triggers a filter pass first. loadDevices then replaces that
            // result with the full type-2 list, so this order must be kept for cancel to show all
            // devices.
            searchEdit.setText("");
            hideSoftKeyboard();
            loadDevices();
            adapter.notifyDataSetChanged();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView or Android throws. loadDevices must
        // run before initViews so the adapter never reads a null list.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.alarm_device_channel_list);
        getWindow().setBackgroundDrawable(null);
        loadDevices();
        initViews();
    }

    @Override
    protected void onResume() {
        // Reloads on every return to the screen, then collapses the search bar; see resetSearch
        // for how the emptied text feeds back into the list.
        loadDevices();
        adapter.notifyDataSetChanged();
        resetSearch();
        super.onResume();
    }
}
