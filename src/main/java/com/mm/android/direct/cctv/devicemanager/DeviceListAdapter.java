/*
 * Adapts a list of DeviceItem to device_online_item rows showing the serial number, the IP (blank
 * when null) and a check mark. The check shows only on the row whose position equals
 * selectedPosition. setSelectedPosition redraws the list, and with -1 no row matches, so no check
 * shows.
 */
package com.mm.android.direct.cctv.devicemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphoneLite.R;

import java.util.List;

/**
 * Rows of the devices found by the LAN search: serial number and IP address, with a check on the
 * row picked (-1 for none).
 */
public class DeviceListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<DeviceItem> devices;
    /**
     * -1 stands for nothing picked, since no row position is negative.
     */
    private int selectedPosition = -1;

    public DeviceListAdapter(Context context, List<DeviceItem> devices) {
        this.inflater = LayoutInflater.from(context);
        // The list is held as given, not copied, so the caller's changes appear after
        // notifyDataSetChanged.
        this.devices = devices;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.device_online_item, parent, false);
        }
        // INVISIBLE rather than GONE keeps the check's space, so rows line up whether they are
        // checked or not.
        DeviceItem device = devices.get(position);
        ((TextView) convertView.findViewById(R.id.device_online_sn)).setText(device.getSerialNo());
        ((TextView) convertView.findViewById(R.id.device_online_ip)).setText(device.getIp() == null ? "" : device.getIp());
        ((ImageView) convertView.findViewById(R.id.device_online_check))
                .setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
