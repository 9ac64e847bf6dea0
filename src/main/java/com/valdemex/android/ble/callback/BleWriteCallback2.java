/*
 * Has the same two methods as BleWriteCallback but is a separate type, so one cannot be passed
 * where the other is expected.
 */
package com.valdemex.android.ble.callback;

import com.valdemex.android.ble.exception.BleException;

public abstract    class BleWriteCallback2 extends BleBaseCallback {

    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);

}
