package com.valdemex.android.ble.callback;

/**
 * Common base of the per-operation callbacks (notify, indicate, read, write, rssi, mtu).
 */
public abstract class BleBaseCallback {
}
