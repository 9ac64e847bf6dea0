/*
 * Scan events shared by both scan callbacks: whether scanning started, and each device seen during
 * the scan.
 */
package com.valdemex.android.ble.callback;

import com.valdemex.android.ble.data.BleDevice;

public interface BleScanPresenterImp {
    void onScanStarted(boolean success);

    void onScanning(BleDevice bleDevice);
}
