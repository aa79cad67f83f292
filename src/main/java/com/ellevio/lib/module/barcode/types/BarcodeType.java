package com.ellevio.lib.module.barcode.types;

import com.ellevio.lib.types.IEnumType;

/**
 * Symbologies; the code is the module parameter number that switches the symbology on or off.
 */
public enum BarcodeType implements IEnumType {

    Code39(0x00, "Code 39"),
    UpcA(0x01, "UPC-A"),
    UpcE(0x02, "UPC-E"),
    Ean13(0x03, "EAN-13"),
    Ean8(0x04, "EAN-8"),
    I2of5(0x06, "Interleaved 2 of 5"),
    Codabar(0x07, "Codabar"),
    Code128(0x08, "Code 128"),
    Code93(0x09, "Code 93"),
    Pdf417(0x0F, "PDF417");

    private int mCode;
    private String mName;

    BarcodeType(int code, String name) {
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

    private static final BarcodeType[] mItems = values();

    /**
     * Unknown codes give null, so a caller can skip parameters that are not symbologies.
     */
    public static BarcodeType valueOf(int code) {
        for (BarcodeType item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        return null;
    }
}
