package com.valdemex.android.bean;

/**
 * Reply {status, data} whose data is a server file path.
 */
public class UploadAvatarBean {

    private int status;
    private String data;

    public int getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }
}
