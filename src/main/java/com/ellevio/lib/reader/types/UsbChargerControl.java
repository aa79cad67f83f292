/*
 * Maps the numeric charging-control codes 0 and 1 to named constants with display labels.
 * `valueOf(int)` converts a code back into a constant.
 */
package com.ellevio.lib.reader.types;

import com.ellevio.lib.types.IEnumType;

public enum UsbChargerControl implements IEnumType {

    NoCharging(0x00, "No Phone Charging"),
    Charging(0x01, "Phone Charging");

    private int mCode;
    private String mName;

    UsbChargerControl(int code, String name) {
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

    private static final UsbChargerControl[] mItems = values();

    /**
     * Linear search over the cached array. Any code other than 0x00 or 0x01, such as 0x02, falls
     * back to `NoCharging`.
     */
    public static UsbChargerControl valueOf(int code) {
        for (UsbChargerControl item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        return UsbChargerControl.NoCharging;
    }
}
