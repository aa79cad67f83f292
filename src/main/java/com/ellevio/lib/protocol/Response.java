/*
 * Wraps a device reply as a ResultCode plus an optional payload. The byte-array constructor
 * decodes the first four bytes into the code through getResultCode and copies any remaining bytes
 * into mData; the other constructors carry only a code. getResultCode can also be called on its
 * own to read the code from raw reply bytes.
 */
package com.ellevio.lib.protocol;

import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.converts.BitConvert;
import com.ellevio.lib.util.diagnotics.ATLog;
import com.ellevio.lib.util.diagnotics.Dump;

import java.util.Locale;

public class Response {

    //!< Constant
    private static final int INFO               = 8;

    //!< Member variable
    private ResultCode mCode;
    private byte[]     mData;

    private static final byte RES_CODE_LENGTH   = 0x04;

    //!< Constructor
    public Response(ResultCode code) {
        mCode = code;
        mData = null;
    }

    public Response(byte[] data) throws Exception {
        mCode = getResultCode(data);

        // Example: a 6-byte reply yields a 2-byte mData, while exactly 4 bytes leaves mData null.
        // A null or shorter input has already thrown in getResultCode, so data.length is safe to
        // read here.
        if (data.length > RES_CODE_LENGTH) {
            mData = new byte[data.length - RES_CODE_LENGTH];
            System.arraycopy(data, RES_CODE_LENGTH, mData, 0, data.length - RES_CODE_LENGTH);
        } else
            mData = null;
    }

    public Response(int code) {
        mCode = ResultCode.valueOf(code);
        mData = null;
    }

    public ResultCode getCode() {
        return mCode;
    }

    /**
     * Returns the held array itself, or null when the reply carried no payload.
     */
    public byte[] getData() {
        return mData;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%04X, [%s]", mCode.getCode(), Dump.dump(mData));
    }

    public static ResultCode getResultCode(byte[] data) throws Exception {
        if (data == null || data.length < RES_CODE_LENGTH) {
            throw new Exception("Invalid response data");
        } else {
            int value = BitConvert.toInteger(data, 0, RES_CODE_LENGTH, 16);
            ResultCode code = ResultCode.valueOf(value);

            ATLog.i(TAG, INFO, "INFO. getResultCode([%s]) - [%s]", Dump.dump(data), code);

            return code;
        }
    }

    //!< Diagnostic
    private static final String TAG             = Response.class.getSimpleName();

}
