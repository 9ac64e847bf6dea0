/*
 * Holds one flag that tells receivers whether to show or hide the mask overlay.
 */
package com.valdemex.android.event;

/**
 * 用于显示或隐藏 mask 浮层的事件
 */
public class MaskEvent {
    private boolean isShowMask;

    public MaskEvent(boolean isShowMask) {
        this.isShowMask = isShowMask;
    }

    public boolean isShowMask() {
        return isShowMask;
    }
}
