/*
 * Keeps the scanned devices in an ordered list with at most one entry per MAC and shows each as a
 * row of name and MAC. addDevice, removeDevice and clearScanDevice only change the list; the list
 * view shows the change after notifyDataSetChanged, which they do not call. Each row's click
 * passes that row's device to the listener set by setOnDeviceClickListener.
 */
package com.valdemex.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdemex.android.R;
import com.valdemex.android.ble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描到的设备列表: name and MAC per row; tapping a row hands its device to the listener.
 */
public class DeviceScanListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<BleDevice> mDevices = new ArrayList<>();
    private OnDeviceClickListener mListener;

    public DeviceScanListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Adds a device; one already listed with the same MAC is replaced.
     */
    public void addDevice(BleDevice bleDevice) {
        // Removing first keeps one entry per MAC; a device seen again moves to the end of the
        // list.
        removeDevice(bleDevice);
        mDevices.add(bleDevice);
    }

    public void removeDevice(BleDevice bleDevice) {
        // Walks backwards so removing an entry does not skip the one after it; every entry with
        // that MAC goes.
        for (int i = mDevices.size() - 1; i >= 0; i--) {
            if (mDevices.get(i).getMac().equals(bleDevice.getMac())) {
                mDevices.remove(i);
            }
        }
    }

    public void clearScanDevice() {
        mDevices.clear();
    }

    public void setOnDeviceClickListener(OnDeviceClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public BleDevice getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when an earlier device is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_device_scan, parent, false);
        }
        final BleDevice bleDevice = mDevices.get(position);
        ((TextView) convertView.findViewById(R.id.item_device_scan_tv_name)).setText(bleDevice.getName());
        ((TextView) convertView.findViewById(R.id.item_device_scan_tv_mac)).setText(bleDevice.getMac());
        // A new listener is set on every bind, so a recycled row calls back with the device it
        // shows now, not the one it first showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing.
                if (mListener != null) {
                    mListener.onConnect(bleDevice);
                }
            }
        });
        return convertView;
    }

    public interface OnDeviceClickListener {
        void onConnect(BleDevice bleDevice);
    }
}
