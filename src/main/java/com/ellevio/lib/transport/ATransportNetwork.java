/*
 * Implements the transport interface for the Wifi connection type, but only the auto-connect and
 * device-attached flags do anything. connect always returns false, both writes, both reads and
 * available return 0, and listen, disconnect and destroy do nothing. No thread, socket or queue
 * traffic happens here, so no state ever changes.
 */
package com.ellevio.lib.transport;

import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.types.DeviceType;
import com.ellevio.lib.util.diagnotics.ATLog;

public class ATransportNetwork extends ATransport {

    public ATransportNetwork() {
        TAG = ATransportNetwork.class.getSimpleName();
        mConnType = ConnectType.Wifi;
    }

    /**
     * Unlike the Bluetooth transport, passes a separate MAC value along with the address to the
     * base constructor.
     */
    public ATransportNetwork(DeviceType devType, String devName, String mac, String address) {
        super(devType, devName, mac, address);
        TAG = ATransportNetwork.class.getSimpleName();
        mConnType = ConnectType.Wifi;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void setAutoConnect(boolean autoConnect) {
        mIsAutoConnect = autoConnect;
        ATLog.i(TAG, INFO, "INFO. setAutoConnect(%s)", mIsAutoConnect);
    }

    @Override
    public boolean getAutoConnect() {
        return mIsAutoConnect;
    }

    @Override
    public boolean getDeviceAttached() {
        return mIsDeviceAttached;
    }


    @Override
    public boolean connect() {
        return false;
    }

    @Override
    public void listen() {

    }

    @Override
    public void disconnect() {

    }

    @Override
    public int write(byte[] sendBuf, int offset, int sendSize) {
        return 0;
    }

    @Override
    public int write(byte[] sendBuf, int offset, int sendSize, int timeout) {
        return 0;
    }

    @Override
    public int available() {
        return 0;
    }

    @Override
    public int read(byte[] buf, int offset, int size) {
        return 0;
    }

    @Override
    public int read(byte[] buf, int offset, int size, int timeout) {
        return 0;
    }
}
