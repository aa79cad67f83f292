package com.ellevio.lib.atx88.types;

/**
 * Module slot asked for with the debug query "config <type>=?".
 */
public enum DeviceOptionType {

    RFID_UHF("rfid_uhf"),
    RFID_HF("rfid_hf"),
    Barcode2D("barcode_2d"),
    Barcode1D("barcode_1d");

    private String mType;

    DeviceOptionType(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }
}
