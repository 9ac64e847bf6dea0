package com.valdemex.android.bean;

import java.util.List;

/**
 * Reply envelope {status, data} whose data is a list.
 */
public class CommonListResult<T> {

    private int status;
    private List<T> data;

    public int getStatus() {
        return status;
    }

    public List<T> getData() {
        return data;
    }
}
