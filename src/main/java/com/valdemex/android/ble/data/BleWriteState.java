/*
 * Holds a single int constant, DATA_WRITE_SINGLE, which equals 1.
 */
package com.valdemex.android.ble.data;

public class BleWriteState {

    public final static int DATA_WRITE_SINGLE = 1;

}
