package com.ellevio.app.atx.bluetooth.inventory.rfid.device;

import com.ellevio.lib.atx88.ATn88Reader;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.transport.ATransport;
import com.ellevio.lib.transport.ATransportBluetooth;
import com.ellevio.lib.transport.ATransportUsb;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.types.DeviceType;

public class ReaderManager {

    /**
     * Builds the transport for the connect type and an ATx88 reader on it, whose initReader
     * allocates the RFID module. Returns null for connect types without a transport here.
     */
    public static ATEAReader getReader(ConnectType connectType, String name, String address, boolean autoConnect) {
        ATransport transport;
        switch (connectType) {
            case Bluetooth:
                transport = new ATransportBluetooth(DeviceType.Unknown, name, address);
                break;
            case USB:
                transport = new ATransportUsb(DeviceType.Unknown, name, address, autoConnect);
                break;
            default:
                return null;
        }
        return new ATn88Reader(transport) {
        };
    }
}
