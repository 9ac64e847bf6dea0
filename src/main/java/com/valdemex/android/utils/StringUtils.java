package com.valdemex.android.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * String helpers: MAC address forms, and the byte helpers of the BLE protocol.
 */
public class StringUtils {

    /**
     * "aabbccddeeff" to "AA:BB:CC:DD:EE:FF", the form Android gives a Bluetooth address.
     */
    public static String stringToMac(String mac) {
        String hex = macToString(mac).toUpperCase();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(hex, i, Math.min(i + 2, hex.length()));
        }
        return sb.toString();
    }

    /**
     * "AA:BB:CC:DD:EE:FF" to "AABBCCDDEEFF", the form the server keeps.
     */
    public static String macToString(String mac) {
        return mac.replace(":", "");
    }

    // Byte helpers of the BLE protocol. Multi-byte integers are big-endian (most significant byte
    // first), the order the toothbrush uses both ways.

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static byte[] intTo2Bytes(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static int bytes1ToInt(byte[] data, int offset) {
        return data[offset] & 0xFF;
    }

    public static int bytes2ToInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
    }

    public static int bytes4ToInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    /**
     * Hex text of ASCII bytes to the text, e.g. "56312e30" gives "V1.0".
     */
    public static String hex16ToString(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    public static byte[] subBytes(byte[] data, int start, int length) {
        return Arrays.copyOfRange(data, start, start + length);
    }

    /**
     * length bytes of file from offset, or null when they cannot be read.
     */
    public static byte[] read_part_file(File file, int offset, int length) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] bytes = new byte[length];
            in.seek(offset);
            in.readFully(bytes);
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }
}
