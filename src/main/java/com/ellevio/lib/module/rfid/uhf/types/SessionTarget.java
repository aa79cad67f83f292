package com.ellevio.lib.module.rfid.uhf.types;

import com.ellevio.lib.types.IEnumType;

/**
 * Gen2 inventory session ('s' parameter).
 */
public enum SessionTarget implements IEnumType {

    S0(0);

    private int mCode;

    SessionTarget(int code) {
        mCode = code;
    }

    @Override
    public int getCode() {
        return mCode;
    }

    private static final SessionTarget[] mItems = values();

    /**
     * Any code not listed falls back to S0.
     */
    public static SessionTarget valueOf(int code) {
        for (SessionTarget item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        return SessionTarget.S0;
    }
}
