/*
 * Maps the numeric charger-type codes 0 and 1 to named constants with display labels.
 * `valueOf(int)` converts a code back into a constant.
 */
package com.ellevio.lib.reader.types;

import com.ellevio.lib.types.IEnumType;

public enum UsbChargerType implements IEnumType {

    PC(0x00, "PC"),
    PowerAdaptor(0x01, "Power Adaptor");

    private int mCode;
    private String mName;

    UsbChargerType(int code, String name) {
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

    private static final UsbChargerType[] mItems = values();

    /**
     * Unlike the sibling enums, an unmatched code such as 0x02 falls back to the second constant,
     * `PowerAdaptor`, not the first.
     */
    public static UsbChargerType valueOf(int code) {
        for (UsbChargerType item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        return UsbChargerType.PowerAdaptor;
    }
}
