/*
 * Holds a notify-method bit mask and tests single bits of it.
 */
package com.ellevio.lib.reader.params;

import java.util.Locale;

/**
 * Notify methods as a bit set; bit 1 is vibration.
 */
public class NotifyMethod {

    private int mValue;

    public NotifyMethod(int value) {
        mValue = value;
    }

    public boolean getMethod(int bit) {
        // Example: value 0x03 and bit 1 give (0x03 >> 1) & 1 = 1, so true.
        return ((mValue >> bit) & 0x01) != 0;
    }

    public int getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "0x%02X", mValue);
    }
}
