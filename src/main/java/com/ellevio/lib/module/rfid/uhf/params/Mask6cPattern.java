/*
 * Holds a select mask pattern as hex text together with its length in bits, both taken from a
 * Pair.
 */
package com.ellevio.lib.module.rfid.uhf.params;

import android.util.Pair;

/**
 * Select mask pattern (hex text) and its length in bits.
 */
public class Mask6cPattern {

    private final String mPattern;
    private final int mLength;

    public Mask6cPattern(Pair<String, Integer> pattern) {
        mPattern = pattern.first;
        // Unboxing pattern.second throws NullPointerException when the length is null.
        mLength = pattern.second;
    }

    public String getPattern() {
        return mPattern;
    }

    public int getLength() {
        return mLength;
    }

    @Override
    public String toString() {
        // For example, pattern "3000" with length 16 gives "3000, 16".
        return mPattern + ", " + mLength;
    }
}
