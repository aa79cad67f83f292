/*
 * Turns raw per-tag readings into float values. RSSI is scaled by one tenth, and phase is read as
 * a 7-bit signed value and mapped to degrees. Frequency is divided by one million; the
 * two-argument constructor leaves it at 0.
 */
package com.ellevio.lib.module.rfid.uhf.params;

import java.util.Locale;

public class TagExtParam {

    private final static float      KHz                 = 1000F;

    private final float             mRssi           ;
    private final float             mPhase          ;
    private final float             mFrequency      ;

    public TagExtParam(int rssi, int phase) {

        mRssi = rssi / 10.0F;

        // Only the low 7 bits count, and values above 64 wrap negative; for example, 96 becomes
        // -32, which maps to -90 degrees, and 64 maps to 180.
        phase &= 0x7F;
        phase = (phase > 64) ? ((128 - phase) * -1) : phase;
        mPhase = (phase / 64.0F) * 180.0F;

        mFrequency = 0.0F;
    }

    public TagExtParam(int rssi, int phase, int freq) {

        mRssi = rssi / 10.0F;

        phase &= 0x7F;
        phase = (phase > 64) ? ((128 - phase) * -1) : phase;
        mPhase = (phase / 64.0F) * 180.0F;

        // KHz * KHz is one million, so a raw 920000 gives 0.92.
        mFrequency = freq / (KHz * KHz);
    }

    public float getRssi() {
        return mRssi;
    }

    public float getPhase() {
        return mPhase;
    }

    public float getFrequency() {
        return mFrequency;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%.2f, %.2f, %.3f", mRssi, mPhase, mFrequency);
    }
}
