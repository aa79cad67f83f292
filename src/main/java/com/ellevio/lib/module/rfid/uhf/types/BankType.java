package com.ellevio.lib.module.rfid.uhf.types;

import com.ellevio.lib.types.IEnumType;

/**
 * Gen2 memory bank, sent as its decimal number.
 */
public enum BankType implements IEnumType {

    Reserved(0),
    EPC(1);

    private int mCode;

    BankType(int code) {
        mCode = code;
    }

    @Override
    public int getCode() {
        return mCode;
    }

    private static final BankType[] mItems = values();

    /**
     * Any code not listed falls back to EPC.
     */
    public static BankType valueOf(int code) {
        for (BankType item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        return BankType.EPC;
    }
}
