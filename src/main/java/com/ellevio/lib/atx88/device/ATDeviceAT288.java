package com.ellevio.lib.atx88.device;

import com.ellevio.lib.atx88.protocol.ATProtocolAT288;
import com.ellevio.lib.reader.device.ATDevice;
import com.ellevio.lib.transport.ATransport;

/**
 * AT288 device on ATProtocolAT288, which sends nothing yet, so no version is known.
 */
public class ATDeviceAT288 extends ATDevice {

    public ATDeviceAT288(ATransport transport) {
        super(transport);
        TAG = ATDeviceAT288.class.getSimpleName();
        mProtocol = new ATProtocolAT288(transport);
    }

    @Override
    public String getVersion() {
        return "";
    }
}
