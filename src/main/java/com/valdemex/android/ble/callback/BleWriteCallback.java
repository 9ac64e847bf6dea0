/*
 * Abstract listener for writes. On success it gets current and total counts along with the bytes
 * just written, which lets a caller follow progress across several writes.
 */
package com.valdemex.android.ble.callback;

import com.valdemex.android.ble.exception.BleException;

public abstract   class BleWriteCallback extends BleBaseCallback {

    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);

}
