/*
 * Maps numeric key codes to named constants with display labels. `valueOf(int)` turns a received
 * code back into a constant.
 */
package com.ellevio.lib.reader.types;

import com.ellevio.lib.types.IEnumType;

public enum KeyType implements IEnumType {

    Trigger(0x00, "Trigger Key"),
    RightMode(0x01, "Right Mode Key"),
    LeftMode(0x02, "Left Mode Key");

    private int mCode;
    private String mName;

    KeyType(int code, String name) {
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

    private static final KeyType[] mItems = values();

    /**
     * Linear search over the cached array. An unmatched code such as 0x05 falls back to `Trigger`
     * rather than throwing or returning null.
     */
    public static KeyType valueOf(int code) {
        for (KeyType item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        return KeyType.Trigger;
    }
}
