package com.valdemex.android.event;

/**
 * Token 失效 事件
 */
public class TokenErrorEvent {

    /**
     * Carries no data; receiving an instance is the whole notification.
     */
    public TokenErrorEvent() {

    }
}
