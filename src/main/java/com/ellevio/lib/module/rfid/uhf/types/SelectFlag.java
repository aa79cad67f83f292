package com.ellevio.lib.module.rfid.uhf.types;

import com.ellevio.lib.types.IEnumType;

/**
 * Gen2 Sel field of the query ('U' parameter).
 */
public enum SelectFlag implements IEnumType {

    All(0);

    private int mCode;

    SelectFlag(int code) {
        mCode = code;
    }

    @Override
    public int getCode() {
        return mCode;
    }

    private static final SelectFlag[] mItems = values();

    /**
     * Any code not listed falls back to All.
     */
    public static SelectFlag valueOf(int code) {
        for (SelectFlag item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        return SelectFlag.All;
    }
}
