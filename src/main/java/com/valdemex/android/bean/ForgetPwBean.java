package com.valdemex.android.bean;

/**
 * Reply {status, data}: data 1 means the operation was done.
 */
public class ForgetPwBean {

    private int status;
    private int data;

    public int getStatus() {
        return status;
    }

    public int getData() {
        return data;
    }
}
