/*
 * Lists the devices a scan reports, in the order they were first seen, each on two lines: the
 * name, then the MAC with its RSSI. addDevice skips a device that LeDevice.equals already finds,
 * which compares MACs only, so repeated advertisements do not grow the list. addDevice does not
 * notify the view, so the caller must refresh it after adding; clear empties the list and redraws
 * at once.
 */
package com.evdevio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdevio.bean.LeDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The scan list: each device once, by MAC, with its name, MAC and signal strength.
 */
public class LeDeviceListAdapter extends BaseAdapter {
    private List<LeDevice> mLeDevices = new ArrayList<LeDevice>();
    private Context mContext;

    public LeDeviceListAdapter(Context context) {
        mContext = context;
    }

    public void addDevice(LeDevice device) {
        // A later report from a MAC already listed is dropped whole, so the row keeps the first
        // RSSI and name seen.
        if (!mLeDevices.contains(device)) {
            mLeDevices.add(device);
        }
    }

    public void clear() {
        mLeDevices.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mLeDevices.size();
    }

    @Override
    public LeDevice getItem(int position) {
        return mLeDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        LeDevice device = mLeDevices.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(device.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(device.getMac() + "    RSSI " + device.getRssi() + " dBm");
        return convertView;
    }
}
