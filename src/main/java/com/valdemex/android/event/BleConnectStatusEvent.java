/*
 * Carries the outcome of a BLE connection as a status code, plus an optional device and product
 * info. Each of the three constructors fills one more field than the last, and any field not
 * passed stays null. Subscribers should check getBleDevice and getDataBean for null before using
 * them.
 */
package com.valdemex.android.event;

import com.valdemex.android.bean.ProductInfoBean;
import com.valdemex.android.ble.data.BleDevice;

/**
 * EventBus 事件：Ble 连接状态事件信息
 */
public class BleConnectStatusEvent {

    /**
     * These are the values read back through getConnectStatus, but no constructor checks that the
     * int passed is one of them.
     */
    public static final int CONNECT_SUCCESS = 1;    //连接成功
    public static final int CONNECT_FAILURE = 2;    //连接失败
    public static final int CONNECT_BREAK = 3;      //连接断开

    //连接状态
    private int mConnectStatus;
    //BleDevice 信息
    private BleDevice mBleDevice;
    //DataBean
    private ProductInfoBean mDataBean;

    /**
     * Leaves the device and the product info null.
     */
    public BleConnectStatusEvent(int connectStatus) {
        this.mConnectStatus = connectStatus;
    }

    public BleConnectStatusEvent(int connectStatus, BleDevice bleDevice) {
        this.mConnectStatus = connectStatus;
        this.mBleDevice = bleDevice;
    }

    public BleConnectStatusEvent(int connectStatus, BleDevice bleDevice, ProductInfoBean dataBean) {
        this.mConnectStatus = connectStatus;
        this.mBleDevice = bleDevice;
        this.mDataBean = dataBean;
    }

    public int getConnectStatus() {
        return mConnectStatus;
    }

    public BleDevice getBleDevice() {
        return mBleDevice;
    }

    public ProductInfoBean getDataBean() {
        return mDataBean;
    }
}
