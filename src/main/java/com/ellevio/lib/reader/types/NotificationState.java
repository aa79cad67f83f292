/*
 * Maps numeric notification codes to constants carrying a readable message. `valueOf(int)`
 * resolves a received code, and `toString` pairs the code in hex with its message for display or
 * logging.
 */
package com.ellevio.lib.reader.types;

import com.ellevio.lib.types.IEnumType;

import java.util.Locale;

public enum NotificationState implements IEnumType {

    Unknown(0x00, "Unknown"),
    OverHeatRFID(0x307, "The RFID module is overheated."),
    LowBattery(0xFFFE, "Low Battery. The device needs to be charged.");

    private int mCode;
    private String mMessage;

    NotificationState(int code, String msg) {
        mCode = code;
        mMessage = msg;
    }

    @Override
    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        // Pads the code to at least four uppercase hex digits, so `OverHeatRFID` prints as
        // "0307:The RFID module is overheated." and `Unknown` as "0000:Unknown".
        return String.format(Locale.US, "%04X:%s", mCode, mMessage);
    }

    private static final NotificationState[] mItems = values();

    /**
     * Any code not listed, such as 0x0001, resolves to `Unknown` instead of null.
     */
    public static NotificationState valueOf(int code) {
        for (NotificationState item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        return NotificationState.Unknown;
    }
}
