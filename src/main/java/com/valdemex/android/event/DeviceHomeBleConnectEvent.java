/*
 * Pairs a BLE device with a flag saying whether connecting to it worked. Both values are set once
 * in the constructor and are only read back through getters.
 */
package com.valdemex.android.event;

import com.valdemex.android.ble.data.BleDevice;

/**
 * 设备主页 Ble 连接结果的 EventBus 事件信息
 */
public class DeviceHomeBleConnectEvent {

    //BleDevice
    private BleDevice mBleDevice;
    //是否连接成功
    private boolean mConnectSuccess;

    public DeviceHomeBleConnectEvent(BleDevice bleDevice, boolean connectSuccess) {
        this.mBleDevice = bleDevice;
        this.mConnectSuccess = connectSuccess;
    }

    public boolean isConnectSuccess() {
        return mConnectSuccess;
    }

    public BleDevice getBleDevice() {
        return mBleDevice;
    }
}
