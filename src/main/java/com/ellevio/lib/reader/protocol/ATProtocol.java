package com.ellevio.lib.reader.protocol;

import com.ellevio.lib.protocol.IProtocol;
import com.ellevio.lib.transport.ATransport;

/**
 * Base of a reader protocol over a transport. Subclasses build and parse the frames, and start()
 * and stop() their receive threads.
 */
public abstract class ATProtocol implements IProtocol {

    protected String TAG = ATProtocol.class.getSimpleName();

    protected ATransport mTransport;

    public ATProtocol(ATransport transport) {
        mTransport = transport;
    }

    public abstract boolean start();

    public abstract void stop();
}
