package com.ellevio.lib.transport.usbserial;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

public interface UsbSerialPort {

    void open(UsbDeviceConnection connection) throws IOException;

    void close() throws IOException;

    /**
     * Returns the bytes read, 0 when nothing arrived within the port's poll time.
     */
    int read(byte[] dest) throws IOException;

    int write(byte[] src, int offset, int length) throws IOException;

    int write(byte[] src, int offset, int length, int timeout) throws IOException;

    /**
     * Returns the control transfer result; negative on failure.
     */
    int setDTR(boolean value) throws IOException;

    int setRTS(boolean value) throws IOException;
}
