package com.ellevio.lib.module.rfid.uhf.types;

import com.ellevio.lib.types.IEnumType;

/**
 * Gen2 inventoried flag to query ('f' parameter): 0 A, 1 B, 2 both.
 */
public enum SessionFlag implements IEnumType {

    AB(2);

    private int mCode;

    SessionFlag(int code) {
        mCode = code;
    }

    @Override
    public int getCode() {
        return mCode;
    }

    private static final SessionFlag[] mItems = values();

    /**
     * Any code not listed falls back to AB.
     */
    public static SessionFlag valueOf(int code) {
        for (SessionFlag item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        return SessionFlag.AB;
    }
}
