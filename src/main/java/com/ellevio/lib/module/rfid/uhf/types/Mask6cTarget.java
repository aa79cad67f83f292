package com.ellevio.lib.module.rfid.uhf.types;

import com.ellevio.lib.types.IEnumType;

/**
 * Gen2 Select target ('T' parameter): sessions S0-S3 are 0-3, the SL flag 4.
 */
public enum Mask6cTarget implements IEnumType {

    SL(4);

    private int mCode;

    Mask6cTarget(int code) {
        mCode = code;
    }

    @Override
    public int getCode() {
        return mCode;
    }

    private static final Mask6cTarget[] mItems = values();

    /**
     * Any code not listed falls back to SL.
     */
    public static Mask6cTarget valueOf(int code) {
        for (Mask6cTarget item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        return Mask6cTarget.SL;
    }
}
