/*
 * Generic reply envelope; T is the type the data field holds for each reply.
 */
package com.valdemex.android.bean;

/**
 * Reply envelope {status, data}.
 */
public class BaseResult<T> {

    private int status;
    private T data;

    public int getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }
}
