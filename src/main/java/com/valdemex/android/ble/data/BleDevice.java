package com.valdemex.android.ble.data;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A remote device as seen by a scan or a connect: the framework device and its advertised name.
 */
public class BleDevice implements Parcelable {

    private final BluetoothDevice device;
    private final String name;

    public BleDevice(BluetoothDevice device, String name) {
        this.device = device;
        this.name = name;
    }

    protected BleDevice(Parcel in) {
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        name = in.readString();
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return name;
    }

    /**
     * The address in "AA:BB:CC:DD:EE:FF" form.
     */
    public String getMac() {
        return device.getAddress();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            return new BleDevice(in);
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };
}
