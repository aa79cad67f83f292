package com.ellevio.lib.diagnostics;

import com.ellevio.lib.types.ResultCode;

/**
 * Checked exception that carries the ResultCode of a failed command.
 */
public class ATException extends Exception {

    private final ResultCode mCode;

    public ATException(ResultCode code) {
        super(String.valueOf(code));
        mCode = code;
    }

    public ResultCode getCode() {
        return mCode;
    }
}
