package com.valdemex.android.event;

/**
 * Posted when the brush confirms a mode: duration in seconds, mode label, mode code, strength and speed.
 */
public class BrushModeEvent {

    private final int setting;
    private final String mode;
    private final int modePosition;
    private final String strength;
    private final String speed;

    public BrushModeEvent(int setting, String mode, int modePosition, String strength, String speed) {
        this.setting = setting;
        this.mode = mode;
        this.modePosition = modePosition;
        this.strength = strength;
        this.speed = speed;
    }

    public int getSetting() {
        return setting;
    }

    public String getMode() {
        return mode;
    }

    public int getModePosition() {
        return modePosition;
    }

    public String getStrength() {
        return strength;
    }

    public String getSpeed() {
        return speed;
    }
}
