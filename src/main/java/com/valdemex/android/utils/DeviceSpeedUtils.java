package com.valdemex.android.utils;

import java.util.Arrays;
import java.util.List;

/**
 * Motor speeds a brush can be set to, as offered in the clean-mode speed grid.
 */
public class DeviceSpeedUtils {

    public static List<Integer> getDeviceSpeed(String type) {
        return Arrays.asList(31000, 35000, 48000);
    }
}
