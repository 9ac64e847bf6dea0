package com.valdemex.android.bean;

import java.util.List;

/**
 * Reply of a batch upload {status, data}: status as text, data the stored file paths.
 */
public class ResponseBatchUpLoad {

    private String status;
    private List<String> data;

    public String getStatus() {
        return status;
    }

    public List<String> getData() {
        return data;
    }
}
