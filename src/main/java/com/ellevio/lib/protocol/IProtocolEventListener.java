package com.ellevio.lib.protocol;

/**
 * Receives frames that answer no request (events and action reports): the reply command, its
 * sub code and the body.
 */
public interface IProtocolEventListener {

    void onEvent(int cmd, int sub, byte[] data);
}
