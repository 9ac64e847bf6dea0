/*
 * Holds one brushing mode so it can be read, edited through setters and passed on as a
 * Serializable object.
 */
package com.valdemex.android.bean;

import java.io.Serializable;

/**
 * One brushing mode of a product's customData: mode code "0".."10", label, duration in seconds,
 * strength "0".."2", motor speed, availability ("0" = unavailable) and "1" for the last used mode.
 */
public class BrushModeBean implements Serializable {

    private String mode;
    private String desc;
    /**
     * duration is the only int value; the others are kept as text, so checks such as isAvailable
     * equal to "0" or latest equal to "1" are string comparisons.
     */
    private int duration;
    private String strength;
    private String revolution;
    /**
     * Text flag: "0" marks the mode unavailable.
     */
    private String isAvailable;
    /**
     * Text flag: "1" marks the last used mode.
     */
    private String latest;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getStrength() {
        return strength;
    }

    public void setStrength(String strength) {
        this.strength = strength;
    }

    public String getRevolution() {
        return revolution;
    }

    public void setRevolution(String revolution) {
        this.revolution = revolution;
    }

    public String getIsAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(String isAvailable) {
        this.isAvailable = isAvailable;
    }

    public String getLatest() {
        return latest;
    }

    public void setLatest(String latest) {
        this.latest = latest;
    }
}
