/*
 * Scan listener for a plain scan. onLeScan is an empty default that subclasses may override, and
 * onScanFinished receives the List of devices found.
 */
package com.valdemex.android.ble.callback;

import com.valdemex.android.ble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback implements BleScanPresenterImp {

    public void onLeScan(BleDevice bleDevice) {

    }

    public abstract void onScanFinished(List<BleDevice> scanResultList);

}
