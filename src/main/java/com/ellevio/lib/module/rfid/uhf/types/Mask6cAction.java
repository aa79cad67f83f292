package com.ellevio.lib.module.rfid.uhf.types;

import com.ellevio.lib.types.IEnumType;

/**
 * Gen2 Select action ('A' parameter); 0 sets matching tags to A and the others to B.
 */
public enum Mask6cAction implements IEnumType {

    AB(0);

    private int mCode;

    Mask6cAction(int code) {
        mCode = code;
    }

    @Override
    public int getCode() {
        return mCode;
    }

    private static final Mask6cAction[] mItems = values();

    /**
     * Any code not listed falls back to AB.
     */
    public static Mask6cAction valueOf(int code) {
        for (Mask6cAction item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        return Mask6cAction.AB;
    }
}
