package com.valdemex.android.bean;

/**
 * Reply of the SMS code check {status, data}: status as text, data true when the code is right.
 */
public class ResponseSmsCheck {

    private String status;
    private boolean data;

    public String getStatus() {
        return status;
    }

    public boolean getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ResponseSmsCheck{status=" + status + ", data=" + data + "}";
    }
}
