/*
 * Has no fields, so receivers can react only to the event's type.
 */
package com.valdemex.android.event;

/**
 * 无网络事件
 */
public class NotNetEvent {
    public NotNetEvent() {

    }
}
