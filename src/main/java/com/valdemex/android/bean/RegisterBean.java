package com.valdemex.android.bean;

/**
 * Reply of user registration {status, data}: data 1 means registered.
 */
public class RegisterBean {

    private int status;
    private int data;

    public int getStatus() {
        return status;
    }

    public int getData() {
        return data;
    }
}
