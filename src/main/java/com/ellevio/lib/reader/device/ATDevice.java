package com.ellevio.lib.reader.device;

import com.ellevio.lib.reader.protocol.ATProtocol;
import com.ellevio.lib.transport.ATransport;

/**
 * Base of a reader device. The subclass creates mProtocol; start() and stop() run its receive
 * threads while the transport is connected.
 */
public abstract class ATDevice {

    protected String TAG = ATDevice.class.getSimpleName();

    protected ATProtocol mProtocol;

    public ATDevice(ATransport transport) {
    }

    public ATProtocol getProtocol() {
        return mProtocol;
    }

    public abstract String getVersion();

    public boolean start() {
        return mProtocol.start();
    }

    public void stop() {
        mProtocol.stop();
    }
}
