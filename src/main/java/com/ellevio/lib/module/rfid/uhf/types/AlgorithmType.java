/*
 * Gen2 anti-collision algorithm code for the 'G' parameter, converted both ways between constant
 * and wire number; FixedQ, code 0, is the only constant.
 */
package com.ellevio.lib.module.rfid.uhf.types;

import com.ellevio.lib.types.IEnumType;

/**
 * Gen2 anti-collision algorithm ('G' parameter).
 */
public enum AlgorithmType implements IEnumType {

    FixedQ(0);

    private int mCode;

    AlgorithmType(int code) {
        mCode = code;
    }

    @Override
    public int getCode() {
        return mCode;
    }

    /**
     * values() returns a fresh array on each call, so it is cached once for the lookups.
     */
    private static final AlgorithmType[] mItems = values();

    /**
     * Any code not listed falls back to FixedQ.
     */
    public static AlgorithmType valueOf(int code) {
        for (AlgorithmType item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        return AlgorithmType.FixedQ;
    }
}
