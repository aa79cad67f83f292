/*
 * Notify time type with its wire code; No, code 0x00, is the only constant, so valueOf returns No
 * for every input.
 */
package com.ellevio.lib.reader.types;

import com.ellevio.lib.types.IEnumType;

public enum NotifyTimeType implements IEnumType {

    No(0x00);

    private int mCode;

    NotifyTimeType(int code) {
        mCode = code;
    }

    @Override
    public int getCode() {
        return mCode;
    }

    /**
     * values() is copied once here rather than on every valueOf call.
     */
    private static final NotifyTimeType[] mItems = values();

    /**
     * Any code not listed falls back to No.
     */
    public static NotifyTimeType valueOf(int code) {
        for (NotifyTimeType item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        return NotifyTimeType.No;
    }
}
