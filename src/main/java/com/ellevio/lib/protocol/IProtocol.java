/*
 * Declares two post forms returning a ResultCode and a send form returning a Response within a
 * timeout.
 */
package com.ellevio.lib.protocol;

import com.ellevio.lib.types.ResultCode;

public interface IProtocol {

    ResultCode post(byte command, byte action, byte[] params);

    ResultCode post(byte[] data);

    Response send(byte command, byte action, byte[] params, int timeout);

}
