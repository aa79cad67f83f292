/*
 * Key state with wire codes 0x00 for Release and 0x01 for Press, converted both ways by getCode
 * and valueOf.
 */
package com.ellevio.lib.reader.types;

import com.ellevio.lib.types.IEnumType;

public enum KeyState implements IEnumType {

    Release(0x00),
    Press(0x01);

    private int mCode;

    KeyState(int code) {
        mCode = code;
    }

    @Override
    public int getCode() {
        return mCode;
    }

    private static final KeyState[] mItems = values();

    /**
     * Any code not listed falls back to Release.
     */
    public static KeyState valueOf(int code) {
        for (KeyState item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        // Unknown codes such as 0x02 read as Release, so they never look like a press.
        return KeyState.Release;
    }
}
