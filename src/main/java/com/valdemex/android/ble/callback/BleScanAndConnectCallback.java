/*
 * Joins the connection hooks of BleGattCallback with the scan events, for a flow that scans and
 * then connects. onLeScan is an empty default, and onScanFinished gets a single BleDevice, not a
 * list.
 */
package com.valdemex.android.ble.callback;

import com.valdemex.android.ble.data.BleDevice;

public abstract   class BleScanAndConnectCallback extends BleGattCallback implements BleScanPresenterImp {

    public void onLeScan(BleDevice bleDevice) {

    }

    public abstract void onScanFinished(BleDevice scanResult);

}
