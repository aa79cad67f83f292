package com.ellevio.lib.transport.usbserial;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps vendor and product IDs to driver classes. A driver class lists its IDs in a static
 * getSupportedDevices() returning vendor ID to product IDs.
 */
public class ProbeTable {

    private final Map<Pair<Integer, Integer>, Class<? extends UsbSerialDriver>> mProbeTable = new HashMap<>();

    @SuppressWarnings("unchecked")
    public ProbeTable addDriver(Class<? extends UsbSerialDriver> driverClass) throws Exception {
        Map<Integer, int[]> devices = (Map<Integer, int[]>) driverClass.getMethod("getSupportedDevices").invoke(null);

        for (Map.Entry<Integer, int[]> entry : devices.entrySet()) {
            for (int productId : entry.getValue()) {
                mProbeTable.put(Pair.create(entry.getKey(), productId), driverClass);
            }
        }
        return this;
    }

    public Class<? extends UsbSerialDriver> findDriver(int vendorId, int productId) {
        return mProbeTable.get(Pair.create(vendorId, productId));
    }
}
