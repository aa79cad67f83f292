package com.ellevio.lib.util;

/**
 * String helpers. Like BitConvert, the number parsers return 0 for text that does not parse.
 */
public class StringUtil {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static int toInteger(String value) {
        return toInteger(value, 10);
    }

    public static int toInteger(String value, int radix) {
        try {
            return (int) Long.parseLong(value.trim(), radix);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The value is cut to 16 bits, so "FF9C" in radix 16 gives -100.
     */
    public static short toShort(String value, int radix) {
        return (short) toInteger(value, radix);
    }

    /**
     * Null becomes "".
     */
    public static String getNull(String value) {
        return value == null ? "" : value;
    }

    public static String padLeft(String value, int length, char pad) {
        StringBuilder builder = new StringBuilder();
        for (int i = value.length(); i < length; i++) builder.append(pad);
        return builder.append(value).toString();
    }
}
