package com.ellevio.lib.util.diagnotics;

import android.util.Log;

import java.util.Locale;

/**
 * Logging to android.util.Log. Messages are String.format patterns; i and d take a level and are
 * written only when isLogging(level) holds (levels up to LEVEL), errors are always written.
 */
public class ATLog {

    // 6 = reader, 7 = device and protocol, 8 = sent and received frames, 9 = dumps
    private static final int LEVEL = 7;

    public static boolean isLogging(int level) {
        return level <= LEVEL;
    }

    public static void i(String tag, int level, String format, Object... args) {
        if (isLogging(level)) Log.i(tag, format(format, args));
    }

    public static void d(String tag, int level, String format, Object... args) {
        if (isLogging(level)) Log.d(tag, format(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public static void e(String tag, Throwable tr, String format, Object... args) {
        Log.e(tag, format(format, args), tr);
    }

    /**
     * A message without arguments is taken as it is. A pattern that does not fit its arguments
     * is logged as the bare pattern, so logging never throws.
     */
    private static String format(String format, Object... args) {
        if (args == null || args.length == 0) return format;
        try {
            return String.format(Locale.US, format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }
}
