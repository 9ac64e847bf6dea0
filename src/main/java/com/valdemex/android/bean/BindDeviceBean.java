package com.valdemex.android.bean;

/**
 * Reply of creating a group {status, data}: data is the new group id.
 */
public class BindDeviceBean {

    private int status;
    private String data;

    public int getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }
}
