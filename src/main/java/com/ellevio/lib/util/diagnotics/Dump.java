/*
 * Formats bytes as upper-case hex pairs separated by spaces; dump(data) and dump(data, length)
 * start at offset 0.
 */
package com.ellevio.lib.util.diagnotics;

/**
 * Hex dump of bytes as "7E 72 76". Null data or a length below 1 gives "".
 */
public class Dump {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String dump(byte[] data) {
        return data == null ? "" : dump(data, 0, data.length);
    }

    public static String dump(byte[] data, int length) {
        return dump(data, 0, length);
    }

    public static String dump(byte[] data, int offset, int length) {
        if (data == null || length <= 0) return "";
        StringBuilder builder = new StringBuilder();
        // Stops at the array end, so offset 2 with length 10 on a 4-byte array gives only two
        // pairs.
        for (int i = offset; i < offset + length && i < data.length; i++) {
            if (builder.length() > 0) builder.append(' ');
            // The mask matters: byte 0xF0 is -16, -16 >> 4 is -1, and & 0x0F turns that into 15,
            // 'F'.
            builder.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
        }
        return builder.toString();
    }
}
