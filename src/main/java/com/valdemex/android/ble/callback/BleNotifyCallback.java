/*
 * Abstract listener for a notification subscription. It reports success, or failure with a
 * BleException, then passes on every changed characteristic value as raw bytes.
 */
package com.valdemex.android.ble.callback;

import com.valdemex.android.ble.exception.BleException;

public abstract  class BleNotifyCallback extends BleBaseCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);

}
