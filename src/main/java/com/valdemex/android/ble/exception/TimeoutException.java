/*
 * BleException subtype with a fixed code of 100 and a fixed message; its simple name matches
 * java.util.concurrent.TimeoutException, so imports must pick the right one.
 */
package com.valdemex.android.ble.exception;

public class TimeoutException extends BleException {

    public TimeoutException() {
        super(100, "Timeout Exception Occurred!");
    }

}
