/*
 * Drives a USB CDC-ACM serial device through Android's UsbDeviceConnection with one inner port.
 * open() picks and claims the control and data interfaces, takes ownership of the connection and
 * sets the line coding. read() and write() then move bytes over the bulk endpoints, and
 * setDTR()/setRTS() send class requests on the control interface. close() releases both interfaces
 * and closes the connection, after which read, write and control requests throw "Port closed".
 */
package com.ellevio.lib.transport.usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * USB CDC-ACM driver with one port: bulk endpoints for data, class requests on the control
 * interface for the line coding and the DTR/RTS lines.
 */
public class CdcAcmSerialDriver implements UsbSerialDriver {

    /**
     * bmRequestType for host-to-device class requests addressed to an interface.
     */
    private static final int USB_RT_ACM = UsbConstants.USB_TYPE_CLASS | 0x01;
    private static final int SET_LINE_CODING = 0x20;
    private static final int SET_CONTROL_LINE_STATE = 0x22;
    /**
     * Bulk transfer timeouts in milliseconds; the short read timeout lets read() return 0 soon
     * when no data is waiting.
     */
    private static final int READ_TIMEOUT = 100;
    private static final int WRITE_TIMEOUT = 1000;

    private final UsbDevice mDevice;
    private final UsbSerialPort mPort;

    public CdcAcmSerialDriver(UsbDevice device) {
        mDevice = device;
        mPort = new CdcAcmSerialPort();
    }

    /**
     * CDC-class devices are recognised by their class, so no IDs are listed.
     */
    public static Map<Integer, int[]> getSupportedDevices() {
        // ProbeTable.addDriver therefore adds no entries for this class, so findDriver never
        // returns it.
        return Collections.emptyMap();
    }

    @Override
    public UsbDevice getDevice() {
        return mDevice;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(mPort);
    }

    private class CdcAcmSerialPort implements UsbSerialPort {

        private UsbDeviceConnection mConnection;
        private UsbInterface mControlInterface;
        private UsbInterface mDataInterface;
        private UsbEndpoint mReadEndpoint;
        private UsbEndpoint mWriteEndpoint;
        /**
         * Both line states are kept because each request sends DTR and RTS together.
         */
        private boolean mDtr;
        private boolean mRts;

        /**
         * Takes the communication interface (class 2) for control and the first interface with
         * a bulk IN and OUT endpoint for data; a device with one interface uses it for both.
         */
        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            for (int i = 0; i < mDevice.getInterfaceCount(); i++) {
                UsbInterface intf = mDevice.getInterface(i);
                if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_COMM && mControlInterface == null) {
                    mControlInterface = intf;
                }
                for (int j = 0; j < intf.getEndpointCount() && mDataInterface == null; j++) {
                    UsbEndpoint ep = intf.getEndpoint(j);
                    if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                    if (ep.getDirection() == UsbConstants.USB_DIR_IN) mReadEndpoint = ep;
                    else mWriteEndpoint = ep;
                    if (mReadEndpoint != null && mWriteEndpoint != null) mDataInterface = intf;
                }
                if (mDataInterface == null) {
                    // Endpoints from an interface without a full bulk pair are dropped so they
                    // cannot pair with one from a later interface; a lone bulk IN on interface 0
                    // and a lone bulk OUT on interface 1 give no data interface.
                    mReadEndpoint = mWriteEndpoint = null;
                }
            }
            if (mDataInterface == null) {
                throw new IOException("No bulk endpoints");
            }
            if (mControlInterface == null) {
                mControlInterface = mDataInterface;
            }
            // force=true lets Android detach a kernel driver bound to the interface; if either
            // claim fails, mConnection stays null and transfers throw.
            if (!connection.claimInterface(mControlInterface, true)
                    || !connection.claimInterface(mDataInterface, true)) {
                throw new IOException("Could not claim interfaces");
            }
            mConnection = connection;

            // 115200 baud, 1 stop bit, no parity, 8 data bits
            byte[] lineCoding = { 0x00, (byte) 0xC2, 0x01, 0x00, 0, 0, 8 };
            // Runs only after mConnection is set, since controlTransfer throws while it is null.
            controlTransfer(SET_LINE_CODING, 0, lineCoding);
        }

        @Override
        public void close() throws IOException {
            if (mConnection == null) return;
            mConnection.releaseInterface(mDataInterface);
            mConnection.releaseInterface(mControlInterface);
            mConnection.close();
            mConnection = null;
            mControlInterface = mDataInterface = null;
        }

        @Override
        public int read(byte[] dest) throws IOException {
            // The field is read once into a local, so a close() on another thread between the
            // check and the transfer cannot turn it into a NullPointerException.
            UsbDeviceConnection connection = mConnection;
            if (connection == null) {
                throw new IOException("Port closed");
            }
            int len = connection.bulkTransfer(mReadEndpoint, dest, dest.length, READ_TIMEOUT);
            // A negative bulkTransfer result, from a timeout or an error, is reported as 0 bytes.
            return len < 0 ? 0 : len;
        }

        @Override
        public int write(byte[] src, int offset, int length) throws IOException {
            return write(src, offset, length, WRITE_TIMEOUT);
        }

        @Override
        public int write(byte[] src, int offset, int length, int timeout) throws IOException {
            UsbDeviceConnection connection = mConnection;
            if (connection == null) {
                throw new IOException("Port closed");
            }
            // bulkTransfer may move fewer bytes than asked, so it repeats from offset + sent; 100
            // bytes sent as 64 then 36 take two calls and return 100.
            for (int sent = 0; sent < length; ) {
                int len = connection.bulkTransfer(mWriteEndpoint, src, offset + sent, length - sent, timeout);
                if (len < 0) {
                    throw new IOException("Failed to write " + length + " bytes");
                }
                sent += len;
            }
            return length;
        }

        @Override
        public int setDTR(boolean value) throws IOException {
            mDtr = value;
            return setControlLines();
        }

        @Override
        public int setRTS(boolean value) throws IOException {
            mRts = value;
            return setControlLines();
        }

        private int setControlLines() throws IOException {
            // Bit 0 is DTR and bit 1 is RTS: DTR on with RTS off sends 0x1, both on send 0x3.
            return controlTransfer(SET_CONTROL_LINE_STATE, (mRts ? 0x2 : 0) | (mDtr ? 0x1 : 0), null);
        }

        private int controlTransfer(int request, int value, byte[] buf) throws IOException {
            if (mConnection == null) {
                throw new IOException("Port closed");
            }
            // The index is the control interface number; a null buffer sends a zero-length
            // request, and the result is the bytes moved or negative on failure.
            return mConnection.controlTransfer(USB_RT_ACM, request, value, mControlInterface.getId(),
                    buf, buf == null ? 0 : buf.length, WRITE_TIMEOUT);
        }
    }
}
