/*
 * Abstract listener for a signal-strength read that receives either the rssi value as an int or a
 * BleException.
 */
package com.valdemex.android.ble.callback;

import com.valdemex.android.ble.exception.BleException;

public abstract  class BleRssiCallback extends BleBaseCallback {

    public abstract void onRssiFailure(BleException exception);

    public abstract void onRssiSuccess(int rssi);

}
