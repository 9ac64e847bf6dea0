/*
 * Shared string keys. The first group are 128-bit Bluetooth UUIDs built on the standard base UUID,
 * naming GATT services, two characteristics and a descriptor. The last five are plain lowercase
 * key names.
 */
package com.valdemex.android.common;

public class Constant {

    /**
     * 0x1800 and 0x1801 are the standard Generic Access and Generic Attribute services.
     */
    public static final String GENERIC_ACCESS_SERVICE = "00001800-0000-1000-8000-00805f9b34fb";

    public static final String GENERIC_ATTRIBUTE_SERVICE = "00001801-0000-1000-8000-00805f9b34fb";

    public static final String FFB1 = "0000ffb1-0000-1000-8000-00805f9b34fb";

    public static final String FFB2 = "0000ffb2-0000-1000-8000-00805f9b34fb";

    /**
     * 0x2902 is the standard Client Characteristic Configuration descriptor, which is written to
     * turn notifications or indications on or off for a characteristic.
     */
    public static final String OPEN_FFB1 = "00002902-0000-1000-8000-00805f9b34fb";

    public static final String USER_DEFINE_SERVICE = "0000ffb0-0000-1000-8000-00805f9b34fb";

    public static final String NRF_DFU_SERVICE = "0000fe59-0000-1000-8000-00805f9b34fb";

    /**
     * These are plain strings, not UUIDs, so they must never be parsed as UUIDs.
     */
    public static final String DEFAULT_MODE = "default_mode";

    public static final String DEFAULT_MODE_TIME = "default_mode_time";

    public static final String DEVICE_PLAN = "device_plan";

    public static final String USER_STATUS = "user_status";

    public static final String IS_FIRST = "is_first";
}
