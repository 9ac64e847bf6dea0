/*
 * Abstract listener for a characteristic read that receives either the bytes read or a
 * BleException on failure.
 */
package com.valdemex.android.ble.callback;

import com.valdemex.android.ble.exception.BleException;

public abstract  class BleReadCallback extends BleBaseCallback {

    public abstract void onReadSuccess(byte[] data);

    public abstract void onReadFailure(BleException exception);

}
