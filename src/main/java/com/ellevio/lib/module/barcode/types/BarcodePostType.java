/*
 * Names the symbology identifier setting and maps it to and from its byte code. setSymbolPostState
 * writes the code and getSymbolPostState reads it back.
 */
package com.ellevio.lib.module.barcode.types;

import com.ellevio.lib.types.IEnumType;

/**
 * Which symbology identifier the module puts before the decoded data.
 */
public enum BarcodePostType implements IEnumType {

    None(0x00, "None"),
    AimCodeId(0x01, "AIM Code ID"),
    SymbolCodeId(0x02, "Symbol Code ID");

    private int mCode;
    private String mName;

    BarcodePostType(int code, String name) {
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

    /**
     * Caches values() once, so valueOf does not copy the array on each call.
     */
    private static final BarcodePostType[] mItems = values();

    /**
     * Searches the cached constants in order. A code with no match, such as 0x05, gives None
     * rather than null or an exception.
     */
    public static BarcodePostType valueOf(int code) {
        for (BarcodePostType item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        return BarcodePostType.None;
    }
}
