package com.valdemex.android.utils;

/**
 * Product type codes: RMST201911 is the T16GS, RMST201908 the T20GS, RMST201909 the T20G and
 * RMST201906 the K6G, the four GuGong-themed models.
 */
public class TypeJudgeUtils {

    /**
     * The model name of a type code; other codes are returned as they are.
     */
    public static String getDeviceType(String type) {
        if ("RMST201911".equalsIgnoreCase(type)) {
            return "T16GS";
        } else if ("RMST201908".equalsIgnoreCase(type)) {
            return "T20GS";
        } else if ("RMST201909".equalsIgnoreCase(type)) {
            return "T20G";
        } else if ("RMST201906".equalsIgnoreCase(type)) {
            return "K6G";
        }
        return type;
    }

    /**
     * True for the four GuGong type codes.
     */
    public static boolean isGuGongDevice(String type) {
        return type != null && !type.equals(getDeviceType(type));
    }

    /**
     * The product name for an advertised BLE name (type code followed by the 12-digit MAC): the
     * model name of the type code.
     */
    public static String getSpecialDeviceName(String bleName) {
        if (bleName == null || bleName.length() <= 12) {
            return bleName;
        }
        return getDeviceType(bleName.substring(0, bleName.length() - 12));
    }
}
