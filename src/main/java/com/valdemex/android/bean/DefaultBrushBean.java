package com.valdemex.android.bean;

/**
 * The last brushing record of a product, as stored in its history JSON.
 */
public class DefaultBrushBean {

    private String mode;
    private int duration;
    private int setting;

    public String getMode() {
        return mode;
    }

    public int getDuration() {
        return duration;
    }

    public int getSetting() {
        return setting;
    }
}
