package com.valdemex.android.bean;

/**
 * One brushing record read from the device; stored as JSON and read back as DefaultBrushBean.
 */
public class BrushHistoryBean {

    private String mode;
    private long sec;
    private int duration;
    private int setting;

    public BrushHistoryBean(String mode, long sec, int duration, int setting) {
        this.mode = mode;
        this.sec = sec;
        this.duration = duration;
        this.setting = setting;
    }

    public String getMode() {
        return mode;
    }

    public long getSec() {
        return sec;
    }

    public int getDuration() {
        return duration;
    }

    public int getSetting() {
        return setting;
    }
}
