/*
 * Maps numeric operation-mode codes to named constants with display labels. `valueOf(int)`
 * converts a received code back into a constant.
 */
package com.ellevio.lib.reader.types;

import com.ellevio.lib.types.IEnumType;

public enum OperationMode implements IEnumType {

    Normal(0x00, "Normal"),
    Barcode(0x01, "Barcode"),
    TID(0x02, "TID"),
    /**
     * The codes are 0, 1, 2 and 4, so 3 has no constant of its own.
     */
    KeyEventOnly(0x04, "Key Event Only");

    private int mCode;
    private String mName;

    OperationMode(int code, String name) {
        mCode = code;
        mName = name;
    }

    @Override
    public int getCode() {
        return mCode;
    }

    @Override
    public String toString() {
        return mName;
    }

    private static final OperationMode[] mItems = values();

    /**
     * An unmatched code, for example 3, falls back to `Normal` rather than throwing or returning
     * null.
     */
    public static OperationMode valueOf(int code) {
        for (OperationMode item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        return OperationMode.Normal;
    }
}
