/*
 * Holds the minimum and maximum power gain and formats them for display.
 */
package com.ellevio.lib.module.rfid.uhf.params;

import java.util.Locale;

/**
 * Power gain range reported by the module.
 */
public class PowerRange {

    private final int mMin;
    private final int mMax;

    public PowerRange(int min, int max) {
        mMin = min;
        mMax = max;
    }

    @Override
    public String toString() {
        // Locale.US keeps ASCII digits whatever the device locale is. For example, 0 and 300 give
        // "0 ~ 300".
        return String.format(Locale.US, "%d ~ %d", mMin, mMax);
    }
}
