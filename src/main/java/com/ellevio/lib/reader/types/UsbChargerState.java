/*
 * Maps the numeric charger-state codes 0 and 1 to named constants with display labels.
 * `valueOf(int)` converts a code back into a constant.
 */
package com.ellevio.lib.reader.types;

import com.ellevio.lib.types.IEnumType;

public enum UsbChargerState implements IEnumType {

    Release(0x00, "Release"),
    Insert(0x01, "Insert");

    private int mCode;
    private String mName;

    UsbChargerState(int code, String name) {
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

    private static final UsbChargerState[] mItems = values();

    /**
     * Linear search over the cached array. Any code other than 0x00 or 0x01, such as 0x02, falls
     * back to `Release`.
     */
    public static UsbChargerState valueOf(int code) {
        for (UsbChargerState item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        return UsbChargerState.Release;
    }
}
