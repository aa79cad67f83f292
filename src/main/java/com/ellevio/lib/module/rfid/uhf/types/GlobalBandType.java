/*
 * Reader region codes 0-5 for the 'g' parameter; getCode gives the wire number and valueOf maps it
 * back.
 */
package com.ellevio.lib.module.rfid.uhf.types;

import com.ellevio.lib.types.IEnumType;

/**
 * Region setting ('g' parameter).
 */
public enum GlobalBandType implements IEnumType {

    Korea(0),
    Europe(1),
    India(2),
    Japan125mW(3),
    Japan250mW(4),
    Japan1W(5);

    private int mCode;

    GlobalBandType(int code) {
        mCode = code;
    }

    @Override
    public int getCode() {
        return mCode;
    }

    /**
     * Cached because values() copies the array on every call.
     */
    private static final GlobalBandType[] mItems = values();

    /**
     * Any code not listed falls back to Korea.
     */
    public static GlobalBandType valueOf(int code) {
        for (GlobalBandType item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        // For example valueOf(4) gives Japan250mW, while 6 or -1 give Korea.
        return GlobalBandType.Korea;
    }
}
