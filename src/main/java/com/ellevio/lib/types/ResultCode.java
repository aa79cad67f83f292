package com.ellevio.lib.types;

/**
 * Result of a command. Codes 0x0001-0x00FF may come from the reader in the 4-hex-digit result
 * field of a reply; codes from 0x1000 are raised by this library only.
 */
public enum ResultCode implements IEnumType {

    NoError(0x0000),
    NotSupported(0x0001),
    InvalidParameter(0x0002),
    OutOfRange(0x0003),
    InOperation(0x0004),

    InvalidResponse(0x1000),
    InvalidResponseData(0x1001),
    InvalidResponseIndex(0x1002),
    InvalidResponseExParam(0x1003),
    InvalidSendPacket(0x1004),
    InvalidReceivePacket(0x1005),
    InvalidModule(0x1006),
    SendFail(0x1007),
    ReceiveTimeout(0x1008),
    ConnectFail(0x1009),
    NotSupportedVibrate(0x100A),
    NotSupportedKeyMode(0x100B),
    NotSupportedBarcodeMode(0x100C);

    private int mCode;

    ResultCode(int code) {
        mCode = code;
    }

    @Override
    public int getCode() {
        return mCode;
    }

    private static final ResultCode[] mItems = values();

    /**
     * Maps a wire code to its result. A code not listed falls back to InvalidResponse, so an
     * unknown failure is never taken for NoError.
     */
    public static ResultCode valueOf(int code) {
        for (ResultCode item : mItems) {
            if (item.getCode() == code) {
                return item;
            }
        }

        return ResultCode.InvalidResponse;
    }
}
