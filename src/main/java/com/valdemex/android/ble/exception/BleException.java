package com.valdemex.android.ble.exception;

import java.io.Serializable;

/**
 * Base of the BLE failures handed to the callbacks: a numeric code and a readable description.
 */
public class BleException implements Serializable {

    private final int code;
    private final String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException { code=" + code + ", description='" + description + "'}";
    }
}
