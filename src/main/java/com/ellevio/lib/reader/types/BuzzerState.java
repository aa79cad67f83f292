/*
 * Buzzer on/off state with wire codes 0x00 and 0x01; getCode and valueOf convert between constant
 * and code.
 */
package com.ellevio.lib.reader.types;

import com.ellevio.lib.types.IEnumType;

public enum BuzzerState implements IEnumType {

    Off(0x00),
    On(0x01);

    private int mCode;

    BuzzerState(int code) {
        mCode = code;
    }

    @Override
    public int getCode() {
        return mCode;
    }

    private static final BuzzerState[] mItems = values();

    /**
     * Any code not listed falls back to Off.
     */
    public static BuzzerState valueOf(int code) {
        for (BuzzerState item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        // So valueOf(2), or any other unknown code, reads as Off and never as On.
        return BuzzerState.Off;
    }
}
