/*
 * Abstract listener for an indication subscription. It reports whether enabling it succeeded or
 * failed with a BleException, then delivers each changed characteristic value as raw bytes.
 */
package com.valdemex.android.ble.callback;

import com.valdemex.android.ble.exception.BleException;

public  abstract class BleIndicateCallback extends BleBaseCallback {

    public abstract void onIndicateSuccess();

    public abstract void onIndicateFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);

}
