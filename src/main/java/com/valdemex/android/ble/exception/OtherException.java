/*
 * BleException subtype that always uses code 102 with a description supplied by the caller.
 */
package com.valdemex.android.ble.exception;

public class OtherException extends BleException {

    public OtherException(String description) {
        super(102, description);
    }

}
