/*
 * Abstract GATT callback that adds connection-lifecycle hooks to Android's BluetoothGattCallback.
 * They report that a connect started, that it failed with a BleException, that it succeeded with
 * the gatt and status, or that the device disconnected, with an isActiveDisConnected flag.
 */
package com.valdemex.android.ble.callback;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.os.Build;

import com.valdemex.android.ble.data.BleDevice;
import com.valdemex.android.ble.exception.BleException;

/**
 * API 18 is where the LE BluetoothGatt classes arrived; TargetApi only quiets lint and adds no
 * runtime check.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract  class BleGattCallback extends BluetoothGattCallback {

    public abstract void onStartConnect();

    public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);

}
