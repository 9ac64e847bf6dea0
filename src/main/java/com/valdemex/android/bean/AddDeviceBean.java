package com.valdemex.android.bean;

/**
 * Reply of adding a product {status, data}: data is the new product id.
 */
public class AddDeviceBean {

    private int status;
    private String data;

    public int getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }
}
